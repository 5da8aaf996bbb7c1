/*
 * Reads and writes users in the user table through the shared DBManager, with uid as the lookup
 * key and update_time deciding the order of recent logins. saveUser inserts a new row. updateUser
 * rewrites an existing row and moves it to the front by refreshing update_time.
 * updateCertificationStatus rewrites only certification columns without touching that order.
 * toValues and toUser map between User and the table, storing booleans as 1 or 0 and reading back
 * only 1 as true.
 */
package com.velvonex.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.base.bean.User;
import com.velvonex.base.utils.Log;

/**
 * user 表：以 uid 为键保存登录过的用户，update_time（毫秒）最新的为最近登录用户
 */
public class UserDao {
    /**
     * Same double-checked locking as OrderDao; volatile makes the finished instance visible
     * without taking the lock.
     */
    private static volatile UserDao mInstance;
    private final DBManager mDBManager;

    private UserDao() {
        mDBManager = DBManager.getInstance();
    }

    public static UserDao getInstance() {
        if (mInstance == null) {
            synchronized (UserDao.class) {
                if (mInstance == null) {
                    mInstance = new UserDao();
                }
            }
        }
        return mInstance;
    }

    /**
     * 最近登录的用户
     *
     * @param index 0 为最近一个，1 为上一个，依此类推
     * @return 没有时返回 null
     */
    public User getLatestLoginUser(int index) {
        SQLiteDatabase db = mDBManager.getReadableDatabase();
        // Sorted newest update_time first, with the higher id winning a tie; the limit string
        // index,1 skips index rows and takes one, so index 2 gives "2,1" and the third most recent
        // user.
        try (Cursor cursor = db.query(DBHelper.USER_TABLE, null, null, null, null, null,
                "update_time desc, id desc", index + ",1")) {
            if (cursor.moveToFirst()) {
                return toUser(cursor);
            }
        } catch (Exception e) {
            // A query error, including a missing column hit in toUser, is logged and ends as null.
            Log.e("UserDao getLatestLoginUser error: " + e.getMessage());
        }
        return null;
    }

    public boolean hasUser(String userId) {
        SQLiteDatabase db = mDBManager.getReadableDatabase();
        // Only the id column is fetched, because the method only needs to know whether a row
        // exists for the uid.
        try (Cursor cursor = db.query(DBHelper.USER_TABLE, new String[]{"id"}, "uid = ?",
                new String[]{String.valueOf(userId)}, null, null, null)) {
            return cursor.moveToFirst();
        } catch (Exception e) {
            Log.e("UserDao hasUser error: " + e.getMessage());
        }
        // Errors count as no user.
        return false;
    }

    public void saveUser(User user) {
        // Both timestamps get the same millisecond value, so the new user becomes the latest login
        // at once.
        long now = System.currentTimeMillis();
        ContentValues values = toValues(user);
        values.put("create_time", now);
        values.put("update_time", now);
        // A failed insert returns -1, which is only logged; the caller gets no result back.
        if (mDBManager.getWritableDatabase().insert(DBHelper.USER_TABLE, null, values) == -1) {
            Log.e("UserDao saveUser failed: " + user.getUserId());
        }
    }

    public void updateUser(User user) {
        ContentValues values = toValues(user);
        // Refreshing update_time moves this user to index 0 of getLatestLoginUser, and create_time
        // keeps its first value; if no row has the uid, nothing is changed or inserted.
        values.put("update_time", System.currentTimeMillis());
        mDBManager.getWritableDatabase().update(DBHelper.USER_TABLE, values, "uid = ?",
                new String[]{String.valueOf(user.getUserId())});
    }

    /**
     * 只更新实名认证相关字段，不改变登录先后
     */
    public void updateCertificationStatus(User user) {
        // Only the columns from putCertification are set, so update_time and the login order stay
        // as they were.
        ContentValues values = new ContentValues();
        putCertification(values, user);
        mDBManager.getWritableDatabase().update(DBHelper.USER_TABLE, values, "uid = ?",
                new String[]{String.valueOf(user.getUserId())});
    }

    /**
     * Builds every column except id, create_time and update_time, which the callers add or leave
     * alone.
     */
    private ContentValues toValues(User user) {
        ContentValues values = new ContentValues();
        values.put("uid", user.getUserId());
        values.put("user_type", user.getUserType());
        values.put("access_token", user.getAccessToken());
        values.put("authorize_code", user.getAuthorizeCode());
        values.put("user_name", user.getUserName());
        values.put("password", user.getPassword());
        values.put("phone_number", user.getPhoneNumber());
        values.put("age", user.getAge());
        // Written as a decimal string, e.g. 30 as "30", and read back with getInt in toUser.
        values.put("interval", String.valueOf(user.getInterval()));
        values.put("change_password", user.whetherChangePassword() ? 1 : 0);
        values.put("bind_phone", user.whetherBindPhone() ? 1 : 0);
        values.put("auth_identity", user.getAuthIdentity());
        values.put("country_certification", user.isCountryCertification() ? 1 : 0);
        values.put("strict_tourist_mode", user.isStrictTouristMode() ? 1 : 0);
        // Uses the same helper as updateCertificationStatus, so both writes cover the same
        // certification columns.
        putCertification(values, user);
        values.put("vip_level", user.getVipLevel());
        values.put("vip_score", user.getVipScore());
        values.put("vip_next_score", user.getVipNextScore());
        values.put("money_save_card", user.isMoneySaveCard() ? 1 : 0);
        values.put("first_pay_time", user.getFirstPayTime());
        return values;
    }

    private void putCertification(ContentValues values, User user) {
        values.put("real_name", user.getRealName());
        values.put("id_card", user.getIdCard());
        values.put("is_adult", user.isAdult() ? 1 : 0);
        values.put("certification_status", user.getCertificationStatus());
        values.put("pi", user.getPi());
        values.put("certification_failure_time", user.getCertificationFailureTime());
        values.put("certification_failure_content", user.getCertificationFailureContent());
    }

    /**
     * Maps the current cursor row to a User; getColumnIndexOrThrow throws if a column is missing,
     * and getLatestLoginUser catches that.
     */
    private User toUser(Cursor c) {
        User user = new User();
        user.setUserId(c.getString(c.getColumnIndexOrThrow("uid")));
        user.setUserType(c.getInt(c.getColumnIndexOrThrow("user_type")));
        user.setAccessToken(c.getString(c.getColumnIndexOrThrow("access_token")));
        user.setAuthorizeCode(c.getString(c.getColumnIndexOrThrow("authorize_code")));
        user.setUserName(c.getString(c.getColumnIndexOrThrow("user_name")));
        user.setPassword(c.getString(c.getColumnIndexOrThrow("password")));
        user.setPhoneNumber(c.getString(c.getColumnIndexOrThrow("phone_number")));
        user.setRealName(c.getString(c.getColumnIndexOrThrow("real_name")));
        user.setIdCard(c.getString(c.getColumnIndexOrThrow("id_card")));
        user.setAge(c.getInt(c.getColumnIndexOrThrow("age")));
        // Only the value 1 reads as true; 0 or any other number reads as false.
        user.setAdult(c.getInt(c.getColumnIndexOrThrow("is_adult")) == 1);
        user.setInterval(c.getInt(c.getColumnIndexOrThrow("interval")));
        user.setWhetherChangePassword(c.getInt(c.getColumnIndexOrThrow("change_password")) == 1);
        user.setWhetherBindPhone(c.getInt(c.getColumnIndexOrThrow("bind_phone")) == 1);
        user.setAuthIdentity(c.getInt(c.getColumnIndexOrThrow("auth_identity")));
        user.setCountryCertification(c.getInt(c.getColumnIndexOrThrow("country_certification")) == 1);
        user.setStrictTouristMode(c.getInt(c.getColumnIndexOrThrow("strict_tourist_mode")) == 1);
        user.setCertificationStatus(c.getInt(c.getColumnIndexOrThrow("certification_status")));
        user.setPi(c.getString(c.getColumnIndexOrThrow("pi")));
        user.setCertificationFailureTime(c.getInt(c.getColumnIndexOrThrow("certification_failure_time")));
        user.setCertificationFailureContent(c.getString(c.getColumnIndexOrThrow("certification_failure_content")));
        user.setVipLevel(c.getInt(c.getColumnIndexOrThrow("vip_level")));
        // vip_score and vip_next_score are read as doubles, while the other numeric columns are
        // read as ints.
        user.setVipScore(c.getDouble(c.getColumnIndexOrThrow("vip_score")));
        user.setVipNextScore(c.getDouble(c.getColumnIndexOrThrow("vip_next_score")));
        user.setMoneySaveCard(c.getInt(c.getColumnIndexOrThrow("money_save_card")) == 1);
        // first_pay_time is read back as a string.
        user.setFirstPayTime(c.getString(c.getColumnIndexOrThrow("first_pay_time")));
        return user;
    }
}
