/*
 * Bridges page scripts to score grading. startGrade checks the input device list for a particular
 * USB audio device and checks the lyric address before starting a GradeManager, and it rebuilds a
 * fixed-position score view on the UI thread whether or not grading started. The manager and the
 * view are shared state: both are created lazily and dropped by stopGrade. setGrade and
 * addPropGrade do nothing while no manager exists, while setGradeParams may run first, and
 * startGrade then reuses its manager. One static instance is rebound to each new activity, player,
 * callback and layout, and JsAnimation feeds it updates through update.
 */
package com.torrono.lib.app.compat;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.torrono.ott.lib.animation.grade.GradeView;
import com.torrono.ott.lib.grade.GradeManager;
import com.torrono.ott.lib.grade.IGradeCallback;
import com.torrono.ott.lib.log.LTLog;
import com.torrono.ott.lib.universal.common.util.DisplayUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import ott.torrono.com.ott.lib.media.interfaces.Player;

public class JsGrade {
    private static final String TAG = "JsGrade";

    private static JsGrade mInstance = null;
    private Activity mAct;
    private IGradeCallback mGradeCallback;
    private FrameLayout mMainLayout;
    private Player mMediaPlayer;

    private GradeView gradeView;
    private GradeManager gradeManager;

    private JsGrade(Activity activity,
                    Player mediaPlayer,
                    IGradeCallback gradeCallback,
                    FrameLayout mLayout) {
        mAct = activity;
        mGradeCallback = gradeCallback;
        mMainLayout = mLayout;
        mMediaPlayer = mediaPlayer;
    }

    /**
     * Unlike JsAnimation, an existing instance is kept and rebound field by field, and the player
     * goes through setMediaPlayer so a live manager switches players too.
     */
    public static JsGrade getInstance(Activity activity,
                                      Player mediaPlayer,
                                      IGradeCallback gradeCallback,
                                      FrameLayout mLayout) {
        if (mInstance == null) {
            synchronized (JsGrade.class) {
                if (mInstance == null) {
                    mInstance = new JsGrade(activity,
                            mediaPlayer, gradeCallback, mLayout);
                }
            }
        } else {
            mInstance.mAct = activity;
            mInstance.mGradeCallback = gradeCallback;
            mInstance.mMainLayout = mLayout;
            mInstance.setMediaPlayer(mediaPlayer);
        }
        return mInstance;
    }

    public static JsGrade getInstance() {
        if (mInstance == null) {
            return null;
        } else {
            return mInstance;
        }
    }

    /**
     * 设置mediaplayer
     *
     * @param mediaPlayer
     */
    public void setMediaPlayer(Player mediaPlayer) {
        mMediaPlayer = mediaPlayer;
        if (gradeManager != null) {
            gradeManager.setMediaPlayer(mMediaPlayer);
        }
    }

    /**
     * 启动打分功能
     * 必传参数
     *
     * @param url 歌词地址
     */
    @JavascriptInterface
    public void startGrade(String url) {
        // Without a player nothing is created or started here, but the score view below is still
        // rebuilt.
        if (mMediaPlayer != null) {
            if (gradeManager == null) {
                gradeManager = new GradeManager(mAct,
                        mMediaPlayer,
                        mGradeCallback);
            }
            LTLog.d(TAG, ">>> 开启打分功能startGrade(...)url" + url);

            // Both failures only log, leaving the manager created but not started.
            if (!checkMIC()) {
                LTLog.d(TAG, ">>> 开启打分失败，请插入麦克风, url--" + url);
            } else if (url == null || url.isEmpty() || "undefined".equals(url.trim())) {
                LTLog.d(TAG, ">>> 开启打分失败 歌词地址错误, url--" + url);
            } else {
                gradeManager.start(url);
            }

        }

        // Any previous view is cleared and removed first, so repeated starts never stack score
        // views.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gradeView != null) {
                    gradeView.clear();
                    mMainLayout.removeView(gradeView);
                }
                gradeView = new GradeView(mAct);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        DisplayUtil.dimen2px(mAct, 207f),
                        DisplayUtil.dimen2px(mAct, 185f));

                // Fixed size of 207 by 185 and offset of 1042 across and 43 down, all in dimension
                // units converted by dimen2px.
                params.setMargins(DisplayUtil.dimen2px(mAct, 1042f),
                        DisplayUtil.dimen2px(mAct, 43f),
                        0,
                        0);
                mMainLayout.addView(gradeView, params);
                // The view is handed to a manager only if one exists when the runnable runs.
                if (gradeManager != null) {
                    gradeManager.setGradeView(gradeView);
                }
            }
        });
    }

    /**
     * 关闭打分功能
     */
    @JavascriptInterface
    public void stopGrade() {
        if (gradeManager != null) {
            LTLog.d(TAG, ">>> 关闭打分功能 stopGrade(...)");
            gradeManager.stop();
            // Cleared so the next startGrade or setGradeParams builds a fresh manager.
            gradeManager = null;
        }

        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gradeView != null) {
                    gradeView.clear();
                    mMainLayout.removeView(gradeView);
                    gradeView = null;
                }
            }
        });
    }

    /**
     * 设置打分初始值
     *
     * @param initScore      初始值
     * @param initStarNumber 初始星星数
     */
    @JavascriptInterface
    public void setGradeParams(float initScore, int initStarNumber) {
        // Creates the manager even without a player, so values set before startGrade are kept,
        // because startGrade only builds a manager when none exists.
        if (gradeManager == null) {
            gradeManager = new GradeManager(mAct, mMediaPlayer, mGradeCallback);
        }
        gradeManager.setGradeParams(initScore, initStarNumber);
    }

    /**
     * 设置等级
     *
     * @param grade 等级
     */
    @JavascriptInterface
    public void setGrade(int grade) {
        if (gradeManager != null) {
            gradeManager.setGrade(grade);
        }
    }

    /**
     * 增加 打分程度
     *
     * @param number 打分的增加幅度。占比积分系数
     */
    @JavascriptInterface
    public void addPropGrade(int number) {
        if (gradeManager != null) {
            gradeManager.addPropGrade(number);
        }
    }

    /**
     * 检查麦克风
     *
     * @return 是否含有mic
     */
    private boolean checkMIC() {
        // Reads the kernel's input device list line by line, and any exec or read error counts as
        // no microphone.
        Process process = null;
        try {
            // 读取输入设备列表，查找USB麦克风
            process = Runtime.getRuntime().exec("cat /proc/bus/input/devices");
            InputStreamReader isr = new InputStreamReader(process.getInputStream());
            BufferedReader reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().contains("C-Media Electronics Inc. USB Audio Device")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Destroyed in finally, so the child process ends on both the found and the not-found
            // paths.
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    /**
     * 更新评分视图
     * @param line
     */
    public void update(String line) {
        // Called when a JsAnimation track ends, with that track's image address; does nothing
        // while no score view is shown.
        if (gradeView != null) {
            gradeView.update(line);
        }
    }

}
