/*
 * Exposes animation controls to page scripts. Each init call builds a view, gives it a generated
 * id, returns that id at once and posts the attach to the UI thread. Later calls pass the id back
 * and look the view up in the activity. Every view change goes through runOnUiThread, so posted
 * steps run in call order, and a setPath, setDuration or startAnimation queued after an init finds
 * the attached view. One shared instance is kept for the latest activity, and a finished track
 * animation pushes its image address to the JsGrade singleton.
 */
package com.torrono.lib.app.compat;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.torrono.lib.app.kalaok.Utils;
import com.torrono.ott.lib.animation.Constants;
import com.torrono.ott.lib.animation.IAnimationCallback;
import com.torrono.ott.lib.animation.animationpath.AnimationView;
import com.torrono.ott.lib.animation.tween.TweenImage;
import com.torrono.ott.lib.universal.common.util.DisplayUtil;

/**
 * Description: 动画接口, 生成动画控件并控制动画
 */
public class JsAnimation {
    /**
     * Shared instance, replaced whenever getInstance is called with a different activity, so after
     * each three-argument call it belongs to the activity passed.
     */
    private static JsAnimation mInstance = null;
    private IAnimationCallback animationCallback;
    /**
     * Container that the created animation views are added to and removed from.
     */
    private FrameLayout frameLayout;
    private Activity mAct;

    private JsAnimation(Activity activity, IAnimationCallback animationCallback,
                        FrameLayout frameLayout) {
        mAct = activity;
        this.animationCallback = animationCallback;
        this.frameLayout = frameLayout;
        Constants.initTypeFace(activity);
    }

    /**
     * 单例初始化
     *
     * @param activity  主线程
     * @param callback  回调自己
     * @param mainLayout 父容器
     * @return 单例
     */
    public static JsAnimation getInstance(Activity activity, IAnimationCallback callback,
                                          FrameLayout mainLayout) {

        // Double-checked creation where a different activity also forces a fresh instance, so an
        // existing instance keeps its callback and layout only while the activity is unchanged.
        if (mInstance == null || mInstance.mAct != activity) {
            synchronized (JsAnimation.class) {
                if (mInstance == null || mInstance.mAct != activity) {
                    mInstance = new JsAnimation(activity, callback, mainLayout);
                }
            }
        }
        return mInstance;
    }

    /**
     * 单例获取
     *
     * @return 单例
     */
    public static JsAnimation getInstance() {
        // Returns null until the three-argument getInstance has run once.
        if (mInstance == null) {
            return null;
        } else {
            return mInstance;
        }
    }

    /**
     * 初始化评分滚轮
     *
     * @param x      x坐标
     * @param y      y坐标
     * @param width  宽度
     * @param height 高度
     * @return ID
     */
    @JavascriptInterface
    public int initMultiScrollNumber(int x, int y, int width, int height) {
        return 0;
    }

    /**
     * 设置评分
     *
     * @param number 分数
     */
    @JavascriptInterface
    public void setNumber(int number) {

    }

    /**
     * 初始化评分布局
     *
     * @param x      x坐标
     * @param y      y坐标
     * @param width  宽度
     * @param height 高度
     * @return ID
     */
    @JavascriptInterface
    public int initGradeView(int x, int y, int width, int height) {
        return 0;
    }

    /**
     * 设置评分大小
     *
     * @param size 大小
     */
    @JavascriptInterface
    public void setTextSize(int size) {

    }

    /**
     * 设置评分颜色
     *
     * @param color 颜色
     */
    @JavascriptInterface
    public void setTextColor(String color) {

    }

    /**
     * 创建动画AnimationView
     *
     * @param url 动画图片
     * @param x   x
     * @param y   y
     * @return view ID
     */
    @JavascriptInterface
    public int initTrack(String url, int x, int y) {
        // The view and its id are made on the calling thread so the id can be returned right away,
        // before the posted runnable attaches the view.
        final AnimationView animationView = new AnimationView(mAct);
        int id = Utils.generateViewId();
        animationView.setId(id);
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The image loads asynchronously, and the view stays invisible until
                // startAnimation makes it visible.
                Glide.with(mAct).load(url).into(animationView);
                animationView.setVisibility(View.INVISIBLE);
                FrameLayout.LayoutParams animlp = new FrameLayout.LayoutParams(DisplayUtil.dimen2px(mAct, x),
                        DisplayUtil.dimen2px(mAct, x));
                // Added and then raised, so it draws above the layout's existing children.
                frameLayout.addView(animationView, animlp);
                animationView.bringToFront();
                animationView.setAnimationListener(new AnimationView.IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        // JsGrade must already exist through its four-argument getInstance,
                        // because the no-argument form returns null before that.
                        JsGrade.getInstance().update(url);
                    }
                });
            }
        });

        return id;
    }

    /**
     * 设置动画飞行路径
     *
     * @param id 动画ID
     * @param startX 开始x
     * @param startY 开始y
     * @param endX 结束x
     * @param endY 结束y
     */
    @JavascriptInterface
    public void setPath(final int id, final int startX, final int startY, final int endX, final int endY) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The id must come from initTrack, since the cast assumes an AnimationView.
                AnimationView animationView = (AnimationView) getViewById(id);
                // Start and end points go through dimen2px, the same conversion initTrack uses for
                // its size.
                int x = DisplayUtil.dimen2px(mAct, startX);
                int y = DisplayUtil.dimen2px(mAct, startY);
                int scaleX = DisplayUtil.dimen2px(mAct, endX);
                int scaleY = DisplayUtil.dimen2px(mAct, endY);
                animationView.setPath(x, y, scaleX, scaleY);
            }
        });
    }

    /**
     * 设置动画持续时间
     *
     * @param id 动画ID
     * @param duration 动画持续时间
     */
    @JavascriptInterface
    public void setDuration(final int id, final int duration) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("[anim]", "setDuration:" + id);
                // Dispatches on view type so one call serves both track views and tween images;
                // any other id is ignored.
                View view = getViewById(id);
                if (view instanceof AnimationView) {
                    ((AnimationView) view).setAnimTime(duration);
                } else if (view instanceof TweenImage) {
                    ((TweenImage) view).setTweenDuration(duration);
                }
            }
        });
    }

    /**
     * 开始动画
     *
     * @param id 动画ID
     */
    @JavascriptInterface
    public void startAnimation(final int id) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = getViewById(id);
                // Only track views are shown and started here; a TweenImage id does nothing.
                if (view instanceof AnimationView) {
                    view.setVisibility(View.VISIBLE);
                    ((AnimationView) view).startAnimatorPath();
                }
            }
        });
    }

    /**
     * 初始化动画控件TweenImage
     *
     * @param x  x
     * @param y  y
     * @param width 宽度
     * @param height 高度
     * @return view的ID
     */
    @JavascriptInterface
    public int initTweenImage(final int x, final int y, final int width, final int height) {
        final TweenImage tweenImage = new TweenImage(mAct);
        int id = Utils.generateViewId();
        tweenImage.setId(id);
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the track methods, the size and margins here are used as raw pixels with
                // no dimen2px conversion.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                params.topMargin = y;
                params.leftMargin = x;
                frameLayout.addView(tweenImage, params);
            }
        });
        return tweenImage.getId();
    }

    /**
     * 设置动画图片
     *
     * @param id 动画ID
     * @param pics 动画图片组
     */
    @JavascriptInterface
    public void setTweenPic(int id, String[] pics) {
        // The cast assumes the id came from initTweenImage.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TweenImage) getViewById(id)).setTweenPics(pics);
            }
        });
    }

    /**
     * 设置动画间隔时间
     *
     * @param id 动画ID
     * @param delay 时间间隔
     */
    @JavascriptInterface
    public void setTweenDelay(int id, int delay) {
        // The cast assumes the id came from initTweenImage.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TweenImage) getViewById(id)).setTweenDelay(delay);
            }
        });
    }

    /**
     * 设置是否在播放完后删除
     *
     * @param id 动画ID
     * @param autoDestroy 播放完成后是否删除，true删除，false不删除
     */
    @JavascriptInterface
    public void setAutoDestroy(int id, boolean autoDestroy) {
        TweenImage tweenImage = (TweenImage) getViewById(id);
    }

    /**
     * 重新播放动画
     *
     * @param id 动画ID
     * @param isReverse 是否反向播放
     */
    @JavascriptInterface
    public void replay(int id, boolean isReverse) {
        // The cast assumes a TweenImage id; isReverse is passed straight to the view's replay.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TweenImage) getViewById(id)).replay(isReverse);
            }
        });
    }

    /**
     * 删除View
     *
     * @param id ID
     */
    @JavascriptInterface
    public void removeView(int id) {
        // The lookup runs on the calling thread before anything is posted, so a view whose attach
        // is still queued is not found and nothing is removed.
        final View view = getViewById(id);
        if (view != null) {
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    frameLayout.removeView(view);
                }
            });
        }
    }

    /**
     * Searches the activity's whole view hierarchy, not only frameLayout, and returns null for an
     * id that is not attached.
     */
    private View getViewById(int id) {
        return mAct.findViewById(id);
    }

}
