/*
 * Formats the current time through CustomDateFormat into display strings such as weekday, day,
 * two-digit hour and minute, and converts between Date and String with given patterns. Most
 * getters go through getDate, which formats a new Date on each call. getCurrentDate joins getDate,
 * getHour and getMins, read one after another. getAlarm reads the next-alarm text from system
 * settings.
 */
package com.branoro.ai.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.branoro.air.ui.beans.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtils {

	public static String getDate(Context context, String format) {
		CharSequence time = CustomDateFormat.format(format, new Date(), context);
		return time.toString();
	}

	public static String getDate(Context context) {
		return getDate(context, Constant.sDateFormat);
	}

	public static String getWeek(Context context) {
		return getDate(context, "EEEE");
	}

	public static String getDay(Context context) {
		return getDate(context, "d");
	}

	public static String getHour(Context context, boolean is24Hour) {
		Integer hour = Integer
				.valueOf((String) getDate(context, is24Hour ? "k" : "h"));
		// Dividing by 10 and taking the remainder pads the hour to two digits: 7 gives "0" + "7" =
		// "07", while 12 gives "12".
		return hour / 10 + "" + hour % 10;
	}

	public static String getMins(Context context) {
		Integer mins = Integer.valueOf((String) getDate(context, "mm"));
		return mins / 10 + "" + mins % 10;
	}

	public static String getAmOrPm(Context context, boolean is24Hour) {
		return is24Hour ? "" : getDate(context, "AA");
	}

	public static boolean isAm(Context context) {
		// Reads the hour of the current local time straight from Date, so the context is not used;
		// hours 0 to 11 count as morning.
		return new Date().getHours() < 12;
	}

	public static String getCurrentDate(Context context) {
		return getDate(context) + " " + getHour(context, true) + ":"
				+ getMins(context);
	}

	public static String getAlarm(Context context) {
		if (context != null) {
			String alase = Settings.System.getString(
					context.getContentResolver(), "next_alarm_formatted");
			// A missing or blank setting returns an empty string; null is returned only when the
			// context is null.
			if (alase == null || alase.trim().length() == 0) {
				return "";
			} else {
				return alase;
			}
		}
		return null;
	}

	/**
	 * 将字符串转换成Date
	 * 
	 * @param str
	 *            要转换的String对象
	 * @param pattern
	 *            格式字符串
	 * @return 返回转换后的日期
	 */
	public static Date str2Date(String str, String pattern) {
		Date result = null;
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);

		try {
			// On a ParseException the trace is printed and null is returned, so callers must check
			// the result.
			result = formatter.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将yyyy-MM-dd格式的字符串转换成Date
	 * 
	 * @see #str2Date(String, String)
	 * @param str
	 *            要转换的String对象
	 * @return 返回转换后的日期
	 */
	public static Date str2Date(String str) {
		return str2Date(str, "yyyy-MM-dd");
	}

	/**
	 * 将日期转换成字符串
	 * 
	 * @param date
	 *            要转换的日期对象
	 * @param pattern
	 *            格式字符串
	 * @return 返回转换后的字符串
	 */
	public static String date2Str(Date date, String pattern) {
		return CustomDateFormat.format(pattern, date, null).toString();
	}

	/**
	 * 将日期转换成中文字符串（X年X月）
	 * 
	 * @param date
	 *            要转换的日期对象
	 * @return 返回转换后的字符串
	 */
	public static String date2Str(Date date) {
		return date2Str(date, "yyyy年MM月");
	}

	/**
	 * 将日期转换成yyyy-MM-dd格式的字符串
	 * 
	 * @param date
	 *            要转换的日期对象
	 * @return 返回转换后的字符串
	 */
	public static String date2StrForRequest(Date date) {
		return date2Str(date, "yyyy-MM-dd");
	}
}
