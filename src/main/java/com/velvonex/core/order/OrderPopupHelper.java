/*
 * Limits the post-payment popup to one showing per order window. addOrder opens a window by
 * setting state to true and posting a five-minute timeout on the main looper, which calls stop.
 * showPopup shows the popup only if it can atomically flip state from true to false, then closes
 * the window. stop clears pending callbacks, the state and the handler, so the next addOrder
 * starts a fresh window.
 */
package com.velvonex.core.order;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.velvonex.base.utils.Log;
import com.velvonex.base.widget.poplayer.PopLayerType;
import com.velvonex.base.widget.poplayer.RequestPopLayerHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class OrderPopupHelper {
    private static volatile OrderPopupHelper mOrderPopupHelper = null;
    /**
     * True while a window is open; compareAndSet lets only one of several concurrent callers claim
     * it.
     */
    private final AtomicBoolean state = new AtomicBoolean(false);
    /**
     * 5 * 60 * 1000 = 300000 ms, the length of one window.
     */
    private static final int TIME = 5 * 60 * 1000;
    private Handler handler = null;
    private Runnable runnable = null;

    private OrderPopupHelper() {

    }

    /**
     * Double-checked locking on a volatile field creates at most one instance across threads.
     */
    public static OrderPopupHelper getInstance() {
        if (mOrderPopupHelper == null) {
            synchronized (OrderPopupHelper.class) {
                if (mOrderPopupHelper == null) {
                    mOrderPopupHelper = new OrderPopupHelper();
                }
            }
        }
        return mOrderPopupHelper;
    }

    public void addOrder() {
        Log.d("addOrder by order");
        start();
    }

    public void showPopup(Context context, List<String> paidOrderIds) {
        // A null or empty list leaves the window open for a later confirmed payment.
        if (paidOrderIds != null && paidOrderIds.size() > 0) {
            Log.d("will show popup by order");
            // 下单后的时间段内只弹出一次
            if (state.compareAndSet(true, false)) {
                show(context, paidOrderIds);
                stop();
            }
        }
    }

    public void stop() {
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even if removing callbacks throws, so the window is always closed and a new
            // handler is built on the next start.
            state.compareAndSet(true, false);
            handler = null;
            runnable = null;
        }
    }

    private void start() {
        // A second addOrder inside an open window does nothing, so the timeout counts from the
        // first order and is not extended.
        if (state.compareAndSet(false, true)) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // When the timeout fires with no payment confirmed, the window closes
                        // without showing anything.
                        stop();
                    }
                };
                handler.postDelayed(runnable, TIME);
            }
        }
    }

    private void show(Context context, List<String> paidOrderIds) {
        Log.d("show popup by order");
        RequestPopLayerHelper requestPopLayerHelper = new RequestPopLayerHelper();
        // The payload is a JSON object whose "numbers" key holds the paid IDs, e.g. ["A","B"]
        // becomes {"numbers":["A","B"]}; if serialization throws, the request is still made with
        // the initial extend value.
        Map<String, List<String>> map = new HashMap<>();
        String extend = "";
        try {
            map.put("numbers", paidOrderIds);
            Gson gson = new Gson();
            extend = gson.toJson(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestPopLayerHelper.request(context, PopLayerType.PAY_AFTER, extend);
    }
}
