/*
 * Converts between Date, epoch milliseconds and formatted strings, and builds relative labels for
 * times. Each conversion creates its own SimpleDateFormat, defaulting to yyyy-MM-dd HH:mm:ss when
 * no format is given, so no formatter instance is shared between calls or threads. The label
 * methods parse the input and compare it with local midnight from getTodayZeroTimeInMillis. From
 * that they choose a clock time, a yesterday prefix, a minutes-ago text or a plain date.
 */
package com.torrono.ott.lib.universal.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtil {

    /**
     * A null date gives null; the format is defaulted only when it is null or empty.
     */
    public static String DateToString(Date date, String format) {
        String result = null;
        if (date != null) {
            if (format == null || "".equals(format)) {
                format = "yyyy-MM-dd HH:mm:ss";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            result = sdf.format(date);
        }
        return result;
    }

    /**
     * A null source returns null, but text that does not match the pattern throws ParseException
     * to the caller.
     */
    public static Date StringToDate(String src, String format)
            throws ParseException {
        Date result = null;
        if (src != null) {
            if (format == null || "".equals(format)) {
                format = "yyyy-MM-dd HH:mm:ss";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            result = sdf.parse(src);
        }
        return result;
    }

    /**
     * Returns 0 for a null source, so that result cannot be told apart from the epoch itself.
     */
    public static long StringToLong(String src, String format)
            throws ParseException {
        long result = 0;
        if (src != null) {
            if (format == null || "".equals(format)) {
                format = "yyyy-MM-dd HH:mm:ss";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            result = sdf.parse(src).getTime();
        }
        return result;
    }

    /**
     * Only positive times are formatted; 0 and negative values give null.
     */
    public static String LongToString(long src, String format) {
        String result = null;
        if (src > 0) {
            if (format == null || "".equals(format)) {
                format = "yyyy-MM-dd HH:mm:ss";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            result = sdf.format(new Date(src));
        }
        return result;
    }

    /**
     * Parses with the input pattern and reformats with the output pattern, each defaulted on its
     * own; a parse failure propagates.
     */
    public static String StringToString(String src, String inputFormat,
            String outputFormat) throws ParseException {
        String result = null;
        if (src != null) {
            if (inputFormat == null || "".equals(inputFormat)) {
                inputFormat = "yyyy-MM-dd HH:mm:ss";
            }
            if (outputFormat == null || "".equals(outputFormat)) {
                outputFormat = "yyyy-MM-dd HH:mm:ss";
            }
            SimpleDateFormat inputSdf = new SimpleDateFormat(inputFormat);
            SimpleDateFormat outputSdf = new SimpleDateFormat(outputFormat);
            Date d = inputSdf.parse(src);
            result = outputSdf.format(d);
        }
        return result;
    }

    /**
     * 
     * @Method: getTodayZeroTimeInMillis 
     * @Description: 获取今日0点时间戳
     */
    public static long getTodayZeroTimeInMillis() {
        // MILLISECOND is reset too, so the result is exactly local midnight.
        Calendar calendar = Calendar.getInstance();
        // Starts from the current time in the default time zone and clears the time fields, so the
        // result depends on the device's zone.
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
    
    /**
     * 获取昨日0点时间戳
     * @Method: getYesterdayZeroTimeInMillis 
     */
    public static long getYesterdayZeroTimeInMillis() {
        // Steps back a fixed 86,400,000 ms from today's midnight instead of asking the calendar
        // for the previous day.
        return getTodayZeroTimeInMillis() - 1000 * 60 * 60 * 24;
    }
    
    /**
     * 获取前天0点时间戳
     * @Method: getBeforeYesterdayZeroTimeInMillis 
     */
    public static long getBeforeYesterdayZeroTimeInMillis() {
        return getYesterdayZeroTimeInMillis() - 1000 * 60 * 60 * 24;
    }

    /** 
     * 自定义日期格式 
     * @param str  需要格式化的日期字符串
     * @return  
     */
    public static String customDateFormate(String str,String format,String pattern){  
        // A time at or after today's local midnight, including a future time, is shown as
        // zero-padded HH:mm. Anything earlier is shown as year, month and day joined by format,
        // without padding, so month 3 day 5 gives year-3-5. A parse failure returns null.
        String result = null;
        if(str!=null){
            // Only null falls back to the dash; an empty string joins the parts with nothing.
            if(format==null)
                format = "-";
            if(pattern==null || "".equals(pattern))
                pattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);    

            //将字符串格式日期转换为Date对象    
            Date date = new Date();
            try {
                date = (Date)formatter.parse(str);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }    
            long timestamp = date.getTime();  
            Calendar calendar = Calendar.getInstance();  
            calendar.setTime(date);  
            int year = calendar.get(Calendar.YEAR);  
            int month = calendar.get(Calendar.MONTH)+1;  
            int day = calendar.get(Calendar.DATE);  
            // 24小时制
            int hour = calendar.get(Calendar.HOUR_OF_DAY);  
            int minute = calendar.get(Calendar.MINUTE);  
            long todayZeroTimeInMillis = getTodayZeroTimeInMillis();  
            
            long timeDifference = timestamp - todayZeroTimeInMillis;//获取时间差  
            if(timeDifference>=0){//今天的判断  
                result = getNum(hour)+":"+getNum(minute);  
            }else{
                // 若不是今天的数据，年月日正常显示   
                result = year+format+month+format+day;
            } 
        }
        return result;
    }

    /** 
     * 比较当前时间和输入的时间差 
     * @param input 输入的时间(yyyy-MM-dd HH:mm:ss) 
     * @return  
     */  
    public static String dateFormat(String input,String format,String pattern){  
        // Chooses a label by comparing the parsed time with today's and yesterday's local
        // midnight. A time before yesterday gives year, month and day joined by format, with
        // two-digit month and day. Yesterday gives 昨天 plus HH:mm, and today is split further by
        // how long ago it was. A parse failure returns null.
        String result = null;
        if(input!=null){
            if(format==null)
                format = "-";
            if(pattern==null || "".equals(pattern))
                pattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);    
    
            //将字符串格式日期转换为Date对象    
            Date date = new Date();
            try {
                date = (Date)formatter.parse(input);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }    
            long timestamp = date.getTime();  
            Calendar calendar = Calendar.getInstance();  
            calendar.setTime(date);  
            int year = calendar.get(Calendar.YEAR);  
            int month = calendar.get(Calendar.MONTH)+1;  
            int day = calendar.get(Calendar.DATE);  
            // 24小时制
            int hour = calendar.get(Calendar.HOUR_OF_DAY);  
            int minute = calendar.get(Calendar.MINUTE);  
            long todayZeroTimeInMillis = getTodayZeroTimeInMillis();
            // Yesterday's midnight is taken as a fixed 24 hours before today's.
            long yesterdayZeroTimeInMillis = todayZeroTimeInMillis - 1000 * 60 * 60 * 24;
            
            long timeDifference = timestamp - yesterdayZeroTimeInMillis;//获取时间差  
            if(timeDifference>=0){//昨天及今天的判断  
                timeDifference = timestamp - todayZeroTimeInMillis;
                if(timeDifference>=0){
                    //距当前时间的差：几分钟前 和 时间
                    long passed = System.currentTimeMillis() - timestamp;
                    if(passed<=(1000 * 60)){  
                        //一分钟以内  
                        result = "刚刚";  
                    } else if(passed>(1000 * 60) && passed<=(1000 * 60 * 60)){  
                        //一小时以内  
                        result = Math.abs(passed/(1000 * 60))+"分钟之前";  
                    } else {  
                        //在今天范围内的如 00:10 、15:30  
                        result = getNum(hour)+":"+getNum(minute);  
                    }
                } else{
                    //昨天
                    result = "昨天"+getNum(hour)+":"+getNum(minute);
                }
            }else{//非昨天及今天的数据 如：年 月 日  
                result = year+format+getNum(month)+format+getNum(day);
            }
        }
        return result;  
    }
    
    /**
     * Pads values below 10 with one leading zero, so 7 gives 07 and 12 stays 12.
     */
    private static String getNum(int input){
        String result = ""+input;
        if(input < 10){
            result = "0"+input;
        }
        return result;
    }
}
