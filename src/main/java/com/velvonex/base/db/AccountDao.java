/*
 * Reads the saved accounts' access tokens and account types from the user table through the shared
 * DBManager, newest first by create_time. Rows with a null or empty token are skipped. A database
 * error yields the rows gathered so far instead of an exception.
 */
package com.velvonex.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.base.bean.ThirdAccountInfo;

import java.util.ArrayList;
import java.util.List;

public class AccountDao {

  private final DBManager mDBManager;

  private static final String ACCESS_TOKEN = "access_token";
  private static final String USER_TYPE = "user_type";

  private static AccountDao mInstance;

  private AccountDao() {
    mDBManager = DBManager.getInstance();
  }

  /**
   * Created lazily on the first call, and it keeps the DBManager instance fetched at that point.
   */
  public static AccountDao getInstance() {
    if (mInstance == null) {
      mInstance = new AccountDao();
    }
    return mInstance;
  }


  /**
   * 查询历史账号（Token和账号类型）
   * @return 将所有用户数据转换成ThirdAccountInfo
   */
  public List<ThirdAccountInfo> queryAllThirdAccountInfo() {
    Cursor cursor = null;  // 游标对象，管理程序和数据库之间的交流
    List<ThirdAccountInfo> thirdAccountList = new ArrayList<>();
    // The handle comes from DBManager's cache and is not closed here; only the cursor is.
    SQLiteDatabase db = mDBManager.getReadableDatabase();
    try {
      // 查询user表的token和账号类型，按创建时间降序排序
      cursor = db.query(DBHelper.USER_TABLE, new String[]{ACCESS_TOKEN, USER_TYPE}, null, null,
          null, null, "create_time desc");
      while (cursor.moveToNext()) {
        ThirdAccountInfo thirdAccountInfo = new ThirdAccountInfo();
        thirdAccountInfo.setAccessToken(cursor.getString(0));
        // Indexes 0 and 1 follow the projection order, access_token then user_type.
        thirdAccountInfo.setAccountType(cursor.getInt(1));
        String token = thirdAccountInfo.getAccessToken();
        if (token != null && !token.isEmpty()) {
          thirdAccountList.add(thirdAccountInfo);
        }
      }
      cursor.close();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return thirdAccountList;
  }
}
