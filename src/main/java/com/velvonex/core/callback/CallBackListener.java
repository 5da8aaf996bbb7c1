/*
 * A generic result callback: typed data on success, or a code and message on failure.
 */
package com.velvonex.core.callback;

/**
 * 通用结果回调
 */
public interface CallBackListener<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);
}
