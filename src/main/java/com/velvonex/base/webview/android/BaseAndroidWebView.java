/*
 * Wraps the platform WebView with fixed default settings, a full-size loading overlay and a page
 * client that points back at this view. The client reports load start and page finish through the
 * ILoadingView callbacks, which show and close the overlay. A JS bridge object must be given with
 * setJsImpl before addJsInterface exposes it to pages. Long clicks paste the clipboard's first
 * text item into the page, and onDestroy tears the view down.
 */
package com.velvonex.base.webview.android;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.velvonex.base.utils.Log;
import com.velvonex.base.webview.BaseJsImpl;
import com.velvonex.base.webview.BaseWebLoadingView;
import com.velvonex.base.webview.IJsWindow;
import com.velvonex.base.webview.ILoadingView;

import org.json.JSONObject;

public class BaseAndroidWebView extends WebView implements ILoadingView, View.OnLongClickListener {

    /**
     * Created in setDefaultWebSettings. loadUrl calls it directly so the overlay appears before
     * the page engine reports a start.
     */
    private BaseAndroidWebViewClient mBaseWebViewClient;
    /**
     * Keeps the caller's context even though the superclass gets the application context. The
     * overlay, the client and the clipboard lookup all use this one.
     */
    protected Context mContext;
    private BaseJsImpl mJsImpl;
    private BaseWebLoadingView baseWebLoadingView;

    public BaseAndroidWebView(Context context) {
        super(context.getApplicationContext());
        mContext = context;
        initWebView();
    }

    private void initWebView() {
        initLoading();
        // 隐藏滚动条
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        setDefaultWebSettings();
    }

    protected void initLoading() {
        baseWebLoadingView = new BaseWebLoadingView(mContext);
        baseWebLoadingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        baseWebLoadingView.setVisibility(GONE);
        // The overlay is a child of the web view itself and starts hidden. onDestroy's
        // removeAllViews drops it again.
        addView(baseWebLoadingView);
    }

    @Override
    public void loadUrl(String url) {
        if (url != null && !url.isEmpty()) {
            Log.s(getClass().getSimpleName() + " loadUrl, url is " + url);
            if (url.startsWith("http")) {
                if (mBaseWebViewClient != null) {
                    mBaseWebViewClient.onLoadStart();
                }
            }
            super.loadUrl(url);
        } else {
            Log.e(getClass().getSimpleName() + " loadUrl error, url can not be null");
        }
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // A null or empty name falls back to "unionMessage", so pages see the object under that
        // global name.
        super.addJavascriptInterface(object, TextUtils.isEmpty(name) ? "unionMessage" : name);
    }

    public void addJavascriptInterface(Object object) {
        this.addJavascriptInterface(object, "");
    }

    public void addJsInterface() {
        addJsInterface(null);
    }

    /**
     * Precondition: setJsImpl must have been called, since mJsImpl is used without a null check.
     * The window, possibly null, is set before the object is exposed.
     */
    public void addJsInterface(IJsWindow jsWindow) {
        mJsImpl.setJsWindow(jsWindow);
        addJavascriptInterface(mJsImpl);
    }

    public void setJsImpl(BaseJsImpl jsImpl) {
        mJsImpl = jsImpl;
    }

    private void setDefaultWebSettings() {
        mBaseWebViewClient = new BaseAndroidWebViewClient(mContext, this);
        setLongClickable(true);
        setOnLongClickListener(this);
        WebSettings webSettings=getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(100);
        webSettings.setNeedInitialFocus(false);
        setFocusable(false);
        webSettings.setDomStorageEnabled(true);
        // Remote content debugging is turned on only when the app is built debuggable.
        final int flags = this.mContext.getApplicationInfo().flags;
        if ((flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true); //开启debug模式
        }
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); //https页面不加载http内容
        setWebViewClient(mBaseWebViewClient);
    }

    @Override
    public void onLoad() {
        Log.d("loadView onLoad by " + getClass().getSimpleName());
        // Only onLoad shows the overlay. onShow just logs, so the overlay stays visible until the
        // page finishes and onClose hides it.
        showLoading();
    }

    @Override
    public void onShow() {
        Log.d("loadView onShow by " + getClass().getSimpleName());
    }

    @Override
    public void onClose() {
        Log.d("loadView onClose by " + getClass().getSimpleName());
        closeLoading();
    }

    protected void showLoading() {
        if(baseWebLoadingView != null){
            baseWebLoadingView.show();
        }
    }

    protected void closeLoading() {
        if(baseWebLoadingView != null){
            baseWebLoadingView.close();
        }
    }

    public void onDestroy() {
        try {
            // Blanks the page and detaches both clients before removal, so no further callbacks
            // reach the overlay. The parent cast assumes a ViewGroup. An exception is logged, and
            // the remaining steps are skipped. After destroy() the view cannot be used again.
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            setWebViewClient(null);
            setWebChromeClient(null);
            clearHistory();
            ViewParent parent = getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(BaseAndroidWebView.this);
            }
            stopLoading();
            removeAllViews();
            destroy();
        } catch (Exception e) {
            Log.e("onDestroy webView error " + e);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        // Only the first clip item is used, and only when it has text. The script inserts that
        // text at the page's current caret or selection.
        if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getText() != null) {
            String clipboardText = clipData.getItemAt(0).getText().toString();
            Log.d("onLongClick text is " + clipboardText);
            // 剪贴板内容作为JS字符串字面量转义后插入
            evaluateJavascript("document.execCommand('insertText', false, " + JSONObject.quote(clipboardText) + ")", null);
        }
        // Returning false leaves the long click unconsumed, so the WebView's default long-click
        // handling still runs.
        return false;
    }
}
