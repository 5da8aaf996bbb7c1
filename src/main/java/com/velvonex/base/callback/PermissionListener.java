/*
 * A callback pair for a runtime permission request: grant, or denial with the list of denied
 * permission names.
 */
package com.velvonex.base.callback;

import java.util.List;

/**
 * 运行时权限请求结果
 */
public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
