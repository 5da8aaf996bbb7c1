/*
 * Callbacks for the end of the pop-up queue or its cancellation.
 */
package com.velvonex.base.widget.poplayer;

/**
 * 弹窗队列结束或被取消
 */
public interface PopLayerQueueListener {
    void onPopLayerQueueEnd();

    void onPopLayerCancel();
}
