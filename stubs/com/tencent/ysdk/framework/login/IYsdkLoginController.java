// Stand-in for the YSDK login controller (com.tencent.ysdk.framework.login.IYsdkLoginController):
// the game confirms through it that it accepted the login.
package com.tencent.ysdk.framework.login;

public interface IYsdkLoginController {
    void onGameLoginSuccess();
}
