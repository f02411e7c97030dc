/*
 * An ImageView that moves and scales itself over target views using view animations.
 * locationFromView snaps it instantly onto one view, sizes it to that view plus a padding on every
 * side, and resets the stored offset and scale. The startTransform overloads then animate it from
 * one rectangle to another. The animations fill after while the view's laid-out position stays
 * fixed, so four fields track the current translation and scale, and each animation starts where
 * the last one ended; locationFromView must run first so that the size and these fields match the
 * starting view.
 */
package com.torrono.ott.lib.universal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TranslateView extends ImageView {

    /**
     * Duration of each startTransform animation; locationFromView always snaps with a duration of
     * 0.
     */
    private int mTransformDuration = 300; // ms
    /**
     * Pixels added on each side of the target, so this view's size is the target's size plus twice
     * this value.
     */
    private int mTransformPadding = 3;

    /**
     * Translation and scale left in place by the last fill-after animation, relative to the view's
     * laid-out position and size; the next animation starts from these values.
     */
    private float mCurXDelta = 0.0f;
    private float mCurYDelta = 0.0f;
    private float mCurXScale = 1.0f;
    private float mCurYScale = 1.0f;

    public TranslateView(Context context) {
        super(context);
        init(context);
    }

    public TranslateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TranslateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

    }

    public void setTransformDuration(int duration) {
        mTransformDuration = duration;
    }

    public void setTransformPadding(int padding) {
        mTransformPadding = padding;
    }

    public void locationFromView(View view) {
        if (view == null) {
            return;
        }
        // Slots 0 and 1 receive x and y from getLocationInWindow; slots 2 and 3 are then filled
        // with the width and height.
        int[] rect = new int[4];
        // A laid-out view keeps its real size; measuring gives a size before the view is laid out.
        boolean laidOut = view.getWidth() > 0 && view.getHeight() > 0;
        if (!laidOut) {
            measureView(view);
        }
        view.getLocationInWindow(rect);
        rect[2] = laidOut ? view.getWidth() : view.getMeasuredWidth();
        rect[3] = laidOut ? view.getHeight() : view.getMeasuredHeight();

        // If layout params are already set, they must be RelativeLayout.LayoutParams for this cast
        // to succeed.
        ViewGroup.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(
                    rect[2] + 2 * mTransformPadding, rect[3] + 2 * mTransformPadding);
        } else {
            layoutParams.width = rect[2] + 2 * mTransformPadding;
            layoutParams.height = rect[3] + 2 * mTransformPadding;
        }
        setLayoutParams(layoutParams);

        // Clears earlier moves so the delta below is measured from the view's laid-out position
        // instead of being added to an older offset.
        mCurXScale = 1.0f;
        mCurYScale = 1.0f;
        mCurXDelta = 0.0f;
        mCurYDelta = 0.0f;

        int[] location = new int[2];
        getLocationInWindow(location);

        // Offset from this view's corner to the target's corner, less the padding so the frame
        // surrounds the target. For example, a target at (200,100), this view at (0,0) and padding
        // 3 give (197,97).
        float toXDelta = rect[0] - location[0] - mTransformPadding + mCurXDelta;
        float toYDelta = rect[1] - location[1] - mTransformPadding + mCurYDelta;
        TranslateAnimation animation = new TranslateAnimation(mCurXDelta, toXDelta, mCurYDelta, toYDelta);
        // Zero duration with fill-after moves the view into place at once and holds it there.
        animation.setDuration(0L);
        animation.setFillAfter(true);
        startAnimation(animation);

        mCurXDelta = toXDelta;
        mCurYDelta = toYDelta;
    }

    public void startTransform(View fromView, View toView) {
        int[] fromRect = new int[4];
        fromView.getLocationInWindow(fromRect);
        fromRect[2] = fromView.getWidth();
        fromRect[3] = fromView.getHeight();

        int[] toRect = new int[4];
        toView.getLocationInWindow(toRect);
        toRect[2] = toView.getWidth();
        toRect[3] = toView.getHeight();

        AnimationSet animationSet = new AnimationSet(true);
        // The scale is the ratio of padded sizes times the current scale, because scaling is
        // relative to the laid-out size that locationFromView set. For example, padding 3 from
        // width 100 to 200 at scale 1 gives 206/106 ≈ 1.94.
        float toScaleX = (toRect[2] + 2 * mTransformPadding) * 1.0f / (fromRect[2] + 2 * mTransformPadding) * mCurXScale;
        float toScaleY = (toRect[3] + 2 * mTransformPadding) * 1.0f / (fromRect[3] + 2 * mTransformPadding) * mCurYScale;
        // The pivot at (0,0) keeps the top-left corner fixed, so the translation alone decides
        // where the frame lands.
        ScaleAnimation scaleAnimation = new ScaleAnimation(mCurXScale, toScaleX, mCurYScale, toScaleY, 0, 0);

        scaleAnimation.setDuration(mTransformDuration);
        scaleAnimation.setFillAfter(true);
        animationSet.addAnimation(scaleAnimation);

        // Adds the shift between the two targets' top-left corners to the current offset; the
        // padding cancels out because both corners are shifted by it.
        float toXDelta = toRect[0] - fromRect[0] + mCurXDelta;
        float toYDelta = toRect[1] - fromRect[1] + mCurYDelta;
        TranslateAnimation translateAnimation = new TranslateAnimation(mCurXDelta, toXDelta, mCurYDelta, toYDelta);
        translateAnimation.setDuration(mTransformDuration);
        translateAnimation.setFillAfter(true);
        animationSet.addAnimation(translateAnimation);

        animationSet.setFillAfter(true);
        startAnimation(animationSet);

        // Stores the end state so the next call continues from here.
        mCurXScale = toScaleX;
        mCurYScale = toScaleY;
        mCurXDelta = toXDelta;
        mCurYDelta = toYDelta;
    }

    /**
     * Same steps as the view overload, taking rectangles as {x, y, width, height} in window
     * coordinates.
     */
    public void startTransform(int[] fromRect, int[] toRect) {
        AnimationSet animationSet = new AnimationSet(true);
        float toScaleX = (toRect[2] + 2 * mTransformPadding) * 1.0f / (fromRect[2] + 2 * mTransformPadding) * mCurXScale;
        float toScaleY = (toRect[3] + 2 * mTransformPadding) * 1.0f / (fromRect[3] + 2 * mTransformPadding) * mCurYScale;
        ScaleAnimation scaleAnimation = new ScaleAnimation(mCurXScale, toScaleX, mCurYScale, toScaleY, 0, 0);

        scaleAnimation.setDuration(mTransformDuration);
        scaleAnimation.setFillAfter(true);
        animationSet.addAnimation(scaleAnimation);

        float toXDelta = toRect[0] - fromRect[0] + mCurXDelta;
        float toYDelta = toRect[1] - fromRect[1] + mCurYDelta;
        TranslateAnimation translateAnimation = new TranslateAnimation(mCurXDelta, toXDelta, mCurYDelta, toYDelta);
        translateAnimation.setDuration(mTransformDuration);
        translateAnimation.setFillAfter(true);
        animationSet.addAnimation(translateAnimation);

        animationSet.setFillAfter(true);
        startAnimation(animationSet);

        mCurXScale = toScaleX;
        mCurYScale = toScaleY;
        mCurXDelta = toXDelta;
        mCurYDelta = toYDelta;
    }

    /**
     * Gives an unlaid-out view a measured size: an exact width is kept and other widths are
     * measured with no limit; the height is exact when positive and unconstrained otherwise.
     */
    private void measureView(View view) {
        if (view == null) {
            return;
        }

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view without params is measured as MATCH_PARENT wide and WRAP_CONTENT high.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // 1.先measureWidth
        int widthMeasureSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);

        // 2.确定完widthMeasureSpec,开始计算heightMeasureSpec
        int heightMeasureSpec = 0;
        int childHeight = lp.height;
        if (childHeight > 0) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        // 3.开始测量
        view.measure(widthMeasureSpec, heightMeasureSpec);
    }
}
