/*
 * Exit outcome callbacks: the exit either went ahead or was cancelled.
 */
package com.velvonex.core.callback;

/**
 * 退出回调
 */
public interface ExitListener {
    void exitSuccess();

    void exitCancel();
}
