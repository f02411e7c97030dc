package com.torrono.ott.lib.log.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 
 * 日期、时间工具类
 *
**/
public class DateUtil {

    public static String FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd-HH:mm:ss";
    public static String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * 获取当前时间
     */
    public static String getCurTime(String format) {
        Date date = new Date();
        // A new instance is made on each call, because one SimpleDateFormat must not be used by
        // several threads at once.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.format(date);
        return sdf.format(date);
    }

    /**
     * 日期转换成Unix时间戳
     *
     * @param date   要转换的日期
     * @param format 日期格式
     * @return 时间戳
     */
    public static long getTimestamp(String date, String format) {
        long time = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Date d = sdf.parse(date);
            // Gives seconds, not milliseconds, read in the default time zone. Returns 0 on any
            // parse error.
            time = d.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 计算指定日期与今天相隔的天数
     *
     * @param curDate yyyy-MM-dd
     */
    public static int getCurDifferDay(String curDate) {

        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = sdf.parse(curDate);
            d2 = sdf.parse(DateUtil.getCurTime(DateUtil.FORMAT_YYYY_MM_DD));

        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }

        // Both dates fall at midnight, so a date three days ago gives 3 and a future date gives a
        // negative count. The division truncates. A date that does not parse gives 0.
        return (int) ((d2.getTime() - d1.getTime()) / 1000 / 60 / 60 / 24);
    }

}
