/*
 * Builds a layered level badge: static backgrounds, a forever-rotating circle, a wave driven by
 * WaveHelper, a scrolling grade number, a props image and a NoteView that bubbles notes. Two
 * background threads each sleep 2 s per round and post work to the UI thread. One adds an
 * expanding, fading, turning ring. The other starts a random note. isClear is the stop flag they
 * share with every posted task: clear() sets it, drops child references and removes all children,
 * so the loops end after they next wake. Public setters post to the UI thread and recheck the
 * flag.
 */
package com.torrono.ott.lib.animation.grade;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.torrono.ott.lib.animation.R;
import com.torrono.ott.lib.animation.UiUtils;
import com.torrono.ott.lib.animation.multi.MultiScrollNumber;

/**
 * Description：等级View
 */
public class GradeView extends RelativeLayout {

    private View                center_wave, bg_circle_big, front_bubble;
    private ImageView           img_props;
    private NoteView            noteView;
    private WaveView            waveView;
    private MultiScrollNumber   multiScrollNumber;

    /**
     * Read by both loop threads and by posted tasks; it is only set to true, in clear().
     */
    boolean isClear = false;
    /**
     * The last url passed to update, used to skip reloading the same image.
     */
    String lastUrl  = null;

    /**
     * Kept for creating children; every constructor calls init.
     */
    Context context;

    public GradeView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public GradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public GradeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }


    private void init() {
        center_wave = new View(context);
        center_wave.setBackgroundResource(R.drawable.bg_grade);
        LayoutParams center_params = new LayoutParams(dimen2px(186), dimen2px(164));

        bg_circle_big = new View(context);
        bg_circle_big.setBackgroundResource(R.drawable.bg_circle_big);
        LayoutParams big_params = new LayoutParams(dimen2px(148), dimen2px(148));
        big_params.setMargins(dimen2px(36), dimen2px(16), 0, 0);

        front_bubble = new View(context);
        front_bubble.setBackgroundResource(R.drawable.front_grade);
        LayoutParams front_params = new LayoutParams(dimen2px(105), dimen2px(39));
        front_params.setMargins(0, dimen2px(155), 0, 0);

        waveView = new WaveView(context);
        LayoutParams wave_params = new LayoutParams(dimen2px(115), dimen2px(115));
        wave_params.setMargins(dimen2px(53), dimen2px(34), 0, 0);

        multiScrollNumber = new MultiScrollNumber(context);
        LayoutParams up_params = new LayoutParams(dimen2px(115), dimen2px(115));
        // Same box as the wave, so the number sits over it.
        up_params.setMargins(dimen2px(53), dimen2px(34), 0, 0);

        img_props = new ImageView(context);
        img_props.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams props_params = new LayoutParams(dimen2px(55), dimen2px(55));
        props_params.setMargins(dimen2px(83), dimen2px(64), 0, 0);

        noteView = new NoteView(context);
        LayoutParams note_params = new LayoutParams(dimen2px(200), dimen2px(185));
        noteView.setDefaultDrawableList();

        // Drawing order follows add order, so later views such as the number and the props image
        // are drawn over the wave and backgrounds.
        addView(center_wave, center_params);
        addView(front_bubble, front_params);
        addView(noteView, note_params);
        addView(bg_circle_big, big_params);
        addView(waveView, wave_params);
        addView(img_props, props_params);
        addView(multiScrollNumber, up_params);

        waveView.setShowWave(true);
        waveView.setWaveColor(Color.parseColor("#28FFFFFF"), Color.parseColor("#3CFFFFFF"));
        new WaveHelper(waveView).start();

        // Repeats without end (Animation.INFINITE) on the big circle until clear() clears it.
        RotateAnimation rotateAnimation = AnimationUtils.initRotateAnimation(true, 5000, true, Animation.INFINITE);
        bg_circle_big.setAnimation(rotateAnimation);

        // 外圈动画
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each ring's rotation starts 30 higher than the previous one: 0, 30, 60 and
                    // so on.
                    int index[] = {0};
                    while (!isClear) {
                        // Sleeping first means the first ring appears 2 s after construction.
                        Thread.sleep(2000);
                        // Runs on this background thread; the ring view is only attached through a
                        // post.
                        addCircleAnimation(index[0]);
                        index[0] += 30;
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // 音符冒泡
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!isClear) {
                        Thread.sleep(2000);
                        // The task is checked again on the UI thread, because clear() may run
                        // between the sleep and the post.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isClear && null != noteView) {
                                    // The last argument is a random index from 0 to 6, since
                                    // Math.random()*7 is truncated.
                                    noteView.startAnimation(dimen2px(80), dimen2px(90), (int) (Math.random() * 7));
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        setGrade(0);
        setWave(0.01f);

    }
    /**
     * 添加圆圈动画
     */
    private void addCircleAnimation(final int index) {
        if (!isClear) {
            final ImageView templeView = new ImageView(context);
            templeView.setImageDrawable(context.getResources().getDrawable(R.drawable.line_green));
            final LayoutParams lp2 = new LayoutParams(dimen2px(130), dimen2px(130));
            lp2.setMargins(dimen2px(45), dimen2px(25), 0, 0);
            // Attaching is posted to the UI thread and skipped if clear() ran in between.
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isClear) {
                        addView(templeView, lp2);
                    }
                }
            });
            // All three run for 6000 ms together: fade from 1 to 0, grow from 1 to 1.4 around the
            // 65dp point at the centre of the 130dp view, and turn from index to index - 210.
            AnimationSet set = new AnimationSet(true);
            AlphaAnimation alphaAnimation = AnimationUtils.initAlphaAnimtion(context, 1, 0, 6000);
            ScaleAnimation scaleAnimation = AnimationUtils.initScaleAnimation(context, 1, 1.4f, 1, 1.4f, dimen2px(65), dimen2px(65), 6000);
            RotateAnimation rotateAnimation = AnimationUtils.initRotateAnimation(6000, index, index - 210, true, 0);

            set.addAnimation(alphaAnimation);
            set.addAnimation(scaleAnimation);
            set.addAnimation(rotateAnimation);
            set.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Removal is posted so the ring leaves the layout after the drawing pass that
                    // ended its animation, not during it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            templeView.setImageBitmap(null);
                            removeView(templeView);
                        }
                    });
                }
            });
            templeView.startAnimation(set);
        }
    }
    /**
     * 设置等级
     *
     * @param grade
     */
    public void setGrade(int grade) {
        // Unlike setWave, this call is not posted and runs on the caller's thread.
        multiScrollNumber.setNumber(grade);
    }

    /**
     * 设置波浪幅度
     *
     * @param wave
     */
    public void setWave(final float wave) {
        // Posted and guarded, so calls made after clear() do nothing.
        post(new Runnable() {
            @Override
            public void run() {
                if (waveView != null && !isClear) {
                    waveView.setAmplitudeRatio(wave);
                }
            }
        });
    }

    public int dimen2px(float dimensionDp){
        return UiUtils.dimen2px(getContext(), dimensionDp);
    }


    /**
     * Reloads only when url differs from lastUrl; update("a") loads, a second update("a") is
     * skipped, update(null) clears the image, and a second update(null) is skipped because both
     * are null.
     */
    public void update(String url) {
        if ((url != null) || (lastUrl != null)) {
            if (lastUrl == null || !lastUrl.equals(url)) {
                // TextUtils.isEmpty also returns true for null, so an empty string clears the
                // image like null does.
                if (url != null && !TextUtils.isEmpty(url)) {
                    Glide.with(context).load(url).into(img_props);
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (img_props != null)
                                img_props.setImageBitmap(null);
                        }
                    });
                }
                lastUrl = url;
            }
        }
    }

    /**
     * Maps props to a note index: a positive n becomes n + 6, a negative n becomes |n| + 9, and 0
     * does nothing; for example 2 gives 8 and -1 gives 10.
     */
    public void addProps(final int props) {
        post(new Runnable() {
            @Override
            public void run() {

                int value;
                if (props > 0) {
                    value = props + 6;
                } else if (props < 0) {
                    value = Math.abs(props) + 9;
                } else {
                    return;
                }

                if (null != noteView)
                    noteView.startAnimation(dimen2px(80), dimen2px(90), value);
            }
        });
    }

    public void clear() {
        // The flag is set first so that the loop threads and the posted tasks stop touching the
        // children being released.
        isClear = true;
        center_wave.clearAnimation();
        center_wave = null;
        front_bubble.clearAnimation();
        front_bubble = null;

        waveView.clearAnimation();
        waveView = null;
        bg_circle_big.clearAnimation();
        bg_circle_big = null;
        noteView.clearAnimation();
        noteView.removeAllViews();
        noteView=null;
        clearAnimation();
        // Also detaches any rings still animating, along with the number and props image.
        removeAllViews();
    }
}
