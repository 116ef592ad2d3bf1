package com.zenralix.entity;

/**
 * WeChat's reply to the authorization code: the access token and the user's openid.
 */
public class WeChatEntity {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
