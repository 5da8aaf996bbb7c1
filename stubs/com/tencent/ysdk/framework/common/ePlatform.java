// Stand-in for the YSDK platform enum (com.tencent.ysdk.framework.common.ePlatform):
// the account platform a login record belongs to, stored in UserLoginRet.platform as its number.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None,
    QQ,
    WX;

    /** The number stored in UserLoginRet.platform. */
    public int val() {
        return ordinal();
    }

    /** The platform with that number; None for an unknown number. */
    public static ePlatform getEnum(int platform) {
        return platform > 0 && platform < values().length ? values()[platform] : None;
    }
}
