/*
 * Gives lazily cached facts about the running app: adId, label, package name, version code, two
 * version strings from ChannelConfigUtil, and whether the app is debuggable. Each getter returns
 * its static field once it is set; otherwise it loads the value and stores it. A failed load
 * returns a fallback without caching, so it is tried again next time.
 */
package com.velvonex.base.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageInfo {
    private static String adId;
    private static String applicationLabel;
    private static String packageName;
    private static int versionCode;
    private static String channelVersion;
    private static String middlewareVersion;
    private static boolean isDebugAble = true;

    public static String getAdId() {
        if (adId != null) {
            return adId;
        }
        adId = GetCloneIdUtil.getCloneId();
        if (TextUtils.isEmpty(adId)) {
            // A null or empty value from GetCloneIdUtil is replaced by "0", which is then cached.
            adId = "0";
        }
        return adId;
    }

    public static String getApkPackageName() {
        if (packageName != null) {
            return packageName;
        }
        packageName = AppManager.getInstance().getContext().getPackageName();
        return packageName;
    }

    public static String getApkName() {
        if (applicationLabel != null) {
            return applicationLabel;
        }
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = AppManager.getInstance().getContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(AppManager.getInstance().getContext().getPackageName(), 0);
            applicationLabel = (String) packageManager.getApplicationLabel(applicationInfo);
            return applicationLabel;
        } catch (PackageManager.NameNotFoundException e) {

        }
        // Returns an empty string on failure. applicationLabel stays null, so the next call looks
        // the label up again.
        return "";
    }

    public static String getSDKVersion() {
        if (channelVersion != null) {
            return channelVersion;
        }
        // A null result is not remembered, so ChannelConfigUtil is asked again on each call until
        // it returns a value.
        channelVersion = ChannelConfigUtil.getChannelVersion();
        return channelVersion;
    }

    public static String getMiddlewareVersion() {
        if (middlewareVersion != null) {
            return middlewareVersion;
        }
        middlewareVersion = ChannelConfigUtil.getMiddlewareVersion();
        return middlewareVersion;
    }

    public static int getGameVersionCode() {
        // 0 serves as the not-loaded marker, so an app whose real version code is 0 is looked up
        // on every call.
        if (versionCode != 0) {
            return versionCode;
        }

        PackageManager manager = null;
        try {
            manager = AppManager.getInstance().getContext().getPackageManager();
            android.content.pm.PackageInfo info = manager.getPackageInfo(AppManager.getInstance().getContext().getPackageName(), 0);
            versionCode = info.versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to 1 when the package cannot be found.
        return 1;
    }

    public static boolean isApkDebugAble() {
        // Only a false result is cached. A release build reads the flags once and then returns
        // false at once, while a debuggable build re-reads them on every call.
        if (!isDebugAble) {
            return isDebugAble;
        }
        try {
            ApplicationInfo info = AppManager.getInstance().getContext().getApplicationInfo();
            isDebugAble = ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            return isDebugAble;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDebugAble;
    }

}
