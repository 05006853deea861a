/*
 * Builds an exit confirmation dialog as a white vertical LinearLayout: a title, a divider, a
 * message, a second divider and a bottom row of option buttons in a DivideLayout. The row has
 * three columns, switch account, exit and continue, unless PlatformConfig's app_id is "65", in
 * which case the switch option is left out and two columns remain. A click colours the chosen
 * option red and the others dark grey, then reports the option's id to the registered
 * ExitCallback. The whole layout is built once in the constructor, so the orientation it reads
 * there is not rechecked later.
 */
package com.braletor.bill.vi;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletor.lib_billing.common.config.PlatformConfig;
import com.braletor.lib_billing.common.util.DPUtils;

public class ExitView extends LinearLayout implements View.OnClickListener {

    /**
     * Set on the option views with setId, matched in onClick and passed to ExitCallback.exit as
     * exitType, so a listener compares against these values.
     */
    public static final int SWITCH_VIEW_ID = 0x00;
    public static final int EXIT_VIEW_ID = 0x01;
    public static final int CONTINUE_VIEW_ID = 0x02;

    private TextView mHeaderTextView, mBodyTextView;
    private View mHeaderLineView;
    private FrameLayout.LayoutParams mDlLandItemBoxParams;
    private DivideLayout mDlLandItemBox;
    private OptionView switchOption, exitOption, continueOption;
    private Context mContext;
    private ExitCallback mExitCallback;
    /**
     * Starts at three columns and drops to two when the switch option is omitted.
     */
    private int mColumn = 3;
    private boolean isLackSwitchOption; // 缺少切换账号按钮

    public ExitView(Context context) {
        this(context, null);
    }

    public ExitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Vertical, so the sections stack in the order initView adds them.
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(0xFFFFFFFF);
        initView();
    }

    private void initView() {
        // Each step appends its views with addView, so this call order is the on-screen
        // top-to-bottom order.
        headerView();
        bodyView();
        tailView();
    }

    private void headerView() {
        mHeaderTextView = new TextView(mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DPUtils.dip2px(mContext, 10.0f);
        mHeaderTextView.setLayoutParams(layoutParams);
        mHeaderTextView.setText("温馨提示");
        mHeaderTextView.setTextSize(19.0f);
        mHeaderTextView.setTextColor(0xFF000000);
        addView(mHeaderTextView);
        // lineView reassigns mHeaderLineView, so the field ends up holding the last divider added.
        lineView(10);
    }

    private void bodyView() {
        mBodyTextView = new TextView(mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = DPUtils.dip2px(mContext, 28.0f);
        mBodyTextView.setLayoutParams(layoutParams);
        mBodyTextView.setText("请确认是否退出游戏？");
        mBodyTextView.setTextSize(15.0f);
        mBodyTextView.setTextColor(0xFF929292);
        addView(mBodyTextView);
        lineView(28);
    }


    private void tailView() {
        mDlLandItemBox = new DivideLayout(mContext);
        // A fixed 50dp high row spanning the full width.
        mDlLandItemBoxParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DPUtils.dip2px(mContext, 50.0f));

        // Margins are added only when the view is created in portrait; a later rotation does not
        // change them.
        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mDlLandItemBoxParams.topMargin = DPUtils.dip2px(mContext, 3.0f);
            mDlLandItemBoxParams.bottomMargin = DPUtils.dip2px(mContext, 3.0f);
        }

        // Must be set before mColumn is used and before the buttons are built. onClick also relies
        // on it, because switchOption stays null when the option is left out.
        isLackSwitchOption = isLackSwitchOption();
        // E.g. app_id "65" turns 3 columns into 2, matching the two buttons added below.
        if (isLackSwitchOption) mColumn --;

        mDlLandItemBox.setLayoutParams(mDlLandItemBoxParams);
        mDlLandItemBox.setColumn(mColumn);
        mDlLandItemBox.setColumnDivideSize(DPUtils.dip2px(mContext, 1.0f));
        mDlLandItemBox.setBackgroundColor(0xFFD4D4D4);

        // When present it is added first, ahead of the exit and continue options.
        if (!isLackSwitchOption) {
            switchOption = new OptionView(mContext);
            switchOption.setId(SWITCH_VIEW_ID);
            switchOption.setGravity(Gravity.CENTER);
            switchOption.setText("切换账号");
            switchOption.setBackgroundColor(0xFFFFFFFF);
            switchOption.setOnClickListener(this);
            mDlLandItemBox.addView(switchOption, generateOptionLayoutParams());
        }

        exitOption = new OptionView(mContext);
        exitOption.setId(EXIT_VIEW_ID);
        exitOption.setGravity(Gravity.CENTER);
        exitOption.setText("退出游戏");
        exitOption.setBackgroundColor(0xFFFFFFFF);
        exitOption.setOnClickListener(this);
        mDlLandItemBox.addView(exitOption, generateOptionLayoutParams());

        continueOption = new OptionView(mContext);
        continueOption.setId(CONTINUE_VIEW_ID);
        continueOption.setGravity(Gravity.CENTER);
        continueOption.setText("继续玩");
        continueOption.setBackgroundColor(0xFFFFFFFF);
        continueOption.setOnClickListener(this);
        mDlLandItemBox.addView(continueOption, generateOptionLayoutParams());
        addView(mDlLandItemBox);
    }

    private boolean isLackSwitchOption() {
        // Calling equals on the literal means a null app_id gives false and keeps the switch
        // option.
        String appId = PlatformConfig.getInstance().get("app_id");

        if("65".equals(appId))
            return true;

        return false;
    }

    private ViewGroup.LayoutParams generateOptionLayoutParams() {
        // Full width within each slot; how the slots are sized is left to DivideLayout's column
        // setting.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void lineView(int topMargin) {
        // Each call creates a new 1dp high divider inset 2dp on both sides, with its top margin
        // given in dp.
        mHeaderLineView = new View(mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DPUtils.dip2px(mContext, 1.0f));
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = DPUtils.dip2px(mContext, topMargin);
        layoutParams.leftMargin = DPUtils.dip2px(mContext, 2.0f);
        layoutParams.rightMargin = DPUtils.dip2px(mContext, 2.0f);
        mHeaderLineView.setLayoutParams(layoutParams);
        mHeaderLineView.setBackgroundColor(0xFFD4D4D4);
        addView(mHeaderLineView);
    }

    @Override
    public void onClick(View v) {
        // Only the three option views use this listener, so the id is always one of the constants
        // above.
        int id = v.getId();
        switch (id) {
            case EXIT_VIEW_ID:
                // Needed because switchOption stays null when the switch option is omitted.
                if (!isLackSwitchOption)
                    switchOption.setTextColor(0xFF333333);
                exitOption.setTextColor(0xFFBB2010);
                continueOption.setTextColor(0xFF333333);

                // Colours change even with no callback registered; the callback is only notified
                // when one is set.
                if (mExitCallback != null) mExitCallback.exit(EXIT_VIEW_ID);
                break;
            case SWITCH_VIEW_ID:
                // Reached only when the switch option exists, since no other view carries that id
                // and this listener.
                switchOption.setTextColor(0xFFBB2010);
                exitOption.setTextColor(0xFF333333);
                continueOption.setTextColor(0xFF333333);

                if (mExitCallback != null) mExitCallback.exit(SWITCH_VIEW_ID);
                break;
            case CONTINUE_VIEW_ID:
                if (!isLackSwitchOption)
                    switchOption.setTextColor(0xFF333333);
                exitOption.setTextColor(0xFF333333);
                continueOption.setTextColor(0xFFBB2010);

                if (mExitCallback != null) mExitCallback.exit(CONTINUE_VIEW_ID);
                break;
            default:
                break;
        }
    }

    /**
     * Receives SWITCH_VIEW_ID, EXIT_VIEW_ID or CONTINUE_VIEW_ID for the tapped option.
     */
    public interface ExitCallback {
        void exit(int exitType);
    }

    public void setExitCallback(ExitCallback exitCallback) {
        // Replaces any earlier callback; passing null stops the notifications while clicks still
        // recolour the options.
        this.mExitCallback = exitCallback;
    }
}
