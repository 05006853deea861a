/*
 * Calls the YSDKCallback directly, taken from YSDKApi after initSdk in setUp, and checks what
 * reaches the game: events 1100 and 1103 on login and re-verify, toasts and onLoginError messages
 * on failures, log lines on relations, crash extras for bugly, and pay listener answers on pay
 * notifications. setUp signs YSDK out first so that no user from an earlier test is found.
 */
package com.braletor.bill;

import static com.braletor.bill.TencentPurchaseManagerTest.ORDER;
import static com.braletor.bill.TencentPurchaseManagerTest.loginRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * YSDK's callbacks, reaching the YSDKCallback that initSdk handed to YSDK.
 */
@RunWith(RobolectricTestRunner.class)
public class YSDKCallbackTest {
    private RecordingGame game;
    private YSDKCallback callback;

    @Before
    public void setUp() {
        YSDKApi.logout();
        game = new RecordingGame(Robolectric.buildActivity(Activity.class).setup().get(), false);
        // The cast holds because initSdk handed YSDK a YSDKCallback as its user listener.
        callback = (YSDKCallback) YSDKApi.getUserListener();
    }

    @After
    public void tearDown() {
        game.close();
    }

    private String lastCall() {
        return game.calls.get(game.calls.size() - 1);
    }

    @Test
    public void successfulLoginSendsTheLoginMessageAndKeepsThePayReVerifyInfo() throws Exception {
        YSDKApi.login(ePlatform.WX);
        UserLoginRet user = loginRecord();
        // A WX login sends 1100, whose third_login_message holds account type 11 and an extra_str
        // JSON carrying verifyType, openid and access_token from YSDK's record.
        JSONObject message = new JSONObject(((Map<?, ?>) game.events.get(1100)).get("third_login_message").toString());
        assertEquals(11, message.get("account_type"));
        JSONObject extra = new JSONObject(message.getString("extra_str"));
        assertEquals("weiXin", extra.get("verifyType"));
        assertEquals(user.open_id, extra.get("openid"));
        assertEquals(user.getAccessToken(), extra.get("access_token"));

        game.send(1105, "{\"open_id\":\"o\",\"access_token\":\"t\"}");
        // After 1105, the extra_str of event 1103 repeats the user's YSDK values, with the access
        // token as openkey; no listener call is made.
        JSONObject reVerify = new JSONObject(((Map<?, ?>) game.events.get(1103)).get("extra_str").toString());
        assertEquals(user.open_id, reVerify.get("openid"));
        assertEquals(user.getAccessToken(), reVerify.get("openkey"));
        assertEquals(user.pf, reVerify.get("pf"));
        assertEquals(user.pf_key, reVerify.get("pfKey"));
        assertEquals(0, game.calls.size());
    }

    @Test
    public void loginFailuresToastLogOutAndReportTheirMessage() {
        // Flags and expected messages are paired by index.
        int[] flags = {1001, 1002, 1003, 1004, 1005, 2000, 2001, 2002, 2003, 2004, 3100, 3101};
        String[] messages = {"QQ用户取消授权，请重试", "QQ登录失败，请重试", "QQ登录异常，请重试", "手机未安装手Q，请安装后重试",
                "手机手Q版本太低，请升级后重试", "手机未安装微信，请安装后重试", "手机微信版本太低，请升级后重试", "微信用户取消授权，请重试",
                "微信用户拒绝了授权，请重试", "微信登录失败，请重试", "您尚未登录或者之前的登录已过期，请重试", "您的账号没有进行实名认证，请实名认证后重试"};
        for (int i = 0; i < flags.length; i++) {
            // Signs in again each round so the sign-out that each failure causes can be seen.
            YSDKApi.login(ePlatform.QQ);
            UserLoginRet ret = new UserLoginRet();
            ret.flag = flags[i];
            callback.OnLoginNotify(ret);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            assertEquals("onLoginError " + messages[i], lastCall());
            // Each failure toasts its message, reports it through onLoginError and leaves YSDK's
            // record at flag 3100, the value a logout leaves.
            assertEquals(3100, loginRecord().flag);
        }

        int toasts = ShadowToast.shownToastCount();
        UserLoginRet unknown = new UserLoginRet();
        unknown.flag = 9999;
        callback.OnLoginNotify(unknown);
        // An unknown flag such as 9999 shows no toast and reports a general failure message.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("onLoginError 登录失败，请重试", lastCall());

        // flag 0 on the notify, but YSDK's own record says nobody is signed in
        game.events.clear();
        callback.OnLoginNotify(new UserLoginRet());
        assertEquals("onLoginError UserLogin error!!!", lastCall());
        // In that case no login event is sent either.
        assertNull(game.events.get(1100));
    }

    @Test
    public void resumeHandlesYsdksLoginRecord() {
        YSDKApi.login(ePlatform.QQ);
        game.events.clear();
        // With a YSDK user, onResumeHandleLogin sends 1100; once signed out, it reports the
        // message for an expired login.
        callback.onResumeHandleLogin();
        assertTrue(game.events.containsKey(1100));

        YSDKApi.logout();
        callback.onResumeHandleLogin();
        assertEquals("onLoginError 您尚未登录或者之前的登录已过期，请重试", lastCall());
    }

    @Test
    public void wakeupFlags() {
        WakeupRet wakeup = new WakeupRet();
        wakeup.flag = 3302;
        // Flag 3302, and 3303 while YSDK holds a user, make no listener call; after logout 3303
        // reports an error, and 3301 and 3300 each report their own message.
        callback.OnWakeupNotify(wakeup);
        YSDKApi.login(ePlatform.QQ);
        wakeup.flag = 3303;
        callback.OnWakeupNotify(wakeup);
        assertEquals(0, game.calls.size());

        YSDKApi.logout();
        callback.OnWakeupNotify(wakeup);
        assertEquals("onLoginError 账号异常", lastCall());
        wakeup.flag = 3301;
        callback.OnWakeupNotify(wakeup);
        assertEquals("onLoginError 没有有效的票据，登出游戏让用户重新登录", lastCall());
        wakeup.flag = 3300;
        callback.OnWakeupNotify(wakeup);
        assertEquals("onLoginError 登出游戏让用户重新登录", lastCall());
    }

    @Test
    public void relationLogsTheFirstPersonAndGuardsAnEmptyList() {
        UserRelationRet relation = new UserRelationRet();
        // An empty persons list is logged as bad under UNITYCALL instead of being read; with one
        // person the nick name is logged.
        callback.OnRelationNotify(relation);
        PersonInfo person = new PersonInfo();
        person.nickName = "Tom";
        relation.persons.add(person);
        callback.OnRelationNotify(relation);
        String logs = ShadowLog.getLogsForTag("UNITYCALL").toString();
        assertTrue(logs.contains("relationRet.persons is bad"));
        assertTrue(logs.contains("nick_name: Tom"));
    }

    @Test
    public void crashExtras() {
        // The crash message ends with the current time as yyyy-MM-dd HH:mm:ss, and the crash data
        // is null.
        assertTrue(YSDKApi.getBuglyListener().OnCrashExtMessageNotify()
                .matches("new Upload extra crashing message for bugly on \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertNull(YSDKApi.getBuglyListener().OnCrashExtDataNotify());
    }

    @Test
    public void payStatesAndFlags() {
        // An order is sent first so pay answers carry order id A1 and iap id gem_60; the call it
        // caused is cleared.
        game.send(1106, ORDER);
        game.calls.clear();
        // Each row is ret, flag, payState. With ret 0, payState 1 answers payCancel, -1 paying and
        // 7 nothing; with ret 1, flag 4001 answers payCancel, 4002 and 9999 payFail, and 3100
        // onLoginError with the PayRet's text.
        int[][] retFlagState = {{0, 0, 1}, {0, 0, -1}, {0, 0, 7}, {1, 4001, 0}, {1, 4002, 0}, {1, 9999, 0}, {1, 3100, 0}};
        String[] answers = {"payCancel {\"code\":4,\"order_id\":\"A1\",\"message\":\"支付取消\",\"iap_id\":\"gem_60\"}",
                "paying {\"code\":2,\"order_id\":\"A1\",\"message\":\"正在支付\",\"iap_id\":\"gem_60\"}",
                null,
                "payCancel {\"code\":4,\"order_id\":\"A1\",\"message\":\"支付取消\",\"iap_id\":\"gem_60\"}",
                "payFail {\"code\":3,\"order_id\":\"A1\",\"message\":\"支付失败\",\"iap_id\":\"gem_60\"}",
                "payFail {\"code\":3,\"order_id\":\"A1\",\"message\":\"支付失败\",\"iap_id\":\"gem_60\"}",
                "onLoginError 登录态过期，请重新登录：PayRet{ret=1, flag=3100, payState=0, ysdkExtInfo=A1}"};
        for (int i = 0; i < answers.length; i++) {
            PayRet ret = new PayRet();
            ret.ret = retFlagState[i][0];
            ret.flag = retFlagState[i][1];
            ret.payState = retFlagState[i][2];
            // ysdkExtInfo holds the order id, as ysdkExt did in the recharge log.
            ret.ysdkExtInfo = "A1";
            callback.OnPayNotify(ret);
            // null marks a state that must make no call at all.
            if (answers[i] == null) {
                assertEquals(0, game.calls.size());
            } else {
                // remove(0) leaves calls empty for the next row.
                assertEquals(answers[i], game.calls.remove(0));
            }
        }
    }
}
