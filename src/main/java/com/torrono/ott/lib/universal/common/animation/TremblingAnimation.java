/*
 * Builds and starts five-second keyframe animations on a View that shake it sideways, in some
 * variants while it swells to 1.1 times its size and, in one, while it rocks in rotation. Each
 * public start method checks the target for null, asks a private builder for a fresh
 * ObjectAnimator that combines several PropertyValuesHolder tracks, applies the shared repeat
 * count and starts it. The three fields are settings read at build time, so a setter must be
 * called before a start call to affect that animation; animators already running keep the values
 * they were built with.
 */
package com.torrono.ott.lib.universal.common.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * 抖动动画
 *
 */

public class TremblingAnimation {

    // 循环次数
    private int mRepeatCount = 0;
    // 抖动系数
    private float mTremblingFactor = 1f;
    // 平移系数
    private int mTranslateFactor = 5;

    /**
     * Multiplies the rotation angles of the sway-and-scale variant only; with factor 2 the widest
     * swings at fractions .3 and .4 become -8 and 8 degrees instead of -4 and 4.
     */
    public void setTremblingFactor(float factor) {
        mTremblingFactor = factor;
    }

    /**
     * Passed straight to ObjectAnimator.setRepeatCount: 0 plays once, 2 plays three times (15
     * seconds in all), and ValueAnimator.INFINITE repeats without end.
     */
    public void setRepeatCount(int repeatCount) {
        mRepeatCount = repeatCount;
    }

    /**
     * Horizontal offset in pixels used by every variant; the default 5 makes the view jump between
     * -5 and 5 every half second. The int is widened to float when handed to Keyframe.ofFloat.
     */
    public void setTranslateFactor(int factor) {
        mTranslateFactor = factor;
    }

    /**
     * 摇摆并放大/缩小
     */
    public void startSRTTrembling(View target) {
        // A null target is ignored without throwing, and no animator is created.
        if (target != null) {
            // A new animator is built on every call, so calling twice on the same view runs two
            // animators on the same properties at once.
            ObjectAnimator objectAnimator = getSRTTremblingAnimation(target, mTremblingFactor);
            // The repeat count is applied here rather than in the builder, so all three variants
            // share one setting.
            objectAnimator.setRepeatCount(mRepeatCount);
            objectAnimator.start();
        }
    }

    /**
     * 抖动并放大/缩小
     */
    public void startSTTrembling(View target) {
        if (target != null) {
            ObjectAnimator objectAnimator = getSTTremblingAnimation(target, mTremblingFactor);
            objectAnimator.setRepeatCount(mRepeatCount);
            objectAnimator.start();
        }
    }

    /**
     * 抖动
     */
    public void startTTrembling(View target) {
        if (target != null) {
            ObjectAnimator objectAnimator = getTTremblingAnimation(target, mTremblingFactor);
            objectAnimator.setRepeatCount(mRepeatCount);
            objectAnimator.start();
        }
    }

    /**
     * 摇摆并放大/缩小
     */
    private ObjectAnimator getSRTTremblingAnimation(View target, float tremblingFactor) {
        // Four tracks run in parallel on one timeline; keyframe fractions are shares of the 5 s
        // duration, so steps are 500 ms apart. Scale climbs by 0.02 per step to 1.1 at 2.5 s and
        // falls back to 1; rotation alternates sign with amplitudes 3, 3, 4, 4, 3, 3, 2, 2, 1
        // degrees times tremblingFactor; translation alternates between -mTranslateFactor and
        // mTranslateFactor. Every track ends at scale 1, rotation 0 and translation 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                target,

                // scaleX关键帧：逐步放大到1.1倍，再逐步缩小，动画结束时恢复原来的大小。
                PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                        Keyframe.ofFloat(0f, 1f),
                        Keyframe.ofFloat(.1f, 1.02f),
                        Keyframe.ofFloat(.2f, 1.04f),
                        Keyframe.ofFloat(.3f, 1.06f),
                        Keyframe.ofFloat(.4f, 1.08f),
                        Keyframe.ofFloat(.5f, 1.1f),
                        Keyframe.ofFloat(.6f, 1.08f),
                        Keyframe.ofFloat(.7f, 1.06f),
                        Keyframe.ofFloat(.8f, 1.04f),
                        Keyframe.ofFloat(.9f, 1.02f),
                        Keyframe.ofFloat(1f, 1f)),

                PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                        Keyframe.ofFloat(0f, 1f),
                        Keyframe.ofFloat(.1f, 1.02f),
                        Keyframe.ofFloat(.2f, 1.04f),
                        Keyframe.ofFloat(.3f, 1.06f),
                        Keyframe.ofFloat(.4f, 1.08f),
                        Keyframe.ofFloat(.5f, 1.1f),
                        Keyframe.ofFloat(.6f, 1.08f),
                        Keyframe.ofFloat(.7f, 1.06f),
                        Keyframe.ofFloat(.8f, 1.04f),
                        Keyframe.ofFloat(.9f, 1.02f),
                        Keyframe.ofFloat(1f, 1f)),

                PropertyValuesHolder.ofKeyframe(View.ROTATION,
                        Keyframe.ofFloat(0f, 0),
                        Keyframe.ofFloat(.1f, -3f * tremblingFactor),
                        Keyframe.ofFloat(.2f, 3f * tremblingFactor),
                        Keyframe.ofFloat(.3f, -4f * tremblingFactor),
                        Keyframe.ofFloat(.4f, 4f * tremblingFactor),
                        Keyframe.ofFloat(.5f, -3f * tremblingFactor),
                        Keyframe.ofFloat(.6f, 3f * tremblingFactor),
                        Keyframe.ofFloat(.7f, -2f * tremblingFactor),
                        Keyframe.ofFloat(.8f, 2f * tremblingFactor),
                        Keyframe.ofFloat(.9f, -1f * tremblingFactor),
                        Keyframe.ofFloat(1f, 0)),

                PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                        Keyframe.ofFloat(0f, 0f),
                        Keyframe.ofFloat(.1f, -mTranslateFactor),
                        Keyframe.ofFloat(.2f, mTranslateFactor),
                        Keyframe.ofFloat(.3f, -mTranslateFactor),
                        Keyframe.ofFloat(.4f, mTranslateFactor),
                        Keyframe.ofFloat(.5f, -mTranslateFactor),
                        Keyframe.ofFloat(.6f, mTranslateFactor),
                        Keyframe.ofFloat(.7f, -mTranslateFactor),
                        Keyframe.ofFloat(.8f, mTranslateFactor),
                        Keyframe.ofFloat(.9f, -mTranslateFactor),
                        Keyframe.ofFloat(1f, 0f)));

        // 5 * 1000 ms is one pass; with a finite repeat count the total is 5 s times (repeat count
        // + 1).
        objectAnimator.setDuration(5 * 1000);
        return objectAnimator;
    }

    /**
     * 抖动并放大/缩小
     */
    private ObjectAnimator getSTTremblingAnimation(View target, float tremblingFactor) {

        // Same scale and translation tracks as the sway variant but no rotation track, so the view
        // grows and shakes without tilting.
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                target,

                // scaleX关键帧：逐步放大到1.1倍，再逐步缩小，动画结束时恢复原来的大小。
                PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                        Keyframe.ofFloat(0f, 1f),
                        Keyframe.ofFloat(.1f, 1.02f),
                        Keyframe.ofFloat(.2f, 1.04f),
                        Keyframe.ofFloat(.3f, 1.06f),
                        Keyframe.ofFloat(.4f, 1.08f),
                        Keyframe.ofFloat(.5f, 1.1f),
                        Keyframe.ofFloat(.6f, 1.08f),
                        Keyframe.ofFloat(.7f, 1.06f),
                        Keyframe.ofFloat(.8f, 1.04f),
                        Keyframe.ofFloat(.9f, 1.02f),
                        Keyframe.ofFloat(1f, 1f)),

                PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                        Keyframe.ofFloat(0f, 1f),
                        Keyframe.ofFloat(.1f, 1.02f),
                        Keyframe.ofFloat(.2f, 1.04f),
                        Keyframe.ofFloat(.3f, 1.06f),
                        Keyframe.ofFloat(.4f, 1.08f),
                        Keyframe.ofFloat(.5f, 1.1f),
                        Keyframe.ofFloat(.6f, 1.08f),
                        Keyframe.ofFloat(.7f, 1.06f),
                        Keyframe.ofFloat(.8f, 1.04f),
                        Keyframe.ofFloat(.9f, 1.02f),
                        Keyframe.ofFloat(1f, 1f)),

                PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                        Keyframe.ofFloat(0f, 0f),
                        Keyframe.ofFloat(.1f, -mTranslateFactor),
                        Keyframe.ofFloat(.2f, mTranslateFactor),
                        Keyframe.ofFloat(.3f, -mTranslateFactor),
                        Keyframe.ofFloat(.4f, mTranslateFactor),
                        Keyframe.ofFloat(.5f, -mTranslateFactor),
                        Keyframe.ofFloat(.6f, mTranslateFactor),
                        Keyframe.ofFloat(.7f, -mTranslateFactor),
                        Keyframe.ofFloat(.8f, mTranslateFactor),
                        Keyframe.ofFloat(.9f, -mTranslateFactor),
                        Keyframe.ofFloat(1f, 0f)));

        objectAnimator.setDuration(5 * 1000);
        return objectAnimator;
    }

    /**
     * 抖动
     */
    private ObjectAnimator getTTremblingAnimation(View target, float tremblingFactor) {

        // Only the translation track: the view shifts nine times between -mTranslateFactor and
        // mTranslateFactor and returns to offset 0 at 5 s; scale and rotation are left as they
        // were.
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                target,

                PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                        Keyframe.ofFloat(0f, 0f),
                        Keyframe.ofFloat(.1f, -mTranslateFactor),
                        Keyframe.ofFloat(.2f, mTranslateFactor),
                        Keyframe.ofFloat(.3f, -mTranslateFactor),
                        Keyframe.ofFloat(.4f, mTranslateFactor),
                        Keyframe.ofFloat(.5f, -mTranslateFactor),
                        Keyframe.ofFloat(.6f, mTranslateFactor),
                        Keyframe.ofFloat(.7f, -mTranslateFactor),
                        Keyframe.ofFloat(.8f, mTranslateFactor),
                        Keyframe.ofFloat(.9f, -mTranslateFactor),
                        Keyframe.ofFloat(1f, 0f)));

        objectAnimator.setDuration(5 * 1000);
        return objectAnimator;
    }
}
