package com.torrono.ott.lib.grade;

/**
 * 打分结束回调
 */
public interface IGradeFinishCallback {
    /**
     * 打分结束
     */
    void onFinish();
}
