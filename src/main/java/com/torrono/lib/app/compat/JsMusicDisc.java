/*
 * Shows a rotating disc behind the page content and lets scripts spin, pause, resume and reset it.
 * initMusicDisc stores the layout values and, on the UI thread, replaces any earlier disc and
 * animator; the other calls do nothing until it has run. stopRotate saves the animator's play time
 * and startRotate resumes from it, so a pause keeps the disc's angle. One static instance is
 * rebound to a new activity and layout when a different activity asks for it.
 */
package com.torrono.lib.app.compat;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.torrono.ott.lib.animation.disc.DiscView;
import com.torrono.ott.lib.universal.common.util.DisplayUtil;

public class JsMusicDisc {
    private static final String TAG = "JsMusicDisc";
    private static JsMusicDisc mInstance;
    private Activity mActivity;
    private DiscView discView;
    private FrameLayout mMainLayout;
    private ObjectAnimator rotationAnimator;
    private int mWidth = 758;
    private int mHeight = 758;
    private int mLeft = 262;
    /**
     * The default top margin is minus half the default height (758 / 2 = 379), so before
     * conversion the disc's upper half sits above the container's top edge.
     */
    private int mTop = -379;
    private int mRight = 262;
    private int mBottom = 0;
    /**
     * Milliseconds for one 0 to 359 degree sweep, read by each new animator.
     */
    private long mDuration = 5000;
    /**
     * Play time saved by stopRotate and used once by the next startRotate.
     */
    private long mCurrentPlayTime;

    private JsMusicDisc(Activity activity, FrameLayout mLayout) {
        mActivity = activity;
        mMainLayout = mLayout;
    }

    public static JsMusicDisc getInstance(Activity activity, FrameLayout mLayout) {
        if (mInstance == null) {
            synchronized (JsMusicDisc.class) {
                if (mInstance == null) {
                    mInstance = new JsMusicDisc(activity, mLayout);
                }
            }
        } else if (mInstance.mActivity != activity) {
            synchronized (JsMusicDisc.class) {
                mInstance.mActivity = activity;
                mInstance.mMainLayout = mLayout;
            }
        }
        return mInstance;
    }

    /**
     * 初始化唱片
     * @param width width
     * @param height height
     * @param left left
     * @param top top
     * @param right right
     * @param bottom bottom
     */
    @JavascriptInterface
    public void initMusicDisc(final int width, final int height, final int left, final int top, final int right, final int bottom) {
        mWidth = width;
        mHeight = height;
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling and removing the old pair first keeps at most one disc and one
                // animator.
                if (rotationAnimator != null) {
                    rotationAnimator.cancel();
                }
                if (discView != null) {
                    mMainLayout.removeView(discView);
                }
                discView = new DiscView(mActivity);
                discView.init(mWidth, mHeight);

                // A linear, endlessly repeating sweep from 0 to 359 degrees, each pass lasting
                // mDuration.
                rotationAnimator = ObjectAnimator.ofFloat(discView, "rotation", 0f, 359f);
                LinearInterpolator lin = new LinearInterpolator();
                rotationAnimator.setInterpolator(lin);
                rotationAnimator.setDuration(mDuration);
                rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        DisplayUtil.dimen2px(mActivity, mWidth),
                        DisplayUtil.dimen2px(mActivity, mHeight));
                params.setMargins(DisplayUtil.dimen2px(mActivity, mLeft),
                        DisplayUtil.dimen2px(mActivity,  mTop),
                        DisplayUtil.dimen2px(mActivity, mRight),
                        DisplayUtil.dimen2px(mActivity, mBottom));

                // Index 0 makes the disc the first child, so it draws beneath every other child of
                // the layout.
                mMainLayout.addView(discView, 0, params);
            }
        });
    }

    /**
     * 展示唱片
     * @param url 唱片封面图片地址
     */
    @JavascriptInterface
    public void showMusicDisc(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (discView != null) {
                    discView.setCoverUrl(url);
                }
            }
        });
    }

    /**
     * 隐藏唱片
     */
    @JavascriptInterface
    public void hideMusicDisc() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only detaches the view. Nothing here adds it back, so showing the disc again
                // needs a fresh initMusicDisc.
                if (discView != null) {
                    mMainLayout.removeView(discView);
                }
            }
        });
    }

    /**
     * 开始旋转
     */
    @JavascriptInterface
    public void startRotate() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rotationAnimator != null) {
                    // The animator starts first and then seeks: with a 5000 ms sweep and 1250 ms
                    // saved, the disc resumes at about 90 degrees (359 × 1250 / 5000 ≈ 89.8).
                    rotationAnimator.start();
                    rotationAnimator.setCurrentPlayTime(mCurrentPlayTime);
                    // Reset so that a later start with no stop in between begins from 0 degrees.
                    mCurrentPlayTime = 0;
                }
            }
        });
    }

    /**
     * 停止旋转
     */
    @JavascriptInterface
    public void stopRotate() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rotationAnimator != null) {
                    // Read before cancel, because this is the position startRotate restores.
                    mCurrentPlayTime = rotationAnimator.getCurrentPlayTime();
                    rotationAnimator.cancel();
                }
            }
        });
    }

    /**
     * 重置角度
     */
    @JavascriptInterface
    public void resetRotate() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (discView != null) {
                    // Sets the angle directly, and a running animator overwrites it on its next
                    // frame.
                    discView.setRotation(0);
                }
            }
        });
    }

    /**
     * 设置旋转一圈的时间
     * @param duration 动画持续时间
     */
    @JavascriptInterface
    public void setDuration(long duration) {
        // Runs on the calling thread, and the value applies to the current animator and to any
        // disc built later.
        mDuration = duration;
        if (rotationAnimator != null) {
            rotationAnimator.setDuration(mDuration);
        }
    }

}
