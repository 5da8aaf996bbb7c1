/*
 * Process-wide holder of the single DBHelper plus cached readable and writable SQLiteDatabase
 * handles shared by the DAOs. The helper is built on first use from AppManager's context. Each
 * getter reopens its handle only when it is missing or closed.
 */
package com.velvonex.base.db;

import android.database.sqlite.SQLiteDatabase;

import com.velvonex.base.utils.AppManager;
import com.velvonex.base.utils.Log;

public class DBManager {
  private SQLiteDatabase mReadableDatabase;
  private SQLiteDatabase mWritableDatabase;
  private static DBHelper mDBHelper;

  private static DBManager mInstance;


  public static synchronized void initializeInstance() {
    if (mInstance == null) {
      mInstance = new DBManager();
      mDBHelper = DBHelper.getInstance(AppManager.getInstance().getContext());
    }
  }

  public static synchronized DBManager getInstance() {
    if (mInstance == null) {
      initializeInstance();
    }
    return mInstance;
  }

  public synchronized SQLiteDatabase getWritableDatabase() {
    // A handle that a caller has closed is replaced here, so the next caller still gets an open
    // database.
    if (mWritableDatabase == null || !mWritableDatabase.isOpen()) {
      Log.d("DBManager getWritableDatabase");
      mWritableDatabase = mDBHelper.getWritableDatabase();
    }

    return mWritableDatabase;
  }

  public synchronized SQLiteDatabase getReadableDatabase() {
    if (mReadableDatabase == null || !mReadableDatabase.isOpen()) {
      Log.d("DBManager getReadableDatabase");
      mReadableDatabase = mDBHelper.getReadableDatabase();
    }
    return mReadableDatabase;
  }
}
