/*
 * Reads one integer from the application's manifest meta-data and falls back to 0.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 读取清单 meta-data SCREEN_ORIENTATION 作为默认屏幕方向：0 横屏，其他竖屏；未配置时为 0
 */
public class MetaDataUtil {

    public static int getScreenOrientation(Activity activity) {
        try {
            // Without the GET_META_DATA flag, metaData comes back null.
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // If SCREEN_ORIENTATION is 1, this returns 1, meaning portrait. A missing key, a
                // missing metaData bundle or an unknown package all give 0.
                return info.metaData.getInt("SCREEN_ORIENTATION", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MetaDataUtil", e.toString());
        }
        return 0;
    }
}
