/*
 * Holds one country-channel entry for Wi-Fi configuration: first channel, channel count, maximum
 * transmit power and a DFS flag.
 */
package com.branoro.iot.sdk.openapi.common;

public class MSmartCountryChannel {
	public byte first_channel;
	public byte num_of_channel;
	public byte max_tx_power;
	public boolean isDFS;
	public MSmartCountryChannel(byte first_channel, byte num_of_channel, byte max_tx_power, boolean isDFS) {
		this.first_channel = first_channel;
		this.num_of_channel = num_of_channel;
		this.max_tx_power = max_tx_power;
		this.isDFS = isDFS;
	}
}
