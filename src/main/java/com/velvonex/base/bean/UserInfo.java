/*
 * Holds the user data the game returns after login. ChannelApi.onLoginResponse stamps loginTime
 * and keeps the object, and later calls read its access token.
 */
package com.velvonex.base.bean;

import java.io.Serializable;

/**
 * 游戏登录回传的用户信息，loginTime 为 Unix 秒
 */
public class UserInfo implements Serializable {
    private String accessToken;
    private String userId;
    /**
     * uniqueId and extraData have setters only.
     */
    private String uniqueId;
    private String extraData;
    private int loginTime;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public int getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(int loginTime) {
        this.loginTime = loginTime;
    }
}
