/*
 * Runs a repeating background timer that sends game-time heartbeats for the latest logged-in user.
 * startGameTimeHeartbeat stores the token, login time and player flags, then getUserInfo decides
 * whether to schedule. It schedules for any age when isAdult is 0, and otherwise only for a user
 * under 18. schedule starts a daemon timer that fires at once and then every interval seconds.
 * stopGameTimeHeartbeat cancels that timer so a later start can schedule again.
 */
package com.velvonex.core.heartbeat;

import android.content.Context;

import com.velvonex.base.bean.User;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.db.UserDao;
import com.velvonex.base.network.HttpHelperUtils;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MD5Util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * 用户游戏时间 心跳包
 */

public class GameTimeHeartbeatTask {

    private static GameTimeHeartbeatTask gameTimeHeartbeatTask;
    private Timer mTimer;
    /**
     * True only while a timer exists; it is set in schedule, so a start that ends without
     * scheduling leaves it false and the next start call tries again.
     */
    private boolean isHeartbeatStarted = false;
    private String mAccessToken;
    private int mTime;
    private Context mContext;
    private int mIsAdult;
    private int mPlayerDuration;

    private GameTimeHeartbeatTask() {
    }

    public static GameTimeHeartbeatTask getInstance() {
        if (gameTimeHeartbeatTask == null) {
            gameTimeHeartbeatTask = new GameTimeHeartbeatTask();
        }
        return gameTimeHeartbeatTask;
    }


    /**
     * 开始游戏心跳包
     */
    public void startGameTimeHeartbeat(Context context, UserInfo userInfo, int isAdult, int playerDuration) {
        Log.d("GameTimeHeartbeatTask startGameTimeHeartbeat");
        // A repeated start while running returns before the fields are touched, so the earlier
        // token and flags stay in use.
        if (isHeartbeatStarted) {
            return;
        }
        mContext = context;
        mAccessToken = userInfo.getAccessToken();
        mTime = userInfo.getLoginTime();
        mIsAdult = isAdult;
        mPlayerDuration = playerDuration;
        getUserInfo();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        User user = UserDao.getInstance().getLatestLoginUser(0);
        if (user == null) {
            Log.e("获取用户信息失败, 无法开启心跳包");
            return;
        }
        // With isAdult 0 every user gets heartbeats; otherwise only minors do, e.g. age 17
        // schedules and age 18 does not.
        if (mIsAdult == 0) {
            schedule(user);
            return;
        }
        if (user.getAge() < 18) {
            schedule(user);
        }
    }

    /**
     * 开始定时器
     */
    private void schedule(final User user) {
        // The interval is in seconds; Timer.schedule rejects a period of zero or less, so such
        // users get no timer at all.
        if (user.getInterval() <= 0) {
            Log.e("心跳包间隔为0, 无法设置定时器,不开启心跳包");
            return;
        }
        Log.d("GameTimeHeartbeatTask schedule");
        isHeartbeatStarted = true;
        // A daemon timer thread does not keep the process alive on its own.
        mTimer = new Timer(true);
        // The period is computed as a long, e.g. an interval of 30 gives 30000 ms, which avoids
        // int overflow for large intervals.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The signature is recomputed on every tick from the stored token and login time,
                // while the user object is the one captured when scheduling.
                HttpHelperUtils.sendHeartbeat(mContext, user, MD5Util.md5(mAccessToken + mTime),
                        mIsAdult, mPlayerDuration);
            }
        }, 0L, user.getInterval() * 1000L);
    }

    /**
     * 停止游戏心跳包
     */
    public void stopGameTimeHeartbeat() {
        if (mTimer != null) {
            Log.d("GameTimeHeartbeatTask stopHeartbeat");
            // The flag is reset only when a timer actually existed, so calling stop twice is
            // harmless.
            mTimer.cancel();
            mTimer = null;
            isHeartbeatStarted = false;
        }
    }

}
