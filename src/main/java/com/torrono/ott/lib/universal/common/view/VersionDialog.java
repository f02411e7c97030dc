/*
 * Builds a version-update prompt dialog entirely in code, without an XML layout, inside the
 * constructor, so every setter works before show() is called. A full-size outer layout centers a
 * fixed-size vertical panel holding a title, a scrollable list of change lines and a row of
 * buttons. In forced mode the dialog cannot be cancelled and only the update button is built.
 * Callers fill in the texts and the change list, attach one click listener that tells the buttons
 * apart by id, and then call show(), which sizes the window and focuses the update button.
 */
package com.torrono.ott.lib.universal.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrono.ott.lib.universal.common.R;
import com.torrono.ott.lib.universal.common.util.AppUtil;
import com.torrono.ott.lib.universal.common.util.DisplayUtil;

import java.util.ArrayList;

public class VersionDialog extends Dialog {

    /**
     * Fixed view ids let setViewText pick a button, and let a shared click listener compare
     * v.getId() with ID_BUTTON_CANCEL or ID_BUTTON_UPDATE.
     */
    public static final int ID_TEXT_VIEW_TITLE = 102010;
    public static final int ID_SCROLL_VIEW_MESSAGE = 102011;
    public static final int ID_LINEAR_LAYOUT_LIST = 102012;
    public static final int ID_BUTTON_CANCEL = 102013;
    public static final int ID_BUTTON_UPDATE = 102014;

    private Context mContext;
    /**
     * Pixel size of the activity's display, or FILL_PARENT (-1) when the context is not an
     * Activity; used for the outer layout params and, for non-OTT dialogs, for the window size in
     * show().
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private LinearLayout mMainLayout;
    private TextView mTvTitle;
    private ScrollView mSrvContent;
    private TextView mTvDivider;
    private Button mBtnCancel;
    private Button mBtnUpdate;

    /**
     * When true, no cancel button is created, and setCancelable(false) keeps the back key and
     * outside touches from closing the dialog.
     */
    private boolean mIsForced = false;
    /**
     * Chooses between sizing the window to the screen in show() and a smaller content weight in
     * initMainLayout.
     */
    private boolean mIsOTT;
    private String mVersionCode;

    private View.OnClickListener mClickListener;

    public VersionDialog(Context context, boolean isForced, int theme, boolean isOtt, String versionCode) {
        super(context, theme);
        mIsOTT = isOtt;
        mIsForced = isForced;
        mVersionCode = versionCode;
        // The whole view tree is built here, and the title reads mVersionCode, so the fields above
        // must be assigned before this call.
        initContext(context);
        setCancelable(!mIsForced);
    }

    @Override
    public void show() {
        // Non-OTT dialogs stretch the window to the stored size; OTT dialogs keep the window size
        // given by the theme.
        if (!mIsOTT) {
            getWindow().setLayout(mScreenWidth, mScreenHeight);
        }
        super.show();
        // Focus goes to the update button after the window is shown, so D-pad navigation starts
        // there; mBtnUpdate is always created by initMainLayout.
        if (mBtnUpdate != null) {
            mBtnUpdate.requestFocus();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initContext(Context c) {
        this.mContext = c;
        initScreenSize(c);
        initMainLayout();
    }

    private void initScreenSize(Context c) {
        // The display size can only be read through an Activity's WindowManager; any other context
        // falls back to FILL_PARENT, so the layout matches its parent instead of a pixel size.
        if (c instanceof Activity) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(dm);
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
        } else {
            mScreenWidth = ViewGroup.LayoutParams.FILL_PARENT;
            mScreenHeight = ViewGroup.LayoutParams.FILL_PARENT;
        }
    }

    private void initMainLayout() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight);
        LinearLayout.LayoutParams mainlayParams = null;

            // The inner panel is 570 by 425 dimen units, converted to pixels by
            // DisplayUtil.dimen2px, and is centered by the outer layout's gravity.
            mainlayParams = new LinearLayout.LayoutParams(DisplayUtil.dimen2px(mContext, 570), DisplayUtil.dimen2px(mContext, 425));
        mMainLayout = new LinearLayout(mContext);
        mMainLayout.setGravity(Gravity.CENTER);
        mMainLayout.setLayoutParams(params);

        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(mainlayParams);
        linearLayout.setPadding(DisplayUtil.dimen2px(mContext, 10), DisplayUtil.dimen2px(mContext, 5),
                DisplayUtil.dimen2px(mContext, 10), DisplayUtil.dimen2px(mContext, 0));
        linearLayout.setBackgroundColor(Color.parseColor("#d5d5d5"));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(R.drawable.main_update_bg);

        mMainLayout.addView(linearLayout);

        mTvTitle = new TextView(mContext);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dimen2px(mContext, 21));
        mTvTitle.setTextColor(Color.parseColor("#454444"));
        // Title ends with the installed version name, then the given code; for example, "1.0.3"
        // and "1.1.0" give "(1.0.3 > 1.1.0)".
        String versionName = AppUtil.getApkVersionName(mContext);
        mTvTitle.setText("亲, 检测到新版本是否更新?(" + versionName + " > " + mVersionCode + ")");
        LinearLayout.LayoutParams tvTitleParams;
        // A height of 0 with a weight makes the vertical panel share its height, after margins,
        // among the title (1), the content (2 or 4) and the buttons (1).
        tvTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1);
        tvTitleParams.gravity = Gravity.CENTER;
        tvTitleParams.topMargin = DisplayUtil.dimen2px(mContext, 140);

        mTvTitle.setLayoutParams(tvTitleParams);
        mTvTitle.setId(ID_TEXT_VIEW_TITLE);
        mTvTitle.setGravity(Gravity.CENTER);
        linearLayout.addView(mTvTitle);

        mSrvContent = new ScrollView(mContext);
        LinearLayout.LayoutParams contentParams;
        // Worked split: OTT uses 1:2:1, so the content gets half of the weighted height; non-OTT
        // uses 1:4:1, so it gets two thirds.
        if (mIsOTT) {
            contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2);
        } else {
            contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 4);
        }
        contentParams.topMargin = DisplayUtil.dimen2px(mContext, 15);
        contentParams.bottomMargin = DisplayUtil.dimen2px(mContext, 30);
        contentParams.leftMargin = DisplayUtil.dimen2px(mContext, 40);
        contentParams.rightMargin = DisplayUtil.dimen2px(mContext, 40);
        mSrvContent.setBackgroundColor(Color.TRANSPARENT);
        mSrvContent.setId(ID_SCROLL_VIEW_MESSAGE);
        mSrvContent.setLayoutParams(contentParams);
        // Highlights the scroll area with tvfocusbg only while it holds focus, so a remote user
        // can see when the change list is selected for scrolling.
        mSrvContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mSrvContent.setBackgroundResource(R.drawable.tvfocusbg);
                } else {
                    mSrvContent.setBackgroundColor(Color.TRANSPARENT);
                }
            }

        });

        linearLayout.addView(mSrvContent);

        // 创建一个列表显示的布局
        LinearLayout listLinearLayout = new LinearLayout(mContext);
        ViewGroup.LayoutParams listParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        listLinearLayout.setLayoutParams(listParams);
        listLinearLayout.setId(ID_LINEAR_LAYOUT_LIST);
        listLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mSrvContent.addView(listLinearLayout);

        LinearLayout buttonLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            // The 75-unit bottom margin lifts the button row off the panel's bottom edge, and it
            // is taken out before the weights share the height.
            buttonLayoutParam.bottomMargin = DisplayUtil.dimen2px(mContext, 75);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setLayoutParams(buttonLayoutParam);
        linearLayout.addView(buttonLayout);

        // 不是强制下载才创建取消显示的按钮
        if (!mIsForced) {
            mBtnCancel = new Button(mContext);
            LinearLayout.LayoutParams btnCancelParams = new LinearLayout.LayoutParams(
                    DisplayUtil.dimen2px(mContext, 128),
                    DisplayUtil.dimen2px(mContext, 38)
            );
            mBtnCancel.setId(ID_BUTTON_CANCEL);
            mBtnCancel.setLayoutParams(btnCancelParams);
            mBtnCancel.setGravity(Gravity.CENTER);
            mBtnCancel.setBackgroundResource(R.drawable.health_cancel_update_unfocus);
            mBtnCancel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        v.setBackgroundResource(R.drawable.health_cancel_update_focus);
                    } else {
                        v.setBackgroundResource(R.drawable.health_cancel_update_unfocus);
                    }
                }
            });
            // Cancel starts with no text; callers supply it through setViewText(ID_BUTTON_CANCEL,
            // ...).
            mBtnCancel.setText("");
            buttonLayout.addView(mBtnCancel);

            // An empty TextView 100 units wide that acts only as a spacer between the two buttons.
            mTvDivider = new TextView(mContext);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                    DisplayUtil.dimen2px(mContext, 100),
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            mTvDivider.setLayoutParams(dividerParams);
            buttonLayout.addView(mTvDivider);
        }

        mBtnUpdate = new Button(mContext);
        LinearLayout.LayoutParams btnUpdateParams = new LinearLayout.LayoutParams(
                DisplayUtil.dimen2px(mContext, 128),
                DisplayUtil.dimen2px(mContext, 38)
        );
        mBtnUpdate.setId(ID_BUTTON_UPDATE);
        mBtnUpdate.setLayoutParams(btnUpdateParams);
        mBtnUpdate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // Starts with the focused drawable because show() gives this button focus first.
        mBtnUpdate.setBackgroundResource(R.drawable.health_update_focus);
        mBtnUpdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.health_update_focus);
                } else {
                    v.setBackgroundResource(R.drawable.health_update_unfocus);
                }
            }
        });
        mBtnUpdate.setText("更  新");
        mBtnUpdate.setGravity(Gravity.CENTER);
        buttonLayout.addView(mBtnUpdate);
        // Content is set in the constructor, before onCreate, so show() displays the tree built
        // here.
        setContentView(mMainLayout);
    }

    /**
     * Stores the new width and reapplies both stored dimensions to the outer layout; for non-OTT
     * dialogs, calling it before show() also changes the window size.
     */
    public void setWidth(int width) {
        mScreenWidth = width;
        ViewGroup.LayoutParams layoutParam = mMainLayout.getLayoutParams();
        if (layoutParam == null) {
            layoutParam = new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight);
        } else {
            layoutParam.width = mScreenWidth;
            layoutParam.height = mScreenHeight;
        }
        mMainLayout.setLayoutParams(layoutParam);
    }

    /**
     * Rebuilds the title in the constructor's format with the new code, replacing any text set
     * through setVersionTitle.
     */
    public void setVersionCode(String code) {
        mVersionCode = code;
        mTvTitle.setText("亲, 检测到新版本是否更新?(" + AppUtil.getApkVersionName(mContext) + " > " + mVersionCode + ")");
    }

    /**
     * Mirror of setWidth: updates the height, reapplies both stored dimensions, and before show()
     * also sizes a non-OTT window.
     */
    public void setHeight(int height) {
        mScreenHeight = height;
        ViewGroup.LayoutParams layoutParam = mMainLayout.getLayoutParams();
        if (layoutParam == null) {
            layoutParam = new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight);
        } else {
            layoutParam.width = mScreenWidth;
            layoutParam.height = mScreenHeight;
        }
        mMainLayout.setLayoutParams(layoutParam);
    }

    /**
     * Replaces the whole title, including the version pair; a later setVersionCode call rebuilds
     * the standard text.
     */
    public void setVersionTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * Only the two button ids are handled; any other id, or the cancel id in forced mode where
     * mBtnCancel is null, is ignored.
     */
    public void setViewText(int id, String showText) {
        if (id == ID_BUTTON_CANCEL) {
            if (mBtnCancel != null) {
                mBtnCancel.setText(showText);
            }
        } else if (id == ID_BUTTON_UPDATE) {
            if (mBtnUpdate != null) {
                mBtnUpdate.setText(showText);
            }
        }
    }

    /**
     * The same listener serves both buttons, so it must branch on the clicked view's id; calling
     * this again replaces the listener on both.
     */
    public void setViewClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
        if (mBtnCancel != null) {
            mBtnCancel.setOnClickListener(mClickListener);
        }
        if (mBtnUpdate != null) {
            mBtnUpdate.setOnClickListener(mClickListener);
        }
    }

    /**
     * Appends one line per string to the existing list, so repeated calls add up rather than
     * replace; a null or empty list changes nothing.
     */
    public void setVersionContent(ArrayList<String> contentList) {
        if (contentList == null || mSrvContent == null) {
            return;
        }
        if (contentList.size() > 0) {
            LinearLayout linearLayout = (LinearLayout) mSrvContent.getChildAt(0);
            int count = contentList.size();
            for (int i = 0; i < count; i++) {
                TextView oneTextView = getOneText(contentList.get(i));
                // getOneText returns null for null strings, so null entries are skipped instead of
                // adding blank rows.
                if (oneTextView != null) {
                    linearLayout.addView(oneTextView);
                }
            }
        }
    }

    private TextView getOneText(String text) {
        TextView one = null;
        if (text != null) {
            one = new TextView(mContext);
            one.setTextColor(Color.GRAY);
            // Padding is in raw pixels, while the text size is converted through
            // DisplayUtil.dimen2px.
            one.setPadding(10, 0, 10, 0);
            one.setText(text);
            one.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dimen2px(mContext, 17));
        }
        return one;
    }
}
