/*
 * Callbacks a pop-up task uses to report that it showed, that a URL's dialog opened or closed, and
 * that it finished.
 */
package com.velvonex.base.widget.poplayer;

/**
 * PopLayerTask 通知 Dispatcher 的弹窗状态
 */
public interface OnDispatchListener {
    void onShow();

    void onDialogShow(String url);

    void onDialogClose(String url);

    void onFinish();
}
