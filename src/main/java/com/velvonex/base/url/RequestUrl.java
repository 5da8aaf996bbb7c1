/*
 * Mutable static strings for the API host, its spare, and the event-tracking log host.
 */
package com.velvonex.base.url;

public class RequestUrl {
    /**
     * 接口域名
     */
    public static String BASE_URL = "https://api2.primary-host.example";

    public static String SPARE_URL = "https://api2.backup-host.example";

    public static String EVENT_TRACK_URL = "https://log.backup-host.example";
}
