/*
 * Byte and int codes for device status fields, extending the base flag constants: operating modes,
 * fan speeds, range fan speeds, temperature codes, display unit, power reporting periods and a
 * separate set of water-heater modes.
 */
package com.branoro.api.status;

public class IDataBodyDevStatus extends IDataBody {

	// 模式
    public static final byte MODE_AUTO = 0x01;
    public static final byte MODE_COLD = 0x02;
    public static final byte MODE_DRY = 0x03;
    public static final byte MODE_HEAT = 0x04;
    public static final byte MODE_WIND = 0x05;
    public static final byte MODE_SMART_DRY = 0x06;

    // 风速
    public static final byte WIND_SPEED_MUTE = 0x14;
    /**
     * The fixed levels rise in steps of 0x14 (20): 0x14, 0x28, 0x3C, 0x50; AUTO and FIXED sit
     * above them at 0x66 and 0x65.
     */
    public static final byte WIND_SPEED_LOW = 0x28;
    public static final byte WIND_SPEED_MIDDLE = 0x3C;
    public static final byte WIND_SPEED_HIGH = 0x50;
    public static final byte WIND_SPEED_AUTO = 0x66;
    public static final byte WIND_SPEED_FIXED = 0x65;

    // 区间风速
    public static final byte WIND_SPEED_RANGE_LOW = 0x32;
    /**
     * WIND_SPEED_RANGE_MIDDLE equals WIND_SPEED_HIGH (0x50), so a byte alone doesn't say which
     * list it belongs to.
     */
    public static final byte WIND_SPEED_RANGE_MIDDLE = 0x50;
    public static final byte WIND_SPEED_RANGE_HIGH = 0x64;

    // 温度
    public static final byte TEMPRETURE_17 = 0x01;
    /**
     * Each code is the temperature in its name minus 16, so 18 maps to 0x02 and 30 to 0x0e.
     */
    public static final byte TEMPRETURE_18 = 0x02;
    public static final byte TEMPRETURE_19 = 0x03;
    public static final byte TEMPRETURE_20 = 0x04;
    public static final byte TEMPRETURE_21 = 0x05;
    public static final byte TEMPRETURE_22 = 0x06;
    public static final byte TEMPRETURE_23 = 0x07;
    public static final byte TEMPRETURE_24 = 0x08;
    public static final byte TEMPRETURE_25 = 0x09;
    public static final byte TEMPRETURE_26 = 0x0a;
    public static final byte TEMPRETURE_27 = 0x0b;
    public static final byte TEMPRETURE_28 = 0x0c;
    public static final byte TEMPRETURE_29 = 0x0d;
    public static final byte TEMPRETURE_30 = 0x0e;

    // 液晶状态
    public static final int TEMPERATURE_Celsius = 0; // 摄氏度
    public static final int TEMPERATURE_Fahrenheit = 1; // 华氏度

    /**
     * UNIT_C and UNIT_F are byte forms of the same 0/1 choice as the int TEMPERATURE_ constants.
     */
    public static final byte UNIT_C = 0x00;
    public static final byte UNIT_F = 0x01;

    /**
     * POWER_ periods are plain ints 1 to 3, not bytes.
     */
    public static final int POWER_WEEK = 1;
    public static final int POWER_MONTH = 2;
    public static final int POWER_YEAR = 3;

    /************************* 热水器模式 ***************************/
	public static final byte ATW_MODE_INVALIDA = 0x00;
	/**
	 * ATW_ codes are numbered apart from the MODE_ codes: 0x01 is cooling here but MODE_AUTO
	 * above.
	 */
	public static final byte ATW_MODE_COLD = 0x01;
	public static final byte ATW_MODE_HEAT = 0x02;
	public static final byte ATW_MODE_DHW = 0x03;
	/**
	 * COLD_DHW is 0x05 and HEAT_DHW 0x04, so the values don't follow declaration order.
	 */
	public static final byte ATW_MODE_COLD_DHW = 0x05;
	public static final byte ATW_MODE_HEAT_DHW = 0x04;

	/************************* 热水器模式 end ***********************/

}
