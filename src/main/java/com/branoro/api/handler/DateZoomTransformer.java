package com.branoro.api.handler;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shifts an appointment's "HH:mm" time and its week digits (1 = Monday .. 7 = Sunday) between the
 * phone's time zone and the server's (UTC). When the shift crosses midnight every day moves with
 * it, e.g. "01:30" on "1" at UTC+8 is "17:30" on "7" at the server.
 */
public class DateZoomTransformer {
	private static final int DAY_MINUTES = 24 * 60;
	private static final DateZoomTransformer instance = new DateZoomTransformer(TimeZone.getTimeZone("UTC"));

	private final TimeZone serverZone;

	private DateZoomTransformer(TimeZone serverZone) {
		this.serverZone = serverZone;
	}

	public static DateZoomTransformer getInstance() {
		return instance;
	}

	/**
	 * @return the server's time and week for a local time and week
	 */
	public String[] toServer(String time, String week) {
		return shift(time, week, -offsetMinutes());
	}

	/**
	 * @return the local time and week for the server's time and week
	 */
	public String[] toLocal(String time, String week) {
		return shift(time, week, offsetMinutes());
	}

	/**
	 * Minutes the phone's zone is ahead of the server's, now (daylight saving included).
	 */
	private int offsetMinutes() {
		long now = System.currentTimeMillis();
		return (TimeZone.getDefault().getOffset(now) - serverZone.getOffset(now)) / 60000;
	}

	private String[] shift(String time, String week, int minutes) {
		String[] hm = time.split(":");
		int total = Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim()) + minutes;
		int days = Math.floorDiv(total, DAY_MINUTES);
		total = Math.floorMod(total, DAY_MINUTES);
		String shiftedTime = String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
		char[] digits = week.toCharArray();
		for (int i = 0; i < digits.length; i++) {
			digits[i] = (char) ('1' + Math.floorMod(digits[i] - '1' + days, 7));
		}
		// Ascending, as the timer screens write the week and compare it.
		Arrays.sort(digits);
		return new String[]{shiftedTime, new String(digits)};
	}
}
