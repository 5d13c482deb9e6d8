/*
 * Weekday-label, time-zone and 12/24-hour helpers for timer screens, all static and holding no
 * state. toUTCTime and toLOCALTime first normalize "H:mm" through formatTime, then shift by the
 * device's current zone and daylight offsets, so their results depend on today's date. getUTCWeek
 * picks the day a time next occurs and lets toUTCWeek move that day across midnight in step with
 * the same hour shift.
 */
package com.branoro.air.ui.tools;

import android.content.Context;

import com.branoro.ac.oversea.beans.Appoint;
import com.branoro.air.ui.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimerUtil {
	public final static String H24 = "24H";
	public final static String H12 = "12H";
	public final static String ON = "On";
	public final static String OFF = "Off";
	public static final String lable_onoff = "onoff";
	public static final String lable_hour = "hour";
	public static final String lable_min = "mins";
	public static final String lable_ampm = "ampm";
	public static final String AM = "AM";
	public static final String PM = "PM";
	/**
	 * Weekdays run Monday=1 to Sunday=7, with 0 for every day and 8 for Monday to Friday;
	 * getUTCWeek returns days in the same 1..7 scheme.
	 */
	public static final int INDEX_EVERYDAY = 0;
	public static final int INDEX_MON = 1;
	public static final int INDEX_TUS = 2;
	public static final int INDEX_WED = 3;
	public static final int INDEX_THU = 4;
	public static final int INDEX_FRI = 5;
	public static final int INDEX_SAT = 6;
	public static final int INDEX_SUN = 7;
	public static final int INDEX_WORKDAY = 8;


	/**
	 * In 12-hour mode this passes true to get12Hour, which is the branch that subtracts 12: 15
	 * gives 3, 12 gives 0, 9 stays 9.
	 */
	public final static int getHourIndex(int hour,boolean is24H){
		if(is24H)
			return hour;
		else
			return get12Hour(hour, !is24H);
	}
	
	public final static String getDayOfWeek(Context mContext, int mIndex){
		switch(mIndex){
		case INDEX_MON:
			return mContext.getResources().getString(R.string.Mon);
		case INDEX_TUS:
			return mContext.getResources().getString(R.string.Tues);
		case INDEX_WED:
			return mContext.getResources().getString(R.string.Wed);
		case INDEX_THU:
			return mContext.getResources().getString(R.string.Thur);
		case INDEX_FRI:
			return mContext.getResources().getString(R.string.Fri);
		case INDEX_SAT:
			return mContext.getResources().getString(R.string.Sat);
		case INDEX_SUN:
			return mContext.getResources().getString(R.string.Sun);
		case INDEX_WORKDAY:
			return mContext.getResources().getString(R.string.weekdays);
		default:
			return mContext.getResources().getString(R.string.Everyday);
		}
	}
	
	/**
	 * Each int is mapped through getDayOfWeek and the labels are joined with no separator; a null
	 * array gives an empty string.
	 */
	public final static String getWeekStr(Context context, int[] datas){
		StringBuilder builder = new StringBuilder();
		builder.append("");
		if(null!=datas){
			for(int day:datas){
				builder.append(getDayOfWeek(context, day));
			}
		}
		return builder.toString();
	}


	public final static String getWeekStr(Context context, List<Integer> datas){
		StringBuilder builder = new StringBuilder();
		builder.append("");
		if(null!=datas){
			// Seven or more entries become the everyday label without checking which days they
			// are, and exactly five without Saturday or Sunday become the weekday label; any other
			// list is spelled out day by day.
			if(datas.size()>=7){
				builder.append(getDayOfWeek(context, 0));
			}else if(datas.size()==5&&!datas.contains(INDEX_SAT)&&!datas.contains(INDEX_SUN)){
				builder.append(getDayOfWeek(context,INDEX_WORKDAY));
			}else{
				for(Integer day:datas){
					builder.append(getDayOfWeek(context, day));
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Puts the hour and minute on today's date, moves back by the zone and daylight offsets, and
	 * formats in the default zone, which then prints the UTC clock time: at UTC+8, "9:5" becomes
	 * "09:05" and then "01:05". Numbers that do not parse leave the calendar at the current
	 * instant.
	 */
	public static String toUTCTime(String time) {
		time = formatTime(time);
		Calendar cal = Calendar.getInstance();
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String[] strs = time.split(":");
		try {
			d.setHours(Integer.valueOf(strs[0]));
			d.setMinutes(Integer.valueOf(strs[1]));
			cal.setTime(d);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int zoneOffset = cal.get(Calendar.ZONE_OFFSET); //当前时区相对 UTC 的毫秒偏移量
		int dstOffset = cal.get(Calendar.DST_OFFSET);
		cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
		return df.format(cal.getTime());
	}

	/**
	 * Zero-pads a one-digit hour or minute, so "7:5" becomes "07:05", while longer parts are kept
	 * as given. Any failure, such as null input or no colon, is caught and replaced by the current
	 * local time in the same form.
	 */
	private static String formatTime(String time)  {
		try {
			StringBuilder sb = new StringBuilder();
			String[] strs = time.split(":");

			String hour = strs[0];
			if (hour.length() == 1) {
				sb.append("0");
			}

			sb.append(hour + ":");

			String minute = strs[1];
			if (minute.length() == 1) {
				sb.append("0");
			}
			sb.append(minute);
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Date date= new Date(System.currentTimeMillis());
			return  formatTime(date.getHours() + ":" + date.getMinutes());
		}

	}

	public static String getCurrentTimeStr() {
		Date date= new Date(System.currentTimeMillis());
		return formatTime(date.getHours() + ":" + date.getMinutes());
	}

	/**
	 * Reverse of toUTCTime: the same offsets are added instead, so at UTC+8 "01:05" becomes
	 * "09:05".
	 */
	public static String toLOCALTime(String time) {
		time = formatTime(time);
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		Date d = new Date(System.currentTimeMillis());
		String[] strs = time.split(":");
		try {
			d.setHours(Integer.valueOf(strs[0]));
			d.setMinutes(Integer.valueOf(strs[1]));
			cal.setTime(d);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int zoneOffset = cal.get(Calendar.ZONE_OFFSET); //当前时区相对 UTC 的毫秒偏移量
		int dstOffset = cal.get(Calendar.DST_OFFSET);
		cal.add(Calendar.MILLISECOND, (zoneOffset + dstOffset));
		return df.format(cal.getTime());
	}

	public static int getUTCWeek(String time) { //时区转换
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(new Date(System.currentTimeMillis()));

		// A time already past today refers to its occurrence tomorrow.
		if (isBeforeCurrTime(time)) {
			cal1.add(Calendar.DAY_OF_WEEK, 1);
		}

		// Calendar numbers Sunday 1 to Saturday 7, so subtracting one gives Monday=1..Saturday=6
		// and Sunday=0, which is turned into 7 below.
		int w = cal1.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 1) {
			w = 7;
		}

		w = toUTCWeek(time, w);
		return w;
	}

	/**
	 * d2 keeps the seconds of a clock read taken after d1, so a time equal to the current minute
	 * is not before now; unparseable input leaves d2 at about now and also returns false.
	 */
	public static boolean isBeforeCurrTime(String time) {
		Date d1 = new Date(System.currentTimeMillis());
		Date d2 = new Date(System.currentTimeMillis());
		try {
			d2.setHours(Integer.valueOf(time.split(":")[0]));
			d2.setMinutes(Integer.valueOf(time.split(":")[1]));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return d2.before(d1);
	}

	/**
	 * The hour and minutes are used. For example, 3:00 at UTC+8 gives -5 h, so the day moves back
	 * one, and 24 h or more moves it forward. Results wrap within 1..7.
	 */
	public static int toUTCWeek(String time, int week) {
		Calendar cal = Calendar.getInstance();
		String[] strs = time.split(":");
		int zoneOffset = cal.get(Calendar.ZONE_OFFSET); //当前时区相对 UTC 的毫秒偏移量
		int dstOffset = cal.get(Calendar.DST_OFFSET);

		// The result is the UTC time of day in milliseconds; below 0 it lies on the previous UTC
		// day, at 24 h or more on the next. At UTC-5, "21:00" gives 26 h, so Sunday 7 becomes 8
		// and wraps to 1.
		int offset = Integer.valueOf(strs[0]) * 3600 * 1000 + Integer.valueOf(strs[1]) * 60 * 1000 - zoneOffset - dstOffset;
		if (offset < 0) {
			week = week - 1;
		} else if (offset >= 24 * 3600 * 1000) {
			week = week + 1;
		}

		if (week > 7) {
			week = 1;
		} else if (week < 1) {
			week = 7;
		}

		return week;
	}

	/**
	 * Shifts a UTC day back to local time, in the opposite direction to toUTCWeek, and uses the
	 * same offset test.
	 */
	public static int toLocalWeek(String time, int week) {
		Calendar cal = Calendar.getInstance();
		String[] strs = time.split(":");
		int zoneOffset = cal.get(Calendar.ZONE_OFFSET); //当前时区相对 UTC 的毫秒偏移量
		int dstOffset = cal.get(Calendar.DST_OFFSET);

		// At UTC+8, "03:00" gives -5 h, so week 1 becomes 2 here, where toUTCWeek would return 7.
		int offset = Integer.valueOf(strs[0]) * 3600 * 1000 + Integer.valueOf(strs[1]) * 60 * 1000 - zoneOffset - dstOffset;
		if (offset < 0) {
			week = week + 1;
		} else if (offset >= 24 * 3600 * 1000) {
			week = week - 1;
		}

		if (week > 7) {
			week = 1;
		} else if (week < 1) {
			week = 7;
		}

		return week;
	}

	/**
	 * In 12-hour mode, "13:30" becomes "1:30 PM", "0:15" becomes "12:15 AM" and "12:00" "12:00 PM".
	 * Minutes are kept as given.
	 */
	public static String getTimeStr(boolean isH24,String timer){
		// The string is returned unchanged in 24-hour mode, or when it is empty or has no colon; a
		// non-numeric hour makes Integer.valueOf throw NumberFormatException to the caller.
		if(!isH24&&StringUtils.isNotEmpty(timer)&&timer.contains(":")){
			String str[] = timer.split(":");
			int h = Integer.valueOf(str[0]);

			String ampm = PM;
			if(h <12){
				ampm = AM;
			}
			h = h > 11 ? h - 12 : h;
			h = h == 0 ? 12 : h;
			timer = h+":"+str[1]+" "+ampm;
		}
		return timer;
	}


	public static Appoint updateToUTC(Appoint appoint){
		return appoint;
	}

	public static String getCurrentDate() {
		// Year, month and day are each followed by its character; the month gets one added because
		// Calendar.MONTH counts January as 0.
		return getCurrentDateMonth() + getCurrentDay() + "日";
	}

	public static String getCurrentDateMonth() {
		String currentDate = "";
		Calendar c = Calendar.getInstance();
		currentDate = c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
		return currentDate;
	}

	public static int getCurrentDay() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.DAY_OF_MONTH);
	}

	public static int getCurrentTimer() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.DAY_OF_MONTH);
	}

	public static int getCurrentTimeZone() {
		try {
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			// Takes the standard offset only, without daylight saving, truncated to whole hours:
			// UTC+5:30 gives 5 and UTC-3:30 gives -3.
			int zoneOffset_s = cal.get(Calendar.ZONE_OFFSET) / 60 / 60 / 1000;
			return zoneOffset_s;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getCurrentTimeZoneId() {
		TimeZone tz = TimeZone.getDefault();
		return tz.getID();
	}

	/**
	 * Hours 12 and above are reduced by 12 only when ish24 is true (13 gives 1, 12 gives 0); in
	 * every other case the hour passes through.
	 */
	public final static int get12Hour(int hour_of_day,boolean ish24) {
        if (ish24) {
			if(hour_of_day < 12) return hour_of_day;
            hour_of_day -=12;
        }
        return hour_of_day;
    }
	
	public final static int get12HourAMPMIndex(int hour_of_day) {
		if(hour_of_day < 12) return 0;
		else return 1;
    }
	
	/**
	 * In 12-hour mode with AMPMIndex 1, the PM value from get12HourAMPMIndex, an hour of 3 becomes
	 * 15 while hours above 11 are kept; index 0 returns the hour as given.
	 */
	public final static int get24Hour(int hour_of_day,boolean ish24,int AMPMIndex) {
		if (ish24) return hour_of_day;
        else {
			if(AMPMIndex==0) return hour_of_day;
			else{
				if(hour_of_day > 11) return hour_of_day;
				return hour_of_day + 12;
			}
        }
    }
}
