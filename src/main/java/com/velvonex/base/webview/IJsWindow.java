package com.velvonex.base.webview;

/**
 * 承载网页的窗口，页面通过 js 请求关闭它
 */
public interface IJsWindow {
    void onWindowClose();
}
