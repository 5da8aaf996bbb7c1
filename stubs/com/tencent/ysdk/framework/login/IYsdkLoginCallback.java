// Stand-in for the YSDK login callback (com.tencent.ysdk.framework.login.IYsdkLoginCallback).
package com.tencent.ysdk.framework.login;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;

public interface IYsdkLoginCallback {
    void onYsdkLoginSuccess(UserLoginRet userLoginRet, IYsdkLoginController controller);

    boolean onYsdkLoginFail(UserLoginRet userLoginRet);

    void onAntiAddictionTimeLimit(AntiAddictRet antiAddictRet);

    void onAntiAddictionLoginLimit(AntiAddictRet antiAddictRet);

    void onYsdkLoginKickOut(UserLoginRet userLoginRet);

    void onYsdkLoginUiClose(UserLoginRet userLoginRet);
}
