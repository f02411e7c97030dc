/*
 * Builds a download-progress dialog in code: a white title above a horizontal SeekBar, in a padded
 * box centered in a root sized to the screen. Each constructor records the OTT flag, reads the
 * screen size from an Activity context or falls back to -1 (MATCH_PARENT), then builds and sets
 * the content. Callers then pass a max and a current value to updateProgress, which moves the bar
 * and rewrites the title as a percentage. show() stretches the window to the stored size only for
 * non-OTT use.
 */
package com.torrono.ott.lib.universal.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrono.ott.lib.universal.common.util.DisplayUtil;

public class UpdateDialog extends Dialog {

    public static final int ID_TEXT_TITLE = 101010;
    public static final int ID_PROGRESS_PROGRESS = 101011;
    public static final int ID_TEXT_PROGRESS = 101012;

    // 设置为全屏
    private LinearLayout mMainLayout;
    private TextView mTvTitle;
    private SeekBar mPbProgress;
    private int mScreenWidth;
    private int mScreenHeight;
    private Context mContext;
    /**
     * When false, show() forces the window to the stored width and height.
     */
    private boolean mIsOTT;


    public UpdateDialog(Context context, boolean isOTT) {
        super(context);
        mIsOTT = isOTT;
        initContext(context);
    }

    public UpdateDialog(Context context, int themeResId, boolean isOTT) {
        super(context, themeResId);
        mIsOTT = isOTT;
        initContext(context);
    }

    public UpdateDialog(Context context, boolean cancelable, boolean isOTT, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mIsOTT = isOTT;
        initContext(context);
    }

    @Override
    public void show() {
        if (!mIsOTT) {
            // With the -1 fallback, this stretches the window to MATCH_PARENT in both directions.
            getWindow().setLayout(mScreenWidth, mScreenHeight);
        }
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 初始化传进来的界面的context，和宽高
     *
     * @param context 上下文
     */
    private void initContext(Context context) {
        mContext = context;
        // Must run before initMainLayout, which reads both stored dimensions for the root and the
        // inner box.
        initWidth(context);
        initMainLayout();
    }

    /**
     * Despite its name, this fills both the width and the height, using -1 for any context that is
     * not an Activity.
     */
    private void initWidth(Context context) {
        if (context instanceof Activity) {
            DisplayMetrics metris = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metris);
            mScreenWidth = metris.widthPixels;
            mScreenHeight = metris.heightPixels;
        } else {
            mScreenWidth = -1;
            mScreenHeight = -1;
        }
    }

    private void initMainLayout() {
        ViewGroup.LayoutParams matchLayoutParams = new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight);
        // The inner box is three fifths of the screen width, so 1920 gives 1152. With the -1
        // fallback, the box uses MATCH_PARENT.
        LinearLayout.LayoutParams progresslayoutparams = new LinearLayout.LayoutParams(mScreenWidth > 0 ? mScreenWidth * 3 / 5 : LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams tvtitleparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        mMainLayout = new LinearLayout(mContext);
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
        // CENTER gravity places the inner box in the middle of the root both horizontally and
        // vertically.
        mMainLayout.setGravity(Gravity.CENTER);
        mMainLayout.setLayoutParams(matchLayoutParams);

        RelativeLayout dailoglayout = new RelativeLayout(mContext);
        dailoglayout.setLayoutParams(progresslayoutparams);
        dailoglayout.setPadding(
                DisplayUtil.dimen2px(mContext, 10),
                DisplayUtil.dimen2px(mContext, 10),
                DisplayUtil.dimen2px(mContext, 10),
                DisplayUtil.dimen2px(mContext, 10));
        mMainLayout.addView(dailoglayout);

        mTvTitle = new TextView(mContext);
        tvtitleparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mTvTitle.setLayoutParams(tvtitleparams);
        mTvTitle.setTextColor(Color.parseColor("#ffffff"));
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dimen2px(mContext, 21));
        mTvTitle.setId(ID_TEXT_TITLE);
        mTvTitle.setText("正在下载");
        dailoglayout.addView(mTvTitle);

        // Styled as a horizontal progress bar. It is made non-focusable below, so keys cannot move
        // it and only updateProgress sets its value.
        mPbProgress = new SeekBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                DisplayUtil.dimen2px(mContext, 600),
                DisplayUtil.dimen2px(mContext, 18));
        // Refers to the title's id, so the title must keep ID_TEXT_TITLE for the bar to sit
        // beneath it.
        lp.addRule(RelativeLayout.BELOW, ID_TEXT_TITLE);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.leftMargin = DisplayUtil.dimen2px(mContext, 5);
        lp.topMargin = DisplayUtil.dimen2px(mContext, 30);
        lp.rightMargin = DisplayUtil.dimen2px(mContext, 5);
        lp.bottomMargin = DisplayUtil.dimen2px(mContext, 10);
        mPbProgress.setPadding(
                DisplayUtil.dimen2px(mContext, 10),
                0,
                DisplayUtil.dimen2px(mContext, 10),
                0);
        mPbProgress.setLayoutParams(lp);
        // Starts at 0 of 100 until updateProgress supplies a real max.
        mPbProgress.setMax(100);
        mPbProgress.setProgress(0);
        mPbProgress.setId(ID_PROGRESS_PROGRESS);
        mPbProgress.setFocusable(false);
        mPbProgress.setFocusableInTouchMode(false);
        dailoglayout.addView(mPbProgress);

        // Set during construction, so setUpdateTitle and updateProgress work before the dialog is
        // shown.
        setContentView(mMainLayout);
    }

    /**
     * Stores the new width and reapplies both stored sizes to the root. show() reads the same
     * field, so a non-OTT window also changes. For example, setWidth(800) on a 1920x1080 screen
     * gives an 800x1080 root.
     */
    public void setWidth(int width) {
        mScreenWidth = width;
        ViewGroup.LayoutParams layoutParams = mMainLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight);
        } else {
            layoutParams.width = mScreenWidth;
            layoutParams.height = mScreenHeight;
        }
        mMainLayout.setLayoutParams(layoutParams);
    }

    public void setHeight(int height) {
        // Mirrors setWidth: the height is stored first, then both dimensions are written back
        // together.
        mScreenHeight = height;
        ViewGroup.LayoutParams layoutParams = mMainLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight);
        } else {
            layoutParams.width = mScreenWidth;
            layoutParams.height = mScreenHeight;
        }
        mMainLayout.setLayoutParams(layoutParams);
    }

    /**
     * 设置更新界面的title
     *
     * @param updateTip 设置更新界面的title
     */
    public void setUpdateTitle(String updateTip) {
        mTvTitle.setText(updateTip);
    }

    /**
     * 更新进度条显示
     */
    public void updateProgress(int max, int progress) {
        // Updates with progress above max are ignored. The text shows progress as a percentage of
        // max, so with max 200 and progress 50 the text reads 25%.
        if (max >= progress) {
            mPbProgress.setMax(max);
            mPbProgress.setProgress(progress);
            // The multiply is done in long, so large progress values cannot overflow before the
            // division; a max of 0 gives 0% instead of dividing by zero, and only a progress of 0
            // or less passes the check in that case.
            int percent = max > 0 ? (int) (progress * 100L / max) : 0;
            // Replaces the whole title, so text set through setUpdateTitle disappears on the first
            // accepted update.
            mTvTitle.setText("正在下载中..." + percent + "%");
        }
    }

}
