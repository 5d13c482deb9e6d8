/*
 * Byte codes for appliance kinds, the kind of value DeviceMessage copies into header byte 2.
 */
package com.branoro.message;

public interface DeviceType {
    public static final byte AIR = (byte) 0xac;//空调
    public static final byte CLEANER = (byte) 0xfc;
    public static final byte HUMIDIFIER = (byte) 0xfd;
    public static final byte DEHUMIDIFIER = (byte) 0xa1;  //除湿机
    public static final byte ATW = (byte) 0xc3;//水电产品

}
