package com.dravetix.gpstesttools.net.common.vo;

/**
 * What a login answers: the signed-in user, the token for later calls and the VIP state.
 */
public class LoginVO {

    private String userName;
    /**
     * The token CommonInterceptor adds to requests; vip is what CacheUtils.isVIP reports.
     */
    private String token;
    private boolean vip;

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public boolean isVip() {
        return vip;
    }
}
