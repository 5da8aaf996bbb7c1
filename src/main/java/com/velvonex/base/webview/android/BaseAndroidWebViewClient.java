/*
 * Forwards WebViewClient page events to an ILoadingView: onLoadStart goes to onLoad, onPageStarted
 * to onShow and onPageFinished to onClose. Each call is skipped when no loading view was given.
 */
package com.velvonex.base.webview.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvonex.base.webview.ILoadingView;

import java.util.Map;

public class BaseAndroidWebViewClient extends WebViewClient {

    private final ILoadingView mILoadingView;

    public BaseAndroidWebViewClient(Context context, ILoadingView iLoadingView) {
        this(context, iLoadingView, null);
    }

    public BaseAndroidWebViewClient(Context context, ILoadingView iLoadingView, Map<String, String> resMap) {
        mILoadingView = iLoadingView;
    }

    protected boolean isHideWebView() {
        return true;
    }

    /**
     * This is not a WebViewClient callback. BaseAndroidWebView.loadUrl calls it for http URLs
     * before loading starts.
     */
    public void onLoadStart() {
        if (mILoadingView != null) {
            mILoadingView.onLoad();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mILoadingView != null) {
            mILoadingView.onShow();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The superclass runs first, so the default handling comes before the loading view is
        // closed.
        super.onPageFinished(view, url);
        if (mILoadingView != null) {
            mILoadingView.onClose();
        }
    }
}
