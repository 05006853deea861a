/*
 * Mutable bean of a signed-in user's account type, open id, token and extra string, filled through
 * setters and read back through getters.
 */
package com.braletor.lib_billing.common.bean;

/**
 * A signed-in user as the game receives it.
 */
public class UserInfo {
    /**
     * Stays 0 until setAccountType is called.
     */
    private int accountType;
    private String openId;
    private String token;
    private String jkExtInfo;

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getJkExtInfo() {
        return jkExtInfo;
    }

    /**
     * Stores into jkExtInfo, the field that getJkExtInfo returns, though the setter and getter
     * names differ.
     */
    public void setExtraStr(String extraStr) {
        this.jkExtInfo = extraStr;
    }
}
