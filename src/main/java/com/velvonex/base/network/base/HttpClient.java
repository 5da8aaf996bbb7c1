/*
 * Hands out OkHttp clients for three uses: a general client with 30-second timeouts, a "pop"
 * client with 5-second timeouts and an HttpDns resolver, and a new download client on every call.
 * The first two are built lazily once and then reused, under this instance's lock. Each client
 * logs full request and response bodies only when Log.enableLog() is true.
 */
package com.velvonex.base.network.base;

import okhttp3.logging.HttpLoggingInterceptor;
import com.velvonex.base.utils.Log;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpClient {

    private OkHttpClient client;
    private OkHttpClient popOkHttp;

    private void createOkHttp() {
        // Without setLevel the interceptor keeps OkHttp's default level NONE, so nothing is
        // logged.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        if (Log.enableLog()) {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        client = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Synchronized so that concurrent first calls build only one client.
     */
    public synchronized OkHttpClient getClient() {
        if (client == null) {
            createOkHttp();
        }
        return client;
    }

    public synchronized OkHttpClient getPopOkHttp() {
        if (popOkHttp == null) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            if (Log.enableLog()) {
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            }
            popOkHttp = new OkHttpClient.Builder()
                    .addInterceptor(httpLoggingInterceptor)
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .dns(new HttpDns(2))
                    .build();
        }
        return popOkHttp;
    }

    /**
     * Each call builds a separate client with OkHttp's default timeouts. Its network interceptor
     * hands the original response to the given DownloadResponseBody and returns a copy whose body
     * is that wrapper, so the downloaded bytes are read through it.
     */
    public synchronized OkHttpClient getDownloadHttp(final DownloadResponseBody downloadResponseBody) {
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response originalResponse = chain.proceed(request);
                downloadResponseBody.setResponse(originalResponse);
                return originalResponse.newBuilder().body(downloadResponseBody).build();
            }
        };
        return new OkHttpClient.Builder()
                .addNetworkInterceptor(interceptor)
                .build();
    }
}
