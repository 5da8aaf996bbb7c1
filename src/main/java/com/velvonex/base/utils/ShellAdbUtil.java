/*
 * Reports whether the device looks rooted by checking whether an su binary exists at any of five
 * fixed paths.
 */
package com.velvonex.base.utils;

import java.io.File;

public class ShellAdbUtil {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};

    /**
     * 是否存在 su 文件
     */
    public static boolean isRoot() {
        // Returns true at the first path that exists; an su binary anywhere else is not detected.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
