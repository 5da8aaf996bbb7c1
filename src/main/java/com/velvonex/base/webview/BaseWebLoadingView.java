/*
 * An overlay view that holds the web page loading layout and is shown or hidden by changing its
 * visibility.
 */
package com.velvonex.base.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.velvonex.base.utils.ResourceUtils;

/**
 * 网页加载遮罩，使用与 LoadingDialog 相同的 jh_base_webview_loading 布局
 */
public class BaseWebLoadingView extends FrameLayout {

    public BaseWebLoadingView(Context context) {
        super(context);
        // Passing attachToRoot as true adds the inflated layout as this FrameLayout's child.
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("jh_base_webview_loading"), this, true);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void close() {
        // GONE also frees the layout space the overlay took up.
        setVisibility(GONE);
    }
}
