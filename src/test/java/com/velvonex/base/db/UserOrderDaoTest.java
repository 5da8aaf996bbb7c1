package com.velvonex.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.User;
import com.velvonex.base.utils.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserOrderDaoTest {

    @Before
    public void setUp() {
        AppManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        DBManager.getInstance().getWritableDatabase().delete(DBHelper.USER_TABLE, null, null);
        DBManager.getInstance().getWritableDatabase().delete(DBHelper.ORDER_POLLING_TABLE, null, null);
    }

    private static User user(String id, String token) {
        User user = new User();
        user.setUserId(id);
        user.setAccessToken(token);
        return user;
    }

    private static Order order(String id) {
        Order order = new Order();
        order.setVelvonexOrderId(id);
        order.setMoney(600);
        order.setProductId("gem_60");
        order.setProductCount(1);
        return order;
    }

    @Test
    public void latestLoginUserIsTheLastSavedOrUpdated() throws Exception {
        UserDao dao = UserDao.getInstance();
        assertNull(dao.getLatestLoginUser(0));

        dao.saveUser(user("u1", "t1"));
        Thread.sleep(5);
        dao.saveUser(user("u2", "t2"));
        assertEquals("u2", dao.getLatestLoginUser(0).getUserId());
        assertEquals("u1", dao.getLatestLoginUser(1).getUserId());

        Thread.sleep(5);
        User again = user("u1", "t1-new");
        again.setAge(17);
        again.setInterval(60);
        dao.updateUser(again);
        User latest = dao.getLatestLoginUser(0);
        assertEquals("u1", latest.getUserId());
        assertEquals("t1-new", latest.getAccessToken());
        assertEquals(60, latest.getInterval());
        assertTrue(dao.hasUser("u2"));
        assertFalse(dao.hasUser("u3"));

        // the real-name result changes those fields only, not who logged in last
        User certified = user("u2", "ignored");
        certified.setAdult(true);
        certified.setCertificationStatus(1);
        certified.setPi("pi-2");
        dao.updateCertificationStatus(certified);
        assertEquals("u1", dao.getLatestLoginUser(0).getUserId());
        User u2 = dao.getLatestLoginUser(1);
        assertTrue(u2.isAdult());
        assertEquals("pi-2", u2.getPi());
        assertEquals("t2", u2.getAccessToken());
    }

    @Test
    public void ordersNotArrivedUnderThePollingLimit() {
        OrderDao dao = OrderDao.getInstance();
        Order unknownType = order("VX3");
        unknownType.setPayType(null);
        assertTrue(dao.addOrder(order("VX1")) > 0);
        assertTrue(dao.addOrder(order("VX2")) > 0);
        assertTrue(dao.addOrder(unknownType) > 0);
        assertEquals(-1L, dao.addOrder(order(null)));

        dao.setOrderArrived("VX2");
        assertEquals(1, dao.updateOrderRetryTime("VX3"));
        assertEquals(2, dao.updateOrderRetryTime("VX3"));

        List<Order> underThree = dao.getNoArrivedOrder(3);
        assertEquals(2, underThree.size());
        assertEquals("VX1", underThree.get(0).getVelvonexOrderId());
        assertEquals(600, underThree.get(0).getMoney());
        assertEquals("unkown", underThree.get(1).getPayType());
        List<Order> underTwo = dao.getNoArrivedOrder(2);
        assertEquals(1, underTwo.size());
        assertEquals("VX1", underTwo.get(0).getVelvonexOrderId());
    }
}
