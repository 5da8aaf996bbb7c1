/*
 * Handles the page's confirm for the permission tip: after the base handling it closes the view
 * and resumes the PermissionsAction flow.
 */
package com.velvonex.core.permission;

import android.content.Context;

import com.velvonex.base.webview.BaseJsImpl;

public class PermissionsTipsJsImpl extends BaseJsImpl {
    public PermissionsTipsJsImpl(Context context) {
        super(context);
    }

    @Override
    protected void permissionConfirm() {
        super.permissionConfirm();
        closeCurrentView();
        PermissionsAction.getInstance().onPermissionsTipsConfirm(mContext);
    }
}
