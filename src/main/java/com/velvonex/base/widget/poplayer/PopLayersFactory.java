/*
 * Turns a JSON array of pop-up entries into PopLayer objects, each bound to a dialog and, for
 * entries that carry a form, an interval strategy chosen by frequency. create normalises each
 * entry into a JSONObject whose url gets common parameters appended. It picks ExitDialog for the
 * exit tag and PopLayerDialog otherwise, and for other tags it attaches a WebExtendEntity giving
 * the form and whether the page is full screen. Each pop-up goes to onAdd as soon as it is built,
 * and the whole list goes to onFinish at the end. buildPopLayer reads the context that create
 * stores in a field, so create must run first.
 */
package com.velvonex.base.widget.poplayer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.UrlUtil;
import com.velvonex.base.webview.entity.WebExtendEntity;
import com.velvonex.base.widget.dialog.BaseDialog;
import com.velvonex.base.widget.dialog.ExitDialog;
import com.velvonex.base.widget.poplayer.strategy.DayIntervalStrategy;
import com.velvonex.base.widget.poplayer.strategy.DefaultStrategy;
import com.velvonex.base.widget.poplayer.strategy.ExitStrategy;
import com.velvonex.base.widget.poplayer.strategy.IIntervalStrategy;
import com.velvonex.base.widget.poplayer.strategy.IntervalStrategy;
import com.velvonex.base.widget.poplayer.strategy.OnceStrategy;
import com.velvonex.base.widget.poplayer.strategy.PopupIntervalStrategy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopLayersFactory {
    private List<PopLayer> popLayers;
    private Context mContext;

    public void create(Context context, String tag, JSONArray popLayerUrlArray, PopLayerManager.OnAddListener
            onAddListener) {
        mContext = context;
        int length = popLayerUrlArray.length();
        popLayers = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            Object entry = popLayerUrlArray.opt(i);
            if (entry == null) {
                continue;
            }
            JSONObject item = new JSONObject();
            try {
                // A plain string entry is taken as the url alone, and any other entry is reparsed
                // as an object from its text. If that parse throws, item stays the empty object,
                // so the url is "" and a pop-up is still built for that entry.
                if (entry instanceof String) {
                    item.put("url", UrlUtil.appendCommonParams((String) entry));
                } else {
                    item = new JSONObject(entry.toString());
                    item.put("url", UrlUtil.appendCommonParams(item.optString("url")));
                }
            } catch (Exception e) {
                Log.e("get popLayer entity error");
                e.printStackTrace();
            }
            String popLayerUrl = item.optString("url");
            BaseDialog dialog;
            // The exit tag is checked by value on each pass, so every entry in one call gets the
            // same dialog type.
            if (PopLayerType.EXIT.getTag().equals(tag)) {
                dialog = new ExitDialog(mContext, popLayerUrl);
            } else {
                dialog = new PopLayerDialog(mContext, popLayerUrl);
            }
            PopLayer popLayer = buildPopLayer(dialog, item, tag, i);
            popLayers.add(popLayer);

            // Exit pop-ups get no WebExtendEntity, so their dialog keeps whatever it had.
            if (!PopLayerType.EXIT.getTag().equals(tag)) {
                WebExtendEntity webExtendEntity = extendPopupData(popLayer);
                webExtendEntity.setTag(tag);
                dialog.setWebExtendEntity(webExtendEntity);
            }
            if (onAddListener != null) {
                onAddListener.onAdd(popLayer);
            }
        }
        if (onAddListener != null) {
            onAddListener.onFinish(popLayers);
        }
    }

    private PopLayer buildPopLayer(BaseDialog dialog, JSONObject item, String tag, int position) {
        // Priority and url are read from every entry, and a missing priority becomes 0 through
        // optInt. The level depends only on the tag.
        PopLayer.Builder builder = PopLayer.getBuilder()
                .setContext(mContext)
                .setPopLayerPriority(item.optInt("priority"))
                .setPopLayerLevel(getLevel(tag))
                .setPopLayerDialog(dialog)
                .setPopLayerUrl(item.optString("url"));

        // opt returns non-null whenever the key "form" is present, even when its value is JSON
        // null. Only such entries get the detailed fields and a strategy. Entries without "form"
        // get no strategy here, and PopLayerTask shows a pop-up without a strategy
        // unconditionally.
        if (item.opt("form") != null) {
            Log.d("PopLayersFactory build popLayer by new version");
            builder.setPopLayerScene(item.optInt("scene1"))
                    .setPopLayerForm(item.optInt("form"))
                    .setPopLayerId(item.optInt("popup_id"))
                    .setPopLayerIsClose(item.optInt("is_close"))
                    .setPopLayerFrequency(item.optInt("frequency"))
                    .setPopLayerInterval(item.optInt("interval"))
                    .setPopLayerDayInterval(item.optString("frequency_day"))
                    .setPopLayerTitle(item.optString("title"))
                    .setPopLayerContent(item.optString("content"))
                    .setPopLayerImage(item.optString("image"))
                    .setPopLayerJumpType(item.optInt("jump_type"))
                    .setPopLayerJumpPath(item.optString("jump_path"))
                    .setDownloadUrl(item.optString("android_url"))
                    .setPopLayerLandingUrl(item.optString("landing_url"));
        }

        builder.setOriginalData(item);
        PopLayer popLayer = builder.build();

        if (item.opt("form") != null) {
            popLayer.setIntervalStrategy(
                    createIntervalStrategy(popLayer.getPopLayerFrequency(), tag, popLayer));
        }
        return popLayer;
    }

    /**
     * Frequencies 1 to 4 match the PopLayerTask constants; any other value leaves the strategy
     * null. The exit tag wraps the result in ExitStrategy even when it is null. So an exit entry
     * with frequency 7 gets ExitStrategy around null, while a non-exit entry with frequency 7 gets
     * no strategy.
     */
    private IIntervalStrategy createIntervalStrategy(int frequency, String tag, PopLayer popLayer) {
        PopupIntervalStrategy strategy = null;

        if (frequency == PopLayerTask.POP_LAYER_DEFAULT) {
            strategy = new DefaultStrategy(popLayer);
        } else if (frequency == PopLayerTask.POP_LAYER_ONCE) {
            strategy = new OnceStrategy(popLayer);
        } else if (frequency == PopLayerTask.POP_LAYER_INTERVAL) {
            strategy = new IntervalStrategy(popLayer);
        } else if (frequency == PopLayerTask.POP_LAYER_DAY) {
            strategy = new DayIntervalStrategy(popLayer);
        }

        if (PopLayerType.EXIT.getTag().equals(tag)) {
            strategy = new ExitStrategy(popLayer, strategy);
        }

        return strategy;
    }

    private WebExtendEntity extendPopupData(PopLayer popLayer) {
        WebExtendEntity webExtendEntity = new WebExtendEntity();
        webExtendEntity.setPopLayerForm(popLayer.getPopLayerForm());
        // Form 2 is always full page, and its url is not inspected.
        if (popLayer.getPopLayerForm() == 2) {
            webExtendEntity.setFullPage(true);
            return webExtendEntity;
        }

        String url = TextUtils.isEmpty(popLayer.getPopLayerUrl()) ? "" : popLayer.getPopLayerUrl();
        // isFullPage is read only when the url has a query string. parseBoolean is true only for
        // "true" in any letter case, so "?isFullPage=TRUE" gives true, while a missing parameter
        // gives false.
        if (!Uri.parse(url).getQueryParameterNames().isEmpty()) {
            Uri uri = Uri.parse(url);
            if (uri == null) {
                return webExtendEntity;
            }
            try {
                boolean isFullPage = Boolean.parseBoolean(uri.getQueryParameter("isFullPage"));
                webExtendEntity.setFullPage(isFullPage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return webExtendEntity;
    }

    /**
     * The user-limit tag gets level 102. That is above PopLayerTask's threshold of 100, so those
     * pop-ups skip the interval check and the show event. Every other tag gets level 1.
     */
    private int getLevel(String tag) {
        return (PopLayerType.USER_LIMIT.getTag().equals(tag)) ? 102 : 1;
    }
}
