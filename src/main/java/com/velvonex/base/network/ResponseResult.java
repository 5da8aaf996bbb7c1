package com.velvonex.base.network;

import org.json.JSONArray;

/**
 * 接口请求结果：statusCode 1 成功，0 失败
 */
public class ResponseResult<T> {
    private int statusCode;
    private String message;
    private T data;
    private boolean hasUrl;
    private JSONArray popLayerUrlArray;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean hasUrl() {
        return hasUrl;
    }

    public void setHasUrl(boolean hasUrl) {
        this.hasUrl = hasUrl;
    }

    public JSONArray getPopLayerUrlArray() {
        return popLayerUrlArray;
    }

    public void setPopLayerUrlArray(JSONArray popLayerUrlArray) {
        this.popLayerUrlArray = popLayerUrlArray;
    }
}
