/*
 * Throttles repeated actions: isFastCall returns false and records the time only when the gap
 * since the last accepted call reaches the limit (2000 ms by default), otherwise true. Both
 * overloads share lastCallTime, so they throttle each other.
 */
package com.velvonex.base.utils;

/**
 * 防快速点击
 */

public class LimitFastCallUtil {
    private static long lastCallTime = 0L;
    private static final int MIN_CALL_DELAY_TIME = 2000;

    public static boolean isFastCall() {
        boolean flag = true;
        long curCallTime = System.currentTimeMillis();
        // Example: a call 1500 ms after an accepted one returns true and leaves lastCallTime
        // unchanged, so the window is not extended.
        if ((curCallTime - lastCallTime) >= MIN_CALL_DELAY_TIME) {
            lastCallTime = curCallTime;
            flag = false;
        }
        return flag;
    }

    public static boolean isFastCall(int delayTime) {
        boolean flag = true;
        long curCallTime = System.currentTimeMillis();
        if ((curCallTime - lastCallTime) >= delayTime) {
            lastCallTime = curCallTime;
            flag = false;
        }
        return flag;
    }
}
