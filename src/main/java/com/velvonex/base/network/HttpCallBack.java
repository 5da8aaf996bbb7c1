package com.velvonex.base.network;

/**
 * 接口请求结果回调
 */
public interface HttpCallBack<T> {
    void onFinished(ResponseResult<T> responseResult);
}
