/*
 * A web view for pop-up layers that styles itself from the pop-up form in its WebExtendEntity,
 * asks the loaded page to report a height, and stays hidden behind the shared LoadingDialog until
 * it may be seen. getJsImpl registers this view as the resize callback, so the resize call
 * injected in onPageFinished ends in onResize, which shows the view and dismisses the loading
 * dialog. closeLoading does the same, but one second later.
 */
package com.velvonex.base.widget.poplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;

import com.velvonex.base.utils.CommonUtils;
import com.velvonex.base.utils.LoadingDialog;
import com.velvonex.base.utils.ThreadPoolUtil;
import com.velvonex.base.utils.UiUtils;
import com.velvonex.base.webview.BaseJsImpl;
import com.velvonex.base.webview.BaseWebView;
import com.velvonex.base.webview.BaseWebViewClient;
import com.velvonex.base.webview.entity.WebExtendEntity;
import com.tencent.smtt.sdk.WebView;

/**
 * popLayer's web view
 */

public class PopLayerWebView extends BaseWebView implements PopLayerJsImpl.OnResizeCallBack {


    public PopLayerWebView(Context context) {
        super(context);
    }

    @Override
    public void setWebExtendEntity(WebExtendEntity webExtendEntity) {
        super.setWebExtendEntity(webExtendEntity);
        // With a null entity the base class still receives it, but neither background nor corners
        // are changed.
        if (webExtendEntity == null) {
            return;
        }
        // Exactly one style applies: forms 2, 3 and 4 get a transparent background, and every
        // other form gets rounded corners. For example, form 3 is transparent only, while forms 0,
        // 1 and 5 are rounded only.
        final int popForm = webExtendEntity.getPopLayerForm();
        setTransparentByWeb(popForm > 1 && popForm < 5);
        setRoundRect(popForm < 2 || popForm > 4);
    }

    private void setTransparentByWeb(boolean isTransparent) {
        if (isTransparent) {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void setRoundRect(boolean isRoundRect) {
        if (isRoundRect) {
            UiUtils.setRoundRect(this);
        }
    }

    @Override
    protected BaseJsImpl getJsImpl() {
        // Registering this view as the resize callback is what links the page's resize message
        // back to onResize.
        PopLayerJsImpl popLayerJs = new PopLayerJsImpl(mContext, this);
        popLayerJs.setOnResizeCallBack(this);
        return popLayerJs;
    }

    @Override
    public BaseWebViewClient getCustomWebViewClient(Context context) {
        return new BaseWebViewClient(context, this) {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // The order matters: a full page asks for height -1, then any positive form asks
                // for a fixed 250, and only otherwise is the page's own body height sent. A form 2
                // entity built by PopLayersFactory is always full page, so it takes the -1 branch.
                if (PopLayerWebView.this.webExtendEntity != null && PopLayerWebView.this.webExtendEntity.isFullPage()) {
                    // Full screen, the height of the webpage is adaptive to the height of the screen
                    webView.loadUrl("javascript:unionMessage.resize(-1)");
                } else if (PopLayerWebView.this.webExtendEntity != null
                        && PopLayerWebView.this.webExtendEntity.getPopLayerForm() > 0) {
                    webView.loadUrl("javascript:unionMessage.resize(250)");
                } else {
                    // Otherwise pass the height of the webpage to PopLayerWebView
                    webView.loadUrl("javascript:unionMessage.resize(document" +
                            ".body.clientHeight)");
                }
            }
        };
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Only in landscape are the top, left and right insets cleared; the bottom inset is kept,
        // and portrait passes the insets through unchanged.
        if (mContext != null && CommonUtils.isScreenOrientationLandscape(mContext)) {
            // The PopupWindow will automatically adapt to the immersive mode
            insets.top = 0;
            insets.left = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    protected void initLoading() {
        // Do not need to initialize loading, directly using  LoadingDialog
    }

    @Override
    protected void showLoading() {
        // The view stays invisible until either onResize or the delayed closeLoading shows it
        // again.
        setVisibility(INVISIBLE);
        LoadingDialog.showLoadingDialog(mContext);
    }

    @Override
    protected void closeLoading() {
        // realCloseLoading runs 1000 ms after this call, whether or not onResize has already run.
        ThreadPoolUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                realCloseLoading();
            }
        }, 1000);
    }

    /*
     * web info：onPageFinished ---> javascript:unionMessage.resize  ---> onResize
     */
    @Override
    public void onResize() {
        realCloseLoading();
    }

    private void realCloseLoading() {
        setVisibility(VISIBLE);
        LoadingDialog.dismissLoadingDialog();
    }
}
