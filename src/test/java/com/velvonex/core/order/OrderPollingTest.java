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
import com.velvonex.base.network.HttpHelperTest;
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

    private static <T> T await(AtomicReference<ResponseResult<T>> ref) {
        HttpHelperTest.await(() -> ref.get() != null);
        assertEquals(1, ref.get().getStatusCode());
        return ref.get().getData();
    }

    private static Order placedOrder(Activity activity, String token) {
        Order order = new Order();
        order.setMoney(600);
        order.setProductId("gem_60");
        AtomicReference<ResponseResult<String>> number = new AtomicReference<>();
        HttpHelperUtils.placeOrder(activity, token, order, number::set);
        order.setVelvonexOrderId(await(number));
        OrderAction.getInstance().addOrder(order);
        return order;
    }

    @Test
    public void pollingMarksDeliveredOrdersArrivedAndGivesUpOnOthersAtTheLimit() {
        AppManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        DBManager.getInstance().getWritableDatabase().delete("order_polling", null, null);
        BackendServer.settings().getAsJsonObject("init").add("pay_config",
                JsonParser.parseString("{\"order_polling_times\":2,\"order_polling_interval\":1}"));
        AtomicReference<ResponseResult<JSONObject>> init = new AtomicReference<>();
        HttpHelperUtils.appInit(RuntimeEnvironment.getApplication(), init::set);
        await(init);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Order paid = placedOrder(activity, "token-p");
        Order unpaid = placedOrder(activity, "token-p");
        // what the channel does once its billing answered paid
        AtomicReference<ResponseResult<JSONObject>> delivered = new AtomicReference<>();
        HttpHelperUtils.notifySendProduct("token-p", paid.getVelvonexOrderId(), "", delivered::set);
        await(delivered);

        UserInfo userInfo = new UserInfo();
        userInfo.setAccessToken("token-p");
        OrderAction.getInstance().stopPolling();
        OrderAction.getInstance().startPolling(activity, userInfo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        HttpHelperTest.await(() -> OrderDao.getInstance().getNoArrivedOrder(2).size() == 1);
        List<Order> left = OrderDao.getInstance().getNoArrivedOrder(2);
        assertEquals(unpaid.getVelvonexOrderId(), left.get(0).getVelvonexOrderId());

        // the second unpaid answer reaches the polling limit
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HttpHelperTest.await(() -> OrderDao.getInstance().getNoArrivedOrder(2).isEmpty());
        assertTrue(OrderDao.getInstance().getNoArrivedOrder(3).size() == 1);
    }
}
