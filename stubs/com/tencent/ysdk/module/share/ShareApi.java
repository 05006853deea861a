/* Stand-in for Tencent's YSDK, which cannot be had here: only the members that the plug-in calls. */
package com.tencent.ysdk.module.share;

public class ShareApi {
    private static final ShareApi sInstance = new ShareApi();
    private ShareCallBack mCallBack;

    public static ShareApi getInstance() {
        return sInstance;
    }

    public void regShareCallBack(ShareCallBack callBack) {
        mCallBack = callBack;
    }
}
