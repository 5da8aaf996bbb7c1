/*
 * Works out the height in pixels of the screen cutout. From Build.VERSION_CODES.P on, it reads the
 * DisplayCutout safe inset for the current orientation. On older releases it tries three vendor
 * probes in turn, using reflection or a system feature flag, and takes the size from the first one
 * that reports a cutout. Probe failures are caught and logged, so a device without these hooks
 * gets 0.
 */
package com.velvonex.base.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import java.lang.reflect.Method;

public final class NotchScreenUtil {

    @SuppressWarnings("unchecked")
    public static boolean hasNotchInScreenAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
            Log.d("this Huawei device has notch in screen？" + ret);
        } catch (ClassNotFoundException e) {
            Log.d("hasNotchInScreen ClassNotFoundException" + e);
        } catch (NoSuchMethodException e) {
            Log.d("hasNotchInScreen NoSuchMethodException" + e);
        } catch (Exception e) {
            Log.d("hasNotchInScreen Exception" + e);
        }
        return ret;
    }

    private static int getNotchSizeAtHuawei(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.d("getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.d("getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.d("getNotchSize Exception");
        }
        // Takes the second entry of the returned int array. The {0, 0} default makes any failure
        // give 0.
        return ret[1];
    }

    private static boolean hasNotchInScreenAtOppo(Context context) {
        boolean hasNotch = false;
        try {
            // This probe asks the package manager for a system feature instead of using
            // reflection.
            hasNotch = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Throwable throwable) {
            // 检测失败时按无刘海处理
        }
        Log.d("this OPPO device has notch in screen " + hasNotch);
        return hasNotch;
    }

    private static int getNotchSizeAtOppo() {
        // A fixed pixel value that is not scaled by screen density.
        return 80;
    }

    private static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;//是否有凹槽

    private static boolean hasNotchInScreenAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("com.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // Passes NOTCH_IN_SCREEN_VIVO as the feature argument to a static method, so the
            // receiver passed to invoke is ignored.
            ret = (boolean) get.invoke(ftFeature, NOTCH_IN_SCREEN_VIVO);
            Log.d("this VIVO device has notch in screen " + ret);
        } catch (ClassNotFoundException e) {
            Log.d("hasNotchInScreen ClassNotFoundException" + e);
        } catch (NoSuchMethodException e) {
            Log.d("hasNotchInScreen NoSuchMethodException" + e);
        } catch (Exception e) {
            Log.d("hasNotchInScreen Exception" + e);
        }
        return ret;
    }

    private static int getNotchSizeAtVivo(Context context) {
        // A fixed 32 dp converted to pixels, so the size scales with density.
        return NotchScreenUtil.dp2px(context, 32);
    }

    /**
     * 获取刘海区高度
     */
    public static int getNotchScreenHeight(Context context) {
        int notchSize = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On this path the context must be an Activity. Any other Context makes this cast
            // throw ClassCastException.
            Window window = ((Activity) context).getWindow();
            if (window == null) {
                return notchSize;
            }
            // getRootWindowInsets returns null before the decor view is attached, so calling too
            // early gives 0.
            WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
            if (windowInsets == null) {
                return notchSize;
            }

            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                // Portrait uses the top inset. Landscape uses the left or right inset depending on
                // which way the device is turned, and stays 0 if neither check matches.
                if (!CommonUtils.isScreenOrientationLandscape(context)) {
                    notchSize = displayCutout.getSafeInsetTop();
                } else {
                    if (CommonUtils.isLeftLandscape()) {
                        notchSize = displayCutout.getSafeInsetLeft();
                    } else if (CommonUtils.isRightLandscape()) {
                        notchSize = displayCutout.getSafeInsetRight();
                    }
                }
            }
        } else if (NotchScreenUtil.hasNotchInScreenAtHuawei(context)) {
            Log.d("NotchScreenUtil Huawei");
            // Below API 28 the probes run in order, and the first one that reports a cutout
            // decides the size; the later probes are not tried.
            notchSize = getNotchSizeAtHuawei(context);
        } else if (NotchScreenUtil.hasNotchInScreenAtOppo(context)) {
            Log.d("NotchScreenUtil Oppo");
            notchSize = getNotchSizeAtOppo();
        } else if (NotchScreenUtil.hasNotchInScreenAtVivo(context)) {
            Log.d("NotchScreenUtil Vivo");
            notchSize = getNotchSizeAtVivo(context);
        }
        Log.d("getNotchScreenHeight, notchSize is " + notchSize);
        return notchSize;
    }

    private static int dp2px(Context context, int dpValue) {
        // Example: at density 3.0, 32 dp becomes 96 px. Any fraction is truncated by the int cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

}
