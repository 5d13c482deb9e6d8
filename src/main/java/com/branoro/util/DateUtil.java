/*
 * Helpers for clock strings and dates: converting "H:mm" times between local time and UTC, moving
 * Calendar day-of-week numbers (1 Sunday to 7 Saturday) across that conversion, timestamps, month
 * lengths and an elapsed-time label. The time converters normalise input through enSureFormat,
 * place hour and minute on today's date and shift by the zone plus daylight-saving offset; the
 * week helpers use the same offset to decide whether the day moves by one. Most parse failures are
 * caught and fall back to a default, but toUTCWeekType and toLocalWeekType let them propagate.
 */
package com.branoro.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 系统时间和UTC时间相互转换
 */
public class DateUtil {

    /**
     * Whole minutes from stratTime to nowTime, both "yyyy-MM-dd HH:mm:ss", truncated toward zero
     * and negative when nowTime is earlier; 10:00:00 against 09:58:30 on the same day is 90 000
     * ms, giving 1. Any parse error or null returns 0.
     */
    public static int getTimeSheetinMinutes(String nowTime, String stratTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date currTime = format.parse(nowTime);
            Date beforeTime = format.parse(stratTime);

            return (int) ((currTime.getTime() - beforeTime.getTime()) / (60 * 1000));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Builds a yyyyMMddHHmmss-like string; Calendar.MONTH is 0-based, so one is added to it.
     */
    public static String getTimeStamp() {
        Date date = new Date(System.currentTimeMillis());
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        return year + formatDate(month) + formatDate(day) + formatDate(hour) + formatDate(minute) + formatDate(second);
    }

    private static String formatDate(int s) {
        if (s < 10) return "0" + s;
        else return "" + s;
    }

    /**
     * 本地时间转换为UTC时间
     *
     * @param local 本地时间
     * @return  24小时制的Utc时间
     */
    public static String toUTCTime(String local) {
        // With UTC+8 and no daylight saving, "9:5" is normalised to "09:05" and comes back as
        // "01:05".
        local = enSureFormat(local);

        Calendar cl = Calendar.getInstance();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String[] itin = local.split(":");
        try {
            date.setHours(Integer.valueOf(itin[0]));
            date.setMinutes(Integer.valueOf(itin[1]));
            // If either part fails to parse, the calendar still holds the current time, so the
            // current time is what gets converted.
            cl.setTime(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Offsets are read for that time on today's date, so the daylight-saving shift in force
        // then applies; seconds are dropped by the HH:mm format.
        int zoneOffset = cl.get(Calendar.ZONE_OFFSET);
        int dstOffset = cl.get(Calendar.DST_OFFSET);
        cl.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        return df.format(cl.getTime());
    }

    /**
     * Pads hour and minute to two digits and drops any part after the second, so "7:3" gives
     * "07:03". Input without a colon, or null, falls back to the current local hour and minute,
     * which always contain a colon, so the recursion ends after one step.
     */
    private static String enSureFormat(String date) {
        try {
            StringBuilder sb = new StringBuilder();
            String[] curr = date.split(":");
            if (curr[0].length() == 1) {
                sb.append("0");
            }
            sb.append(curr[0] + ":");

            if (curr[1].length() == 1) {
                sb.append("0");
            }
            sb.append(curr[1]);
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Date now = new Date(System.currentTimeMillis());
            return enSureFormat(now.getHours() + ":" + now.getMinutes());
        }
    }

    /**
     * UTC时间转换为本地时间
     *
     * @param utc UTC时间
     * @return  本地时间
     */
    public static String toLOCALTime(String utc) {
        // Inverse of toUTCTime: offsets are added, so at UTC+8 "01:05" gives "09:05".
        utc = enSureFormat(utc);

        Calendar cl = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");

        Date now = new Date(System.currentTimeMillis());
        String[] itin = utc.split(":");
        try {

            now.setHours(Integer.valueOf(itin[0]));
            now.setMinutes(Integer.valueOf(itin[1]));
            cl.setTime(now);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int zoneOffset = cl.get(Calendar.ZONE_OFFSET);
        int dstOffset = cl.get(Calendar.DST_OFFSET);
        cl.add(Calendar.MILLISECOND, zoneOffset + dstOffset);
        return df.format(cl.getTime());
    }

    /**
     * 比较时间是否在当前时间之前
     */
    public static boolean isBeforeCurrTime(String time) {
        // settingTime keeps the current seconds and milliseconds and is created after currTime, so
        // a time equal to the current hour and minute returns false, as does input where neither
        // part parses.
        Date currTime = new Date(System.currentTimeMillis());
        Date settingTime = new Date(System.currentTimeMillis());
        try {
            int hour = Integer.valueOf(time.split(":")[0]);
            settingTime.setHours(hour);
            int minute = Integer.valueOf(time.split(":")[1]);
            settingTime.setMinutes(minute);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (settingTime.before(currTime)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * At UTC+8 a local Monday 05:00 shifts back to Sunday 21:00, giving 1.
     */
    public static int getWeekType() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        int zoneOffset = c.get(Calendar.ZONE_OFFSET);
        int dstOffset = c.get(Calendar.DST_OFFSET);
        c.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public static int getWeekType(String local) {
        Calendar cl = Calendar.getInstance();
        cl.setTime(new Date(System.currentTimeMillis()));
        // A time already passed today counts for tomorrow; add carries from Saturday into Sunday.
        if (isBeforeCurrTime(local)) {
            cl.add(Calendar.DAY_OF_WEEK, 1);

        }

        // At UTC+8 on a Monday at 06:00, "07:00" has not passed, so Monday 2 goes in, and 7 h
        // minus 8 h is below zero, giving 1.
        return toUTCWeekType(local, cl.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Moves to the given day in the current week at the current time of day, shifts back by the
     * offsets, then steps back one day: at UTC+8, 10:00 and utc 3 give Tuesday 02:00, then Monday,
     * 2; at 05:00 the shift crosses midnight and gives 1.
     */
    public static int getNextWeekType(int utc) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        int zoneOffset = c.get(Calendar.ZONE_OFFSET);
        int dstOffset = c.get(Calendar.DST_OFFSET);
        c.set(Calendar.DAY_OF_WEEK, utc);
        c.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        c.add(Calendar.DAY_OF_WEEK, -1);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * hour holds the time in milliseconds minus the offsets read for the current moment; below
     * zero the day moves back, at 24 h or more forward, wrapping 0 to 7 and 8 to 1. At UTC+8,
     * "06:30" with 2 gives 1. A string without a colon or with a non-number throws.
     */
    public static int toUTCWeekType(String local, int weekType) {
        Calendar c = Calendar.getInstance();

        String[] itin = local.split(":");

        int zoneOffset = c.get(Calendar.ZONE_OFFSET);
        int dstOffset = c.get(Calendar.DST_OFFSET);
        // Both the hour and the minutes are used here.
        int hour = (Integer.valueOf(itin[0]) * 60 * 60 * 1000) + (Integer.valueOf(itin[1]) * 60 * 1000) - zoneOffset - dstOffset;
        //如果小于０，代表要提前一天
        if (hour < 0) {
            weekType--;
        } else if (hour >= 24 * 60 * 60 * 1000) {
            //如果大于等于24代表延迟一天
            weekType++;
        }

        if (weekType > 7) {
            weekType = 1;
        } else if (weekType < 1) {
            weekType = 7;
        }

        return weekType;
    }

    /**
     * Same offset test with the day moved the opposite way, so toLocalWeekType(s, toUTCWeekType(s,
     * w)) returns w for the same s; at UTC+8, "06:30" with 1 gives 2.
     */
    public static int toLocalWeekType(String local, int weekType) {
        Calendar c = Calendar.getInstance();

        String[] itin = local.split(":");

        int zoneOffset = c.get(Calendar.ZONE_OFFSET);
        int dstOffset = c.get(Calendar.DST_OFFSET);
        L.i("JUNE", "zoneOffset" + zoneOffset);
        int hour = (Integer.valueOf(itin[0]) * 60 * 60 * 1000) + (Integer.valueOf(itin[1]) * 60 * 1000) - zoneOffset - dstOffset;
        //如果小于０，代表要提前一天
        if (hour < 0) {
            weekType++;
        } else if (hour >= 24 * 60 * 60 * 1000) {
            //如果大于等于24代表延迟一天
            weekType--;
        }

        if (weekType > 7) {
            weekType = 1;
        } else if (weekType < 1) {
            weekType = 7;
        }

        return weekType;
    }

    /**
     * Adds a month and prints it 1-based, so 2020-01-15 gives "2020-2-01"; on a parse error now is
     * used.
     */
    public static String getNextMonth(String currTime) {
        String result;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(currTime));
            c.add(Calendar.MONTH, 1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A December date rolls into January, giving the next year followed by "-1-01".
        result = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-01";
        L.d("DateUtil", "getNextMonth " + result);
        return result;
    }

    /**
     * Days in the month of a "yyyy-MM-dd" date, such as 29 for February of a leap year; 0 when
     * parsing fails.
     */
    public static int getDayOfMonth(String date) {
        int result = 0 ;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d = sdf.parse(date);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            result = c.getActualMaximum(Calendar.DAY_OF_MONTH); //本月份的天数
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getStandardDate(long stimestemp ) {
        //转换成标准格式
        StringBuffer sb = new StringBuffer();
        // A future timestamp makes t negative and ends in " now".
        long t = System.currentTimeMillis()-stimestemp;
        long tmp;
        // seconds is truncated by integer division before ceil, while minutes, hours and days
        // round up: for 90 000 ms minutes is ceil(1.5) = 2, giving "2 minutes ago".
        long seconds = (long) Math.ceil(t/1000);
        tmp= t/60;
        long minutes = (long)Math.ceil(tmp/1000f);
        tmp=tmp/60;
        long hours=(long)Math.ceil(tmp/1000f);
        long days=(long)Math.ceil(t/24/60/60/1000f);

        // Each branch needs its unit to reach at least 2: 30 000 ms has minutes 1 and seconds 30,
        // giving "moment ago", and anything under 2 000 ms gives " now".
        if((days-1)>0){
            sb.append(days+" days");
        }
        else if((hours-1)>0){
            // hours reaches 24 only from just over 23 hours up to one day; the leading spaces in
            // these labels stay in the result.
            if(hours>=24){
                sb.append(" 1 day");
            }else{
                sb.append(hours + " hours");
            }
        }
        else if((minutes-1)>0){
            if(minutes==60){
                sb.append(" 1 hour");
            }else{
                sb.append(minutes + " minutes");
            }
        }
        else if((seconds-1)>0){
            if(seconds==60){
                sb.append(" 1 minute");
            }else{
                sb.append("moment");
            }
        }else{
            sb.append(" now");
        }

        if(!" now".equals(sb.toString())){
            sb.append(" ago");
        }

        return sb.toString();
    }
}
