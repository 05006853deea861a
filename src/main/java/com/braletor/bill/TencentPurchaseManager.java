/*
 * Connects a game engine to the Tencent YSDK for login, recharge, screenshot sharing and activity
 * lifecycle forwarding, as a CommonPurchase subclass. initSdk has to run first: it starts YSDK,
 * registers a screen capturer and share callback, and installs one YSDKCallback through
 * setUserListener and setBuglyListener, which pay and the 1105 event reuse later. The engine
 * drives the rest through onEvent codes. Negative codes forward lifecycle calls to YSDK, 1013 and
 * 1105 store user info, 1106 parses an order and starts a recharge, and 1015 delivers the
 * screenshot path that the capturer polls for. login and exit show CustomDialog windows that share
 * the mDialog and mExitDialog fields.
 */
package com.braletor.bill;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;

import com.braletor.bill.utils.BitmapUtils;
import com.braletor.bill.vi.CustomDialog;
import com.braletor.bill.vi.ExitView;
import com.braletor.bill.vi.LoginView;
import com.braletor.engine_common.event.ActivityResult;
import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.lib_billing.R;
import com.braletor.lib_billing.common.CommonPurchase;
import com.braletor.lib_billing.common.bean.Order;
import com.braletor.lib_billing.common.bean.UserInfo;
import com.braletor.lib_billing.common.util.DPUtils;
import com.braletor.lib_billing.common.util.EmptyUtils;
import com.braletor.lib_billing.common.util.JsonUtils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯 YSDK 功能
 */
public class TencentPurchaseManager extends CommonPurchase {
    /**
     * Created in setListener, so pay and the 1105 event depend on initSdk having got that far; it
     * also carries the pay listener and current order between pay and the SDK's reply.
     */
    private YSDKCallback mYSDKCallback;

    /**
     * Cached login: login() reports it straight away instead of showing the picker; initSdk and
     * logout clear it, and events 1013 and 1105 set it.
     */
    private UserInfo mUserInfo = null;

    private boolean isLogin = false;
    private boolean isInit = false;

    /**
     * Volatile because onEvent writes it on one thread while the capturer's polling loop reads it
     * on another.
     */
    private volatile String mCaptureScreenPath = null; //截屏

    @Override
    public void initSdk(Activity activity) {
        super.initSdk(activity);
        LogUtils.d("TencentPurchaseManager--initSdk");
        // Each init starts from a logged-out state, so a cached user from an earlier init is never
        // reused.
        mUserInfo = null;
        isLogin = false;
        isInit = false;
        try {
            // When EmptyUtils reports mActivity as empty, the method returns before any YSDK call,
            // so no capturer or listeners are registered.
            if (EmptyUtils.checkObject(mActivity)) {
                LogUtils.d("TencentPurchaseManager--initSdk---mActivity : " + mActivity);
                return;
            }
            // YSDK gets its onCreate before the launch intent is handled and before listeners are
            // attached.
            YSDKApi.onCreate(activity);
            YSDKApi.handleIntent(activity.getIntent());
            initShare();
            setListener();
        } catch (Exception e) {
            LogUtils.d("initSdk error" + e.getCause());
            e.printStackTrace();
        }
    }



    private void initShare() {
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {

            // Waits up to 10 s for the engine to report a saved screenshot path through onEvent
            // 1015, which must arrive on a different thread from this call. Without a path, or on
            // an interrupt, the result is null.
            @Override
            public Bitmap caputureImage() {
                LogUtils.d("TencentPurchaseManager---initShare--caputureImage");
                // A path that came after an earlier wait ended is not this capture's.
                mCaptureScreenPath = null;
                //发送截图消息给游戏引擎
                EventBus.getInstance().postEvent(-5000);
                //定时去检查截图是否完成，完成后再发起分享
                definiteTime();
                LogUtils.d("TencentPurchaseManager---unity3d 截图完毕: " + mCaptureScreenPath);
                Bitmap bitmap = BitmapUtils.getBitmapFromPath(mActivity, mCaptureScreenPath);
                mCaptureScreenPath = null;
                return bitmap;
            }

        });
        // Share results are received but ignored; all three callbacks are empty.
        ShareApi.getInstance().regShareCallBack(new ShareCallBack() {
            @Override
            public void onSuccess(ShareRet pShareRet) {
            }

            @Override
            public void onError(ShareRet pShareRet) {
            }

            @Override
            public void onCancel(ShareRet pShareRet) {
            }
        });
    }

    /**
     * Polls every 100 ms, at most 100 times. An interrupt ends the wait and stays set on the thread.
     */
    private void definiteTime() {
        LogUtils.d("TencentPurchaseManager--definiteTime");
        // The path is checked before each sleep, so a path that is already set ends the wait at
        // once; otherwise 100 sleeps × 100 ms give the 10 s limit.
        for (int i = 0; i < 100 && mCaptureScreenPath == null; i++) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag that catching InterruptedException cleared, so the
                // caller's thread still sees it.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void setListener() {
        // The callback gets the activity and platformListener, so login results reported through
        // YSDK reach the shared platform listener.
        mYSDKCallback = new YSDKCallback(mActivity, platformListener);
        YSDKApi.setUserListener(mYSDKCallback);
        YSDKApi.setBuglyListener(mYSDKCallback);
    }


    private void pay(Order order) {
        LogUtils.d("TencentPurchaseManager--pay -------------- order : ");
        // The pay listener and order go onto the callback before recharge starts, so the reply can
        // be matched to this order.
        mYSDKCallback.setPayListener(mPayListener);
        mYSDKCallback.setOrder(order);

        // The numeric server id is turned into a string and sent as the zone id.
        String zoneId = order.getServerId()+"";
        LogUtils.d("TencentPurchaseManager--zoneId：" + zoneId);
        int price = order.getRealCurrencyAmount();
        LogUtils.d("TencentPurchaseManager--price：" + price);
        // The recharge icon is decoded from resources and re-encoded as PNG bytes; PNG is
        // lossless, so the quality value of 100 does not change the output.
        Bitmap tempBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.sample_yuanbao);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] pngPic = baos.toByteArray();
        // The order id is passed in recharge's ext argument.
        String ysdkExt = order.getOrderId();
        LogUtils.d("TencentPurchaseManager--ysdkExt："+ysdkExt);
        if (EmptyUtils.checkObject(mYSDKCallback)) {
            LogUtils.d("TencentPurchaseManager--buy--mYSDKCallback is null");
            return;
        }
        YSDKApi.recharge(zoneId, price + "", false, pngPic, ysdkExt, mYSDKCallback);
    }

    @Override
    public void login() {
        // A cached user skips the picker: the listener gets empty strings for the first two fields
        // plus the stored account type, open id, token and extra info.
        super.login();
        LogUtils.d("TencentPurchaseManager--login");
        if (mUserInfo != null) {
            LogUtils.d("TencentPurchaseManager--user info is not null");
            if (mLoginListener != null) {
                mLoginListener.loginSuccess("", "", mUserInfo.getAccountType(), mUserInfo.getOpenId(),
                        mUserInfo.getToken(), mUserInfo.getJkExtInfo());
            }

            return;
        }
        // The orientation is read here so the dialog size fits the current layout.
        mOrientation = mActivity.getResources().getConfiguration().orientation;
        mLoginView = new LoginView(mActivity);
        mLoginView.setLoginCallback(new LoginView.LoginCallback() {

            @Override
            public void login(int type) {
                // Type 1 logs in through QQ and type 2 through WeChat; any other value starts no
                // login but still closes the dialog.
                switch (type) {
                    case 1:
                        YSDKApi.login(ePlatform.QQ);
                        break;
                    case 2:
                        YSDKApi.login(ePlatform.WX);
                        break;
                }

                // Clearing the field makes the next login() build a new dialog.
                mDialog.dismiss();
                mDialog = null;
            }
        });
        // An existing dialog is kept and shown again rather than rebuilt.
        if (mDialog == null) {
            mDialog = new CustomDialog(mActivity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setRadius(30);
            // Landscape gives a 346×215 dp box and portrait 293×281 dp, both converted to pixels
            // by DPUtils.
            mDialog.setContentView(mLoginView, new ViewGroup.LayoutParams(
                    DPUtils.dip2px(mActivity, (mOrientation == Configuration.ORIENTATION_LANDSCAPE) ? 346 : 293),
                    DPUtils.dip2px(mActivity, (mOrientation == Configuration.ORIENTATION_LANDSCAPE) ? 215 : 281)));
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void logout() {
        super.logout();
        LogUtils.d("TencentPurchaseManager--logout");
        // The cache is cleared before the SDK call, so the user is forgotten even when logout
        // fails.
        mUserInfo = null;
        try {
            YSDKApi.logout();
        } catch (Exception e) {
            LogUtils.i("logout fail");
            if (!EmptyUtils.checkObject(platformListener)) {
                platformListener.onLogoutError("logout fail");
            }
            e.printStackTrace();
            // The error path returns so that onLogoutSuccess is not reported as well.
            return;
        }
        if (!EmptyUtils.checkObject(platformListener)) {
            platformListener.onLogoutSuccess();
        }
    }

    @Override
    public void onEvent(int what, Object obj) {
        super.onEvent(what, obj);
        // Codes not listed here get only the base class handling.
        switch (what) {
            case -1:
                LogUtils.d("TencentPurchaseManager--onResume");
                YSDKApi.onResume(mActivity);
                break;
            case -2:
                LogUtils.d("TencentPurchaseManager--onPause");
                YSDKApi.onPause(mActivity);
                break;
            case -4:
                LogUtils.d("TencentPurchaseManager--onStop");
                YSDKApi.onStop(mActivity);
                break;
            case -6:
                LogUtils.d("TencentPurchaseManager--onDestroy");
                YSDKApi.onDestroy(mActivity);
                break;
            case -9:
                LogUtils.d("TencentPurchaseManager--onActivityResult");
                if (obj instanceof ActivityResult) {
                    ActivityResult activityResult = (ActivityResult) obj;
                    YSDKApi.onActivityResult(activityResult.getRequestCode(),activityResult.getResultCode(),activityResult.getData());
                }
                break;
            case -10:
                LogUtils.d("TencentPurchaseManager--onKeyDown");
                // -10 is the back key, which opens the exit flow instead of passing the key on.
                exit();
                break;
            case -12:
                LogUtils.d("TencentPurchaseManager--onRestart");
                YSDKApi.onRestart(mActivity);
                break;
            case -14:
                LogUtils.d("TencentPurchaseManager--onConfigurationChanged");
                if(obj instanceof Integer){
                    // -14 carries the new orientation as an Integer and resizes the login view.
                    refreshDialog((int)obj);
                }
                break;
            case -13:
                LogUtils.d("TencentPurchaseManager--handleIntent");
                if (obj instanceof Intent) {
                    YSDKApi.handleIntent((Intent) obj);
                } else {
                    // When no Intent comes with the event, the activity's current intent is
                    // handled again.
                    YSDKApi.handleIntent(mActivity.getIntent());
                }
                break;
            case 1011:
                LogUtils.d("TencentPurchaseManager--EXTRA_INITIALIZATION");
                break;
            case 1013:
                LogUtils.d("TencentPurchaseManager--AUTOMATIC_LOGIN");
                if (obj instanceof UserInfo) {
                    mUserInfo = (UserInfo) obj;
                }
                break;
            case 1015:
                LogUtils.d("TencentPurchaseManager--CAPTURE_SCREEN");
                // An empty path is ignored, so a waiting capturer keeps polling until a real path
                // arrives or it times out.
                if (!TextUtils.isEmpty(obj.toString())) {
                    //图片保存路径返回
                    mCaptureScreenPath = obj.toString();
                }
                break;
            case 1107:
                if (obj instanceof String) {
                    LogUtils.d("TencentPurchaseManager--THIRD_GET_SIGN_SUCCESS === ");
                    try {
                        new JSONObject(obj.toString()).getString("sign");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case 1105:
                if (obj instanceof String) {
                    LogUtils.d("TencentPurchaseManager--THIRD_LOGIN_SUCCESS === ");
                    try {
                        // If the JSON lacks open_id or access_token, the exception leaves
                        // mUserInfo unchanged; the account type is fixed at 11.
                        JSONObject jsonObject = new JSONObject(obj.toString());
                        String openId = jsonObject.getString("open_id");
                        String token = jsonObject.getString("access_token");
                        mUserInfo = new UserInfo();
                        mUserInfo.setOpenId(openId);
                        mUserInfo.setToken(token);
                        mUserInfo.setAccountType(11);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 调用payReVerify补单接口
                    mYSDKCallback.payReVerify();
                }
                break;
            case 1106:
                if (obj instanceof String) {
                    LogUtils.d("TencentPurchaseManager--THIRD_CREATE_ORDER_SUCCESS === ");
                    // The JSON payload is mapped to an Order by JsonUtils and handed straight to
                    // pay.
                    pay(JsonUtils.fromJson(obj.toString(), Order.class));
                }
                break;
        }
    }






    private void exit() {
        LogUtils.d("TencentPurchaseManager--exit");
        // While the login picker is showing, back cancels the login and reports onLoginCancel
        // instead of opening the exit menu.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
            LogUtils.d("TencentPurchaseManager--login cancel");
            platformListener.onLoginCancel();
            return;
        }
        mExitView = new ExitView(mActivity);
        mExitView.setExitCallback(new ExitView.ExitCallback() {

            @Override
            public void exit(int type) {
                // Type 0 closes any login dialog and logs out; type 2 returns to a hidden login
                // dialog; type 1 sends the user to the home screen and then kills the process.
                switch (type) {
                    case 0:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        logout();
                        break;
                    case 2:
                        if (mDialog != null && !mDialog.isShowing()) {
                            mExitDialog.dismiss();
                            mDialog.show();
                        }
                        break;
                    case 1:
                        // FLAG_ACTIVITY_CLEAR_TOP is set on the home intent before the process is
                        // killed.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (mActivity != null) {
                            mActivity.startActivity(intent);
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                        break;
                }
                // Whatever the choice, the exit dialog is closed and cleared, so the next back
                // press builds a new one.
                mExitDialog.dismiss();
                mExitDialog = null;
            }
        });
        if (mExitDialog == null) {
            mExitDialog = new CustomDialog(mActivity);
            mExitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog cannot be cancelled, so only the ExitView buttons can close it.
            mExitDialog.setCancelable(false);
            mExitDialog.setCanceledOnTouchOutside(false);
            mExitDialog.setRadius(0);
            // The exit box is a fixed 314×180 dp in both orientations.
            mExitDialog.setContentView(mExitView,
                    new ViewGroup.LayoutParams(DPUtils.dip2px(mActivity, 314), DPUtils.dip2px(mActivity, 180)));
        }
        if (!mExitDialog.isShowing()) {
            mExitDialog.show();
        }
    }

    /**
     * Does nothing until login() has put a login view in the dialog, since it works on that view's
     * existing layout params.
     */
    protected void refreshDialog(int orientation) {
        ViewGroup.LayoutParams params = mLoginView == null ? null : mLoginView.getLayoutParams();
        if (params == null) {
            return;
        }
        // These are the same landscape and portrait sizes that login() uses, so a rotation matches
        // a freshly built dialog.
        params.width = DPUtils.dip2px(mActivity, (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 346 : 293);
        params.height = DPUtils.dip2px(mActivity, (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 215 : 281);
        mLoginView.setLayoutParams(params);
        // The view is told the orientation as well, so its own layout can change beyond the new
        // size.
        mLoginView.refreshView(orientation);
    }

    //Dialog
    private int mOrientation;
    private CustomDialog mDialog;
    private CustomDialog mExitDialog;

    private LoginView mLoginView;
    private ExitView mExitView;

    @Override
    public String[] getPermissions() {
        // The field itself is returned, so callers share one array.
        return permissions;
    }

    /**
     * Asks for external storage read and write plus phone state access.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
}
