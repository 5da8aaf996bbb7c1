/*
 * Converts dp to pixels and reports the current screen size. Both come from the display metrics of
 * AppManager's Context.
 */
package com.velvonex.base.utils;

import android.util.DisplayMetrics;

/**
 * dp 与 px 转换、当前屏幕宽高（随横竖屏变化）
 */
public class DensityUtil {

    public static int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics() {
        return AppManager.getInstance().getContext().getResources().getDisplayMetrics();
    }
}
