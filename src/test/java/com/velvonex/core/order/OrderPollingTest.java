/*
 * Tests order polling and the after-payment pop-up window against the local backend. appInit
 * empties the order_polling table and fetches a pay_config with a chosen polling limit and a 1 s
 * interval. Orders are placed through the server and registered with OrderAction. Polling then
 * runs on the main looper, advanced with idleFor, while HTTP answers arrive on other threads.
 * Requests are counted in the server log to prove when polling stops.
 */
package com.velvonex.core.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.db.DBManager;
import com.velvonex.base.db.OrderDao;
import com.velvonex.screens.ScreensEnv;
import com.velvonex.base.network.HttpHelperUtils;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.AppManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class OrderPollingTest {
    static {
        Backend.use();
    }

    @After
    public void tearDown() {
        OrderAction.getInstance().stopPolling();
        BackendServer.resetSettings();
    }

    /**
     * Waits for the asynchronous answer, requires status code 1 and returns its data, so a failed
     * server call fails the test here.
     */
    private static <T> T await(AtomicReference<ResponseResult<T>> ref) {
        ScreensEnv.waitFor(() -> ref.get() != null);
        assertEquals(1, ref.get().getStatusCode());
        return ref.get().getData();
    }

    private static Order placedOrder(Activity activity, String token) {
        Order order = new Order();
        // The server answers with the order number, which becomes the order id that OrderAction
        // polls for.
        order.setMoney(600);
        order.setProductId("gem_60");
        AtomicReference<ResponseResult<String>> number = new AtomicReference<>();
        HttpHelperUtils.placeOrder(activity, token, order, number::set);
        order.setVelvonexOrderId(await(number));
        OrderAction.getInstance().addOrder(order);
        return order;
    }

    /** Empty order table, app init with this polling limit and a 1 s interval, a host activity. */
    private static Activity appInit(int pollingTimes) {
        AppManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Clears rows left by earlier tests, so the not-arrived queries see only this test's
        // orders.
        DBManager.getInstance().getWritableDatabase().delete("order_polling", null, null);
        // The init answer carries the polling limit and a 1 s interval, which the app reads during
        // appInit.
        BackendServer.settings().getAsJsonObject("init").add("pay_config", JsonParser.parseString(
                "{\"order_polling_times\":" + pollingTimes + ",\"order_polling_interval\":1}"));
        AtomicReference<ResponseResult<JSONObject>> init = new AtomicReference<>();
        HttpHelperUtils.appInit(RuntimeEnvironment.getApplication(), init::set);
        await(init);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static long requests(String path) {
        return BackendServer.requests().stream().filter(r -> r.get("path").getAsString().equals(path)).count();
    }

    @Test
    public void answerArrivingAfterStopPollingPollsNoMore() throws Exception {
        Activity activity = appInit(10);
        placedOrder(activity, "token-s");
        UserInfo userInfo = new UserInfo();
        userInfo.setAccessToken("token-s");
        // Stops any polling left from an earlier run before requests are counted.
        OrderAction.getInstance().stopPolling();
        long before = requests("/go/status");
        OrderAction.getInstance().startPolling(activity, userInfo);
        // Five seconds of main-looper time lets the first status request go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // stopped while the status request is on its way
        OrderAction.getInstance().stopPolling();
        // Exactly one request reaches the server, the one sent before the stop.
        ScreensEnv.waitFor(() -> requests("/go/status") == before + 1);
        // Gives the late answer time to come back; it must not schedule another poll.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ScreensEnv.settle();
        assertEquals(before + 1, requests("/go/status"));
    }

    @Test
    public void afterPayPopupWindowClosesFiveMinutesAfterEachOpening() throws Exception {
        Activity activity = appInit(10);
        OrderPopupHelper helper = OrderPopupHelper.getInstance();
        helper.stop();
        long before = requests("/app/popup");
        for (int i = 0; i < 2; i++) {
            // Each addOrder opens the pop-up window, and 6 minutes of looper time outlast its five
            // minutes.
            helper.addOrder();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        }
        helper.showPopup(activity, List.of("VX-late"));
        ScreensEnv.settle();
        // Outside the window, showPopup sends no /app/popup request.
        assertEquals(before, requests("/app/popup"));

        helper.addOrder();
        // Right after addOrder the window is open, so the pop-up request is made.
        helper.showPopup(activity, List.of("VX-soon"));
        ScreensEnv.waitFor(() -> requests("/app/popup") == before + 1);
    }

    @Test
    public void pollingMarksDeliveredOrdersArrivedAndGivesUpOnOthersAtTheLimit() {
        Activity activity = appInit(2);
        Order paid = placedOrder(activity, "token-p");
        Order unpaid = placedOrder(activity, "token-p");
        // what the channel does once its billing answered paid
        AtomicReference<ResponseResult<JSONObject>> delivered = new AtomicReference<>();
        // Marks the paid order as delivered on the server, so its next status answer reports it
        // arrived.
        HttpHelperUtils.notifySendProduct("token-p", paid.getVelvonexOrderId(), "", delivered::set);
        await(delivered);

        UserInfo userInfo = new UserInfo();
        userInfo.setAccessToken("token-p");
        OrderAction.getInstance().stopPolling();
        OrderAction.getInstance().startPolling(activity, userInfo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After the first poll, only the unpaid order is still not arrived.
        ScreensEnv.waitFor(() -> OrderDao.getInstance().getNoArrivedOrder(2).size() == 1);
        List<Order> left = OrderDao.getInstance().getNoArrivedOrder(2);
        assertEquals(unpaid.getVelvonexOrderId(), left.get(0).getVelvonexOrderId());

        // the second unpaid answer reaches the polling limit
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ScreensEnv.waitFor(() -> OrderDao.getInstance().getNoArrivedOrder(2).isEmpty());
        // The unpaid order is missing from the query with 2 but still found with 3.
        assertTrue(OrderDao.getInstance().getNoArrivedOrder(3).size() == 1);
    }
}
