/*
 * Full-screen, non-cancelable dialog base whose onCreate sets up the window and then runs the
 * subclass hooks in a fixed order: the layout from getContentView, then initVariable, initView and
 * initListener. Subclasses look up their views in initVariable, so initView and initListener can
 * use those fields. A web view can be attached through setWebView or assigned directly by a
 * subclass. dismiss destroys that web view after closing, and a page that closes its window
 * reaches dismiss through onWindowClose.
 */
package com.velvonex.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velvonex.base.utils.CommonUtils;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.base.webview.BaseWebView;
import com.velvonex.base.webview.IJsWindow;
import com.velvonex.base.webview.entity.WebExtendEntity;

/**
 * 作用:自定义Dialog基
 */
public abstract class BaseDialog extends Dialog implements IJsWindow {

    protected Context mContext;

    protected BaseWebView mWebView;

    protected WebExtendEntity webExtendEntity;

    protected BaseDialog(Context context, int styleId) {
        super(context, styleId);
        mContext = context;
    }

    /**
     * Returns a layout resource id, which onCreate passes to setContentView before any subclass
     * hook runs.
     */
    public abstract
    int getContentView();

    public abstract void initVariable();

    public void initView() {

    }

    public void initListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView on the next line, or the
        // window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentView());
        // On API 28 and newer the content is laid out behind the system bars, and the decor
        // padding is cleared so it reaches the edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED|WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A subclass returns false from isShowAnim to skip the shared window animation style.
        if (isShowAnim()) {
            getWindow().setWindowAnimations(ResourceUtils.getStyleId("jh_base_dialog_anim"));
        }
        if (mContext != null) {
            // In landscape the soft-input mode on the window attributes is set to resize.
            if (CommonUtils.isScreenOrientationLandscape(mContext)) {
                Window window = getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            }
        }
        initVariable();
        initView();
        initListener();
        // Neither the back key nor an outside tap closes any subclass, so only code that calls
        // dismiss ends the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    protected boolean isShowAnim() {
        return true;
    }

    public void setWebView(BaseWebView webView) {
        this.mWebView = webView;
    }

    public void setWebExtendEntity(WebExtendEntity entity) {
        this.webExtendEntity = entity;
    }

    @Override
    public void dismiss() {
        // The web view is destroyed only after super.dismiss has closed the window, and a dialog
        // with no web view skips this step.
        super.dismiss();
        if (mWebView != null) {
            mWebView.onDestroy();
        }
    }

    /**
     * 监听window被关闭
     */
    @Override
    public void onWindowClose() {
        dismiss();
    }
}
