/*
 * Formats an "H:M" string as 12-hour text with AM or PM when the stored time_system_type
 * preference equals 1, and otherwise returns the input unchanged.
 */
package com.branoro.air.ui.tools;

import android.content.Context;
import android.text.TextUtils;

public class TimerHelper {

    /**
     * 根据时间数据类型,来决定是否转换为12小时
     *
     * @param value    数据值(eg:04:10,04:18)
     * @return 转换后的时间
     */
    public static String formatTimeByTimeType(Context context, String value) {
        if (SpHelper.init(context).getIntValue("time_system_type", 2) == 1) {
            if (!TextUtils.isEmpty(value) && value.indexOf(":") != -1) {
                int pos = value.indexOf(":");
                try {
                    int h = Integer.parseInt(value.substring(0, pos));
                    int m = Integer.parseInt(value.substring(pos + 1, value.length()));
                    String minute = "";
                    if (m < 10) {
                        minute = "0";
                    }
                    minute += m;
                    // Hours 0 and 12 both become 12, so "00:30" gives "12:30 AM" and "13:05" gives
                    // "1:05 PM". Minutes are zero-padded; hours are not.
                    int hour = h % 12;
                    if (hour == 0) {
                        hour = 12;
                    }
                    boolean isMore12 = h >= 12;
                    return hour + ":" + minute + " " + (isMore12 ? "PM" : "AM");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return value;
    }

}
