/*
 * Gives the current wall-clock time in whole seconds. Integer division drops the remainder, so
 * 1999 ms becomes 1.
 */
package com.velvonex.base.utils;

public class TimeUtil {

    /**
     * 当前 Unix 时间（秒）
     */
    public static int unixTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
