/*
 * Launches the system package installer for a local APK, turns files into FileProvider content
 * URIs, and reads screen orientation and display rotation. The URI and rotation helpers use the
 * Context held by AppManager.
 */
package com.velvonex.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import java.io.File;

public class CommonUtils {

    /**
     * 调起系统安装器安装本地 apk，文件通过 FileProvider 共享给安装器
     */
    public static void installApk(Context context, String apkFilePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriFromFile(new File(apkFilePath)), "application/vnd.android.package-archive");
        // NEW_TASK lets startActivity work from a non-Activity context, and the read grant lets
        // the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * 文件的 content uri，authority 为 包名 + Constants.FILE_PROVIDER
     */
    public static Uri uriFromFile(File file) {
        Context context = AppManager.getInstance().getContext();
        // The authority must match a FileProvider declared in the manifest; if it does not,
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + Constants.FILE_PROVIDER, file);
    }

    public static boolean isScreenOrientationLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 横屏且设备向左转（顶部在左侧）
     */
    public static boolean isLeftLandscape() {
        return getRotation() == Surface.ROTATION_90;
    }

    /**
     * 横屏且设备向右转（顶部在右侧）
     */
    public static boolean isRightLandscape() {
        return getRotation() == Surface.ROTATION_270;
    }

    /**
     * Reads the default display's rotation through AppManager's Context. ROTATION_90 and
     * ROTATION_270 are the only values the public methods test, so ROTATION_0 and ROTATION_180
     * make both of them return false.
     */
    private static int getRotation() {
        WindowManager windowManager = (WindowManager) AppManager.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }
}
