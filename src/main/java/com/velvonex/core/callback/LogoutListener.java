/*
 * Reports the logout outcome, with no details in either case.
 */
package com.velvonex.core.callback;

/**
 * 登出回调
 */
public interface LogoutListener {
    void onLogoutSuccess();

    void onLogoutFail();
}
