/* Stand-in for Tencent's YSDK, which cannot be had here: only the members that the plug-in calls. */
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int ret;
    public int flag;
    /** 1 for QQ, 2 for WX. */
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    private String accessToken = "";
    private String payToken = "";

    public UserLoginRet() {
    }

    public UserLoginRet(int platform, String openId, String accessToken, String payToken, String pf, String pfKey) {
        this.platform = platform;
        this.open_id = openId;
        this.accessToken = accessToken;
        this.payToken = payToken;
        this.pf = pf;
        this.pf_key = pfKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    /** Makes this record a copy of the other. */
    public void copyFrom(UserLoginRet other) {
        ret = other.ret;
        flag = other.flag;
        platform = other.platform;
        open_id = other.open_id;
        pf = other.pf;
        pf_key = other.pf_key;
        accessToken = other.accessToken;
        payToken = other.payToken;
    }
}
