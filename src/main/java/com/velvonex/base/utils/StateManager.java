/*
 * Keeps the SDK's logged-in flag in a lazily created singleton so every thread reads the same
 * value. The flag starts false and changes only through setLogin.
 */
package com.velvonex.base.utils;

/**
 * SDK 登录状态
 */
public class StateManager {
    private static volatile StateManager mInstance;
    /**
     * volatile makes a write from setLogin on one thread visible to isLogin on other threads
     * without locking.
     */
    private volatile boolean isLogin = false;

    private StateManager() {
    }

    public static StateManager getInstance() {
        if (mInstance == null) {
            synchronized (StateManager.class) {
                if (mInstance == null) {
                    mInstance = new StateManager();
                }
            }
        }
        return mInstance;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }
}
