/*
 * Sends SDK messages to android.util.Log under two fixed tags, one for general output and one for
 * event tracking. Debug, info and event messages are written only while logLevel equals
 * LEVEL_DEBUG; errors are always written. logLevel starts at LEVEL_DEBUG and changes only when
 * getLogLevel syncs it with the app's debuggable flag.
 */
package com.velvonex.base.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDK 日志，统一 tag 输出到 android.util.Log
 */
public class Log {
    private static final String TAG = "VelvonexSDK";
    private static final String EVENT_TAG = "VelvonexEvent";

    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_ERROR = 2;

    /**
     * 日志级别，可调试包为 DEBUG，否则只输出错误
     */
    private static int logLevel = LEVEL_DEBUG;

    /**
     * 读取日志级别
     */
    public static int getLogLevel() {
        // This is the only place logLevel is updated. enableLog just reads the field, so it
        // reflects the last call here.
        logLevel = PackageInfo.isApkDebugAble() ? LEVEL_DEBUG : LEVEL_ERROR;
        return logLevel;
    }

    public static boolean enableLog() {
        return logLevel == LEVEL_DEBUG;
    }

    public static void d(String msg) {
        if (enableLog()) {
            // String.valueOf turns a null message into "null" rather than passing null to the
            // platform logger.
            android.util.Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    /**
     * 异常、请求地址等排查信息
     */
    public static void s(String msg) {
        if (enableLog()) {
            android.util.Log.i(TAG, String.valueOf(msg));
        }
    }

    /**
     * 埋点日志
     */
    public static void eventLog(String msg) {
        if (enableLog()) {
            android.util.Log.d(EVENT_TAG, String.valueOf(msg));
        }
    }

    public static String getExceptionMessage(Throwable e) {
        // Prints the full stack trace, causes included, into a string buffer so it can be logged
        // as one message.
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
