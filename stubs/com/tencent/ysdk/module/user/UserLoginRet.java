// Stand-in for the YSDK login record (com.tencent.ysdk.module.user.UserLoginRet), filled by
// the YSDKApi stand-in's login and getLoginRecord.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    /** 0: a valid login record; anything else: none. */
    public int flag = -1;
    /** ePlatform number. */
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";

    private String accessToken = "";
    private String payToken = "";

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    /** Used by the YSDKApi stand-in to fill the tokens of a record. */
    public void setTokens(String accessToken, String payToken) {
        this.accessToken = accessToken;
        this.payToken = payToken;
    }

    @Override
    public String toString() {
        return "UserLoginRet{flag=" + flag + ", platform=" + platform + ", open_id=" + open_id + ", pf=" + pf + "}";
    }
}
