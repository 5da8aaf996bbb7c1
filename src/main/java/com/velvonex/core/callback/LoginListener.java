/*
 * Reports the login outcome: an authorization code on success, or a code and message on failure.
 */
package com.velvonex.core.callback;

/**
 * 登录回调：成功时带授权码 authorize_code
 */
public interface LoginListener {
    void onLoginSuccess(String authorizeCode);

    void onLoginFail(int code, String msg);
}
