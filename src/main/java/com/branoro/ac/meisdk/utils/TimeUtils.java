/*
 * Formats the current time and converts between Date and String for display and for requests. Most
 * methods format new Date() with a pattern through CustomDateFormat, while str2Date parses with
 * SimpleDateFormat. The current-time methods pass their context through to the formatter; the
 * date-to-string methods pass null instead.
 */
package com.branoro.ac.meisdk.utils;

import android.content.Context;
import android.provider.Settings;

import com.branoro.ac.meisdk.common.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    //获得当前日期
    public static String getDate(Context context, String strformat){
        Date date = new Date();
        CharSequence charSequence = CustomDateFormat.format(strformat, date, context);
        return charSequence.toString();
    }

    public static String getDate(Context context) {
        Date date = new Date();
        CharSequence charSequence = CustomDateFormat.format(Constant.sDateFormat, date, context);
        return charSequence.toString();
    }
    //星期
    public static String getWeek(Context context) {
        String result = "EEEE";
        Date date = new Date();
        CharSequence charSequence = CustomDateFormat.format(result, date, context);
        return charSequence.toString();
    }
    //日期
    public static String getDay(Context context) {
        String result = "d";
        Date date = new Date();
        CharSequence charSequence = CustomDateFormat.format(result, date, context);
        return charSequence.toString();
    }
    //小时
    public static String getHour(Context context, boolean is24Hour) {
        // Uses pattern "h" for 12-hour output and "k" when is24Hour is set.
        String result = "h";
        if(is24Hour) {
            result = "k";
        }
        Date date = new Date();
        CharSequence charSequence = CustomDateFormat.format(result, date, context);
        // Parsing and rebuilding pads the hour to two digits: 7 becomes "07", and 13 stays "13".
        int hour = Integer.valueOf(charSequence.toString());

        return "" + hour / 10 + hour % 10;
    }
    //分钟
    public static String  getMins(Context context) {
        String result = "mm";
        Date date = new Date();
        CharSequence charSequence = CustomDateFormat.format(result, date, context);
        // Applies the same two-digit rebuild as getHour, so 5 becomes "05".
        int mins = Integer.valueOf(charSequence.toString());
        return "" + mins / 10 + mins % 10;
    }
    //获取上下午
    public static String getAmOrPm(Context context, boolean is24Hour) {
        // In 24-hour mode there is no marker, so the result is empty.
        if (is24Hour) {
            return "";
        }
        Date date = new Date();
        CharSequence charSequence = CustomDateFormat.format("AA", date, context);
        return charSequence.toString();
    }
    //是否上午
    public static boolean isAm(Context context) {
        Date date = new Date();

        // Uses the local hour in the default time zone; the context is not consulted.
        return date.getHours() < 12;
    }
    //获取年月日时分
    public static String getCurrentDate(Context context){
        // The hour is always 24-hour here, giving the date text followed by, for example, "
        // 09:05".
        return getDate(context) + " " + getHour(context, true) + ":" + getMins(context);
    }
    //闹钟
    public static String getAlarm(Context context){
        // A null context gives null, while a missing or blank system value gives an empty string,
        // so callers can tell the two cases apart.
        if (context != null) {
            String alarm = Settings.System.getString(context.getContentResolver(),
                    Settings.System.NEXT_ALARM_FORMATTED);

            if (alarm == null || alarm.trim().length() == 0) {
                alarm = "";
            }
            return alarm;
        }
        return null;
    }
    
    /**
     * 字符串转日期
     * @param str
     * @param format 字符串的格式
     * @return 解析失败时返回null
     */
    public static Date str2Date(String str,String format) {
        // The pattern uses the default locale. A parse failure is printed and null is returned.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    
    /**
     * 字符串转日期，格式 yyyy-MM-dd
     * @param str
     */
    public static Date str2Date(String str) {
        return str2Date(str,"yyyy-MM-dd");
    }

    /**
     * 日期按指定格式转换为字符串
     * @param date
     */
    public static String date2Str(Date date,String format) {
        // Passes no context, unlike the current-time methods.
        return CustomDateFormat.format(format, date, null).toString();
    }

    /**
     * 日期转换为字符串 yyyy年MM月
     * @param date
     */
    public static String date2Str(Date date) {
        return date2Str(date,"yyyy\u5e74MM\u6708");
    }
    
    /**
     * 日期转换为字符串 yyyy-MM-dd
     * @param date
     */
    public static String date2StrForRequest(Date date) {
        // Gives the same output as date2Str(date, "yyyy-MM-dd").
        return CustomDateFormat.format("yyyy-MM-dd", date, null).toString();
    }
}
