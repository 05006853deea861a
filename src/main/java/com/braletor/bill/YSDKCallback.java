/*
 * Connects YSDK's login, wake-up, friend-relation, Bugly crash and payment callbacks to the app's
 * login and pay listeners and to EventBus events. A successful login reads the YSDK login record,
 * fills mUserInfo, remembers the platform in verifyType, builds payVerifyMap and fires event 1100.
 * Every login failure goes through letUserLoginFail, which logs out of YSDK and reports the
 * message. Payment results are turned into JSON messages for the pay listener using the order
 * given to setOrder. A successful payment instead re-reads the login record and sends the order's
 * verification data as events 1102 and 1104.
 */
package com.braletor.bill;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.lib_billing.common.LocalPlatformListener;
import com.braletor.lib_billing.common.bean.Order;
import com.braletor.lib_billing.common.bean.UserInfo;
import com.braletor.lib_billing.common.util.EmptyUtils;
import com.braletor.lib_billing.common.util.GetPhoneInfoUtil;
import com.braletor.lib_billing.common.util.JsonUtils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with YSDK as the user, Bugly and pay listener at once, so each callback below runs on
 * YSDK's schedule, not the app's.
 */
public class YSDKCallback implements UserListener, BuglyListener, PayListener {

    /**
     * Filled only by letUserLogin on a successful login and left unchanged by failures.
     */
    public UserInfo mUserInfo = new UserInfo();
    public Activity mActivity;
    //登录回调接口
    private LocalPlatformListener mPlatformLoginListener;
    //支付回调接口
    private com.braletor.lib_billing.common.PayListener mPlatformPayListener;
    //标记YSDKApi是否有回调
    private boolean isCallback = false;
    /**
     * Set by setOrder and read by every pay handler. When it is null, cancel, fail and paying
     * reports are skipped without notice.
     */
    private Order mOrder;
    /**
     * Static, so all instances share one record. Each successful login and each successful payment
     * replaces it with a freshly read login record.
     */
    private static UserLoginRet sUserLoginRet;


    /**
     * Stays null until a login succeeds, and payReVerify sends whatever it holds at that moment.
     */
    private Map<String, String> payVerifyMap = null;
    /**
     * Static and set only on login success: "QQ" for platform 1, "weiXin" for platform 2. Any
     * other platform keeps the previous value, which is null if no login has succeeded yet.
     */
    private static String verifyType;

    /**
     * The activity is used both for toasts and for reaching the Application during pay
     * verification.
     */
    public YSDKCallback(Activity activity, LocalPlatformListener listener) {
        Log.i("UNITYCALL", "YSDKCallback 初始化");
        this.mActivity = activity;
        this.mPlatformLoginListener = listener;
    }

    /**
     * Until this is called, every pay result except a successful one is dropped, because each
     * report checks the listener for null.
     */
    public void setPayListener(com.braletor.lib_billing.common.PayListener listener) {
        LogUtils.d("YSDKCallback--setPayListener");
        mPlatformPayListener = listener;
    }


    /**
     * 用户登录回调
     */
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        Log.d("UNITYCALL", "YSDKCallback--OnLoginNotify");
        // Set before handleLogin, which clears it again on return. The flag is therefore true only
        // while a pushed login result is being handled.
        isCallback = true;
        handleLogin(ret);
    }

    /**
     * 从最近登录记录中取出上一次登录数据
     */
    public void onResumeHandleLogin() {
        // A local record, so the one kept in sUserLoginRet by login or pay verification is not
        // replaced.
        UserLoginRet loginRet = new UserLoginRet();
        YSDKApi.getLoginRecord(loginRet);
        // Because handleLogin resets the flag itself, the stored record is normally replayed
        // through the same success and failure paths as a pushed result.
        if (!isCallback) {
            handleLogin(loginRet);
            isCallback = false;
        }
    }

    /**
     * 登录返回值处理
     */
    private void handleLogin(final UserLoginRet ret) {
        // On flag 0 the fields of ret are not used. letUserLogin reads a fresh login record and
        // checks its own ret code.
        if (0 == ret.flag) {
            letUserLogin();
        } else {
            // Each listed flag shows a long toast with the same text it reports. Unlisted flags,
            // such as 1006, report a generic message without a toast.
            switch (ret.flag) {
                case 1002:
                    Log.i("UNITYCALL", "QQ登录失败，请重试");
                    showToastTips("QQ登录失败，请重试");
                    letUserLoginFail("QQ登录失败，请重试");
                    break;
                case 1003:
                    Log.i("UNITYCALL", "QQ登录异常，请重试");
                    showToastTips("QQ登录异常，请重试");
                    letUserLoginFail("QQ登录异常，请重试");
                    break;
                case 1004:
                    Log.i("UNITYCALL", "手机未安装手Q，请安装后重试");
                    showToastTips("手机未安装手Q，请安装后重试");
                    letUserLoginFail("手机未安装手Q，请安装后重试");
                    break;
                case 1005:
                    Log.i("UNITYCALL", "手机手Q版本太低，请升级后重试");
                    showToastTips("手机手Q版本太低，请升级后重试");
                    letUserLoginFail("手机手Q版本太低，请升级后重试");
                    break;
                case 1001:
                    Log.i("UNITYCALL", "QQ用户取消授权，请重试");
                    showToastTips("QQ用户取消授权，请重试");
                    letUserLoginFail("QQ用户取消授权，请重试");
                    break;
                case 2000:
                    Log.i("UNITYCALL", "手机未安装微信，请安装后重试");
                    showToastTips("手机未安装微信，请安装后重试");
                    letUserLoginFail("手机未安装微信，请安装后重试");
                    break;
                case 2001:
                    Log.i("UNITYCALL", "手机微信版本太低，请升级后重试");
                    showToastTips("手机微信版本太低，请升级后重试");
                    letUserLoginFail("手机微信版本太低，请升级后重试");
                    break;
                case 2002:
                    Log.i("UNITYCALL", "微信用户取消授权，请重试");
                    showToastTips("微信用户取消授权，请重试");
                    letUserLoginFail("微信用户取消授权，请重试");
                    break;
                case 2003:
                    Log.i("UNITYCALL", "微信用户拒绝了授权，请重试");
                    showToastTips("微信用户拒绝了授权，请重试");
                    letUserLoginFail("微信用户拒绝了授权，请重试");
                    break;
                case 2004:
                    Log.i("UNITYCALL", "微信登录失败，请重试");
                    showToastTips("微信登录失败，请重试");
                    letUserLoginFail("微信登录失败，请重试");
                    break;
                case 3100:
                    Log.i("UNITYCALL", "您尚未登录或者之前的登录已过期，请重试");
                    showToastTips("您尚未登录或者之前的登录已过期，请重试");
                    letUserLoginFail("您尚未登录或者之前的登录已过期，请重试");
                    break;
                case 3101:
                    Log.i("UNITYCALL", "您的账号没有进行实名认证，请实名认证后重试");
                    showToastTips("您的账号没有进行实名认证，请实名认证后重试");
                    letUserLoginFail("您的账号没有进行实名认证，请实名认证后重试");
                    break;
                default:
                    Log.i("UNITYCALL", "登录失败，请重试");
                    letUserLoginFail("登录失败，请重试");
                    break;
            }
        }
        isCallback = false;
    }


    /**
     * 唤醒回调
     */
    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        Log.d("UNITYCALL", "YSDKCallback--OnWakeupNotify");
        // Only 3302 does nothing here, because the login result arrives later through
        // OnLoginNotify. 3303 asks YSDK to switch accounts and reports a failure only if that call
        // returns false. 3301 and every other flag log the user out through letUserLoginFail.
        if (3302 == ret.flag) {
            //如果用拉起的账号登录，登录结果在OnLoginNotify()中回调
            Log.d("UNITYCALL", "用拉起的账号登录，登录结果在OnLoginNotify()中回调");
        } else if (ret.flag == 3303) {
            Log.d("UNITYCALL", "diff account");
            if (!YSDKApi.switchUser(true)) {
                letUserLoginFail("账号异常");
            }
        } else {
            if (ret.flag == 3301) {
                Log.d("UNITYCALL", "没有有效的票据，登出游戏让用户重新登录");
                letUserLoginFail("没有有效的票据，登出游戏让用户重新登录");
            } else {
                Log.d("UNITYCALL", "登出游戏让用户重新登录");
                letUserLoginFail("登出游戏让用户重新登录");
            }
        }
    }

    /**
     * 好友关系链回调
     */
    @Override
    public void OnRelationNotify(UserRelationRet relationRet) {
        Log.d("UNITYCALL", "YSDKCallback--OnRelationNotify");
        String tipInfo = "";
        tipInfo += "flag:" + relationRet.flag + "\n";
        tipInfo += "msg:" + relationRet.msg + "\n";
        tipInfo += "platform:" + relationRet.platform + "\n";

        // Only the first person in the list is read. The text built here is only logged and is
        // never passed on.
        if (null != relationRet.persons && relationRet.persons.size() > 0) {
            PersonInfo info = relationRet.persons.firstElement();
            tipInfo += "nick_name: " + info.nickName + "\n";
            tipInfo += "open_id: " + info.openId + "\n";
            tipInfo += "userId: " + info.userId + "\n";
            tipInfo += "gender: " + info.gender + "\n";
            tipInfo += "picture_small: " + info.pictureSmall + "\n";
            tipInfo += "picture_middle: " + info.pictureMiddle + "\n";
            tipInfo += "picture_large: " + info.pictureLarge + "\n";
            tipInfo += "provice: " + info.province + "\n";
            tipInfo += "city: " + info.city + "\n";
            tipInfo += "country: " + info.country + "\n";
            tipInfo += "UserInfoResponse json: " + "\n" + tipInfo;
        } else {
            tipInfo += "relationRet.persons is bad";
        }
        Log.d("UNITYCALL", "OnRelationNotify\n" + tipInfo);
    }


    /**
     * Bugly获取Crash上报时的State信息用于上报
     */
    @Override
    public String OnCrashExtMessageNotify() {
        Log.i("UNITYCALL", "YSDKCallback--OnCrashExtMessageNotify");
        Log.d("UNITYCALL", "OnCrashExtMessageNotify called");
        Date now = new Date();
        // A new formatter is made on each call, using the device's default time zone and locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String current = formatter.format(now);
        return "new Upload extra crashing message for bugly on " + current;
    }

    /**
     * Bugly获取Crash上报Extra数据
     */
    @Override
    public byte[] OnCrashExtDataNotify() {
        Log.i("UNITYCALL", "YSDKCallback--OnCrashExtDataNotify");
        // Returning null attaches no extra binary data to the crash report.
        return null;
    }


    @Override
    public void OnPayNotify(PayRet ret) {
        Log.i("UNITYCALL", "YSDKCallback--OnPayNotify");
        // A ret of 0 means the request reached the pay flow, and the outcome is then read from
        // payState. Any other ret is classified by flag.
        if (ret.ret == 0) {
            handlePayState(ret);
        } else {
            handlePayFlag(ret);
        }
    }

    private void handlePayFlag(PayRet ret) {
        LogUtils.d("YSDKCallback--handlePayFlag");
        // Message codes sent to the pay listener: 3 means failed and 4 means cancelled. Flag 3100
        // is not reported as a payment result at all. It goes through the login-failure path,
        // which logs the user out and calls onLoginError.
        switch (ret.flag) {
            case 3100:
                Log.d("UNITYCALL", "登录态过期，请重新登录：" + ret.toString());
                letUserLoginFail("登录态过期，请重新登录：" + ret.toString());
                break;

            case 4002:
                Log.d("UNITYCALL", "支付失败，参数错误" + ret.toString());
                if (mPlatformPayListener != null && mOrder != null) {
                    String message = getPayMessage(mOrder.iapId, mOrder.orderId, 3, "支付失败");
                    mPlatformPayListener.payFail(message);
                }
                break;

            case 4001:
                Log.d("UNITYCALL", "用户取消支付：" + ret.toString());
                if (mPlatformPayListener != null && mOrder != null) {
                    String message = getPayMessage(mOrder.iapId, mOrder.orderId, 4, "支付取消");
                    mPlatformPayListener.payCancel(message);
                }
                break;

            default:
                Log.d("UNITYCALL", "支付异常" + ret.toString());
                if (mPlatformPayListener != null && mOrder != null) {
                    String message = getPayMessage(mOrder.iapId, mOrder.orderId, 3, "支付失败");
                    mPlatformPayListener.payFail(message);
                }
                break;
        }
    }

    private void handlePayState(PayRet ret) {
        LogUtils.d("YSDKCallback--handlePayState");
        // For example, payState 1 sends payCancel with code 4, 2 sends payFail with code 3, and -1
        // sends paying with code 2. 0 starts verification without calling the pay listener. Any
        // other value is ignored.
        switch (ret.payState) {
            case 0:
                LogUtils.d("YSDKCallback--handlePayState pay success");
                handlePayVerify(ret);
                return;

            case 1:
                Log.d("UNITYCALL", "用户取消支付：" + ret.toString());
                if (mPlatformPayListener != null && mOrder != null) {
                    String message = getPayMessage(mOrder.iapId, mOrder.orderId, 4, "支付取消");
                    mPlatformPayListener.payCancel(message);
                }
                break;
            case 2:

                if (mPlatformPayListener != null && mOrder != null) {
                    String message = getPayMessage(mOrder.iapId, mOrder.orderId, 3, "支付失败");
                    mPlatformPayListener.payFail(message);
                }
                break;
            case -1:
                Log.d("UNITYCALL", "用户支付结果未知，建议查询余额：" + ret.toString());
                if (mPlatformPayListener != null && mOrder != null) {
                    String message = getPayMessage(mOrder.iapId, mOrder.orderId, 2, "正在支付");
                    mPlatformPayListener.paying(message);
                }
                break;
            default:
                return;
        }
    }

    private void handlePayVerify(PayRet ret) {
        LogUtils.d("YSDKCallback--handlePayVerify");
        GetPhoneInfoUtil.getPhoneInfoByReflect(mActivity.getApplication());
        // Re-reads the login record at payment time, so the token sent is the current one rather
        // than the one saved at login.
        sUserLoginRet = new UserLoginRet();
        YSDKApi.getLoginRecord(sUserLoginRet);
        String payToken = "";
        // QQ (platform 1) sends its pay token as openkey, and WeChat (platform 2) sends its access
        // token. Any other platform sends an empty string.
        if (sUserLoginRet.platform == 1) {
            payToken = sUserLoginRet.getPayToken();
        } else if (sUserLoginRet.platform == 2) {
            payToken = sUserLoginRet.getAccessToken();
        }

        // Needs a non-null mOrder, since it reads the server id and amount without a check.
        // verifyType comes from the last successful login.
        String orderInfo = new JsonUtils().toJson("openid", sUserLoginRet.open_id)
                .toJson("openkey", payToken)
                .toJson("pf", sUserLoginRet.pf)
                .toJson("pfkey", sUserLoginRet.pf_key)
                .toJson("zoneid", Integer.valueOf(mOrder.getServerId()))
                .toJson("billno", ret.ysdkExtInfo)
                .toJson("amount", Integer.valueOf(mOrder.getRealCurrencyAmount()))
                .toJson("verifyType", verifyType)
                .toString();

        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("orderInfo", orderInfo);

        // The order details go out first, and then the YSDK billno is posted separately under the
        // key jk_order_id.
        EventBus.getInstance().fireEvent(1102, infoMap);


        Map<String, String> successInfoMap = new HashMap<>();
        successInfoMap.put("jk_order_id", ret.ysdkExtInfo);
        EventBus.getInstance().postEvent(1104, successInfoMap);
    }

    private void letUserLogin() {
        Log.i("UNITYCALL", "YSDKCallback--letUserLogin success");
        sUserLoginRet = new UserLoginRet();
        YSDKApi.getLoginRecord(sUserLoginRet);
        // Only a record with ret 0 is treated as logged in. Otherwise the login is failed even
        // though the callback reported success.
        if (0 == sUserLoginRet.ret) {

            String payToken = "";
            if (sUserLoginRet.platform == 1) {
                verifyType = "QQ";
                payToken = sUserLoginRet.getPayToken();
            } else if (sUserLoginRet.platform == 2) {
                verifyType = "weiXin";
                payToken = sUserLoginRet.getAccessToken();
            }

            // Account type 11 is used both in mUserInfo and in the extra_str message fired below,
            // so the two must change together.
            mUserInfo.setAccountType(11);
            // The stored token is always the access token. The platform-specific payToken goes
            // only into payVerifyMap.
            mUserInfo.setToken(sUserLoginRet.getAccessToken());
            mUserInfo.setOpenId(sUserLoginRet.open_id);
            String extraStr = new JsonUtils()
                    .toJson("verifyType", verifyType)
                    .toJson("openid", sUserLoginRet.open_id)
                    .toJson("access_token", sUserLoginRet.getAccessToken())
                    .toString();

            mUserInfo.setExtraStr(extraStr);

            JSONObject msgObject = new JSONObject();
            try {
                msgObject.put("extra_str", extraStr);
                msgObject.put("account_type", 11);

                Map<String, String> loginMap = new HashMap<>();
                loginMap.put("third_login_message", msgObject.toString());

                // Event 1100 carries the login as a JSON string under third_login_message, with
                // extra_str nested in it as an escaped string.
                EventBus.getInstance().fireEvent(1100, loginMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            try {
                // Replaced on every successful login. If building the JSON throws, the map is left
                // empty instead of null.
                payVerifyMap = new HashMap<>();
                JSONObject object = new JSONObject();
                object.put("openid", sUserLoginRet.open_id);
                object.put("openkey", payToken);
                object.put("pf", sUserLoginRet.pf);
                object.put("pfKey", sUserLoginRet.pf_key);
                payVerifyMap.put("extra_str", object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("UNITYCALL", "UserLogin error!!!");
            letUserLoginFail("UserLogin error!!!");
        }
    }

    public void payReVerify() {
        // Re-sends the verification data from the last successful login. Before any login
        // succeeds, the map passed is null.
        EventBus.getInstance().fireEvent(1103, payVerifyMap);
    }

    private void letUserLoginFail(String err) {
        Log.i("UNITYCALL", "YSDKCallback--letUserLoginFail：" + err);

        // The SDK logout happens only when a login listener exists. Without one, the failure is
        // logged and YSDK stays logged in.
        if (!EmptyUtils.checkObject(mPlatformLoginListener)) {
            YSDKApi.logout();
            mPlatformLoginListener.onLoginError(err);
        }
    }


    public void showToastTips(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * For example, (iapId "p1", orderId "o9", 4, "支付取消") gives a JSON object with code 4, order_id
     * "o9", message "支付取消" and iap_id "p1". If a put throws, the fields added so far are still
     * returned.
     */
    public String getPayMessage(String productId, String orderId, int code, String message) {
        JSONObject messageObject = new JSONObject();
        try {
            messageObject.put("code", code);
            messageObject.put("order_id", orderId);
            messageObject.put("message", message);
            messageObject.put("iap_id", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageObject.toString();
    }

    /**
     * Must be called before the payment starts, because both result reporting and verification
     * read this order.
     */
    public void setOrder(Order mOrder) {
        this.mOrder = mOrder;
    }
}
