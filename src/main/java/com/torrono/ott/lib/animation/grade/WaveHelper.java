/*
 * Drives a WaveView's wave motion through one looping animator set. The constructor fixes the
 * view's water level and amplitude and builds the set, so start and cancel can be called
 * afterwards; start also switches wave drawing on.
 */
package com.torrono.ott.lib.animation.grade;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 控制波浪动画
 */

public class WaveHelper {

    private WaveView mWaveView;
    private AnimatorSet mAnimatorSet;

    public WaveHelper(WaveView waveView) {
        mWaveView = waveView;
        initAnimation();
    }

    public void start() {
        mWaveView.setShowWave(true);

        if (mAnimatorSet != null) {
            mAnimatorSet.start();
        }
    }

    /**
     * 初始化动画
     */
    private void initAnimation() {
        List<Animator> animators = new ArrayList<>();
        // ObjectAnimator calls the view's waveShiftRatio setter each frame; a linear 0 to 1 sweep
        // every second, repeated forever, gives a steady scroll.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(mWaveView, "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnim);

        mWaveView.setWaterLevelRatio(0.4f);
        mWaveView.setAmplitudeRatio(0.0001f);

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animators);
    }

    public void cancel() {
        if (mAnimatorSet != null) {
            // end() moves the animators to their final values as they stop; wave display stays
            // switched on.
            mAnimatorSet.end();
        }
    }
}
