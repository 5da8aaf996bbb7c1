/*
 * A callback set that a loading indicator implements to follow a page load.
 */
package com.velvonex.base.webview;

/**
 * 网页加载状态：开始加载、页面开始、页面完成
 */
public interface ILoadingView {
    void onLoad();

    void onShow();

    void onClose();
}
