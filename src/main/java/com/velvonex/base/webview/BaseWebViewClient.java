/*
 * Maps page-load events onto an ILoadingView: onLoadStart (called by BaseWebView.loadUrl) triggers
 * onLoad, onPageStarted triggers onShow, and onPageFinished triggers onClose. A null loading view
 * makes every callback do nothing beyond the superclass behaviour.
 */
package com.velvonex.base.webview;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Map;

public class BaseWebViewClient extends WebViewClient {

	private final ILoadingView mILoadingView;

	public BaseWebViewClient(Context context, ILoadingView iLoadingView) {
		this(context, iLoadingView, null);
	}

	public BaseWebViewClient(Context context, ILoadingView iLoadingView, Map<String, String> gameResHashMap) {
		mILoadingView = iLoadingView;
	}

	public void onLoadStart() {
		if (mILoadingView != null) {
			mILoadingView.onLoad();
		}
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		super.onPageStarted(webView, url, favicon);
		if (mILoadingView != null) {
			mILoadingView.onShow();
		}

	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		if (mILoadingView != null) {
			mILoadingView.onClose();

		}
	}

	protected boolean isHideWebView() {
		return true;
	}

}
