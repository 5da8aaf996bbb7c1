/*
 * Clips a view to a rounded rectangle with a fixed 10dp corner radius.
 */
package com.velvonex.base.utils;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public class UiUtils {

    /**
     * 设置圆角：按圆角矩形裁剪视图
     */
    public static void setRoundRect(View view) {
        // The radius is converted to pixels once, at setup. getOutline reads the view's current
        // width and height, so the clip follows later size changes.
        final float radius = DensityUtil.dip2px(10f);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
