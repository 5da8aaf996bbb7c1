/*
 * Bridges JavaScript running in a pop-layer web view to native code. Page requests are posted
 * through HttpHelper and their results are handed back through onCallback. A real-name
 * certification response also updates the stored user and can queue new pop-layers through
 * PopLayerManager. Bridge methods that touch views, the account or other screens post their work
 * to the UI thread through ThreadPoolUtil, while getters such as getRoleInfo, getPopInfo and
 * getRealNameScene answer the page synchronously. Jump requests log a click event and then open a
 * browser, another app (falling back to a download) or an SDK function, chosen by jump type.
 */
package com.velvonex.base.widget.poplayer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.velvonex.base.bean.User;
import com.velvonex.base.db.UserDao;
import com.velvonex.base.network.HttpCacheManager;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.network.Url;
import com.velvonex.base.statistics.EventTrackingUtil;
import com.velvonex.base.utils.CommonUtils;
import com.velvonex.base.utils.DensityUtil;
import com.velvonex.base.utils.DeviceInfo;
import com.velvonex.base.utils.DownloadHelper;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.utils.RoleManager;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.utils.ThreadPoolUtil;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.base.webview.BaseJsImpl;
import com.velvonex.base.webview.BaseWebView;
import com.velvonex.base.webview.JsImplManager;
import com.velvonex.base.webview.entity.WebExtendEntity;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopLayerJsImpl extends BaseJsImpl {

    /**
     * Set by the host through setOnResizeCallBack. While it is null, resize only applies its own
     * layout params and skips both the user-limit height adjustment and the notification.
     */
    private OnResizeCallBack onResizeCallBack;

    public PopLayerJsImpl(Context context, BaseWebView webView) {
        super(context, webView);
    }

    public void setOnResizeCallBack(OnResizeCallBack onResizeCallBack) {
        this.onResizeCallBack = onResizeCallBack;
    }

    /**
     * Replays the request held by HttpCacheManager with its cached URL, params, response code and
     * callback, adding the page's receipt field. The current view is closed whether or not a cache
     * existed; only null data returns before the close.
     */
    @Override
    protected void resendRequest(JSONObject data) {
        if (data == null) {
            return;
        }
        if (HttpCacheManager.getInstance().hasCache()) {
            String receipt = data.optString("receipt");
            HttpCacheManager.HttpCacheData cacheData = HttpCacheManager.getInstance().getCache();
            if (cacheData != null) {
                HttpHelper.postRequest(cacheData.getUrl(), cacheData.getParams(), cacheData.getResponseCode(),
                        receipt, cacheData.getHttpCallBack());
            }
        }
        closeCurrentView();
    }

    @Override
    protected void sendRequestByAction(JSONObject data) {
        // Missing fields default to an empty string, a null body or 0. A close value of exactly 1
        // closes the view once the response arrives.
        final String url = data.optString("uri");
        final JSONObject body = data.optJSONObject("body");
        final String callbackName = data.optString("callback");
        final int closeFlag = data.optInt("close");
        sendRequest(url,body,callbackName,closeFlag);
    }


    private void sendRequest(String url, JSONObject body, final String callbackName, final int closeFlag){
        // A null body gives an empty key iterator, so the request goes out with no params. Values
        // are taken with optString, so nested JSON arrives as its text, and the TreeMap orders the
        // params by key name.
        Iterator<String> keys = body != null ? body.keys() : new JSONObject().keys();
        final TreeMap<String, Object> map = new TreeMap<>();
        while (keys.hasNext()) {
            String next = keys.next();
            map.put(next, body.optString(next));
        }
        HttpHelper.postOtherRequest(Url.getDomainUrl() + url, map, "", "", new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> responseResult) {
                // Only status code 1 counts as success; every other code takes the failure branch.
                if (responseResult.getStatusCode() == 1) {
                    Log.s("PopLayerJsImpl sendRequest onSuccess, data is " + responseResult.getData());
                    JSONObject responseContent = null;
                    // A success body that is not a JSON object is only printed. The method then
                    // returns, so neither the page callback nor the close flag runs.
                    try {
                        responseContent = new JSONObject(responseResult.getData());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (responseContent == null) {
                        return;
                    }
                    if (responseContent.has("message")) {
                        ToastUtil.getInstance(mContext).showLongToast(responseContent.optString("message"));
                    }
                    // Matches when the path the page sent appears anywhere inside
                    // Url.BY_CERTIFICATION, so a partial path also counts. Missing "data" logs an
                    // error and returns without calling back the page.
                    if (Url.BY_CERTIFICATION.contains(url)) {
                        JSONObject data = responseContent.optJSONObject("data");
                        if (data == null) {
                            Log.e("实名接口返回信息异常");
                            return;
                        }
                        // The name and ID number stored locally come from the request params,
                        // masked, not from the response. The certification fields come from the
                        // response data.
                        User user = UserDao.getInstance().getLatestLoginUser(0);
                        if (map.get("real_name") != null) {
                            user.setRealName(getInsensitiveRealName((String) map.get("real_name")));
                        }
                        if (map.get("id_card") != null) {
                            // Keeps the first two and last two characters of an 18-character run
                            // of 16 digits plus two word characters. For example,
                            // "110101199001011234" becomes "11**************34". A value that does
                            // not match the pattern is stored unchanged.
                            String idCard = ((String) map.get("id_card"))
                                    .replaceAll("(\\d{2})\\d{14}(\\w{2})", "$1**************$2");
                            user.setIdCard(idCard);
                        }
                        user.setAdult(data.optBoolean("is_adult"));
                        user.setCertificationStatus(data.optInt("certification_status"));
                        user.setPi(data.optString("certification_pi"));
                        user.setCertificationFailureTime(data.optInt("certification_failure_time"));
                        user.setCertificationFailureContent(data.optString("certification_failure_content"));
                        UserDao.getInstance().updateCertificationStatus(user);
                        // For status 0 or 1, any non-empty "popup" array is queued under the
                        // USER_LIMIT tag and shown with no queue listener.
                        if (data.optInt("certification_status") == 0 || data.optInt("certification_status") == 1) {
                            JSONArray popLayerUrlArray = responseContent.optJSONArray("popup");
                            Log.s("popLayerUrlArray:" + popLayerUrlArray);
                            if (popLayerUrlArray != null && popLayerUrlArray.length() > 0) {
                                PopLayerManager.getInstance(mContext).addAndShow(PopLayerType.USER_LIMIT.getTag(), popLayerUrlArray, null);
                            }
                        }
                    }
                    // The page receives the whole response JSON text, whether or not the
                    // certification branch ran.
                    onCallback(callbackName, responseContent.toString());
                    if (closeFlag == 1) {
                        closeCurrentView();
                    }
                } else {
                    // On failure the page callback gets the raw message, which may be empty. The
                    // toast is shown only when the message has text.
                    String msg = responseResult.getMessage();
                    Log.e("sendRequest onFail:" + msg);
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.getInstance(mContext).showLongToast(msg);
                    }
                    onCallback(callbackName, msg);
                    if (closeFlag == 1) {
                        closeCurrentView();
                    }
                }
            }
        });
    }

    /**
     * Masks every character but the last, for example "Alice" becomes "****e". A one-character
     * name is returned unchanged, and null or empty input gives "".
     */
    private String getInsensitiveRealName(String userName) {
        if (userName == null || userName.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < userName.length() - 1; i++) {
            sb.append("*");
        }
        sb.append(userName.substring(userName.length() - 1));
        return sb.toString();
    }

    /**
     * Runs on the UI thread: JsImplManager switches the account, the pop-layer dispatcher is
     * stopped, and then this page exits.
     */
    @JavascriptInterface
    public void changeAccount() {
        Log.d("changeAccount was called");
        ThreadPoolUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JsImplManager.getInstance().changeAccount();
                PopLayerManager.getInstance(mContext).interrupt();
                callExit();
            }
        });
    }

    /**
     * Stops pop-layers and exits the page, then System.exit(0) ends the whole process.
     */
    @JavascriptInterface
    public void logout() {
        Log.d("logout was called");
        ThreadPoolUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopLayerManager.getInstance(mContext).interrupt();
                callExit();
                System.exit(0);
            }
        });
    }

    /**
     * Runs on the bridge thread and returns a JSON string. The three role fields stay empty
     * strings when RoleManager has no role. isAuth is the int stored under AUTH_IDENTITY in shared
     * preferences.
     */
    @Override
    @JavascriptInterface
    public String getRoleInfo() {
        Log.d("getRoleInfo was called");
        User user = UserDao.getInstance().getLatestLoginUser(0);
        JsonObject roleInfoJson = new JsonObject();
        String serverName = "";//服务器名称
        String serverId = "";//服务器id
        String roleName = "";//角色名称
        if (RoleManager.getInstance().getRole() != null){
            serverName = RoleManager.getInstance().getRole().getServerName();
            serverId = RoleManager.getInstance().getRole().getServerId();
            roleName = RoleManager.getInstance().getRole().getRoleName();
        }
        roleInfoJson.addProperty("sdkAreaName", serverName);
        roleInfoJson.addProperty("sdkAreaId", serverId);
        roleInfoJson.addProperty("sdkRoleName", roleName);
        roleInfoJson.addProperty("sdkAccountName",user.getUserName());
        roleInfoJson.addProperty("sdkPhone",user.getPhoneNumber());
        roleInfoJson.addProperty("sdkCGame",MetaInfo.getAppId());
        roleInfoJson.addProperty("sdkIp",DeviceInfo.getIp());
        roleInfoJson.addProperty("sdkOs","Android");
        roleInfoJson.addProperty("isAcitivity","");
        roleInfoJson.addProperty("isAuth", SharedPreferencesHelper.getInt("AUTH_IDENTITY"));
        roleInfoJson.addProperty("sdkUserId",user.getUserId());
        Log.d("roleInfoJson:" + roleInfoJson);
        return roleInfoJson.toString();
    }

    /**
     * The height is in dp. A value of -1 makes the view fill its parent in both directions. Any
     * other value becomes height + 10 dp with a 250 dp floor, so 100 gives 110 dp and 200 is
     * raised to 250 dp. Only 2004 also changes the width. In landscape, fitsSystemWindows is set
     * when the pixel height comes within 16 of the screen height.
     */
    @JavascriptInterface
    public void resize(final float height) {
        Log.d("PopLayerJsImpl resize, height is  " + height);
        ThreadPoolUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
                if (height == -1) {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mWebView.setLayoutParams(layoutParams);
                    // For user-limit layers this overwrites the height on the same params object
                    // before the listener is told.
                    if (onResizeCallBack != null) {
                        setWebViewLayoutParams(height);
                        onResizeCallBack.onResize();
                    }
                    return;
                }
                layoutParams.height = DensityUtil.dip2px(height + 10f);
                if (layoutParams.height < DensityUtil.dip2px(250f)) {
                    layoutParams.height = DensityUtil.dip2px(250f);
                }

                if (height == 2004) {
                    layoutParams.width = 3000;
                }

                if (CommonUtils.isScreenOrientationLandscape(mContext)) {
                    //长大于宽
                    int securitySize = 16;
                    mWebView.setFitsSystemWindows(layoutParams.height > DensityUtil.getScreenHeight() - securitySize);
                }
                mWebView.setLayoutParams(layoutParams);
                if (onResizeCallBack != null) {
                    setWebViewLayoutParams(height);
                    onResizeCallBack.onResize();
                }
            }
        });
    }

    /**
     * Applies only when the web view's extend entity carries the USER_LIMIT tag. It uses height −
     * 1 dp instead of + 10, with the same 250 dp floor, so 300 gives 299 dp and -1 gives
     * MATCH_PARENT height.
     */
    private void setWebViewLayoutParams(float height) {
        WebExtendEntity webExtendEntity = mWebView.getWebExtendEntity();
        if (webExtendEntity != null && !TextUtils.isEmpty(webExtendEntity.getTag())) {
            if (PopLayerType.USER_LIMIT.getTag().equals(webExtendEntity.getTag())) {
                final ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
                if (height == -1) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    return;
                }
                layoutParams.height = DensityUtil.dip2px(height - 1f);
                if (layoutParams.height < DensityUtil.dip2px(250f)) {
                    layoutParams.height = DensityUtil.dip2px(250f);
                }
            }
        }
    }

    /**
     * Only logs what the page reports; nothing else is done with it.
     */
    @JavascriptInterface
    public void onPopoverInfo(String popoverInfo) {
        Log.d("onPopoverInfo was called:" + popoverInfo);
    }

    /**
     * The click event is saved first, parsing the same JSON on its own. Then jump_type picks the
     * action: 2 opens a browser, 3 opens another app, 4 opens a browser with the login flag, and 6
     * runs an SDK function by URL. Other types and an empty jump_path do nothing, and malformed
     * JSON is only printed.
     */
    @JavascriptInterface
    public void JumpToOther(final String jumpInfo) {
        Log.d("jumpToOther was called:" + jumpInfo);
        ThreadPoolUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveEvent(jumpInfo);
                try {
                    JSONObject jsonObject = new JSONObject(jumpInfo);
                    int jumpType = jsonObject.optInt("jump_type");
                    String jumpPath = jsonObject.optString("jump_path");
                    String landingUrl = jsonObject.optString("landing_url");
                    String downloadUrl = jsonObject.optString("download_url");
                    if (jumpType == 2) {
                        if (jumpPath.isEmpty()) {
                            return;
                        }
                        Log.d("popup js open url in browser");
                        openUrlInBrowser(jumpPath, false);
                    } else if (jumpType == 3) {
                        if (jumpPath.isEmpty()) {
                            return;
                        }
                        Log.d("popup js open other app");
                        openOtherApp(jumpPath, landingUrl, downloadUrl);
                    } else if (jumpType == 4) {
                        if (jumpPath.isEmpty()) {
                            return;
                        }
                        Log.d("popup js open url in browser and login");
                        openUrlInBrowser(jumpPath, true);
                    } else if (jumpType == 6) {
                        if (jumpPath.isEmpty()) {
                            return;
                        }
                        Log.d("popup js jump to sdk fun");
                        jumpToFunctionByUrl(jumpPath);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Follows the same app-opening path as jump type 3 but skips the empty jump_path check.
     */
    @Override
    protected void openAppByH5(JSONObject data) {
        try {
            String jumpPath = data.optString("jump_path");
            String landingUrl = data.optString("landing_url");
            String downloadUrl = data.optString("download_url");
            openOtherApp(jumpPath, landingUrl, downloadUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the last scene to a number for the page: SCENE_PAY gives 2, SCENE_HEARTBEAT gives 3,
     * and anything else, including no scene yet, gives 1.
     */
    @JavascriptInterface
    public int getRealNameScene() {
        String popLastScene = PopLayerSceneHelper.getInstance().getLastScene();
        Log.d("getRealNameScene was called, the scene is " + popLastScene);
        if ("SCENE_PAY".equals(popLastScene)) {
            return 2;
        } else if ("SCENE_HEARTBEAT".equals(popLastScene)) {
            return 3;
        }
        return 1;
    }

    /**
     * Returns "{}" when nothing is showing or the shown layer's form is 0. The named fields are
     * written first, and original-data keys are added only where absent, so the getter values win
     * on duplicates. An exception partway through returns the fields filled so far.
     */
    @JavascriptInterface
    public String getPopInfo() {
        PopLayer popLayer = PopLayerManager.getInstance(mContext).getShowPopLayerInfo();
        JSONObject jsonObject = new JSONObject();
        if (popLayer != null && popLayer.getPopLayerForm() != 0) {
            try {
                jsonObject.put("id", popLayer.getPopLayerId());
                jsonObject.put("scene", popLayer.getPopLayerScene());
                jsonObject.put("form", popLayer.getPopLayerForm());
                jsonObject.put("is_close", popLayer.getPopLayerIsClose());
                jsonObject.put("title", popLayer.getPopLayerTitle());
                jsonObject.put("content", popLayer.getPopLayerContent());
                jsonObject.put("image", popLayer.getPopLayerImage());
                jsonObject.put("jump_type", popLayer.getPopLayerJumpType());
                jsonObject.put("jump_path", popLayer.getPopLayerJumpPath());
                jsonObject.put("landing_url", popLayer.getPopLayerLandingUrl());
                jsonObject.put("download_url", popLayer.getDownloadUrl());

                JSONObject originalData = popLayer.getOriginalData();
                if (originalData != null) {
                    for (Iterator<String> sIterator = originalData.keys(); sIterator.hasNext(); ) {
                        String key = sIterator.next();
                        if (!jsonObject.has(key)) {
                            jsonObject.put(key, originalData.get(key));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("getPopInfo from h5 " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * On the UI thread, closes this page before JsImplManager opens the coupon screen.
     */
    @JavascriptInterface
    public void JumpToCoupon() {
        Log.d("JumpToCoupon was called");
        ThreadPoolUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callExit();
                JsImplManager.getInstance().jumpToCouponByWeb();
            }
        });
    }

    /**
     * Missing fields default to 0 or "". Malformed JSON skips the event, and JumpToOther's own
     * parse then fails the same way.
     */
    private void saveEvent(String info){
        try {
            JSONObject jsonObject = new JSONObject(info);
            int element = jsonObject.optInt("element");
            int id = jsonObject.optInt("id");
            int scene = jsonObject.optInt("scene");
            int form = jsonObject.optInt("form");
            String title = jsonObject.optString("title");
            String jumpPath = jsonObject.optString("jump_path");
            EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.popLayerClick(element,id,scene,form,title,jumpPath));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If openApp reports false, the app is downloaded when a download URL exists; otherwise an
     * install toast is shown. On ActivityNotFoundException the download is preferred as well.
     * Failing that, the toast is shown and the landing URL, if any, opens in a browser. The
     * landing URL is used only in this exception branch.
     */
    private void openOtherApp(String jumpPath, String landingUrl, String downloadUrl) {
        try {
            if (!openApp(jumpPath)) {
                if (!TextUtils.isEmpty(downloadUrl)) {
                    downLoadApp(downloadUrl);
                } else {
                    ToastUtil.getInstance(mContext).showLongToast("请安装该应用");
                }
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            if (!TextUtils.isEmpty(downloadUrl)) {
                downLoadApp(downloadUrl);
                return;
            }
            ToastUtil.getInstance(mContext).showLongToast("请安装该应用");
            if (landingUrl.isEmpty()) {
                return;
            }
            openUrlInBrowser(landingUrl, false);
        }
    }

    /**
     * Always saves to other_app.apk in the app's external files directory, deleting any earlier
     * copy first. On completion the install tips use that fixed path rather than the path the
     * callback passes.
     */
    private void downLoadApp(String url) {
        String filePath = mContext.getExternalFilesDir(null).getPath();
        File file = new File(filePath, "other_app.apk");
        if (file.exists()) {
            file.delete();
        }
        DownloadHelper.getInstance().showDownloadDialog(mContext, url, filePath, "other_app.apk",
                false, new DownloadHelper.OnDownloadCallBack() {
                    @Override
                    public void onComplete(String path) {
                        DownloadHelper.getInstance().showInstallTips(mContext, filePath + "/other_app.apk");
                    }

                    @Override
                    public void onFail(String message) {
                        ToastUtil.getInstance(mContext).showShortToast("下载未完成");
                    }
                });
    }

    /**
     * Called after resize has applied its layout changes.
     */
    public interface OnResizeCallBack {

        void onResize();
    }

    /**
     * Handles only paths with "usercenter" at index 1 and "coupon" at index 2, which go to
     * JumpToCoupon; every other path is ignored.
     */
    @Override
    protected void jumpToFunctionByUrl(String[] paths, HashMap<String, Object> params) {
        if (paths.length > 2 && "usercenter".equals(paths[1]) && "coupon".equals(paths[2])) {
            JumpToCoupon();
        }
    }
}
