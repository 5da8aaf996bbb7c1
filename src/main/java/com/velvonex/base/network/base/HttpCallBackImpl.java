package com.velvonex.base.network.base;

/**
 * 请求结果（UI 线程）
 */
public interface HttpCallBackImpl {
    void onSuccess(int code, String data);

    void onFail(int code, Exception e);
}
