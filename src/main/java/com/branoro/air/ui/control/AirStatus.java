/*
 * Plain holder filled by AirAttribute.getAirStatus. PM25 stays an integer, while the other four
 * fields are already divided by ten.
 */
package com.branoro.air.ui.control;

public class AirStatus {

	public int PM25;
	public float T;
	public float RH;
	public float HCHO;
	public float CO2;
}
