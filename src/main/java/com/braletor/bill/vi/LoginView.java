/*
 * Builds a login chooser panel on a white rounded background: a prompt line above a two-column
 * DivideLayout holding qqOption and wxOption, each with an icon above its label. Tapping one
 * passes its id constant to the registered LoginCallback. Only the single-argument constructor
 * builds this content, and the attribute constructors leave the view empty. refreshView changes
 * the button row's top margin for a given orientation.
 */
package com.braletor.bill.vi;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletor.bill.drawable.CircleDrawable;
import com.braletor.bill.utils.ResourceUtils;
import com.braletor.lib_billing.common.util.DPUtils;

public class LoginView extends LinearLayout implements View.OnClickListener {

    /**
     * These ids are also the values passed to LoginCallback.login, so callers tell the options
     * apart by 2 or 1.
     */
    private final int WX_VIEW_ID = 0x02;
    private final int QQ_VIEW_ID = 0x01;
    private static final int COLUMN = 2;
    private TextView mTextView;
    private DivideLayout mDlLandItemBox;
    private OptionView qqOption, wxOption;
    private Context mContext;
    private LoginCallback mLoginCallback;
    private LayoutParams mDlLandItemBoxParams;

    public LoginView(Context context) {
        super(context);
        this.mContext = context;
        // The corner radius 50 is in raw pixels, not converted through DPUtils.
        CircleDrawable drawable = new CircleDrawable(0xFFFFFFFF, 50);
        // setBackground exists only from API level 16 (JELLY_BEAN), so older devices get the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
        setOrientation(VERTICAL);
        initView();
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView() {
        mTextView = new TextView(mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DPUtils.dip2px(mContext, 30.0f);
        mTextView.setLayoutParams(layoutParams);
        mTextView.setText("请选择登录方式");
        mTextView.setTextSize(18.0f);
        mTextView.setTextColor(0xFF999999);
        addView(mTextView);
        bodyView();
    }

    private void bodyView() {
        mDlLandItemBox = new DivideLayout(mContext);
        // The row is fixed at 150dp tall and is kept in a field so refreshView can change its
        // margin later.
        mDlLandItemBoxParams = new LayoutParams(LayoutParams.MATCH_PARENT, DPUtils.dip2px(mContext, 150.0f));

        // Portrait gets 25dp here, while refreshView sets 40dp for portrait, so the margin changes
        // on the first refresh.
        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            mDlLandItemBoxParams.topMargin = DPUtils.dip2px(mContext, 25.0f);

        mDlLandItemBox.setLayoutParams(mDlLandItemBoxParams);
        mDlLandItemBox.setColumn(COLUMN);
        mDlLandItemBox.setColumnDivideSize(DPUtils.dip2px(mContext, 10.0f));
        // There is no bottom padding. At 20px per 10dp and a 600px row, DivideLayout gives each
        // option (600 - 40 - 20) / 2 + 40 = 310.
        mDlLandItemBox.setPadding(DPUtils.dip2px(mContext, 10.0f), DPUtils.dip2px(mContext, 10.0f), DPUtils.dip2px(mContext, 10.0f), 0);
        mDlLandItemBox.setBackgroundColor(0xFFFFFFFF);

        qqOption = new OptionView(mContext);
        qqOption.setId(QQ_VIEW_ID);
        Drawable drawable = ResourceUtils.getDrawable(mContext, "icon_qq_login");
        qqOption.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        // The gap between icon and label is 20 raw pixels.
        qqOption.setCompoundDrawablePadding(20);
        qqOption.setGravity(Gravity.CENTER);
        qqOption.setText("使用QQ登录");
        qqOption.setBackgroundColor(0xFFFFFFFF);
        qqOption.setOnClickListener(this);
        mDlLandItemBox.addView(qqOption, generateOptionLayoutParams());

        wxOption = new OptionView(mContext);
        wxOption.setId(WX_VIEW_ID);
        Drawable drawable2 = ResourceUtils.getDrawable(mContext, "icon_wx_login");
        wxOption.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
        wxOption.setCompoundDrawablePadding(20);
        wxOption.setText("使用微信登录");
        wxOption.setGravity(Gravity.CENTER);
        wxOption.setBackgroundColor(0xFFFFFFFF);
        wxOption.setOnClickListener(this);
        mDlLandItemBox.addView(wxOption, generateOptionLayoutParams());
        addView(mDlLandItemBox);
    }

    private ViewGroup.LayoutParams generateOptionLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each case reports its own id, and clicks from any other view are ignored.
        switch (id) {
            case QQ_VIEW_ID:
                if (mLoginCallback != null) mLoginCallback.login(QQ_VIEW_ID);
                break;
            case WX_VIEW_ID:
                if (mLoginCallback != null) mLoginCallback.login(WX_VIEW_ID);
                break;
            default:
                break;
        }
    }

    public interface LoginCallback {
        void login(int loginType);
    }

    /**
     * Without a callback, taps do nothing.
     */
    public void setLoginCallback(LoginCallback callback) {
        this.mLoginCallback = callback;
    }

    /**
     * Changes the button row's top margin, 40dp in portrait and 0 otherwise, and lays it out again.
     */
    public void refreshView(int orientation) {
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            mDlLandItemBoxParams.topMargin = DPUtils.dip2px(mContext, 40.0f);
        } else {
            mDlLandItemBoxParams.topMargin = DPUtils.dip2px(mContext, 0.0f);
        }
        // Editing the params object in place does not start a layout pass, so requestLayout is
        // needed for the new margin to take effect.
        mDlLandItemBox.requestLayout();
    }
}
