/* Stand-in for Tencent's YSDK, which cannot be had here: only the members that the plug-in calls. */
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    /** 0 paid, 1 cancelled, 2 failed, -1 unknown. */
    public int payState;
    public String ysdkExtInfo = "";

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", ysdkExtInfo=" + ysdkExtInfo + "}";
    }
}
