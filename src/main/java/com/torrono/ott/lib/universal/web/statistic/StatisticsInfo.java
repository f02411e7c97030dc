/*
 * Plain holder for one statistics record: its type, time and content.
 */
package com.torrono.ott.lib.universal.web.statistic;

public class StatisticsInfo {
    //统计信息类型
    public int mStatisticsType;
    //统计信息时间
    public String mStatisticsTime;
    //统计信息内容
    public String mStatisticsContent;
}
