/*
 * Lookup tables for appliance kinds. Each kind has a hex-style string code, some also have a byte
 * form, and each has a short numeric tag string; the static helpers accept either the code or the
 * tag. getDeviceStrName maps a type to a Chinese display name, getDevicTypeColor maps a tag to an
 * ARGB color, and isAirDevice tests whether a code or tag belongs to the seven hex-coded kinds.
 */
package com.branoro.ac.meisdk.model;

public class DeviceType {
    /**
     * 设备类型
     */
    public final static String AIRC = "0xAC";// 空调
    public final static byte AIRC_BYTE = (byte) 0xAC;// 空调
    public final static String AIRC_TAG = "1";
    public final static String AIRP = "0xFC";// 空气净化器
    public final static byte AIRP_BYTE = (byte) 0xFC;// 空气净化器
    public final static String AIRP_TAG = "2";
    public final static String HUMI = "0xFD";// 加湿器
    public final static byte HUMI_BYTE = (byte) 0xFD;// 加湿器
    public final static String HUMI_TAG = "3";
    public final static String DEHU = "0xA1";// 除湿机
    public final static byte DEHU_BYTE = (byte) 0xA1;// 除湿机
    public final static String DEHU_TAG = "4";
    public final static String FAN = "0xFA";// 电风扇
    public final static String FAN_TAG = "5";
    public final static String ABOX = "0xAD";// 空气球
    public final static String ABOX_TAG = "6";
    public final static String SOCT = "0xAF";// 云插座
    public final static String SOCT_TAG = "7";
    /**
     * RUTE equals ABOX_TAG, and BRAC equals SOCT_TAG. The helpers test ABOX and SOCT first, so "6"
     * and "7" resolve to those kinds.
     */
    public final static String RUTE = "6";// 智能路由器
    public final static String RUTE_TAG = "101";
    public final static String BRAC = "7";// 睡眠环
    public final static String BRAC_TAG = "102";


    public final static String STATUS_OFFLINE = "0";// 离线
    public final static String STATUS_ONLINE = "1";// 在线

    /**
     * Colors are ARGB ints, each with full alpha ff.
     */
    public final static int OFFLINE_COLOR = 0xffc8c7cc;// 小美用到的颜色
    //空调的默认状态
    public final static int AIRC_COLOR = 0xff3399ff;// 小美用到的颜色
    //空气净化器的默认状态
    public final static int AIRP_COLOR = 0xff8080e8;// 小美用到的颜色
    //湿度的默认状态
    public final static int HUMI_COLOR = 0xff66c646;// 小美用到的颜色
    //除湿的默认状态
    public final static int DEHU_COLOR = 0xffff872e;// 小美用到的颜色
    // 电风扇
    public final static int FAN_COLOR = 0xff3399ff;// 小美用到的颜色


    //处理设备类型返回设备名称
    public static String getDeviceStrName(String type) {
        // Each branch calls type.equals first, so a null type throws NullPointerException. An
        // unmatched type, such as "0xB0", returns this empty name.
        String deviceStrName = "";
        if (type.equals(AIRC_TAG) || AIRC.equals(type)) {
            deviceStrName = "空调";
        } else if (type.equals(HUMI_TAG) || HUMI.equals(type)) {
            deviceStrName = "加湿器";
        } else if (type.equals(AIRP_TAG) || AIRP.equals(type)) {
            deviceStrName = "净化器";
        } else if (type.equals(DEHU_TAG) || DEHU.equals(type)) {
            deviceStrName = "除湿机";
        } else if (type.equals(FAN_TAG) || FAN.equals(type)) {
            deviceStrName = "电风扇";
        }else if (type.equals(ABOX_TAG) || ABOX.equals(type)) {
            deviceStrName = "空气Ball";
        }else if (type.equals(SOCT_TAG) || SOCT.equals(type)) {
            deviceStrName = "云插座";
        } else if (type.equals(RUTE_TAG) || RUTE.equals(type)) {
            // Reached only through "101", because "6" already matched ABOX_TAG above. Likewise,
            // the sleep-band name is reached only through "102".
            deviceStrName = "智联center";
        } else if (type.equals(BRAC_TAG) || BRAC.equals(type)){
            deviceStrName = "睡眠环";
        }
        return deviceStrName;
    }

    public static int getDevicTypeColor(String deviceType) {
        // The air conditioner color is the fallback. Only tags are compared below, so hex codes
        // such as "0xAC" and any unlisted tag get this value.
        int deviceColor = AIRC_COLOR;
        if (deviceType.equals(AIRC_TAG)) {
            deviceColor = DeviceType.AIRC_COLOR;
        } else if (deviceType.equals(AIRP_TAG)) {
            deviceColor = DeviceType.AIRP_COLOR;
        } else if (deviceType.equals(HUMI_TAG)) {
            deviceColor = DeviceType.HUMI_COLOR;
        } else if (deviceType.equals(DEHU_TAG)) {
            deviceColor = DeviceType.DEHU_COLOR;
        } else if (deviceType.equals(FAN_TAG)) {
            // FAN_COLOR holds the same value, so the fan tag gets the same color either way.
            deviceColor = DeviceType.AIRC_COLOR;
        }

        return deviceColor;
    }

    public static boolean isAirDevice(String deviceType) {

        // The constants are the receivers of equals, so a null deviceType gives false instead of
        // throwing.
        boolean result = false;

        // RUTE "6" and BRAC "7" also return true here, because they equal ABOX_TAG and SOCT_TAG.
        if (DeviceType.AIRC.equals(deviceType) || DeviceType.AIRP.equals(deviceType)
                || DeviceType.DEHU.equals(deviceType) || DeviceType.HUMI.equals(deviceType)
                || DeviceType.FAN.equals(deviceType)|| DeviceType.ABOX.equals(deviceType)
                || DeviceType.SOCT.equals(deviceType)|| DeviceType.AIRC_TAG.equals(deviceType)
                || DeviceType.AIRP_TAG.equals(deviceType)|| DeviceType.DEHU_TAG.equals(deviceType)
                || DeviceType.HUMI_TAG.equals(deviceType)|| DeviceType.FAN_TAG.equals(deviceType)
                || DeviceType.ABOX_TAG.equals(deviceType)||DeviceType.SOCT_TAG.equals(deviceType))
        {
            result = true;
        }

        return result;
    }

}
