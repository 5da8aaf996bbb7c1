/*
 * Confirms paid orders whose arrival is not yet recorded locally, either through a background
 * polling loop or through a one-off query. startPolling saves the access token and starts a
 * Runnable on the ThreadPoolUtil handler that reposts itself. Each run reads unarrived orders from
 * OrderDao and asks the server for their status. Completed orders are marked arrived, trigger the
 * payment popup and notify plugins. The rest have their retry count bumped, and an order fails
 * once it reaches the configured limit. queryOrder performs the same lookup a single time, and
 * stopPolling removes the pending run and closes the popup window.
 */
package com.velvonex.core.order;

import android.content.Context;
import android.text.TextUtils;

import com.velvonex.base.bean.ConfigInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.db.OrderDao;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelperUtils;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.plugin.PluginManager;
import com.velvonex.base.statistics.EventTrackingUtil;
import com.velvonex.base.utils.ChannelConfigUtil;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderAction {
    /**
     * Read by the network callback before reposting; cleared by stopPolling, so a reply that
     * arrives after a stop ends the chain.
     */
    private boolean isPollingStarted = false;

    /**
     * Overwritten on every startPolling call, even while polling, so the running chain picks up
     * the newest token on its next run.
     */
    private String mAccessToken;
    /**
     * Holds the current polling Runnable; each schedule call replaces it, and callbacks compare
     * against it to tell whether their chain is still current.
     */
    private Runnable task;
    private static OrderAction mInstance;

    private OrderAction() {
    }

    public static OrderAction getInstance() {
        if (mInstance == null) {
            mInstance = new OrderAction();
        }
        return mInstance;
    }

    /**
     * 待处理订单的轮询
     */
    private void schedule(final Context context) {

        // Both values are read once per chain. The polling-times value is both the filter passed
        // to getNoArrivedOrder and the retry limit. The interval is in seconds, e.g. 10 gives a
        // 10000 ms delay.
        final int orderPollingTimes = SharedPreferencesHelper.getObject(ConfigInfo.PayConfigInfo.class).getOrderPollingTimes();
        final int orderPollingInterval = SharedPreferencesHelper.getObject(ConfigInfo.PayConfigInfo.class).getOrderPollingInterval();
        task = new Runnable() {
            @Override
            public void run() {
                // An answer that arrives after stopPolling, or after a new chain began, posts nothing.
                final Runnable self = this;
                // 获取未到账的订单
                final List<Order> noArrivedOrder = OrderDao.getInstance().getNoArrivedOrder(orderPollingTimes);
                Log.s("noArrivedOrder is " + noArrivedOrder);
                // With no unarrived orders or no token, the run reposts itself without checking
                // isPollingStarted, so the loop stays alive and can pick up orders added later.
                if (noArrivedOrder.isEmpty() || TextUtils.isEmpty(mAccessToken)) {
                    // 未获取到数据进行下一次轮询
                    ThreadPoolUtil.getHandler().postDelayed(task, orderPollingInterval * 1000L);
                    return;
                }
                List<String> tempNoArrivedOrderIds = new ArrayList<>();
                // The map is keyed by order ID, so when two rows share an ID the later row's Order
                // object is the one updated and reported.
                final Map<String, Order> orderMap = new HashMap<>();
                for (Order order : noArrivedOrder) {
                    tempNoArrivedOrderIds.add(order.getVelvonexOrderId());
                    orderMap.put(order.getVelvonexOrderId(), order);
                }
                //去除重复的订单号
                final List<String> noArrivedOrderIds = delRepeat(tempNoArrivedOrderIds);
                Log.s("noArrivedOrderIds is " + noArrivedOrderIds);
                EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.xcQueryOrderStatus("sdk", noArrivedOrderIds));
                HttpHelperUtils.getOrderStatus(mAccessToken, noArrivedOrderIds, new HttpCallBack<JSONArray>() {
                    @Override
                    public void onFinished(ResponseResult<JSONArray> responseResult) {
                        // A status code of 0 leaves retry counts untouched, so the same orders are
                        // asked about again on the next run.
                        if (responseResult.getStatusCode() == 0) {
                            // 查询失败,进行下一次轮询
                            if (isPollingStarted && task == self) ThreadPoolUtil.getHandler().postDelayed(task, orderPollingInterval * 1000L);
                            return;
                        }
                        JSONArray orderStatuses = responseResult.getData();
                        List<String> paidOrderIds = new ArrayList<>();
                        for (int i = 0; i < orderStatuses.length(); i++) {
                            JSONObject jsonObject = orderStatuses.optJSONObject(i);
                            // Only entries with completed equal to 1 count as paid; their "total"
                            // replaces the order's money before the popup and plugin callbacks see
                            // it.
                            if (jsonObject.optInt("completed") == 1) {
                                String orderId = jsonObject.optString("number");
                                paidOrderIds.add(orderId);
                                orderMap.get(orderId).setMoney(jsonObject.optInt("total"));
                                orderMap.get(orderId).setArrived(true);
                            }
                        }
                        // 弹出弹框
                        OrderPopupHelper.getInstance().showPopup(context, paidOrderIds);
                        for (String paidOrderId : paidOrderIds) {
                            // 更新本地订单已到账的状态
                            OrderDao.getInstance().setOrderArrived(paidOrderId);
                            // 增加已支付的事件通知
                            Order order = orderMap.get(paidOrderId);
                            if (order != null) {
                                onPaySuccess(context, order);
                            }
                        }
                        // What remains are IDs the server did not report as completed, including
                        // IDs missing from the response. Each gets one more retry; with a limit of
                        // 3, the round where updateOrderRetryTime returns 3 fires onPayFail with
                        // the response message.
                        noArrivedOrderIds.removeAll(paidOrderIds);
                        for (String noArrivedOrderId : noArrivedOrderIds) {
                            int retryTime = OrderDao.getInstance().updateOrderRetryTime(noArrivedOrderId);
                            if (retryTime >= orderPollingTimes) {
                                // 进行支付失败的回调
                                Order order = orderMap.get(noArrivedOrderId);
                                if (order != null) {
                                    onPayFail(context, order, responseResult.getMessage());
                                }
                            }
                        }
                        // 进行下一次轮询
                        if (isPollingStarted && task == self) ThreadPoolUtil.getHandler().postDelayed(task, orderPollingInterval * 1000L);
                    }
                });
            }
        };

        // The first run of a new chain is delayed 5 seconds after startPolling.
        ThreadPoolUtil.getHandler().postDelayed(task, 5000L);
    }

    /**
     * cp主动查询订单
     */
    public void queryOrder(final Context context, String accessToken) {

        // A one-off query using the caller's token, with no retry counting and no rescheduling; a
        // failed response is ignored. Paid orders also record a cp query success event before
        // plugins are notified.
        final int orderPollingTimes = SharedPreferencesHelper.getObject(ConfigInfo.PayConfigInfo.class).getOrderPollingTimes();
        // 获取未到账的订单
        final List<Order> noArrivedOrder = OrderDao.getInstance().getNoArrivedOrder(orderPollingTimes);
        Log.s("query noArrivedOrder is " + noArrivedOrder);
        // Nothing is sent to the server when there are no unarrived orders.
        if (noArrivedOrder.isEmpty()) {
            return;
        }
        List<String> tempNoArrivedOrderIds = new ArrayList<>();
        final Map<String, Order> orderMap = new HashMap<>();
        for (Order order : noArrivedOrder) {
            tempNoArrivedOrderIds.add(order.getVelvonexOrderId());
            orderMap.put(order.getVelvonexOrderId(), order);
        }
        //去除重复的订单号
        final List<String> noArrivedOrderIds = delRepeat(tempNoArrivedOrderIds);
        Log.s("noArrivedOrderIds is " + noArrivedOrderIds);
        EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.xcQueryOrderStatus("cp", noArrivedOrderIds));
        HttpHelperUtils.getOrderStatus(accessToken, noArrivedOrderIds, new HttpCallBack<JSONArray>() {
            @Override
            public void onFinished(ResponseResult<JSONArray> responseResult) {
                if (responseResult.getStatusCode() == 0) {
                    return;
                }
                JSONArray orderStatuses = responseResult.getData();
                List<String> paidOrderIds = new ArrayList<>();
                for (int i = 0; i < orderStatuses.length(); i++) {
                    JSONObject jsonObject = orderStatuses.optJSONObject(i);
                    if (jsonObject.optInt("completed") == 1) {
                        String orderId = jsonObject.optString("number");
                        paidOrderIds.add(orderId);
                        orderMap.get(orderId).setMoney(jsonObject.optInt("total"));
                        orderMap.get(orderId).setArrived(true);
                    }
                }
                // 弹出弹框
                OrderPopupHelper.getInstance().showPopup(context, paidOrderIds);
                for (String paidOrderId : paidOrderIds) {
                    // 更新本地订单已到账的状态
                    OrderDao.getInstance().setOrderArrived(paidOrderId);
                    // 增加已支付的事件通知
                    Order order = orderMap.get(paidOrderId);
                    if (order != null) {
                        EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.onCpQueryOrderSuccess(order.getVelvonexOrderId()));
                        onPaySuccess(context, order);
                    }
                }
            }
        });
    }

    public void addOrder(Order order) {
        // Every locally added order is stored with pay type "unknown".
        order.setPayType("unknown");
        // 增加本地订单
        if (OrderDao.getInstance().addOrder(order) == -1L) {
            EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.addOrderResult(order.getVelvonexOrderId(), 0));
        } else {
            EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.addOrderResult(order.getVelvonexOrderId(), 1));
        }
        // Opens the five-minute window in which a confirmed payment may show the popup; this
        // happens whether or not the insert succeeded.
        OrderPopupHelper.getInstance().addOrder();
    }

    public void onPaySuccess(Context context, Order order) {
        // 增加已支付的事件通知
        paySuccessEvent(order.getVelvonexOrderId());
        // Also called from queryOrder; the event is recorded first, then plugins are told.
        PluginManager.getInstance().onPaySuccess(context, order);
    }

    public void onPayFail(Context context, Order order, String failMsg) {
        // 增加未支付的事件通知
        payFailEvent(order.getVelvonexOrderId(), failMsg);
        PluginManager.getInstance().onPayFail(context, order);
    }


    /**
     * 启动轮询
     */
    public void startPolling(Context context, UserInfo userInfo) {
        // The token is refreshed before the running check, so a repeat call only updates it and
        // starts no second chain.
        mAccessToken = userInfo.getAccessToken();
        if (isPollingStarted) {
            return;
        }
        isPollingStarted = true;
        schedule(context);
    }

    /**
     * 停止轮询
     */
    public void stopPolling() {
        // This removes only the queued run. A run or network callback already in flight will not
        // repost, because the flag is now false. A later startPolling builds a new task, so old
        // callbacks also fail the task == self test.
        if (task != null) {
            Log.d("OrderAction stopPolling");
            ThreadPoolUtil.getHandler().removeCallbacks(task);
            isPollingStarted = false;
        }
        // The popup window is closed even when polling never started.
        OrderPopupHelper.getInstance().stop();
    }

    /**
     * 游戏内支付成功事件通知
     */
    private void paySuccessEvent(String velvonexOrderId) {
        //判断配置项中是否启用星辰统计
        if(!ChannelConfigUtil.isXingchenChannel()){
            return;
        }
        EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.xcPayResult(1, velvonexOrderId, ""));

    }

    /**
     * 游戏内支付失败事件通知
     */
    private void payFailEvent(String velvonexOrderId, String failMsg) {
        //判断配置项中是否启用星辰统计
        if(!ChannelConfigUtil.isXingchenChannel()){
            return;
        }
        EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.xcPayResult(0, velvonexOrderId, failMsg));

    }

    /**
     * 去除list中重复的元素
     */
    private List<String> delRepeat(List<String> list) {
        // LinkedHashSet keeps first-seen order, e.g. [a, b, a] becomes [a, b]; wrapping it in a
        // new ArrayList gives the mutable list that removeAll later changes.
        return new ArrayList<>(new LinkedHashSet<String>(list));
    }
}
