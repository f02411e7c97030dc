/*
 * A spinning ImageView that flies along a path of PathPoints and then removes itself from its
 * parent. setPath appends a quadratic curve to an AnimatorPath. startAnimatorPath animates the
 * "view" property through PathEvaluator while turning the view once. ObjectAnimator then calls
 * setView with each interpolated point, which becomes the view's translation. When the set ends,
 * the view is detached and the listener is told, so the view must still have a parent at that
 * moment.
 */
package com.torrono.ott.lib.animation.animationpath;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Description：沿路径运动并旋转的View，结束后从父布局移除
 */
public class AnimationView extends ImageView {

    /**
     * Created lazily by setPath; startAnimatorPath does nothing while it is null.
     */
    private AnimatorPath path;

    private Context mContext;
    private IAnimationListener animationListener;
    /**
     * Milliseconds for the whole set, shared by movement and rotation; it only takes effect if set
     * before startAnimatorPath.
     */
    private int mAnimTime = 2000;

    public AnimationView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * ObjectAnimator reaches this setter by reflection through the property name "view", so
     * renaming it stops the movement; values are offsets from the layout position.
     */
    public void setView(PathPoint newLoc) {
        setTranslationX(newLoc.mX);
        setTranslationY(newLoc.mY);
    }

    public void startAnimatorPath() {
        if (path != null) {
            // Each point of the path becomes a keyframe; PathEvaluator is called between
            // neighbouring points, and the later point decides the curve type.
            final ObjectAnimator anim = ObjectAnimator.ofObject(this,
                    "view", new PathEvaluator(), path.getPoints().toArray());
            ObjectAnimator rotation = ObjectAnimator.ofFloat(this, "rotation", new float[] {0.0F, 360.0F});
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(mAnimTime);
            animatorSet.play(rotation).with(anim);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ((ViewGroup) getParent()).removeView(AnimationView.this);
                    if (animationListener != null) {
                        animationListener.onAnimationEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Posting to the view's queue starts the set on the UI thread after the current pass.
            post(new Runnable() {
                @Override
                public void run() {
                    animatorSet.start();
                }
            });
        }
    }

    /**
     * Every call adds a move and a curve to the existing path instead of replacing it; for start
     * (0,0) and end (100,200), the control point is (0,200), so the view first drops and then
     * swings right.
     */
    public void setPath(int startX, int startY, int endX, int endY) {

        if (path == null) {
            path = new AnimatorPath();
        }
        // 移动到起始点
        path.moveTo(startX, startY);
        // 二阶贝塞尔曲线
        path.secondBesselCurveTo(startX, endY, endX, endY);

    }

    public void setAnimTime(int animTime) {
        mAnimTime = animTime;
    }

    public void setRemove(boolean remove) {
        this.isRemove = remove;
    }

    boolean isRemove = false;
    boolean isFinish = false;

    public boolean isFinish() {
        return isFinish;
    }

    public void setAnimationListener(IAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * Called after the view has been removed from its parent.
     */
    public interface IAnimationListener {
        void onAnimationEnd();
    }

}
