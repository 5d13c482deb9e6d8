/*
 * Read-only attribute whose ATTR_ID is matched by a case in
 * AttributeController.readAttributeFromBuffer. It decodes a reply payload of at least ten bytes as
 * five unsigned little-endian 16-bit values.
 */
package com.branoro.air.ui.control;

public class AirAttribute extends Attribute {
	
	public static final int ATTR_ID = 0x07B1;

	@Override
	protected void generateData() {
		
	}
	
	public AirAttribute(byte[] data) {
		super(ATTR_ID, data);
	}
	
	public int getPM25() {
		return (BytesHelper.GetIntFromBytes(data[0], data[1]));
	}
	
	/**
	 * Stored in tenths: the raw pair 0xE1, 0x00 gives 225, so getT returns 22.5. getRH, getHCHO
	 * and getCO2 scale the same way.
	 */
	public float getT() {
		return (float)(BytesHelper.GetIntFromBytes(data[2], data[3]))/10.0f;
	}
	
	public float getRH() {
		return (float)(BytesHelper.GetIntFromBytes(data[4], data[5]))/10.0f;
	}
	
	public float getHCHO() {
		return (float)(BytesHelper.GetIntFromBytes(data[6], data[7]))/10.0f;
	}
	
	public float getCO2() {
		return (float)(BytesHelper.GetIntFromBytes(data[8], data[9]))/10.0f;
	}
	
	/**
	 * Each getter reads data again, so a payload shorter than ten bytes throws
	 * ArrayIndexOutOfBoundsException here.
	 */
	public AirStatus getAirStatus() {
		AirStatus airStatus = new AirStatus();
		airStatus.PM25 = getPM25();
		airStatus.T = getT();
		airStatus.RH = getRH();
		airStatus.HCHO = getHCHO();
		airStatus.CO2 = getCO2();
		return airStatus;
	}
	
	@Override
	public Boolean canRead() {
		return true;
	}

}
