/*
 * Wraps the caller's init, login, logout and pay listeners in listeners that first record a
 * lifecycle stage in the SdkStatusManager singleton and then forward each call unchanged. The one
 * piece of state, isInitSuccess, is set only by the wrapped init callbacks. It gates login,
 * onLoginResponse, logout and uploadRoleInfo, which throw VelvonexRuntimeException until an init
 * has succeeded, so a caller runs init, hands the returned wrapper to the real init call, and only
 * after its success goes on to login; pay and setLogoutListener skip this check.
 */
package com.velvonex.core.parse.project;

import com.velvonex.base.exception.VelvonexRuntimeException;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.SdkStatusManager;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LoginListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;

/**
 * 包装各生命周期回调，并同步 sdk 生命周期状态：
 * 0 初始化前，1 初始化后，2 登录前，3 登录响应，4 支付前
 */
public class ProjectDecorator {

    private boolean isInitSuccess = false;

    public InitListener init(final InitListener initListener) {
        // Once init has succeeded, a repeat call reports success straight to the given listener
        // and returns null, so the stage is not moved back to LIFECYCLE_INIT and the caller gets
        // no wrapper to pass on.
        if (isInitSuccess) {
            initListener.initSuccess();
            return null;
        }

        onLifecycleChange(SdkStatusManager.LIFECYCLE_INIT);
        return new InitListener() {
            @Override
            public void initSuccess() {
                onLifecycleChange(SdkStatusManager.LIFECYCLE_INITED);
                isInitSuccess = true;
                initListener.initSuccess();
            }

            @Override
            public void initFail(int code, String error) {
                // Failure records the same LIFECYCLE_INITED stage as success but leaves the guard
                // false, so later login calls throw.
                onLifecycleChange(SdkStatusManager.LIFECYCLE_INITED);
                isInitSuccess = false;
                initListener.initFail(code, error);
            }
        };
    }


    public LoginListener login(final LoginListener loginListener) {
        if (!isInitSuccess) {
            throw new VelvonexRuntimeException("invoke login, sdk not init");
        }
        onLifecycleChange(SdkStatusManager.LIFECYCLE_LOGIN);
        return new LoginListener() {
            @Override
            public void onLoginSuccess(String authorizeCode) {
                loginListener.onLoginSuccess(authorizeCode);
            }

            @Override
            public void onLoginFail(int code, String error) {
                // Only failure steps the lifecycle back through fallbackLifecycle; success stays
                // at LIFECYCLE_LOGIN until onLoginResponse records LIFECYCLE_LOGGED.
                SdkStatusManager.getInstance().fallbackLifecycle();
                loginListener.onLoginFail(code, error);
            }
        };
    }

    public void onLoginResponse(){
        if (!isInitSuccess) {
            throw new VelvonexRuntimeException("invoke onLoginResponse, sdk not init");
        }
        onLifecycleChange(SdkStatusManager.LIFECYCLE_LOGGED);
    }

    public void logout() {
        if (!isInitSuccess) {
            throw new VelvonexRuntimeException("invoke logout, sdk not init");
        }
        Log.d("logout by admin");
    }

    public LogoutListener setLogoutListener(final LogoutListener logoutListener) {
        return new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                // A successful logout returns the stage to LIFECYCLE_INITED while isInitSuccess
                // stays true, so login can be called again without a new init.
                onLifecycleChange(SdkStatusManager.LIFECYCLE_INITED);
                logoutListener.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail() {
                logoutListener.onLogoutFail();
            }
        };
    }

    public PayListener pay(final PayListener payListener) {
        // With no init check, LIFECYCLE_PAY is recorded even before init; both outcomes call
        // fallbackLifecycle before forwarding.
        onLifecycleChange(SdkStatusManager.LIFECYCLE_PAY);
        return new PayListener() {

            @Override
            public void paySuccess(String velvonexOrderId) {
                SdkStatusManager.getInstance().fallbackLifecycle();
                payListener.paySuccess(velvonexOrderId);
            }

            @Override
            public void payFail() {
                SdkStatusManager.getInstance().fallbackLifecycle();
                payListener.payFail();
            }
        };
    }


    public void uploadRoleInfo() {
        if (!isInitSuccess) {
            throw new VelvonexRuntimeException("invoke uploadRoleInfo, sdk not init");
        }
    }

    public boolean showPrivacy() {
        return isInitSuccess;
    }

    private void onLifecycleChange(int lifecycle) {
        SdkStatusManager.getInstance().setSdkLifecycle(lifecycle);
    }
}
