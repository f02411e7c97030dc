/*
 * Floats a small icon up a random cubic Bézier path inside this RelativeLayout each time
 * startAnimation is called. A drawable list must be set first, through setDrawableList or
 * setDefaultDrawableList, because startAnimation picks its icon by index from that list.
 * startAnimation adds a fresh ImageView, then runs fade, scale, optional rotation and the path
 * animator together for riseDuration. getBesselAnimator supplies the path animator, whose end
 * listener removes the ImageView again, and BesselEvaluator turns animation progress into the
 * point on the curve.
 */
package com.torrono.ott.lib.animation.grade;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrono.ott.lib.animation.R;
import com.torrono.ott.lib.animation.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 音乐动画
 */

public class NoteView extends RelativeLayout {

    /**
     * Icons picked by index; empty until one of the setters runs, so a startAnimation call before
     * that fails on get.
     */
    private List<Drawable> drawableList = new ArrayList<Drawable>();
    /**
     * Length in ms shared by every animator of one icon, so fade, scale, spin and path all finish
     * together.
     */
    private int riseDuration = 5000;
    /**
     * Space left below the path start, passed through UiUtils.dimen2px before it is subtracted
     * from height.
     */
    private int bottomPadding = 0;
    private int originsOffset = 20;//音乐图标起点的偏移 单位px
    /**
     * With both scales at 1.0 the scale animators keep the icon at its natural size.
     */
    private float maxScale = 1.0f;
    private float minScale = 1.0f;

    public NoteView(Context context) {
        super(context);
    }

    public NoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores the caller's list as given; startAnimation reads it directly by index.
     */
    public NoteView setDrawableList(List<Drawable> drawableList) {
        this.drawableList = drawableList;
        return this;
    }

    /**
     * Description 初始化drawable
     *
     * @return NoteView
     */
    public NoteView setDefaultDrawableList() {
        // Thirteen entries in a fixed order, which matters because startAnimation rotates only
        // indices below 7, the seven m entries.
        List<Drawable> drawableList = new ArrayList<>();

        drawableList.add(getResources().getDrawable(R.drawable.m1));
        drawableList.add(getResources().getDrawable(R.drawable.m2));
        drawableList.add(getResources().getDrawable(R.drawable.m3));
        drawableList.add(getResources().getDrawable(R.drawable.m4));
        drawableList.add(getResources().getDrawable(R.drawable.m5));
        drawableList.add(getResources().getDrawable(R.drawable.m6));
        drawableList.add(getResources().getDrawable(R.drawable.m7));

        drawableList.add(getResources().getDrawable(R.drawable.a1));
        drawableList.add(getResources().getDrawable(R.drawable.a2));
        drawableList.add(getResources().getDrawable(R.drawable.a3));

        drawableList.add(getResources().getDrawable(R.drawable.d1));
        drawableList.add(getResources().getDrawable(R.drawable.d2));
        drawableList.add(getResources().getDrawable(R.drawable.d3));

        setDrawableList(drawableList);
        return this;
    }

    /**
     * resource must be a valid index into drawableList. Each call adds one ImageView that stays a
     * child until its path animator ends.
     */
    public void startAnimation(int width, int height, int resource) {
        //减去底部留白，得到贝塞尔曲线起点的纵坐标
        height = height - UiUtils.dimen2px(getContext(), bottomPadding);
        //为起点随机生成一个偏移（向左、向右或向上）
        switch ((int) (Math.random() * 3)) {
            case 0:
                width -= originsOffset;
                break;
            case 1:
                width += originsOffset;
                break;
            case 2:
                height -= originsOffset;
                break;
        }

        //新建ImageView，设置资源 宽高，并加入该view
        RelativeLayout.LayoutParams layoutParams = null;
        final ImageView imageView = new ImageView(getContext());

        imageView.setImageDrawable(drawableList.get(resource));
        // A 20 by 20 square with no alignment rules sits at the top-left corner, so the path's
        // translation values act as coordinates from that corner.
        layoutParams = new LayoutParams(UiUtils.dimen2px(getContext(), 20), UiUtils.dimen2px(getContext(), 20));
        addView(imageView, layoutParams);

        //透明度动画，开始不透明，逐渐变为完全透明。至于透明、加速曲线的参数都可以根据需求调整，达到理想效果。
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0f);
        alphaAnimator.setInterpolator(new AnticipateInterpolator());
        alphaAnimator.setDuration(riseDuration);

        //缩放动画，从minScale变为maxScale
        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(imageView, "scaleX", minScale, maxScale);
        scaleAnimatorX.setDuration(riseDuration);
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(imageView, "scaleY", minScale, maxScale);
        scaleAnimatorY.setDuration(riseDuration);

        //旋转动画 开始旋转角度0 最后（180 + 360*Math.random()）=》（180 - 540）之间
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 180f + (float) (360.0 * Math.random()));
        rotateAnimator.setDuration(riseDuration);
        ValueAnimator bezierValueAnimator = getBesselAnimator(imageView, width, height);

        AnimatorSet animatorSet = new AnimatorSet();

        // Only the first seven list entries spin; later entries keep their orientation.
        if (resource < 7) {
            animatorSet.play(bezierValueAnimator).with(alphaAnimator).with(scaleAnimatorX).with(scaleAnimatorY).with(rotateAnimator);
        } else {
            animatorSet.play(bezierValueAnimator).with(alphaAnimator).with(scaleAnimatorX).with(scaleAnimatorY);
        }

        animatorSet.start();
    }

    /**
     * Start is (width/2, height), the control points are fixed fractions of the area and the end
     * is a random x in the left half on the top edge. For 400 by 600: start (200, 600), controls
     * (80, 480) and (40, 300), end (x, 0) with x below 200.
     */
    private ValueAnimator getBesselAnimator(final ImageView imageView, int width, int height) {

        //移动动画（三阶贝塞尔曲线）属性动画，按照自定义的贝塞尔算法移动
        float[] startPoint = {width / 2, height};
        float[] point1 = {0.2f * width, 0.8f * height};//第一个控制点
        float[] point2 = {0.1f * width, 0.5f * height};//第二个控制点
        float[] endPoint = {(float) (Math.random() * width / 2.0), 0f};
        ValueAnimator bezierValueAnimator = ValueAnimator.ofObject(new BesselEvaluator(point1, point2), startPoint, endPoint);
        bezierValueAnimator.setDuration(riseDuration);
        bezierValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the curve point as translation, moving the icon without a new
                // layout pass.
                float[] point = (float[]) animation.getAnimatedValue();
                imageView.setTranslationX(point[0]);
                imageView.setTranslationY(point[1]);
            }
        });
        bezierValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the child here stops views piling up across repeated calls; clearing
                // the drawable drops the ImageView's hold on the shared list entry.
                removeView(imageView);
                imageView.setImageDrawable(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return bezierValueAnimator;
    }

    /**
     * Description 贝塞尔轨迹
     */
    public class BesselEvaluator implements TypeEvaluator<float[]> {
        private float[] point1 = new float[2];
        private float[] point2 = new float[2];

        public BesselEvaluator(float[] point1, float[] point2) {
            this.point1 = point1;
            this.point2 = point2;
        }

        @Override
        public float[] evaluate(float t, float[] startValue, float[] endValue) {

            // Cubic Bézier weights (1-t)^3, 3t(1-t)^2, 3(1-t)t^2 and t^3 sum to 1. At t = 0.5 with
            // the 400 by 600 example and end x 100: x = 25 + 30 + 15 + 12.5 = 82.5, y = 75 + 180 +
            // 112.5 + 0 = 367.5.
            float x = startValue[0] * (1 - t) * (1 - t) * (1 - t) + point1[0] * 3 * t * (1 - t) * (1 - t) + point2[0] * 3 * (1 - t) * t * t + endValue[0] * t * t * t;
            float y = startValue[1] * (1 - t) * (1 - t) * (1 - t) + point1[1] * 3 * t * (1 - t) * (1 - t) + point2[1] * 3 * (1 - t) * t * t + endValue[1] * t * t * t;

            return new float[]{x, y};
        }
    }
}
