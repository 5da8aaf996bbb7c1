/*
 * Defines and versions the SQLite database behind the DAOs: a user table of account fields, an
 * event_table of queued event strings, and an order_polling table of orders. onCreate builds the
 * version 11 schema in one go, and onUpgrade walks older databases forward one step at a time. The
 * upgraded result must match onCreate, so a schema change needs a new step, a matching edit to
 * onCreate and a VERSION bump.
 */
package com.velvonex.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvonex.base.utils.Log;

public class DBHelper extends SQLiteOpenHelper {
  private static final String DB_NAME = "jh_middleware_sdk_db.db";
  /**
   * Package-private so the DAOs in this package can refer to the tables by constant.
   */
  static final String ORDER_POLLING_TABLE = "order_polling";
  static final String EVENT_TABLE = "event_table";
  static final String USER_TABLE = "user";
  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, with the stored version
   * as oldVersion. It must be one more than the last case handled there.
   */
  private static final int VERSION = 11;
  private static DBHelper dbHelper;

  private DBHelper(Context context) {
    super(context, DB_NAME, null, VERSION);
  }

  /**
   * The first Context passed creates the single helper, and later calls ignore their argument.
   */
  public static DBHelper getInstance(Context context) {
    if (dbHelper == null) {
      dbHelper = new DBHelper(context);
    }
    return dbHelper;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.d("DbHelper onCreate");
    // 创建新user表
    String USER_SQL = "create table if not exists user "
        + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "uid varchar(64) unique,"
        + "user_type char(1),"
        + "access_token varchar(64),"
        + "authorize_code varchar(20),"
        + "user_name varchar(64),"
        + "password varchar(64),"
        + "phone_number varchar(20),"
        + "real_name varchar(20),"
        + "id_card varchar(20),"
        + "age SMALLINT(4),"
        + "is_adult SMALLINT(4),"
        + "interval varchar(64),"
        + "change_password SMALLINT(4)," //是否修改了初始密码
        + "bind_phone SMALLINT(4)," //是否绑定了手机号
        + "auth_identity SMALLINT(4),"
        + "country_certification SMALLINT(4),"
        + "strict_tourist_mode SMALLINT(4),"
        + "certification_status SMALLINT(4),"
        + "pi varchar(20),"
        + "certification_failure_time SMALLINT(4),"
        + "certification_failure_content varchar(128),"
        + "vip_level SMALLINT(4),"
        + "vip_score FLOAT,"
        + "vip_next_score FLOAT,"
        + "money_save_card SMALLINT(4),"
        + "first_pay_time varchar(64),"
        + "create_time INTEGER not null,"
        + "update_time INTEGER not null);";
    db.execSQL(USER_SQL);
    String EVENT_SQL = "create table if not exists " + EVENT_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "event varchar(256));";
    db.execSQL(EVENT_SQL);
    // Apart from id, every column is not null. An insert that omits pay_type gets the literal
    // default 'unkown'.
    String ORDER_POLLING_SQL =
        "create table if not exists " + ORDER_POLLING_TABLE + "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "money INTEGER not null," +
            "pay_type varchar(20) not null default 'unkown',"
            + "order_id varchar(64) not null, "
            + "product_id varchar(128) not null,"
            + "product_name varchar(64) not null,"
            + "product_description varchar(64) not null,"
            + "product_count INTEGER not null,"
            + "is_arrived SMALLINT(1) not null, "
            + "retry_time SMALLINT(1) not null,"
            + "create_time INTEGER not null,"
            + "update_time INTEGER not null);";
    db.execSQL(ORDER_POLLING_SQL);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.d("DbHelper onUpgrade " + oldVersion + " to " + newVersion);
    // The cases have no break, so control falls through: entering at oldVersion runs that step and
    // every later one. For oldVersion 7 this runs seven-to-eight, eight-to-nine, nine-to-ten and
    // ten-to-eleven. Versions 1 to 4 all enter at four-to-five, and 11 or higher hits default and
    // changes nothing.
    switch (oldVersion) {
      case 1:
      case 2:
      case 3:
      case 4:
        updateFourToFive(db);
      case 5:
        updateFiveToSix(db);
      case 6:
        updateSixToSeven(db);
      case 7:
        updateSevenToEight(db);
      case 8:
        updateEightToNine(db);
      case 9:
       updateNineToTen(db);
      case 10:
        updateTenToEleven(db);
      default:
        break;
    }
  }

  /**
   * 删除6个旧表
   */
  private void updateFourToFive(SQLiteDatabase db) {
    String SQL = "drop table if exists config";
    db.execSQL(SQL);
    SQL = "drop table if exists switch_info";
    db.execSQL(SQL);
    SQL = "drop table if exists tips_info";
    db.execSQL(SQL);
    SQL = "drop table if exists apk_update_info";
    db.execSQL(SQL);
    SQL = "drop table if exists agreement_info";
    db.execSQL(SQL);
    SQL = "drop table if exists pay_info";
    db.execSQL(SQL);
  }

  /**
   * 删除account表 创建user表
   */
  private void updateFiveToSix(SQLiteDatabase db) {
    // The user table created here lacks change_password, bind_phone, the three vip columns,
    // money_save_card and first_pay_time. Later ALTER steps add them, so a database upgraded from
    // version 5 ends up with the same columns as onCreate, in a different order.
    String SQL = "drop table if exists account";
    db.execSQL(SQL);
    String USER_SQL = "create table if not exists user "
        + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "uid varchar(64) unique,"
        + "user_type char(1),"
        + "access_token varchar(64),"
        + "authorize_code varchar(20),"
        + "user_name varchar(64),"
        + "password varchar(64),"
        + "phone_number varchar(20),"
        + "real_name varchar(20),"
        + "id_card varchar(20),"
        + "age SMALLINT(4),"
        + "is_adult SMALLINT(4),"
        + "interval varchar(64),"
        + "auth_identity SMALLINT(4),"
        + "country_certification SMALLINT(4),"
        + "strict_tourist_mode SMALLINT(4),"
        + "certification_status SMALLINT(4),"
        + "pi varchar(20),"
        + "certification_failure_time SMALLINT(4),"
        + "certification_failure_content varchar(128),"
        + "create_time INTEGER not null,"
        + "update_time INTEGER not null);";
    db.execSQL(USER_SQL);
  }

  /**
   * 删除third_account表
   */
  private void updateSixToSeven(SQLiteDatabase db) {
    String SQL = "drop table if exists third_account";
    db.execSQL(SQL);
  }

  /**
   * user表增加change_password和bind_phone列
   */
  private void updateSevenToEight(SQLiteDatabase db) {
    // ADD COLUMN is not guarded like the drops and creates. These steps rely on the switch entry
    // point to run each of them exactly once, on databases below its version.
    String ALTER_CHANGE_PASSWORD = "ALTER TABLE user ADD COLUMN change_password SMALLINT(4)";
    String ALTER_BIND_PHONE = "ALTER TABLE user ADD COLUMN bind_phone SMALLINT(4)";
    db.execSQL(ALTER_CHANGE_PASSWORD);
    db.execSQL(ALTER_BIND_PHONE);
  }

  /**
   * 用户vip信息
   */
  private void updateEightToNine(SQLiteDatabase db) {
    String ALTER_VIP_LEVEL = "ALTER TABLE user ADD COLUMN vip_level SMALLINT(4)";
    String ALTER_VIP_SCORE = "ALTER TABLE user ADD COLUMN vip_score FLOAT";
    String ALTER_VIP_NEXT_SCORE = "ALTER TABLE user ADD COLUMN vip_next_score FLOAT";
    db.execSQL(ALTER_VIP_LEVEL);
    db.execSQL(ALTER_VIP_SCORE);
    db.execSQL(ALTER_VIP_NEXT_SCORE);
  }

  /**
   * 删除game_cycle_time和event表，创建event_table表
   */
  private void updateNineToTen(SQLiteDatabase db) {
    // Rows in the dropped event table are discarded, not copied into the new event_table.
    String SQL = "drop table if exists game_cycle_time";
    db.execSQL(SQL);
    SQL = "drop table if exists event";
    db.execSQL(SQL);
    String EVENT_SQL = "create table if not exists event_table (id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "event varchar(256));";
    db.execSQL(EVENT_SQL);
  }

  /**
   * user表增加money_save_card和first_pay_time列
   */
  private void updateTenToEleven(SQLiteDatabase db) {
    String ALTER_MONEY_SAVE_CARD = "ALTER TABLE user ADD COLUMN money_save_card SMALLINT(4)";
    String ALTER_FIRST_PAY_TIME = "ALTER TABLE user ADD COLUMN first_pay_time varchar(64)";
    db.execSQL(ALTER_MONEY_SAVE_CARD);
    db.execSQL(ALTER_FIRST_PAY_TIME);
  }
}
