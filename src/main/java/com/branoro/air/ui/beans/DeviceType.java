/*
 * Appliance type codes written as hex strings, plus integer sub-type codes for air conditioners
 * and dehumidifiers, on top of those from com.branoro.message.DeviceType.
 */
package com.branoro.air.ui.beans;

public class DeviceType implements com.branoro.message.DeviceType{
    public static final String AIRC = "0xAC";
    public static final String AIR2WATER = "0xC3";
    public static final String DEHU = "0xA1";
    public static final String HUMI = "0xFD";
    /**
     * Air conditioner sub-types use the numbers 1 to 5.
     */
    public static final int AIRC_SUB_TYPE_PTAC = 5;
    //空调分体类型
    public static final int AIRC_SUB_TYPE_SPLIT_AC = 1;
    public static final int  AIRC_SUB_TYPE_PORTABLE_AC = 2;
    //空调窗机类型
    public static final int AIRC_SUB_TYPE_WINDOW_AC = 3;
    //空调的天井机
    public static final int AIRC_SUB_TYPE_CASSETTE = 4;
    public static final int DEHU_SUB_TYPE_DM = 1;
    public static final int DEHU_SUB_TYPE_NM = 0;
}
