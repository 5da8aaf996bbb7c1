/*
 * Holds the channel's login parameters as a JSONObject, which ChannelApi passes to the server's
 * third-party login after a channel login succeeds.
 */
package com.velvonex.base.bean;

import org.json.JSONObject;

/**
 * 渠道登录结果，登录参数用于服务端第三方登录
 */
public class LoginInfo {
    private JSONObject loginParams;

    public JSONObject getLoginParams() {
        return loginParams;
    }

    public void setLoginParams(JSONObject loginParams) {
        this.loginParams = loginParams;
    }
}
