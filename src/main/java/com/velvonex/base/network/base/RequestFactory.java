package com.velvonex.base.network.base;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 构建 SDK 接口的 POST 请求：body 为参数的 JSON，请求头带客户端信息、签名、上次返回码和校验串
 */
public class RequestFactory {
    public static final String HEADER_CLIENT = "client";
    public static final String HEADER_SIGN = "sign";
    public static final String HEADER_CODE = "code";
    public static final String HEADER_VALIDATION = "validation";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static Request getJhRequest(RequestContent requestContent) {
        // getClientParams 必须在 getAuthorizationParams 之前调用，签名使用同一个客户端信息
        String client = requestContent.getClientParams();
        String sign = requestContent.getAuthorizationParams();
        String body = new Gson().toJson(requestContent.getParams());
        Request.Builder builder = new Request.Builder()
                .url(requestContent.getRequestUrl())
                .post(RequestBody.create(JSON, body))
                .header(HEADER_CLIENT, client)
                .header(HEADER_SIGN, sign);
        // 值为 null 的请求头不添加
        if (requestContent.getLastTimeResponseCode() != null) {
            builder.header(HEADER_CODE, requestContent.getLastTimeResponseCode());
        }
        if (requestContent.getValidationCode() != null) {
            builder.header(HEADER_VALIDATION, requestContent.getValidationCode());
        }
        return builder.build();
    }
}
