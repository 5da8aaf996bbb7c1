/*
 * Adapts OkHttp's Callback, which runs off the UI thread, into onSuccess and onFail calls that are
 * posted to the UI thread through ThreadPoolUtil. A transport error reaches onFail with
 * BASE_FAILURE_CODE. A non-2xx answer reaches onFail with its status code and the body text as the
 * message. A 2xx answer reaches onSuccess with its body as a string, or null when there is no
 * body.
 */
package com.velvonex.base.network.base;

import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.ThreadPoolUtil;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public abstract class HttpCallback implements Callback, HttpCallBackImpl {

    /**
     * Code given to onFail when no HTTP status exists, because the request failed before any
     * answer arrived.
     */
    public final static int BASE_FAILURE_CODE = -1;

    @Override
    public void onFailure(Call call, IOException e) {
        Log.s("http callback fail, error msg is " + e.getMessage() + ", request url is " + call.request().url());
        fail(BASE_FAILURE_CODE, e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Log.s("http callback success, request url is " + call.request().url());
        // For a 404 whose body is "not found", onFail gets 404 and an exception with message "not
        // found"; without a body the message is just "404".
        if (!response.isSuccessful()) {
            String msg = response.code() + "";
            if (response.body() != null) {
                msg = response.body().string();
            }
            fail(response.code(), new Exception(msg));
            return;
        }
        // Reading the body can throw after a 2xx status; that error goes to onFail with the 2xx
        // code instead of escaping back into OkHttp.
        try {
            success(response.code(), (response.body() != null ? response.body().string() : null));
        } catch (Exception e) {
            fail(response.code(), e);
            e.printStackTrace();
        }
    }

    /**
     * The body has already been read into a string on the calling thread, so only finished values
     * cross to the UI thread.
     */
    private void fail(final int code, final Exception e) {
        ThreadPoolUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onFail(code, e);
            }
        });
    }

    private void success(final int code, final String data) {
        ThreadPoolUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSuccess(code, data);
            }
        });
    }
}
