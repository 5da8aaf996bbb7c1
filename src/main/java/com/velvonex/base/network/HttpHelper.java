/*
 * Sends POST requests and file downloads through HttpManager and turns raw responses into
 * ResponseResult objects for HttpCallBack listeners. postRequest builds a request with code and
 * validation headers and parses the body as JSON. It then records popup data and sets a status of
 * 1 or 0; on a network failure it sets Url.useSpareUrl once and resends through the spare domain.
 * Responses coded 201 or 202 that carry popups are also pushed onto HttpCacheManager.
 * postOtherRequest returns the raw body string without a retry, and download prepares the target
 * directory before handing the call to HttpDownloadCallback.
 */
package com.velvonex.base.network;

import android.os.Build;
import android.text.TextUtils;

import com.velvonex.base.network.base.DownloadListener;
import com.velvonex.base.network.base.HttpCallback;
import com.velvonex.base.network.base.HttpDownloadCallback;
import com.velvonex.base.network.base.HttpManager;
import com.velvonex.base.network.base.HttpRequest;
import com.velvonex.base.network.base.RequestContent;
import com.velvonex.base.network.base.RequestDispatcher;
import com.velvonex.base.url.RequestUrl;
import com.velvonex.base.utils.Log;
import okhttp3.Call;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 接口请求管理类
 */
public class HttpHelper {
    /**
     * post请求发送，返回的数据类型为JSONObject
     *
     * @param responseCode 添加至请求头的code
     * @param url          请求接口地址
     * @param params      请求参数
     * @param validation   校验串
     */
    public static void postRequest(String url,
                                   Object params,
                                   String responseCode,
                                   String validation,
                                   HttpCallBack<JSONObject> httpCallBack) {
        // Delegates with isFastRequest false, so the default single-argument post of HttpManager
        // is used.
        postRequest(url, params, responseCode, validation, false, httpCallBack);
    }

    /**
     * post请求发送，返回的数据类型为JSONObject
     *
     * @param url           请求接口地址
     * @param params       请求参数
     * @param responseCode  添加至请求头的code
     * @param validation    校验串
     * @param isFastRequest 是否为快速请求
     */
    public static void postRequest(final String url,
                                   final Object params,
                                   final String responseCode,
                                   final String validation,
                                   final boolean isFastRequest,
                                   final HttpCallBack<JSONObject> httpCallBack) {
        // Once Url.useSpareUrl is set, every later call swaps BASE_URL for the spare domain.
        // String.replace changes every occurrence. A URL that does not contain BASE_URL passes
        // through unchanged.
        // requestUrl may be rewritten, but the cache entry below stores the caller's original url.
        final String requestUrl;
        if (Url.useSpareUrl) {
            //主域名访问失败，使用备用域名访问,替换url
            requestUrl = url.replace(RequestUrl.BASE_URL, Url.getDomainUrl());
        } else {
            requestUrl = url;
        }
        Call call;
        final ResponseResult<JSONObject> responseResult = new ResponseResult<>();
        HttpRequest.HttpRequestBuilder httpRequestBuilder = new HttpRequest.HttpRequestBuilder();
        // Both headers are always added and passed as given, even when null, unlike
        // postOtherRequest which skips null values.
        RequestContent requestContent = httpRequestBuilder.addUrl(requestUrl)
                .addParams(params)
                .addCodeHeader(responseCode)
                .addValidationHeader(validation)
                .build();
        // Fast requests go through the client returned by getPopOkHttp, with null as the third
        // argument; otherwise the single-argument post is used.
        if (isFastRequest) {
            call = HttpManager.getInstance().post(requestContent, HttpManager.getInstance().getHttpClient().getPopOkHttp(), null);
        } else {
            call = HttpManager.getInstance().post(requestContent);
        }
        // When HttpManager returns no Call, nothing is enqueued and httpCallBack is never invoked.
        if (call != null) {
            call.enqueue(new HttpCallback() {
                @Override
                public void onFail(int code, Exception e) {
                    // On the first failure the flag is still false, so it is set and the request
                    // is resent. Because useSpareUrl is now true, the recursive call rewrites
                    // BASE_URL to the spare domain. The flag is static and these files never reset
                    // it, so a later failure on any request takes the else branch and reports
                    // status 0 with the exception message.
                    if (!Url.useSpareUrl) {
                        //主域名访问失败，使用备用域名访问
                        Url.useSpareUrl = true;
                        Log.e("It seems the main domain was broken, try to use the spare url to try again, the original url is " + requestUrl);
                        // When the flag was also false at the start of this call, requestUrl is
                        // still the caller's url, so the domain rewrite happens inside the
                        // recursive call.
                        postRequest(requestUrl, params, responseCode, validation, isFastRequest, httpCallBack);
                    } else {
                        //备用域名访问失败，返回数据
                        responseResult.setStatusCode(0);
                        responseResult.setMessage(e.getMessage());
                        httpCallBack.onFinished(responseResult);
                    }
                }

                @Override
                public void onSuccess(int code, String data) {
                    // An empty or null body is reported as status 0 with a fixed message; the same
                    // message is reused below when the body is not valid JSON.
                    if (TextUtils.isEmpty(data)) {
                        responseResult.setStatusCode(0);
                        responseResult.setMessage("http result data is null");
                        httpCallBack.onFinished(responseResult);
                        return;
                    }
                    JSONObject responseContent = null;
                    try {
                        responseContent = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A JSONException leaves responseContent null, so a malformed body falls into
                    // this failure path instead of throwing out of the callback.
                    if (responseContent == null) {
                        responseResult.setStatusCode(0);
                        responseResult.setMessage("http result data is null");
                        httpCallBack.onFinished(responseResult);
                        return;
                    }
                    // The popup array is recorded on the result before the code is checked, so
                    // popup data reaches the callback even when the request is reported as failed.
                    JSONArray popLayerUrlArray = responseContent.optJSONArray("popup");
                    boolean hasPopupUrl = hasPopupUrl(popLayerUrlArray);
                    responseResult.setHasUrl(hasPopupUrl);
                    if (hasPopupUrl) {
                        Log.s("popLayerUrlArray is " + popLayerUrlArray + ", return by " + requestUrl);
                        responseResult.setPopLayerUrlArray(popLayerUrlArray);
                    }
                    // optInt returns 0 when "code" is missing or not numeric, which lands in the
                    // default failure branch. optJSONObject returns null when "data" is absent or
                    // not an object.
                    int resultCode = responseContent.optInt("code");
                    JSONObject resultData = responseContent.optJSONObject("data");
                    // Example: code 202 with a non-empty popup array and a data object is cached
                    // and delivered with status 1. Code 201 with a data object but no popup is
                    // delivered with status 0 and the server message. Code 200 with a data object
                    // gives status 1.
                    switch (resultCode) {
                        case 201:
                        case 202:
                            if (hasPopupUrl) {
                                // The entry keeps the callback together with the caller's url and
                                // params, so whoever pops it gets the request details along with
                                // the result. The code is stored as the string "201" or "202".
                                HttpCacheManager.HttpCacheData cacheData = new HttpCacheManager.HttpCacheData(responseResult,
                                        httpCallBack,
                                        url,
                                        params,
                                        String.valueOf(responseContent.optInt("code")));
                                HttpCacheManager.getInstance().addCache(cacheData);
                            }
                            // A 201 or 202 counts as success only when it carries both popups and
                            // a data object; otherwise the server message is passed on with status
                            // 0.
                            if (hasPopupUrl && resultData != null) {
                                responseResult.setStatusCode(1);
                                responseResult.setData(resultData);
                                httpCallBack.onFinished(responseResult);
                            } else {
                                responseResult.setStatusCode(0);
                                responseResult.setMessage(responseContent.optString("message"));
                                httpCallBack.onFinished(responseResult);
                            }
                            break;
                        case 200:
                            if (resultData != null) {
                                //code==200，返回成功
                                responseResult.setStatusCode(1);
                                responseResult.setData(resultData);
                                httpCallBack.onFinished(responseResult);
                            } else {
                                //data为null，返回失败
                                responseResult.setStatusCode(0);
                                responseResult.setMessage(responseContent.optString("message"));
                                httpCallBack.onFinished(responseResult);
                            }
                            break;
                        default:
                            //返回失败
                            responseResult.setStatusCode(0);
                            responseResult.setMessage(responseContent.optString("message"));
                            httpCallBack.onFinished(responseResult);
                            break;
                    }
                }
            });
        }
    }


    /**
     * post请求发送，返回的数据类型为String
     */
    public static void postOtherRequest(final String url,
                                        final Object params,
                                        final String responseCode,
                                        final String validation,
                                        final HttpCallBack<String> httpCallBack) {
        final ResponseResult<String> responseResult = new ResponseResult<>();
        HttpRequest.HttpRequestBuilder httpRequestBuilder = new HttpRequest.HttpRequestBuilder();
        httpRequestBuilder.addUrl(url).addParams(params);
        // Headers are added only when given, so a null code or validation is left off the request
        // instead of being passed to the builder.
        if (responseCode != null) {
            httpRequestBuilder.addCodeHeader(responseCode);
        }
        if (validation != null) {
            httpRequestBuilder.addValidationHeader(validation);
        }
        RequestContent requestContent = httpRequestBuilder.build();
        // Uses the default client and never consults Url.useSpareUrl, so the URL is sent as given
        // and a failure is reported at once with status 0.
        Call call = HttpManager.getInstance().post(requestContent);
        if (call != null) {
            call.enqueue(new HttpCallback() {
                @Override
                public void onFail(int code, Exception e) {
                    responseResult.setStatusCode(0);
                    responseResult.setMessage(e.getMessage());
                    httpCallBack.onFinished(responseResult);
                }

                @Override
                public void onSuccess(int code, String data) {
                    if (TextUtils.isEmpty(data)) {
                        responseResult.setStatusCode(0);
                        responseResult.setMessage("http result data is null");
                        httpCallBack.onFinished(responseResult);
                        return;
                    }
                    // Any non-empty body counts as success and is passed through as the raw
                    // string, with no JSON parsing or code check.
                    responseResult.setStatusCode(1);
                    responseResult.setData(data);
                    httpCallBack.onFinished(responseResult);
                }
            });
        }
    }

    /**
     * 开始下载任务
     *
     * @param filePath         文件存储路径
     * @param fileName         文件名称
     * @param startPoint      开始下载的位置 ,从头开始下载需设置为0
     * @param downloadListener 下载回调
     * @return 下载管理者，方便对下载任务进行管理
     */
    public static RequestDispatcher download(String url, String filePath, String fileName, long startPoint,
                                             DownloadListener downloadListener) {
        // Delegates with closeDisconnectPoints false.
        return download(url, filePath, fileName, startPoint, false, downloadListener);
    }

    /**
     * 开始下载任务
     *
     * @param filePath              文件存储路径
     * @param fileName              文件名称
     * @param startPoint           开始下载的位置 ,从头开始下载需设置为0
     * @param closeDisconnectPoints 断点续传标识，true：关闭，false：打开
     * @param downloadListener      下载回调
     * @return 下载管理者，方便对下载任务进行管理
     */
    public static RequestDispatcher download(String url, String filePath, String fileName, long startPoint,
                                             boolean closeDisconnectPoints, DownloadListener downloadListener) {
        // The directory is created only on Android O (API 26) and later, where java.nio.file.Files
        // exists. Files.createDirectory makes only the last path segment, so it throws when a
        // parent is missing; the IOException is printed and otherwise ignored.
        File file = new File(filePath);
        if (!file.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Files.createDirectory(file.toPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // startPoint goes both to the request and to the callback that writes the file.
        Call call = HttpManager.getInstance().download(url, startPoint, closeDisconnectPoints, downloadListener);
        // The dispatcher is built and returned even when call is null, in which case no
        // HttpDownloadCallback is enqueued.
        RequestDispatcher requestDispatcher = new RequestDispatcher(call);
        if (call != null) {
            call.enqueue(new HttpDownloadCallback(filePath, fileName, startPoint, downloadListener));
        }
        return requestDispatcher;
    }

    /**
     * 检查response中是否含有弹窗数组
     */
    private static boolean hasPopupUrl(JSONArray popLayerUrlArray) {
        // Null and empty arrays both count as no popup, so a response with "popup": [] is treated
        // like one without the key.
        return popLayerUrlArray != null && popLayerUrlArray.length() > 0;
    }
}
