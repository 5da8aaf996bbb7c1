/*
 * Wraps the Android Base64 encoder so the output is a single line with no newline characters
 * inserted.
 */
package com.velvonex.base.utils;

public class Base64 {

    /**
     * 标准 Base64，不换行
     */
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
