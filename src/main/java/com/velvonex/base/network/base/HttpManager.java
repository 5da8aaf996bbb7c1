package com.velvonex.base.network.base;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpManager {

    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    public static volatile HttpManager mHttpManager = null;
    private HttpClient mHttpClient = null;

    private HttpManager(){

    }

    /**
     * 提供HttpManager单例
     *
     * @return
     */
    public static HttpManager getInstance() {
        if (mHttpManager == null) {
            synchronized (HttpManager.class){
                if (mHttpManager == null){
                    mHttpManager = new HttpManager();
                }
            }
        }
        return mHttpManager;
    }

    /**
     * POST 请求
     *
     * @param requestContent 请求内容
     * @return call
     */
    public Call post(RequestContent requestContent) {
        return post(requestContent, null, null);
    }

    /**
     * POST 请求
     *
     * @param requestContent 请求内容
     * @param okHttpClient okHttp
     * @param request 请求内容
     * @return call
     */
    public Call post(RequestContent requestContent, OkHttpClient okHttpClient, Request request) {
        // A null client means the shared default client; a null request is built from
        // requestContent by RequestFactory.
        if (okHttpClient == null) {
            okHttpClient = getHttpClient().getClient();
        }
        return okHttpClient.newCall(request == null ? RequestFactory.getJhRequest(requestContent) : request);
    }

    /**
     * Lazily creates the one HttpClient whose clients back the requests made here.
     */
    public synchronized HttpClient getHttpClient(){
        if(mHttpClient == null){
            mHttpClient = new HttpClient();
        }

        return mHttpClient;
    }

    /**
     * 下载请求
     * @param url 下载连接
     * @param startPoint 断点
     * @param closeDisconnectPoint 为 true 时不带 RANGE 断点请求头
     * @param downloadListener 下载进度接口
     * @return call
     */
    public Call download(String url, long startPoint, boolean closeDisconnectPoint, DownloadListener downloadListener) {
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if(!closeDisconnectPoint){
            // Asks for the bytes from startPoint to the end; e.g. startPoint 1024 gives
            // "bytes=1024-".
            requestBuilder.header("RANGE","bytes="+startPoint+"-");
        }
        Request request = requestBuilder.build();
        //引用拦截器，响应拦截，返回自定义ResponseBody
        final DownloadResponseBody downloadResponseBody = new DownloadResponseBody(startPoint, downloadListener);
        return getHttpClient().getDownloadHttp(downloadResponseBody).newCall(request);
    }
}
