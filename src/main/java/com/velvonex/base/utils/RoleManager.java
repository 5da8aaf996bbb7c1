/*
 * Process-wide holder of the current Role. It starts with a new empty Role until setRole replaces
 * it.
 */
package com.velvonex.base.utils;

import com.velvonex.base.bean.Role;

public class RoleManager {
    private static volatile RoleManager mRoleManager = null;
    private Role mRole = null;

    private RoleManager() {
        mRole = new Role();
    }

    /**
     * Double-checked locking on the volatile field creates exactly one instance, even when first
     * calls run concurrently.
     */
    public static RoleManager getInstance() {
        if (null == mRoleManager) {
            synchronized (RoleManager.class) {
                if (null == mRoleManager) {
                    mRoleManager = new RoleManager();
                }
            }
        }
        return mRoleManager;
    }

    public void setRole(Role role) {
        this.mRole = role;
    }

    public Role getRole() {
        return mRole;
    }
}
