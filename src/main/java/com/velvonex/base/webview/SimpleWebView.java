/*
 * A BaseWebView subclass that adds nothing beyond the context constructor.
 */
package com.velvonex.base.webview;

import android.content.Context;

/**
 * SimpleDialog 使用的网页
 */
public class SimpleWebView extends BaseWebView {
    public SimpleWebView(Context context) {
        super(context);
    }
}
