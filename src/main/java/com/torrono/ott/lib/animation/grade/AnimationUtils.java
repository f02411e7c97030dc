/*
 * Factory methods for the view animations of GradeView: rotations, fades and scales, each given a
 * duration and returned unstarted for the caller to start on a view.
 */
package com.torrono.ott.lib.animation.grade;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/**
 * Builds the view animations of GradeView. Rotations turn about the view's centre.
 */
public class AnimationUtils {

    /** A full turn (0 to 360, or 360 to 0 when not clockwise) at constant speed. */
    public static RotateAnimation initRotateAnimation(boolean isClockWise, int duration, boolean fillAfter, int repeatCount) {
        // Clockwise turns 0 to 360 degrees and counter-clockwise turns 360 to 0, so either way the
        // view makes one full turn per cycle.
        return initRotateAnimation(duration, isClockWise ? 0 : 360, isClockWise ? 360 : 0, fillAfter, repeatCount);
    }

    public static RotateAnimation initRotateAnimation(int duration, int fromAngle, int toAngle, boolean fillAfter, int repeatCount) {
        // A pivot of 0.5 of the view's own width and height puts the centre of rotation in the
        // middle of the view, whatever its size.
        RotateAnimation animation = new RotateAnimation(fromAngle, toAngle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        animation.setRepeatCount(repeatCount);
        // With a linear interpolator the speed stays even, so when repeatCount is above zero the
        // turns join without slowing at the seam.
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    public static AlphaAnimation initAlphaAnimtion(Context context, float fromAlpha, float toAlpha, int duration) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        return animation;
    }

    public static ScaleAnimation initScaleAnimation(Context context, float fromX, float toX, float fromY, float toY,
                                                    int pivotX, int pivotY, int duration) {
        // This constructor takes pivotX and pivotY as absolute pixel offsets from the view's left
        // and top edges, not as fractions of its size.
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY, pivotX, pivotY);
        animation.setDuration(duration);
        return animation;
    }
}
