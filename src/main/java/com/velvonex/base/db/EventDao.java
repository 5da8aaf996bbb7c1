/*
 * Queues event strings in event_table: add inserts one row, queryEventData reads every row with
 * its id, and delete removes rows by id. All three go through DBManager's shared handles and print
 * and swallow exceptions.
 */
package com.velvonex.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.base.statistics.EventBean;
import com.velvonex.base.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class EventDao {

  private static EventDao mInstance;
  private final DBManager mDBManager;

  private EventDao() {
    mDBManager = DBManager.getInstance();
  }

  public static EventDao getInstance() {
    if (mInstance == null) {
      mInstance = new EventDao();
    }
    return mInstance;
  }

  /** 插入信息 */
  public boolean add(EventBean eventBean) {
    // 重试次数
    int retry = 0;
    boolean result = false;
    // Makes up to three inserts. A -1 result sleeps 2 s, even after the third try, so three
    // failures block the caller about 6 s and return false. An exception stops retrying at once
    // and also returns false.
    while (retry < 3) {
      try {
        SQLiteDatabase sqLiteDatabase = mDBManager.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("event", eventBean.getEvent());
        if (sqLiteDatabase.insert(DBHelper.EVENT_TABLE, null, values) == -1) {
          Log.eventLog(String.format("EventDao add error: %s", eventBean.getEvent()));
          Thread.sleep(2 * 1000); //等待2秒
          retry++;
        } else {
          Log.eventLog(String.format("EventDao add success: %s ", eventBean.getEvent()));
          result = true;
          break;
        }
      } catch (Exception e) {
        e.printStackTrace();
        break;
      }
    }
    return result;
  }

  /** 删除信息 */
  public synchronized void delete(List<Integer> eventIdList) {
    Log.eventLog("delete reported data");
    try {
      SQLiteDatabase sqLiteDatabase = mDBManager.getWritableDatabase();
      // One delete per id. An exception ends the loop and leaves the remaining ids in the table.
      for (int id : eventIdList) {
        sqLiteDatabase.delete(DBHelper.EVENT_TABLE,"id == " + id,null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  public List<EventBean> queryEventData() {
    List<EventBean> eventList = new ArrayList<>();
   SQLiteDatabase db = mDBManager.getReadableDatabase();
   try (Cursor cursor = db.query(DBHelper.EVENT_TABLE, new String[]{"event","id"},
       null, null, null,null, null)) {
     // On an empty table isAfterLast is already true after moveToFirst, so the loop is skipped and
     // an empty list is returned.
     cursor.moveToFirst();
     while (!cursor.isAfterLast()){
       EventBean eventBean = new EventBean();
       eventBean.setEvent(cursor.getString(0));
       eventBean.setId(cursor.getInt(1));
       eventList.add(eventBean);
       cursor.moveToNext();
     }
   } catch (Exception e) {
     e.printStackTrace();
   }
    return eventList;
  }
}
