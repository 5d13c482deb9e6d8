package com.branoro.iot.sdk.openapi.common;

/**
 * Time zone written to the device during configuration, as the byte value the device takes.
 */
public class MSmartTimeZone {

	/**
	 * Java bytes are signed, so values above 127 read back negative. Mask with 0xff to get the
	 * unsigned value.
	 */
	public final byte value;

	public MSmartTimeZone(byte value) {
		this.value = value;
	}
}
