/*
 * Robolectric tests of TencentPurchaseManager driven through RecordingGame. Each test sends events
 * over EventBus or calls the manager directly, then checks the listener calls and events the game
 * recorded, the dialogs shown, and what YSDKApi logged under its tag or keeps as its login record.
 * setUp signs YSDK out, clears the log and builds a fresh activity and game, so each test starts
 * with no YSDK user and no earlier log lines; tearDown takes the game and manager off the shared
 * bus.
 */
package com.braletor.bill;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.bill.vi.ExitView;
import com.braletor.bill.vi.LoginView;
import com.braletor.engine_common.event.ActivityResult;
import com.braletor.lib_billing.common.bean.UserInfo;
import com.braletor.lib_billing.common.config.PlatformConfig;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TencentPurchaseManagerTest {
    /**
     * An order as the game sends it with event 1106, in snake_case keys matching Order's fields;
     * server 3, amount 600 and order id A1 reappear in the recharge log and order info checks.
     */
    static final String ORDER = "{\"iap_id\":\"gem_60\",\"order_id\":\"A1\",\"server_id\":\"3\",\"real_currency_amount\":600}";

    private Activity activity;
    private RecordingGame game;

    @Before
    public void setUp() {
        // Resets YSDK's login record so that no user signed in by an earlier test can be found.
        YSDKApi.logout();
        // Cleared before the game is built, so the first log lines are those initSdk produces,
        // which the init test counts on.
        ShadowLog.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = new RecordingGame(activity, false);
    }

    @After
    public void tearDown() {
        game.close();
    }

    /**
     * Keeps only the first word of each YSDK log message, the method name, so tests can compare
     * the sequence of calls.
     */
    static List<String> ysdkCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(YSDKApi.TAG)) {
            calls.add(item.msg.split(" ")[0]);
        }
        return calls;
    }

    /**
     * getLoginRecord fills the UserLoginRet in place; tests read its platform, flag and tokens.
     */
    static UserLoginRet loginRecord() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        return ret;
    }

    private Dialog loginDialog() {
        game.manager.login();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * The exit dialog must not be cancelable; its exit view is the grandparent of the exit option,
     * and the view's last child is the row of options.
     */
    private ViewGroup exitOptions() {
        game.send(-10, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        ExitView exitView = (ExitView) dialog.findViewById(ExitView.EXIT_VIEW_ID).getParent().getParent();
        return (ViewGroup) exitView.getChildAt(exitView.getChildCount() - 1);
    }

    @Test
    public void initSdkStartsYsdkHandsInTheCallbackAndForgetsTheCachedUser() {
        // initSdk already ran in setUp; exactly these two YSDK calls, in this order, are expected.
        assertEquals(Arrays.asList("onCreate", "handleIntent"), ysdkCalls());
        assertTrue(YSDKApi.getUserListener() instanceof YSDKCallback);
        // The same YSDKCallback instance serves as both user listener and bugly listener.
        assertTrue(YSDKApi.getBuglyListener() == YSDKApi.getUserListener());
        assertNotNull(YSDKApi.getScreenCapturer());

        // A cached user is sent and initSdk runs again; the login dialog that follows and the
        // empty calls show the second initSdk dropped that user instead of answering loginSuccess.
        game.send(1013, new UserInfo());
        game.manager.initSdk(activity);
        loginDialog();
        assertEquals(0, game.calls.size());

        // registered on the bus once however often initSdk runs: one order, one answer
        game.send(1106, ORDER);
        assertEquals(1, game.calls.size());
    }

    /**
     * The land qualifier gives a 346 by 215 login view here, against 293 by 281 in portrait in the
     * rotation test.
     */
    @Test
    @Config(qualifiers = "land")
    public void loginDialogAsksYsdkForQqAndCloses() {
        Dialog dialog = loginDialog();
        LoginView loginView = (LoginView) dialog.findViewById(1).getParent().getParent();
        assertEquals(346, loginView.getLayoutParams().width);
        assertEquals(215, loginView.getLayoutParams().height);
        // Ids 1 and 2 are the two login buttons; index 1 of getCompoundDrawables is the top
        // drawable, so each button needs an image above its text.
        for (int id : new int[]{1, 2}) {
            assertNotNull(((TextView) dialog.findViewById(id)).getCompoundDrawables()[1]);
        }

        dialog.findViewById(1).performClick();
        assertFalse(dialog.isShowing());
        // Platform 1 in YSDK's record is the QQ login the button asked for, and the login that
        // follows makes the plugin send event 1100.
        assertEquals(1, loginRecord().platform);
        assertNotNull(game.events.get(1100));
    }

    @Test
    public void cachedUsersAnswerLoginAtOnce() throws Exception {
        UserInfo user = new UserInfo();
        user.setAccountType(5);
        user.setOpenId("auto-open");
        user.setToken("auto-token");
        user.setExtraStr("{\"k\":1}");
        // Event 1013 hands the manager a signed-in user, so login answers through loginSuccess at
        // once with its four values and shows no dialog.
        game.send(1013, user);
        game.manager.login();
        assertEquals("loginSuccess 5 auto-open auto-token {\"k\":1}", game.calls.get(0));

        // Event 1105 carries third-party tokens; the manager answers with event 1103, and a later
        // login reports account type 11 with null extra info.
        game.send(1105, "{\"open_id\":\"third-open\",\"access_token\":\"third-token\"}");
        assertTrue(game.events.containsKey(1103));
        game.manager.login();
        assertEquals("loginSuccess 11 third-open third-token null", game.calls.get(1));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anOrderRechargesAndIsVerifiedWhenPaid() throws Exception {
        // Signs into YSDK with QQ so the recharge has a user; its record supplies the expected
        // tokens.
        YSDKApi.login(com.tencent.ysdk.framework.common.ePlatform.QQ);
        UserLoginRet user = loginRecord();

        game.send(1106, ORDER);
        String recharge = ShadowLog.getLogsForTag(YSDKApi.TAG).get(3).msg; // after onCreate, handleIntent, login
        // The recharge log shows server 3 as zoneId, amount 600 as saveValue, order A1 as ysdkExt
        // and a non-empty appResData; without setNextRechargePaid(true) the recharge is not paid,
        // which reaches the game as payFail with code 3.
        assertTrue(recharge, recharge.matches("recharge zoneId=3 saveValue=600 isCanChange=false appResData=[1-9]\\d* bytes ysdkExt=A1"));
        assertEquals("payFail {\"code\":3,\"order_id\":\"A1\",\"message\":\"支付失败\",\"iap_id\":\"gem_60\"}", game.calls.get(0));

        YSDKApi.setNextRechargePaid(true);
        game.send(1106, ORDER);
        // A paid recharge fires 1102 at once; its orderInfo maps the YSDK user's tokens and the
        // order's fields to openid, openkey, pf, pfkey, zoneid, billno and amount, with verifyType
        // QQ.
        JSONObject orderInfo = new JSONObject(((Map<?, ?>) game.events.get(1102)).get("orderInfo").toString());
        assertEquals(user.open_id, orderInfo.get("openid"));
        assertEquals(user.getPayToken(), orderInfo.get("openkey"));
        assertEquals(user.pf, orderInfo.get("pf"));
        assertEquals(user.pf_key, orderInfo.get("pfkey"));
        assertEquals(3, orderInfo.get("zoneid"));
        assertEquals("A1", orderInfo.get("billno"));
        assertEquals(600, orderInfo.get("amount"));
        assertEquals("QQ", orderInfo.get("verifyType"));
        // Event 1104 is posted rather than fired: it is absent until the main looper runs, then
        // carries the order id.
        assertFalse(game.events.containsKey(1104));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{jk_order_id=A1}", game.events.get(1104).toString());
        // Only the first, unpaid order led to a pay listener call; the paid one answers through
        // events alone.
        assertEquals(1, game.calls.stream().filter(c -> c.startsWith("pay")).count());
    }

    @Test
    public void logoutSignsYsdkOutAndForgetsTheCachedUser() {
        game.send(1105, "{\"open_id\":\"o\",\"access_token\":\"t\"}");
        YSDKApi.login(com.tencent.ysdk.framework.common.ePlatform.WX);
        // Clears both the cached third-party user and YSDK's WX login: only onLogoutSuccess is
        // recorded, YSDK's record flag becomes 3100, and login shows the dialog again instead of
        // answering at once.
        game.manager.logout();
        assertEquals(Arrays.asList("onLogoutSuccess"), game.calls);
        assertEquals(3100, loginRecord().flag);
        loginDialog();
    }

    @Test
    public void backKeyCancelsTheLoginDialog() {
        Dialog dialog = loginDialog();
        // With the login dialog up, the back key cancels that dialog and reports onLoginCancel.
        game.send(-10, null);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("onLoginCancel"), game.calls);
    }

    @Test
    public void exitOptionsWithAndWithoutAppId65() throws Exception {
        // Without app_id 65 in PlatformConfig the exit dialog has three options.
        ViewGroup options = exitOptions();
        assertEquals(3, options.getChildCount());
        assertEquals("切换账号", ((TextView) options.getChildAt(0)).getText().toString());
        options.measure(View.MeasureSpec.makeMeasureSpec(314, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        // At width 314 each of the three options gets (314 - 2) / 3 = 104 pixels.
        assertEquals((314 - 2) / 3, options.getChildAt(0).getMeasuredWidth());
        // The first option logs out and closes the exit dialog.
        options.getChildAt(0).performClick();
        assertEquals(Arrays.asList("onLogoutSuccess"), game.calls);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Replaces all settings with this one line, so the next exitOptions call sees app_id 65.
        PlatformConfig.getInstance().load(new ByteArrayInputStream("app_id=65".getBytes(StandardCharsets.UTF_8)));
        options = exitOptions();
        // With app_id 65 only two options remain, and the first is a different one.
        assertEquals(2, options.getChildCount());
        assertEquals("退出游戏", ((TextView) options.getChildAt(0)).getText().toString());
        options.measure(View.MeasureSpec.makeMeasureSpec(314, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        // Each of the two options gets (314 - 1) / 2 = 156 pixels.
        assertEquals((314 - 1) / 2, options.getChildAt(1).getMeasuredWidth());
    }

    @Test
    public void exitGameGoesHomeAndKillsTheProcess() {
        // The exit option starts the home screen and kills this process; ShadowProcess records the
        // kill instead of ending the test run.
        exitOptions().findViewById(ExitView.EXIT_VIEW_ID).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void continuePlayingShowsTheHiddenLoginDialogAgain() {
        // A login dialog cancelled by hand is only hidden; choosing continue on the exit dialog
        // shows the same dialog again and makes no listener call.
        Dialog login = loginDialog();
        login.cancel();
        exitOptions().findViewById(ExitView.CONTINUE_VIEW_ID).performClick();
        assertTrue(login.isShowing());
        assertEquals(0, game.calls.size());
    }

    @Test
    public void rotationResizesTheLoginView() {
        game.send(-14, Configuration.ORIENTATION_LANDSCAPE); // before any login dialog: nothing to resize
        Dialog dialog = loginDialog();
        LoginView loginView = (LoginView) dialog.findViewById(1).getParent().getParent();
        // Portrait by default: 293 by 281.
        assertEquals(293, loginView.getLayoutParams().width);
        assertEquals(281, loginView.getLayoutParams().height);

        // Landscape gives 346 by 215 and a top margin of 0 on the second child; back in portrait
        // the height returns to 281 and the margin to 40.
        game.send(-14, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(346, loginView.getLayoutParams().width);
        assertEquals(215, loginView.getLayoutParams().height);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) loginView.getChildAt(1).getLayoutParams()).topMargin);
        game.send(-14, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(281, loginView.getLayoutParams().height);
        assertEquals(40, ((ViewGroup.MarginLayoutParams) loginView.getChildAt(1).getLayoutParams()).topMargin);
    }

    @Test
    public void lifecycleAndIntentsReachYsdk() {
        ShadowLog.clear();
        // Codes -1, -2, -4, -6 and -12 reach YSDK as onResume, onPause, onStop, onDestroy and
        // onRestart, in the order of the expected list below.
        for (int what : new int[]{-1, -2, -4, -6, -12}) {
            game.send(what, null);
        }
        // Event -9 carries an ActivityResult; YSDK logs request code 7 and RESULT_OK, whose value
        // is -1.
        game.send(-9, new ActivityResult(7, Activity.RESULT_OK, null));
        game.send(-13, new Intent("next"));
        // A null intent on -13 still reaches handleIntent.
        game.send(-13, null);
        assertEquals(Arrays.asList("onResume", "onPause", "onStop", "onDestroy", "onRestart",
                "onActivityResult", "handleIntent", "handleIntent"), ysdkCalls());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(YSDKApi.TAG);
        assertTrue(logs.get(5).msg.startsWith("onActivityResult 7 -1"));
        assertTrue(logs.get(6).msg.contains("next"));
    }

    @Test
    public void screenshotWaitsForTheSavedPathFromTheGame() throws Exception {
        // A real 4 by 3 PNG file, so the size of the decoded bitmap can be checked.
        File file = File.createTempFile("shot", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IScreenImageCapturer capturer = YSDKApi.getScreenCapturer();
        ExecutorService ysdkThread = Executors.newSingleThreadExecutor();
        // caputureImage blocks, so it runs on its own thread while the test thread turns the main
        // looper until the plugin has sent event -5000 to the game.
        Future<Bitmap> image = ysdkThread.submit(capturer::caputureImage);
        while (!game.events.containsKey(-5000)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Still waiting: the capture returns only after event 1015 brings the saved file's path,
        // which is then decoded.
        assertFalse(image.isDone());
        game.send(1015, file.getPath());
        Bitmap bitmap = image.get(10, TimeUnit.SECONDS);
        ysdkThread.shutdown();
        assertEquals(4, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());

        // no path comes back: an interrupt ends the wait
        Thread waiting = new Thread(capturer::caputureImage);
        // Daemon, so a capture thread that never ends cannot keep the JVM alive.
        waiting.setDaemon(true);
        waiting.start();
        Thread.sleep(300);
        waiting.interrupt();
        // The join bounds the wait at five seconds before the thread is checked to be finished.
        waiting.join(5000);
        assertFalse(waiting.isAlive());
    }

    @Test
    public void signAndExtraInitializationAreOnlyRead() {
        // Event 1107 with JSON or with text that is not JSON, and event 1011, cause no listener
        // call; 1011 only writes the EXTRA_INITIALIZATION line under the LogUtils tag.
        game.send(1107, "{\"sign\":\"abc\"}");
        game.send(1107, "not json");
        game.send(1011, null);
        assertEquals(0, game.calls.size());
        assertTrue(ShadowLog.getLogsForTag("LogUtils").stream()
                .anyMatch(item -> item.msg.equals("TencentPurchaseManager--EXTRA_INITIALIZATION")));
    }

    @Test
    public void permissions() {
        // Exactly these three permissions, in this order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                game.manager.getPermissions());
    }
}
