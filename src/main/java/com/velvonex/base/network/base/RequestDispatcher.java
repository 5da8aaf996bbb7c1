package com.velvonex.base.network.base;

import okhttp3.Call;

/**
 * Wraps one OkHttp Call so callers can cancel it. A null call makes cancel do nothing, and any
 * exception from cancel is printed, not thrown.
 */
public class RequestDispatcher {

    private final Call mCall;

    public RequestDispatcher(Call call) {
        mCall = call;
    }

    public void cancel() {
        if (mCall != null) {
            try {
                mCall.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
