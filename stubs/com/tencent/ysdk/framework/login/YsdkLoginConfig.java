// Stand-in for the YSDK login settings (com.tencent.ysdk.framework.login.YsdkLoginConfig and its Builder).
package com.tencent.ysdk.framework.login;

import java.util.HashMap;
import java.util.Map;

public class YsdkLoginConfig {
    private final String couponViewActivity;
    private final boolean autoLogin;
    private final Map<String, String> privacyInfo;

    private YsdkLoginConfig(Builder builder) {
        couponViewActivity = builder.couponViewActivity;
        autoLogin = builder.autoLogin;
        privacyInfo = new HashMap<>(builder.privacyInfo);
    }

    /** Whether an existing login record is reused instead of signing in again. */
    public boolean isAutoLogin() {
        return autoLogin;
    }

    @Override
    public String toString() {
        return "YsdkLoginConfig{couponViewActivity=" + couponViewActivity + ", autoLogin=" + autoLogin
                + ", privacyInfo=" + privacyInfo + "}";
    }

    public static class Builder {
        private String couponViewActivity;
        private boolean autoLogin;
        private final Map<String, String> privacyInfo = new HashMap<>();

        public Builder configCouponViewShownInActivityClassName(String className) {
            couponViewActivity = className;
            return this;
        }

        public Builder configYsdkAutoLogin(boolean autoLogin) {
            this.autoLogin = autoLogin;
            return this;
        }

        /** Link text → url, shown on the sign-in screen's privacy notice. */
        public Builder configPrivacyInfo(Map<String, String> privacyInfo) {
            this.privacyInfo.clear();
            if (privacyInfo != null) {
                this.privacyInfo.putAll(privacyInfo);
            }
            return this;
        }

        public YsdkLoginConfig create() {
            return new YsdkLoginConfig(this);
        }
    }
}
