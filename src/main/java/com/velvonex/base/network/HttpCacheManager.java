/*
 * Holds a process-wide stack of request results whose responses carried popup data, so later code
 * can take them back. HttpHelper pushes an entry when a 201 or 202 response has a non-empty popup
 * array. Consumers check hasCache and pop with getCache, and get the newest entry first.
 */
package com.velvonex.base.network;

import java.util.Stack;

import org.json.JSONObject;

public class HttpCacheManager {
    /**
     * Created lazily in getInstance; volatile so the double-checked lock publishes a fully
     * constructed instance to other threads.
     */
    private static volatile HttpCacheManager mHttpCacheManager = null;

    //带弹窗的请求回调的临时容器
    private final Stack<HttpCacheData> cacheStack = new Stack<>();

    private HttpCacheManager() {

    }

    public static HttpCacheManager getInstance() {
        if (mHttpCacheManager == null) {
            synchronized (HttpCacheManager.class) {
                if (mHttpCacheManager == null) {
                    mHttpCacheManager = new HttpCacheManager();
                }
            }
        }
        return mHttpCacheManager;
    }

    public void addCache(HttpCacheData httpCacheData) {
        cacheStack.push(httpCacheData);
    }

    /**
     * Pops the most recently added entry (last in, first out) and returns null instead of throwing
     * EmptyStackException when the stack is empty.
     */
    public HttpCacheData getCache() {
        if (!cacheStack.empty()) {
            return cacheStack.pop();
        }
        return null;
    }

    public boolean hasCache() {
        return !cacheStack.empty();
    }

    /**
     * Immutable record of one request: the result already sent to the callback, the callback
     * itself, the caller's url and params, and the response code as a string such as "201".
     */
    public static class HttpCacheData {
        private final ResponseResult<JSONObject> mResponseResult;
        private final HttpCallBack<JSONObject> mHttpCallBack;
        private final String mUrl;
        private final Object mParams;
        private final String mResponseCode;

        public HttpCacheData(ResponseResult<JSONObject> responseResult,
                             HttpCallBack<JSONObject> httpCallBack,
                             String url,
                             Object params,
                             String responseCode) {
            mResponseResult = responseResult;
            mHttpCallBack = httpCallBack;
            mUrl = url;
            mParams = params;
            mResponseCode = responseCode;
        }

        public ResponseResult<JSONObject> getResponseResult() {
            return mResponseResult;
        }

        public HttpCallBack<JSONObject> getHttpCallBack() {
            return mHttpCallBack;
        }

        public String getUrl() {
            return mUrl;
        }

        public Object getParams() {
            return mParams;
        }

        public String getResponseCode() {
            return mResponseCode;
        }
    }
}
