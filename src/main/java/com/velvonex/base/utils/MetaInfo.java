/*
 * Reads values from the app's application-level manifest meta-data through the PackageManager,
 * using the context held by AppManager. The id getters cache their first result in static fields
 * and return it on later calls without another lookup. The flag checks and the generic read
 * helpers query the package manager on every call. Lookup errors are logged and turned into
 * defaults (empty string, 0 or false), except where a read helper catches only
 * NameNotFoundException.
 */
package com.velvonex.base.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Objects;

public class MetaInfo {
    /**
     * Cached values, where null means not read yet. A lookup that fails or yields null is
     * therefore tried again on the next call.
     */
    private static String appId;
    private static String appKey;
    private static String gameId;
    private static String channelId;
    private static String packageId;
    /**
     * Holds the raw text last read by hasXingchenCode; that method still reads the meta-data again
     * on each call.
     */
    private static String xingchenTag;
    public static final String JH_SIMPLE_LOGIN = "JH_SIMPLE_LOGIN";

    private MetaInfo() {
    }

    public static String getAppId() {
        try {
            if (appId != null) {
                return appId;
            }

            // If the app declares no meta-data at all, info.metaData is null and the next line
            // throws NullPointerException. The catch turns that into an empty result.
            ApplicationInfo info = AppManager.getInstance().getContext().getPackageManager().getApplicationInfo(AppManager.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA);
            // Numeric meta-data is turned into text as well; a missing key gives "".
            appId = Objects.toString(info.metaData.get(VELVONEX_APP_ID), "");
            Log.d(VELVONEX_APP_ID + " = " + appId);
            return appId;
        } catch (Exception e) {
            Log.e("getAppId meta-data not found: " + e.getMessage());
        }
        return "";
    }

    public static String getAppKey() {
        try {
            if (appKey != null) {
                return appKey;
            }
            ApplicationInfo info = AppManager.getInstance().getContext().getPackageManager().getApplicationInfo(AppManager.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA);
            // Unlike the other id getters, this uses getString, so a missing key or a value stored
            // as a number gives null. That null is returned and leaves the cache empty.
            appKey = info.metaData.getString(VELVONEX_APP_KEY);
            return appKey;
        } catch (Exception e) {
            Log.e("getAppKey meta-data not found: " + e.getMessage());
        }
        return "";
    }

    public static String getChannelId() {
        try {
            if (channelId != null) {
                return channelId;
            }
            ApplicationInfo info = AppManager.getInstance().getContext().getPackageManager().getApplicationInfo(AppManager.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA);
            channelId = Objects.toString(info.metaData.get(VELVONEX_CHANNEL_ID), "");
            Log.d(VELVONEX_CHANNEL_ID + " = " + channelId);
            return channelId;
        } catch (Exception e) {
            Log.e("channelId meta-data not found: " + e.getMessage());
        }
        return "";
    }

    public static String getGameId() {
        try {
            if (gameId != null) {
                return gameId;
            }
            ApplicationInfo info = AppManager.getInstance().getContext().getPackageManager().getApplicationInfo(AppManager.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA);
            gameId = Objects.toString(info.metaData.get(VELVONEX_GAME_ID), "");
            Log.d(VELVONEX_GAME_ID + " = " + gameId);
            return gameId;
        } catch (Exception e) {
            Log.e("gameId meta-data not found: " + e.getMessage());
        }
        return "";
    }


    public static int getIntChannelId() {
        // An empty or missing channel id maps to 0; any other non-numeric text makes parseInt
        // throw NumberFormatException.
        return getChannelId().isEmpty() ? 0 : Integer.parseInt(getChannelId());
    }

    public static String getPackageId() {
        try {
            if (packageId != null) {
                return packageId;
            }
            ApplicationInfo info = AppManager.getInstance().getContext().getPackageManager().getApplicationInfo(AppManager.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA);
            packageId = Objects.toString(info.metaData.get(VELVONEX_PACKAGE_ID), "");
            Log.d(VELVONEX_PACKAGE_ID + " = " + packageId);
            return packageId;
        } catch (Exception e) {
            Log.e("packageId meta-data not found: " + e.getMessage());
        }
        return "";
    }

    public static boolean hasShowLogo() {
        try {
            ApplicationInfo info = AppManager.getInstance().getContext().getPackageManager().getApplicationInfo(
                    AppManager.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA);

            // String.valueOf turns a missing key into the text null. So only a value of 1, given
            // as the number 1 or the string 1, returns true; a value of true or yes returns false.
            String logo = String.valueOf(info.metaData.get(VELVONEX_LOGO));
            return "1".equals(logo);
        } catch (Exception e) {
            Log.e("hasShowLogo meta-data not found: " + e.getMessage());
        }
        return false;
    }

    public static boolean openSimpleLogin() {
        try {
            ApplicationInfo info = AppManager.getInstance().getContext().getPackageManager().getApplicationInfo(
                    AppManager.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA);
            // Same rule as hasShowLogo, read under the public JH_SIMPLE_LOGIN key.
            String simpleLogin = String.valueOf(info.metaData.get(JH_SIMPLE_LOGIN));
            return "1".equals(simpleLogin);
        } catch (Exception e) {
            Log.e("openSimpleLogin meta-data not found: " + e.getMessage());
        }
        return false;
    }
    public static boolean hasXingchenCode(){
        try {
            ApplicationInfo info = AppManager.getInstance().getContext().getPackageManager().getApplicationInfo(
                    AppManager.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA);
            xingchenTag = String.valueOf(info.metaData.get(XINGCHEN_STATUS_CODE));
            Log.d("XINGCHEN_SDK = "+xingchenTag);
            // True only when the value, as text, exactly equals this fixed code. A missing key
            // gives the text null and so false.
            return "1201930".equals(xingchenTag);
        } catch (Exception e){
            Log.e("hasXingchen meta-data not found: "+e.getMessage());
        }
        return false;
    }
    /**
     * Returns the empty default only when no meta-data exists. Only NameNotFoundException is
     * caught, so other runtime errors reach the caller.
     */
    public static String readStrValue(String key) {
        String value = "";
        try {
            ApplicationInfo info = AppManager.getInstance().getContext().getPackageManager().getApplicationInfo(
                    AppManager.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // When meta-data exists but the key is absent or not a string, getString returns
                // null, so callers can get null as well as the empty default.
                value = info.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e.toString());
        }
        return value;
    }

    public static int readIntValue(String key){
        int value = 0;

        try {
            ApplicationInfo info = AppManager.getInstance().getContext().getPackageManager().getApplicationInfo(
                    AppManager.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null){
                // getInt returns 0 when the key is missing or the stored value is not an integer.
                value = info.metaData.getInt(key);
            }
        } catch (PackageManager.NameNotFoundException e){
            Log.e(e.toString());
        }

        return value;
    }

    public static boolean readBooleanValue(String key) {
        boolean value = false;

        try {
            ApplicationInfo info = AppManager.getInstance().getContext().getPackageManager().getApplicationInfo(
                    AppManager.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // getBoolean gives false for a missing key or a non-boolean value. Unlike the
                // string and int readers, this one catches every exception.
                value = info.metaData.getBoolean(key);
            }
        } catch (Exception e) {
            Log.e(e.toString());
        }

        return value;
    }

    /**
     * Meta-data key names. VELVONEX_LOGO reads the key JH_LOGO.
     */
    private static final String VELVONEX_APP_ID = "VELVONEX_APP_ID";
    private static final String VELVONEX_APP_KEY = "VELVONEX_APP_KEY";
    private static final String VELVONEX_GAME_ID = "VELVONEX_GAME_ID";
    private static final String VELVONEX_CHANNEL_ID = "VELVONEX_CHANNEL_ID";
    private static final String VELVONEX_PACKAGE_ID = "VELVONEX_PACKAGE_ID";
    private static final String VELVONEX_LOGO = "JH_LOGO";
    private  static final String XINGCHEN_STATUS_CODE="XINGCHEN_STATUS_CODE";
}
