/*
 * Read-only attribute whose payload is a little-endian 16-bit whole part followed by one byte of
 * hundredths.
 */
package com.branoro.air.ui.control;

public class InstantPowerAttribute extends Attribute {
	
	public static final int ATTR_ID = 0x07B6;

	@Override
	protected void generateData() {
		
	}
	
	public InstantPowerAttribute(byte[] data) {
		super(ATTR_ID, data);
	}
	
	/**
	 * Example: bytes 0x10, 0x00, 0x19 give 16 + 25 × 0.01 = 16.25, subject to float rounding.
	 */
	public float getPower() {
		return (float)(BytesHelper.GetIntFromBytes(data[0], data[1]))
				+ BytesHelper.GetIntFromBytes(data[2])*0.01f;
	}
	
	@Override
	public Boolean canRead() {
		return true;
	}
}
