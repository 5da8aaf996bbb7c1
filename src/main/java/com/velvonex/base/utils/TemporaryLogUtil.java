/*
 * Formats payment-flow steps as "[channel pay] step: info" and writes them only through Log.d, so
 * they appear only while debug logging is on.
 */
package com.velvonex.base.utils;

/**
 * 渠道支付流程日志
 */
public class TemporaryLogUtil {

    public static void uploadChannelPayLog(String channel, String step, String info) {
        Log.d("[" + channel + " pay] " + step + ": " + info);
    }
}
