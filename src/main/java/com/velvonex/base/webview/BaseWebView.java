/*
 * A web view that builds its own loading overlay, default settings and clients at construction,
 * and drives the overlay from page-load events. Loading an http(s) URL calls the view client's
 * onLoadStart, which calls back onLoad to show the overlay. The client's page-finished callback
 * reaches onClose, which hides the overlay and copies the page title into an optional TextView.
 * The client factories are called from the constructor, so subclass overrides run before the
 * subclass's own fields are assigned. onDestroy tears the view down, and a long press inserts
 * clipboard text into the page.
 */
package com.velvonex.base.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvonex.base.utils.Log;
import com.velvonex.base.webview.entity.WebExtendEntity;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class BaseWebView extends WebView implements ILoadingView, View.OnLongClickListener {
	protected Context mContext;
	private BaseWebLoadingView baseWebLoadingView;
	private BaseWebViewClient mBaseWebViewClient;
	private TextView mTitleTv;

	protected WebExtendEntity webExtendEntity;

	public BaseWebView(Context context) {
		// The framework view gets the application context, while mContext keeps the caller's
		// context for the overlay, the clients and the clipboard lookup.
		super(context.getApplicationContext());
		mContext = context;
		initWebView();
	}

	private void initWebView() {
		// The overlay is added as a full-size child that starts hidden (GONE) and is shown only
		// when showLoading runs.
		initLoading();
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setDefaultWebSettings();
	}

	protected void initLoading() {
		baseWebLoadingView = new BaseWebLoadingView(mContext);
		baseWebLoadingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		baseWebLoadingView.setVisibility(GONE);
		addView(baseWebLoadingView);
	}

	@Override
	public void loadUrl(String url) {
		if (url == null || url.isEmpty()) {
			Log.e(getClass().getSimpleName() + " loadUrl error, url can not be null");
		} else {
			Log.s(getClass().getSimpleName() + " loadUrl, url is " + url);
			// Only URLs starting with "http" (so https too) show the overlay; other schemes such
			// as file: or javascript: load without it.
			if (url.startsWith("http")) {
				if (mBaseWebViewClient != null) {
					mBaseWebViewClient.onLoadStart();
				}
			}
			super.loadUrl(url);
		}
	}

	@Override
	public void addJavascriptInterface(Object object, String name) {
		// A null or empty name falls back to "unionMessage", so page scripts reach the object as
		// window.unionMessage.
		super.addJavascriptInterface(object, TextUtils.isEmpty(name) ? "unionMessage" : name);
	}

	public void addJavascriptInterface(Object object) {
		addJavascriptInterface(object, "");
	}

	public void addJsInterface() {
		addJsInterface(null);
	}

	/**
	 * iJsWindow may be null, as addJsInterface() passes; getJsImpl is the hook subclasses override
	 * to supply their own bridge object.
	 */
	public void addJsInterface(IJsWindow iJsWindow) {
		BaseJsImpl baseJs = getJsImpl();
		baseJs.setJsWindow(iJsWindow);
		addJavascriptInterface(baseJs);
	}

	protected BaseJsImpl getJsImpl() {
		return new BaseJsImpl(mContext, this);
	}

	private void setDefaultWebSettings() {
		setLongClickable(true);
		setOnLongClickListener(this);
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setTextZoom(100);
		webSettings.setNeedInitialFocus(false);
		setFocusable(false);
		webSettings.setDomStorageEnabled(true);

		// Remote debugging of page content is switched on only when the app's manifest marks it
		// debuggable.
		boolean debug = 0 != (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
		if (debug) {
			android.webkit.WebView.setWebContentsDebuggingEnabled(true);
		}

		webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

		// The client is kept in a field so loadUrl can call onLoadStart on it directly.
		mBaseWebViewClient = getCustomWebViewClient(mContext);
		setWebViewClient(mBaseWebViewClient);
		setWebChromeClient(getCustomWebChromeClient(mContext));
	}

	/**
	 *方法重构 使调用者去配置
	 * */
	public BaseWebViewClient getCustomWebViewClient(Context context) {
		return new BaseWebViewClient(context, this);
	}

	public BaseWebChromeClient getCustomWebChromeClient(Context context) {
		return new BaseWebChromeClient(context);
	}

	public void setWebExtendEntity(WebExtendEntity webExtendEntity) {
		this.webExtendEntity = webExtendEntity;
	}

	public WebExtendEntity getWebExtendEntity() {
		return webExtendEntity;
	}

	@Override
	public void onLoad() {
		Log.d("loadView onLoad by " + getClass().getSimpleName());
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
		if (mTitleTv != null) {
			mTitleTv.setText(getTitle());
		}
	}

	public void setTitleTv(TextView titleTv) {
		mTitleTv = titleTv;
	}

	protected void showLoading() {
		if (baseWebLoadingView != null) {
			baseWebLoadingView.show();
		}
	}

	protected void closeLoading() {
		if (baseWebLoadingView != null) {
			baseWebLoadingView.close();
		}
	}

	public void onDestroy() {
		try {
			// Blank content is loaded first and both clients are detached before the view is
			// destroyed, so no page or client callbacks run during teardown; any exception is only
			// logged.
			loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			setWebViewClient(null);
			setWebChromeClient(null);
			clearHistory();
			ViewParent parent = getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(this);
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
	public boolean onLongClick(View v) {
		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData data = clipboard.getPrimaryClip();
		// Only the first clip item's text is used, and nothing happens when the clipboard is empty
		// or that item has no text.
		if (data != null && data.getItemCount() > 0) {
			if (!TextUtils.isEmpty(data.getItemAt(0).getText())) {
				String text = data.getItemAt(0).getText().toString();
				Log.d("onLongClick text is " + text);
				// pasted text is passed as a quoted JS string literal
				evaluateJavascript("document.execCommand('insertText', false, " + JSONObject.quote(text) + ")", null);
			}

		}
		// Returning false leaves the long click unconsumed, so the default long-press handling
		// still runs after the insert.
		return false;
	}

}
