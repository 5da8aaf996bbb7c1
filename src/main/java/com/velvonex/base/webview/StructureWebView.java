package com.velvonex.base.webview;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * BaseWebView whose JS implementation and client can be supplied through the Builder.
 */
public class StructureWebView extends BaseWebView {
	private final BaseJsImpl baseJs;
	private final boolean isSpecial;
	private BaseWebViewClient baseWebViewClient;

	public StructureWebView(Builder builder) {
		super(builder.context);
		baseJs = builder.baseJs;
		baseWebViewClient = builder.baseWebViewClient;
		isSpecial = builder.isSpecial;
		// BaseWebView asked for its client before these fields were set, so a supplied or special
		// client is installed now.
		if (baseWebViewClient != null || isSpecial) {
			setWebViewClient(getCustomWebViewClient(builder.context));
		}
	}

	@Override
	protected BaseJsImpl getJsImpl() {
		// A supplied JS implementation is rebound to this view before registration. Otherwise the
		// default one is built.
		if (baseJs != null) {
			baseJs.setWebView(this);
			return baseJs;
		}
		return super.getJsImpl();
	}

	@Override
	public BaseWebViewClient getCustomWebViewClient(Context context) {
		// In special mode a new client bound to this view is used, supplied or not. It returns
		// false from shouldOverrideUrlLoading, so the web view loads every navigation itself.
		if (isSpecial) {
			baseWebViewClient = new BaseWebViewClient(context, this) {
				@Override
				public boolean shouldOverrideUrlLoading(WebView webView, String url) {
					return false;
				}
			};
		}
		if (baseWebViewClient != null) {
			return baseWebViewClient;
		}
		return super.getCustomWebViewClient(context);
	}

	/**
	 * Only the context is required. The JS implementation, the client and special mode are
	 * optional.
	 */
	public static class Builder {
		private BaseJsImpl baseJs;
		private BaseWebViewClient baseWebViewClient;
		private final Context context;
		private boolean isSpecial = false;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setBaseJs(BaseJsImpl baseJs) {
			this.baseJs = baseJs;
			return this;
		}

		public Builder setBaseWebViewClient(BaseWebViewClient baseWebViewClient) {
			this.baseWebViewClient = baseWebViewClient;
			return this;
		}

		public Builder setSpecialWebViewClient() {
			this.isSpecial = true;
			return this;
		}


		public StructureWebView build() {
			return new StructureWebView(this);
		}
	}
}
