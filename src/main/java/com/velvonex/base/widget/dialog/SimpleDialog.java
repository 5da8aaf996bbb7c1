/*
 * Dialog that shows one web page in a centered, rounded SimpleWebView over a tinted full-screen
 * backdrop. The page size defaults to 320 by 240 dp converted to pixels, unless the four-argument
 * constructor passes pixel sizes. Window animation is turned off through isShowAnim. The web view
 * gets this dialog as its JS interface so a page can close it, and BaseDialog.dismiss then
 * destroys the web view.
 */
package com.velvonex.base.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.velvonex.base.utils.DensityUtil;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.base.utils.UiUtils;
import com.velvonex.base.webview.SimpleWebView;

/**
 * 简单样式弹窗
 */

public class SimpleDialog extends BaseDialog {

    private final String mPopLayerUrl;
    private RelativeLayout mRootView;
    /**
     * The width and height are in pixels and are used directly as the web view's layout params.
     */
    private final int mWidth;
    private final int mHeight;

    public SimpleDialog(Context context, String popLayerUrl) {
        this(context, popLayerUrl, DensityUtil.dip2px(320f), DensityUtil.dip2px(240f));
    }

    public SimpleDialog(Context context, String popLayerUrl, int width, int height) {
        super(context, ResourceUtils.getStyleId("jh_simple_dialog_style"));
        mPopLayerUrl = popLayerUrl;
        mWidth = width;
        mHeight = height;
    }


    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId("jh_base_poplayer_dialog");
    }

    @Override
    public void initVariable() {
        mRootView = findViewById(ResourceUtils.getId("jh_rl_root"));
    }

    @Override
    protected boolean isShowAnim() {
        return false;
    }

    @Override
    public void initView() {
        if (getWindow() != null) {
            //背景颜色
            getWindow().getDecorView().setBackgroundColor(Color.parseColor("#37000000"));
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                mWidth,
                mHeight);
        // Centers the page inside the root view, which fills the window.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        //弹窗webview
        mWebView = new SimpleWebView(mContext);
        mWebView.addJsInterface(this);
        mWebView.setLayoutParams(layoutParams);
        mRootView.addView(mWebView);
        mWebView.loadUrl(mPopLayerUrl);

        //设置圆角
        UiUtils.setRoundRect(mWebView);
    }
}
