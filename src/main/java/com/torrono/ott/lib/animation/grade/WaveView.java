/*
 * Draws moving water inside the largest circle that fits the view. Each setter stores one value
 * and asks for a redraw. onDraw then draws two sine-shaped fills from that shared state, the
 * behind wave first and the front wave over it.
 */
package com.torrono.ott.lib.animation.grade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Water in a round view: two sine waves (behind and front) at the water level, their height set
 * by the amplitude ratio and their phase by the shift ratio (0..1 is one wavelength).
 */
public class WaveView extends View {
    private boolean mShowWave;
    private float mAmplitudeRatio = 0.05f;
    private float mWaterLevelRatio = 0.5f;
    private float mWaveShiftRatio;
    private final Paint mBehindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFrontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private final Path mWave = new Path();

    public WaveView(Context context) {
        super(context);
    }

    public void setShowWave(boolean showWave) {
        mShowWave = showWave;
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        mBehindPaint.setColor(behindWaveColor);
        mFrontPaint.setColor(frontWaveColor);
        invalidate();
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        mAmplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        mWaterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        mWaveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Nothing is drawn while the wave is hidden, or before layout has given the view a width
        // and height.
        if (!mShowWave || w == 0 || h == 0) {
            return;
        }
        mClip.reset();
        mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.clipPath(mClip);
        // The behind wave is shifted by a quarter wavelength, so its crests never line up with
        // those of the front wave.
        drawWave(canvas, w, h, mWaveShiftRatio + 0.25f, mBehindPaint);
        drawWave(canvas, w, h, mWaveShiftRatio, mFrontPaint);
    }

    private void drawWave(Canvas canvas, int w, int h, float shift, Paint paint) {
        // Example: h = 200, a water level ratio of 0.5 and an amplitude ratio of 0.05 give a mean
        // line at y = 100, with the wave running from y = 90 to y = 110.
        float level = h * (1 - mWaterLevelRatio);
        float amplitude = h * mAmplitudeRatio;
        mWave.reset();
        mWave.moveTo(0, h);
        // One vertex per pixel column traces exactly one wavelength across the width. The path
        // starts and ends at the bottom corners, so the closed shape fills everything below the
        // wave.
        for (int x = 0; x <= w; x++) {
            mWave.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * ((float) x / w + shift)));
        }
        mWave.lineTo(w, h);
        mWave.close();
        canvas.drawPath(mWave, paint);
    }
}
