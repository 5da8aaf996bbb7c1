/*
 * Stores and updates orders that wait for arrival confirmation in the order_polling table, through
 * the shared DBManager. addOrder inserts a row that is not arrived and has zero retries.
 * getNoArrivedOrder reads back the rows still under a retry limit, and updateOrderRetryTime raises
 * a row's count. setOrderArrived takes a row out of that set by marking it arrived; updates match
 * rows by order_id.
 */
package com.velvonex.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.base.bean.Order;
import com.velvonex.base.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * order_polling 表：待轮询到账状态的订单
 */
public class OrderDao {
    /**
     * volatile so threads that skip the lock see the instance fully built inside the synchronized
     * block.
     */
    private static volatile OrderDao mInstance;
    private final DBManager mDBManager;

    private OrderDao() {
        mDBManager = DBManager.getInstance();
    }

    public static OrderDao getInstance() {
        if (mInstance == null) {
            synchronized (OrderDao.class) {
                if (mInstance == null) {
                    mInstance = new OrderDao();
                }
            }
        }
        return mInstance;
    }

    /**
     * @return 新行的 rowId，失败为 -1
     */
    public long addOrder(Order order) {
        // One millisecond timestamp is used for both create_time and update_time, so a new row has
        // them equal.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("money", order.getMoney());
        // 未设置支付方式时使用表的默认值
        if (order.getPayType() != null) {
            values.put("pay_type", order.getPayType());
        }
        // The SDK order id set by pay; setOrderArrived and updateOrderRetryTime match on it.
        values.put("order_id", order.getVelvonexOrderId());
        // nonNull turns null product fields into empty strings before the insert.
        values.put("product_id", nonNull(order.getProductId()));
        values.put("product_name", nonNull(order.getProductName()));
        values.put("product_description", nonNull(order.getProductDescription()));
        values.put("product_count", order.getProductCount());
        // Every new row starts not arrived with zero retries, so getNoArrivedOrder returns it at
        // once for any limit of 1 or more.
        values.put("is_arrived", 0);
        values.put("retry_time", 0);
        values.put("create_time", now);
        values.put("update_time", now);
        // An exception is logged and reported as -1, the same value insert uses for a failed
        // insert.
        try {
            return mDBManager.getWritableDatabase().insert(DBHelper.ORDER_POLLING_TABLE, null, values);
        } catch (Exception e) {
            Log.e("OrderDao addOrder error: " + e.getMessage());
            return -1L;
        }
    }

    /**
     * 未到账且查询次数未达到上限的订单
     */
    public List<Order> getNoArrivedOrder(int maxPollingTimes) {
        List<Order> orders = new ArrayList<>();
        SQLiteDatabase db = mDBManager.getReadableDatabase();
        // Selects rows not yet arrived whose retry_time is below the limit, oldest id first; for
        // example, with a limit of 3, rows at 0, 1 or 2 retries come back and a row at 3 does not.
        try (Cursor c = db.query(DBHelper.ORDER_POLLING_TABLE, null, "is_arrived = 0 and retry_time < ?",
                new String[]{String.valueOf(maxPollingTimes)}, null, null, "id")) {
            while (c.moveToNext()) {
                // Only stored columns are read back, so cpOrderId, notifyUrl and payExtraData stay
                // null on the returned orders.
                Order order = new Order();
                order.setVelvonexOrderId(c.getString(c.getColumnIndexOrThrow("order_id")));
                order.setMoney(c.getInt(c.getColumnIndexOrThrow("money")));
                order.setPayType(c.getString(c.getColumnIndexOrThrow("pay_type")));
                order.setProductId(c.getString(c.getColumnIndexOrThrow("product_id")));
                order.setProductName(c.getString(c.getColumnIndexOrThrow("product_name")));
                order.setProductDescription(c.getString(c.getColumnIndexOrThrow("product_description")));
                order.setProductCount(c.getInt(c.getColumnIndexOrThrow("product_count")));
                order.setArrived(false);
                orders.add(order);
            }
        } catch (Exception e) {
            // On an error the orders read so far are returned, which may be an empty list; null is
            // never returned.
            Log.e("OrderDao getNoArrivedOrder error: " + e.getMessage());
        }
        return orders;
    }

    public void setOrderArrived(String velvonexOrderId) {
        ContentValues values = new ContentValues();
        // retry_time is left unchanged; the row drops out of getNoArrivedOrder because is_arrived
        // becomes 1.
        values.put("is_arrived", 1);
        values.put("update_time", System.currentTimeMillis());
        mDBManager.getWritableDatabase().update(DBHelper.ORDER_POLLING_TABLE, values, "order_id = ?",
                new String[]{String.valueOf(velvonexOrderId)});
    }

    /**
     * 查询次数加一
     *
     * @return 加一后的次数
     */
    public int updateOrderRetryTime(String velvonexOrderId) {
        SQLiteDatabase db = mDBManager.getWritableDatabase();
        // The increment happens in SQL on the stored value, not on a count held in memory; for
        // example, a row at 2 goes to 3 and 3 is returned.
        db.execSQL("update " + DBHelper.ORDER_POLLING_TABLE + " set retry_time = retry_time + 1, update_time = ? where order_id = ?",
                new Object[]{System.currentTimeMillis(), velvonexOrderId});
        // max(retry_time) yields a single value even if several rows share the order id.
        try (Cursor c = db.query(DBHelper.ORDER_POLLING_TABLE, new String[]{"max(retry_time)"}, "order_id = ?",
                new String[]{String.valueOf(velvonexOrderId)}, null, null, null)) {
            if (c.moveToFirst()) {
                return c.getInt(0);
            }
        }
        // Reached only when the cursor has no first row.
        return 0;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
