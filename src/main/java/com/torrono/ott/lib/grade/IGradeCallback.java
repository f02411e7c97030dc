package com.torrono.ott.lib.grade;

/**
 * 打分适配器
 */
public interface IGradeCallback {
    /**
     * 打分回调
     *
     * @param jsonStr 示例 : "{\"grade\":" + grade + "}"
     */
    void onGradeCallback(String jsonStr);
}
