/*
 * Stand-in for Tencent's YSDK, a sign-in and billing service that cannot be had here: only the
 * members that the plug-in calls. Lifecycle calls are logged under the tag "YSDK"; a login signs a
 * made-up user in at once; a recharge answers unpaid unless a test's own call to
 * setNextRechargePaid asked for one paid answer.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

public class YSDKApi {
    public static final String TAG = "YSDK";

    private static UserListener sUserListener;
    private static BuglyListener sBuglyListener;
    private static IScreenImageCapturer sScreenCapturer;
    private static UserLoginRet sSignedIn;
    private static boolean sNextRechargePaid;

    public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate " + activity);
    }

    public static void handleIntent(Intent intent) {
        Log.d(TAG, "handleIntent " + intent);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity);
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity);
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop " + activity);
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy " + activity);
    }

    public static void onRestart(Activity activity) {
        Log.d(TAG, "onRestart " + activity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public static void setUserListener(UserListener listener) {
        sUserListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        sBuglyListener = listener;
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        sScreenCapturer = capturer;
    }

    /** What the host's user module calls back: the listener handed in last. */
    public static UserListener getUserListener() {
        return sUserListener;
    }

    public static BuglyListener getBuglyListener() {
        return sBuglyListener;
    }

    /** What the host's share module asks for a screenshot. */
    public static IScreenImageCapturer getScreenCapturer() {
        return sScreenCapturer;
    }

    /** Signs a new user in on the platform and tells the user listener. */
    public static void login(ePlatform platform) {
        Log.d(TAG, "login " + platform);
        String openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        String pf = (platform == ePlatform.QQ ? "desktop_m_qq" : "desktop_m_wx") + "-" + openId.substring(0, 8);
        UserLoginRet record = new UserLoginRet(platform == ePlatform.QQ ? 1 : 2, openId,
                UUID.randomUUID().toString(), UUID.randomUUID().toString(), pf, UUID.randomUUID().toString());
        synchronized (YSDKApi.class) {
            sSignedIn = record;
        }
        if (sUserListener != null) {
            UserLoginRet ret = new UserLoginRet();
            getLoginRecord(ret);
            sUserListener.OnLoginNotify(ret);
        }
    }

    /** Copies the signed-in user's record into ret; ret 1 and flag 3100 when nobody is signed in. */
    public static synchronized void getLoginRecord(UserLoginRet ret) {
        if (sSignedIn == null) {
            ret.copyFrom(new UserLoginRet());
            ret.ret = 1;
            ret.flag = 3100;
        } else {
            ret.copyFrom(sSignedIn);
        }
    }

    public static synchronized void logout() {
        Log.d(TAG, "logout");
        sSignedIn = null;
    }

    /** Stays with the signed-in user: true when there is one. */
    public static synchronized boolean switchUser(boolean useLaunchUser) {
        Log.d(TAG, "switchUser " + useLaunchUser);
        return sSignedIn != null;
    }

    /** For a test only: the next recharge answers paid. */
    public static synchronized void setNextRechargePaid(boolean paid) {
        sNextRechargePaid = paid;
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ysdkExt, PayListener listener) {
        Log.d(TAG, "recharge zoneId=" + zoneId + " saveValue=" + saveValue + " isCanChange=" + isCanChange
                + " appResData=" + (appResData == null ? 0 : appResData.length) + " bytes ysdkExt=" + ysdkExt);
        PayRet ret = new PayRet();
        synchronized (YSDKApi.class) {
            ret.payState = sNextRechargePaid ? 0 : 2;
            sNextRechargePaid = false;
        }
        ret.ysdkExtInfo = ysdkExt;
        if (listener != null) {
            listener.OnPayNotify(ret);
        }
    }
}
