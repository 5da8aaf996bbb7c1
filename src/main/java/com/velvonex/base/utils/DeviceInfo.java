/*
 * Gathers device, network and hardware facts for request headers, reading system services through
 * AppManager's Context. The client id is the MD5 of the Android ID. When there is no Android ID,
 * it falls back to a random UUID that is saved once in SharedPreferencesHelper and reused
 * afterwards, so the id stays stable across launches. Several getters turn null or failure into an
 * empty string, so callers can put the results straight into headers.
 */
package com.velvonex.base.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备信息，用于请求头的客户端信息
 */
public class DeviceInfo {
    /**
     * Preference key under which getUd keeps the generated UUID.
     */
    private static final String UD_KEY = "velvonex_device_ud";

    private static Context context() {
        return AppManager.getInstance().getContext();
    }

    /**
     * 设备标识：androidId 的 md5，取不到时使用本地生成的 ud
     */
    public static String getClientId() {
        String androidId = getAndroidId();
        // An empty Android ID makes this hash the stored UUID instead; a non-empty one is hashed
        // directly. Either way the result is 32 lowercase hex characters.
        return MD5Util.md5(androidId.isEmpty() ? getUd() : androidId);
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getScreenWidth() {
        return DensityUtil.getScreenWidth();
    }

    public static int getScreenHeight() {
        return DensityUtil.getScreenHeight();
    }

    public static String getNetworkOperatorName() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        // A null operator name becomes an empty string.
        return tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
    }

    /**
     * 网络类型：wifi / mobile / none
     */
    public static String getNetType() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, reports "none". Any connected type
        // other than wifi, for example ethernet, is reported as "mobile".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getUserAgent() {
        // When the http.agent system property is unset, an empty string is returned.
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }

    public static boolean checkIsEmulator() {
        // Each test matches a substring or prefix of the build fingerprint, model or hardware
        // name. The result is true as soon as any one of the six tests matches.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 未授予 READ_PHONE_STATE 或无法读取时返回 ""
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI() {
        try {
            // Without READ_PHONE_STATE the id is not read at all. Any exception thrown by the
            // telephony calls is also mapped to an empty string.
            if (!PermissionUtil.checkPermission(context(), Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 本地生成并保存的设备 uuid
     */
    public static String getUd() {
        // An empty stored value, which is the default when the key is missing, triggers creation.
        // Because save uses apply, later reads see the new id at once, even before it reaches
        // disk.
        String ud = SharedPreferencesHelper.getString(UD_KEY);
        if (ud.isEmpty()) {
            ud = UUID.randomUUID().toString();
            SharedPreferencesHelper.save(UD_KEY, ud);
        }
        return ud;
    }

    public static String getCpuModel() {
        return Build.HARDWARE;
    }

    /**
     * 内部存储总大小（字节）
     */
    public static long getRomSize() {
        // Measures the filesystem that holds the data directory and returns its total size in
        // bytes.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getTotalBytes();
    }

    /**
     * 内存总大小（字节）
     */
    public static long getRamSize() {
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place, so totalMem can only be read after this
        // call.
        am.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    /**
     * 本机 IPv4 地址，取不到时返回 ""
     */
    public static String getIp() {
        try {
            // Returns the first non-loopback IPv4 address in the order the interfaces are listed,
            // skipping IPv6 addresses. When several interfaces are up, that order decides which
            // address is returned. Any exception, including a null interface list, is logged and
            // yields "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("getIp error: " + e.getMessage());
        }
        return "";
    }
}
