/*
 * Builds an exit-confirmation dialog entirely in code: a title above a cancel button and a confirm
 * button, in a grey box centered in a root layout sized to the screen. Each constructor records
 * the OTT flag, then initContext reads the screen size and builds the views, so the content is
 * already set when the constructor returns. Callers attach one listener to both buttons through
 * setViewClickListener and tell them apart by ID_BUTTON_SURE and ID_BUTTON_CANCEL. show() sizes
 * the window to the stored size only for non-OTT use and gives the confirm button focus.
 */
package com.torrono.ott.lib.universal.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.ott.lib.universal.common.util.DisplayUtil;

public class ExitDialog extends Dialog {

    /**
     * Ids given to the two buttons so a single shared click listener can branch on the clicked
     * view's id.
     */
    public static final int ID_BUTTON_SURE = 100010;
    public static final int ID_BUTTON_CANCEL = 100011;

    // 设置为全屏
    private RelativeLayout mMainLayout;
    /**
     * One listener serves both buttons; before setViewClickListener runs, the buttons have no
     * click listener.
     */
    private View.OnClickListener mClickListener;
    private Button mBtnSure;
    private Button mBtnCancel;
    private TextView mTvTitle;
    /**
     * Screen size in pixels from the Activity's display metrics, or -1 for both when the context
     * is not an Activity; -1 equals MATCH_PARENT, so the root then fills its parent.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private Context mContext;
    /**
     * When false, show() forces the window to the stored width and height.
     */
    private boolean mIsOTT;

    public ExitDialog(Context context, boolean isOTT) {
        super(context);
        mIsOTT = isOTT;
        initContext(context);
    }

    public ExitDialog(Context context, int themeResId, boolean isOTT) {
        super(context, themeResId);
        mIsOTT = isOTT;
        initContext(context);
    }

    public ExitDialog(Context context, boolean cancelable, boolean isOTT, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mIsOTT = isOTT;
        initContext(context);
    }

    @Override
    public void show() {
        if (!mIsOTT) {
            // For non-OTT use the window is stretched to the stored size; with the -1 fallback
            // this means MATCH_PARENT in both directions.
            getWindow().setLayout(mScreenWidth, mScreenHeight);
        }
        super.show();
        // Runs after super.show() so that confirm, rather than cancel (which comes first in layout
        // order), holds focus when the dialog opens.
        mBtnSure.requestFocus();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initContext(Context context) {
        // Order matters: initScreenSize must fill mScreenWidth and mScreenHeight before
        // initMainLayout uses them for the root's layout params.
        mContext = context;
        initScreenSize(context);
        initMainLayout();
    }

    private void initScreenSize(Context context) {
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
        mMainLayout = new RelativeLayout(mContext);
        ViewGroup.LayoutParams MainLayoutParams = new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight);
        mMainLayout.setLayoutParams(MainLayoutParams);

        LinearLayout dailoglayout = new LinearLayout(mContext);
        dailoglayout.setOrientation(LinearLayout.VERTICAL);
        // The inner box wraps its content and is centered in the root, so the root's size only
        // decides the area around it.
        dailoglayout.setBackgroundColor(Color.parseColor("#eef0f0"));
        RelativeLayout.LayoutParams dailoglayoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dailoglayoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        dailoglayout.setLayoutParams(dailoglayoutparams);
        mMainLayout.addView(dailoglayout);

        mTvTitle = new TextView(mContext);
        mTvTitle.setTextColor(Color.BLACK);
        // sp2px already converts to pixels, so the size is applied with COMPLEX_UNIT_PX; passing
        // it as sp would scale it a second time.
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.sp2px(mContext, 20));
        mTvTitle.setText("您确定退出应用吗？");
        LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvparams.gravity = Gravity.CENTER_HORIZONTAL;
        tvparams.topMargin = DisplayUtil.dip2px(mContext, 15);
        tvparams.bottomMargin = DisplayUtil.dip2px(mContext, 15);
        mTvTitle.setLayoutParams(tvparams);
        dailoglayout.addView(mTvTitle);

        LinearLayout buttonslayout = new LinearLayout(mContext);
        buttonslayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonslayout.setPadding(10, 10, 10, 10);
        LinearLayout.LayoutParams buttonslayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonslayout.setLayoutParams(buttonslayoutparams);
        dailoglayout.addView(buttonslayout);

        // Cancel is added before confirm, so it sits on the left; the 15dp left margin on confirm
        // forms the gap between the two 100dp-wide buttons.
        mBtnCancel = new Button(mContext);
        mBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.sp2px(mContext, 15));
        mBtnCancel.setText("取消");
        mBtnCancel.setId(ID_BUTTON_CANCEL);
        mBtnCancel.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams cancelparams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(mContext, 100), LinearLayout.LayoutParams.WRAP_CONTENT);
        mBtnCancel.setLayoutParams(cancelparams);
        buttonslayout.addView(mBtnCancel);

        mBtnSure = new Button(mContext);
        mBtnSure.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.sp2px(mContext, 15));
        mBtnSure.setText("确定");
        mBtnSure.setId(ID_BUTTON_SURE);
        mBtnSure.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams sureparams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(mContext, 100), LinearLayout.LayoutParams.WRAP_CONTENT);
        sureparams.leftMargin = DisplayUtil.dip2px(mContext, 15);
        mBtnSure.setLayoutParams(sureparams);
        buttonslayout.addView(mBtnSure);

        // Set during construction, so the title and buttons exist before onCreate and setters such
        // as setExitTitle work right after the constructor.
        setContentView(mMainLayout);
    }

    /**
     * Stores the new width and reapplies both stored dimensions to the root. For example,
     * setWidth(800) after a 1920x1080 Activity gives an 800x1080 root. show() reads the same
     * field, so a non-OTT window also takes the new width.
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
        // Mirrors setWidth: the height is stored first, then width and height are written back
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


    public void setIsCancelable(boolean yes) {
        this.setCancelable(yes);
    }

    /**
     * 设置退出提示的标题
     *
     * @param exitTip 退出提示的标题
     */
    public void setExitTitle(String exitTip) {
        mTvTitle.setText(exitTip);
    }

    /**
     * Replacing the listener rebinds both buttons, so only the most recent listener receives
     * clicks.
     */
    public void setViewClickListener(View.OnClickListener listener) {
        mClickListener = listener;
        mBtnCancel.setOnClickListener(mClickListener);
        mBtnSure.setOnClickListener(mClickListener);
    }
}
