/*
 * Pairs an access token with an account type; the type can be set, but this class has no getter
 * for it.
 */
package com.velvonex.base.bean;

/**
 * 历史账号（Token 和账号类型）
 */
public class ThirdAccountInfo {
    private String accessToken;
    private int accountType;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }
}
