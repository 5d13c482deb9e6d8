package com.branoro.api.model;

import java.io.Serializable;

/**
 * A power-on (switcher true) or power-off timer of an appliance. time is "HH:mm" and week the
 * digits of its days (1 = Monday .. 7 = Sunday), both in local time; JsonParser shifts them to
 * the server's zone and back.
 */
public class DeviceAppoint implements Serializable {
	private static final long serialVersionUID = 1L;
	private String applianceAppointId;
	private String applianceId;
	private int deviceType;
	private String week;
	private String time;
	private boolean switcher;
	private boolean status;
	private boolean start;

	public String getApplianceAppointId() {
		return applianceAppointId;
	}

	public void setApplianceAppointId(String applianceAppointId) {
		this.applianceAppointId = applianceAppointId;
	}

	public void setApplianceId(String applianceId) {
		this.applianceId = applianceId;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isSwitcher() {
		return switcher;
	}

	public void setSwitcher(boolean switcher) {
		this.switcher = switcher;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setStart(boolean start) {
		this.start = start;
	}
}
