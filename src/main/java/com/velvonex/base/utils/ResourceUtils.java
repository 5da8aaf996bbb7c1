/*
 * Resolves resource names to ids at runtime, so code can reach layouts, views and styles by name.
 * getIdentifier returns 0 when no resource of that name and type exists, so callers must check for
 * 0 before using the id.
 */
package com.velvonex.base.utils;

import android.content.Context;

/**
 * 按名称查找资源 id（id、layout、style），在 AppManager 的 Context 包内查找
 */
public class ResourceUtils {

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    private static int getIdentifier(String name, String type) {
        Context context = AppManager.getInstance().getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
