/*
 * Sends a clock time and the standard time-zone offset in a 20-byte payload, and turns received
 * time bytes back into a Calendar. generateData uses the date from setDate, or the current time if
 * none is set. It writes into the array made by the no-argument constructor.
 */
package com.branoro.air.ui.control;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeAttribute extends Attribute {
    public static final int ATTR_ID = 0x07C3;

    @Override
    public Boolean canWrite() {
        return true;
    }

    public TimeAttribute() {
        super(ATTR_ID);
        this.data = new byte[20];
    }

    public TimeAttribute(byte[] data) {
        super(ATTR_ID, data);
        // Reads seconds, minutes, hours, day, month and year (as an offset from 2000) from bytes
        // 0-2 and 4-6. Byte 3 and the zone bytes are ignored, and milliseconds keep the current
        // time's value.
        int year = BytesHelper.GetIntFromBytes(data[6]) + 2000;
        int month = BytesHelper.GetIntFromBytes(data[5]);
        int day = BytesHelper.GetIntFromBytes(data[4]);
        int hour = BytesHelper.GetIntFromBytes(data[2]);
        int minute = BytesHelper.GetIntFromBytes(data[1]);
        int second = BytesHelper.GetIntFromBytes(data[0]);
        date = Calendar.getInstance();
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month - 1);
        date.set(Calendar.DAY_OF_MONTH, day);
        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, minute);
        date.set(Calendar.SECOND, second);
    }

    Calendar date;

    public void setDate(Calendar date) {
        this.date = date;
    }

    public Calendar getDate() {
        return date;
    }

    @Override
    protected void generateData() {
        Calendar calendar;
        if (this.date == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = this.date;
        }
        this.data[0] = (byte) calendar.get(Calendar.SECOND);
        this.data[1] = (byte) calendar.get(Calendar.MINUTE);
        this.data[2] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        // Calendar counts Sunday as 1, so Sunday is sent as 0 and Saturday as 6. The month becomes
        // 1-based, and 2024 is sent as 24.
        this.data[3] = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1);
        this.data[4] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        this.data[5] = (byte) (calendar.get(Calendar.MONTH) + 1);
        this.data[6] = (byte) (calendar.get(Calendar.YEAR) - 2000);

        String timeZone = getCurrentTimeZone();
        // Bytes 7 and 8 hold the offset's hours and minutes, with 8 and 0 as the fallback.
        // "GMT+08:00" yields 8 and 0, and "GMT-05:30" yields -5 and 30. Bytes 9-19 stay zero.
        if (timeZone == null || "".equals(timeZone) || !timeZone.startsWith("GMT") || !timeZone.contains(":")) {
            this.data[7] = 8;
            this.data[8] = 0;
        } else {
            this.data[7] = Byte.parseByte(timeZone.substring(3, timeZone.indexOf(":")));
            this.data[8] = Byte.parseByte(timeZone.substring(timeZone.indexOf(":") + 1));
        }
    }


    /**
     * Returns the standard (non-daylight) offset of the default zone in "GMT±hh:mm" form.
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Converts the raw offset to minutes, so -19800000 ms becomes -330, which formats as sign
        // '-' and "05:30".
        int offset = tz.getRawOffset() / 60000;
        char sign = offset < 0 ? '-' : '+';
        offset = Math.abs(offset);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offset / 60, offset % 60);
    }

}
