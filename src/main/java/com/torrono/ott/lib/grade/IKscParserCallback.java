package com.torrono.ott.lib.grade;

/**
 * Ksc解析适配
 */
public interface IKscParserCallback {
    /** 解析完成 */
    void onKscParserFinish();
}
