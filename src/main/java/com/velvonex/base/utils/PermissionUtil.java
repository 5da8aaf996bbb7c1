/*
 * Checks runtime permissions and requests one permission at a time. A request stores its code and
 * listener in this instance, so the same instance must later receive the host Activity's
 * onRequestPermissionsResult. If the permission is already granted, onGranted is called at once
 * and no dialog appears.
 */
package com.velvonex.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.velvonex.base.callback.PermissionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限：已授权时立即回调，否则向系统请求，结果由宿主 Activity 转发到 onRequestPermissionsResult
 */
public class PermissionUtil {
    /**
     * Code of the pending request; results that carry any other code are ignored.
     */
    private int mRequestCode;
    /**
     * Listener of the pending request; it is cleared as soon as its result is handled.
     */
    private PermissionListener mPermissionListener;

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * context 必须是 Activity，系统请求框由它发起
     */
    public void requestPermission(Context context, String permission, int requestCode, PermissionListener listener) {
        if (checkPermission(context, permission)) {
            listener.onGranted();
            return;
        }
        // A newer request overwrites these fields, so only the latest request's result reaches a
        // listener.
        mRequestCode = requestCode;
        mPermissionListener = listener;
        ((Activity) context).requestPermissions(new String[]{permission}, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != mRequestCode || mPermissionListener == null) {
            return;
        }
        // Clearing the field before calling back means a repeated result for the same code is
        // dropped.
        PermissionListener listener = mPermissionListener;
        mPermissionListener = null;
        List<String> denied = new ArrayList<>();
        // 请求被中断时结果为空，按全部拒绝处理
        if (grantResults.length == 0) {
            denied.addAll(Arrays.asList(permissions));
        }
        // For example, permissions [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED] give
        // denied = [RECORD_AUDIO] and onDenied; if every result is granted, onGranted is called.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
