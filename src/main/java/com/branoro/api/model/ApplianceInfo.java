/*
 * A serializable bean that describes one appliance as a list shows it. It holds the current and
 * former IDs, serial number, type, name, description and icon, plus flags for online, bound,
 * owner, firmware update available and update reminder. The class holds plain state with getters
 * and setters and no checks, so nulls and any strings are stored as given.
 */
package com.branoro.api.model;

import java.io.Serializable;

public class ApplianceInfo implements Serializable
{
	/**
	 * Fixed at 1, so streams serialized before a field change still deserialize as long as this
	 * stays the same.
	 */
	private static final long serialVersionUID = 1L;
	private String ApplianceId;// 设备ID
	private String OldApplianceId;// 老的设备ID
	private String ApplianceSN;
	/**
	 * Defaults to false, so an appliance counts as offline until it is set.
	 */
	private boolean OnlineStatus = false;// 标识设备在线或离线
	private String ApplianceType;// 设备的类型
	private String Name;
	private String Des; // 描述
	private String icon;
	private boolean ActiveStatus;// 绑定状态
	private boolean isDeviceOwner;//是否所有者
	/**
	 * Both firmware flags default to false, meaning no update is offered and no reminder is shown
	 * unless they are set.
	 */
	private boolean isFirmwareCanUpdate = false;//是否可以升级
	private boolean isFirmwareUpdateNeedRemind = false;//是否升级提醒
	public String getApplianceId()
	{
		return ApplianceId;
	}
	public void setApplianceId(String applianceId)
	{
		ApplianceId = applianceId;
	}
	public String getOldApplianceId()
	{
		return OldApplianceId;
	}
	public void setOldApplianceId(String oldApplianceId)
	{
		OldApplianceId = oldApplianceId;
	}
	public String getApplianceSN()
	{
		return ApplianceSN;
	}
	public void setApplianceSN(String applianceSN)
	{
		ApplianceSN = applianceSN;
	}
	public boolean isOnlineStatus()
	{
		return OnlineStatus;
	}
	public void setOnlineStatus(boolean onlineStatus)
	{
		OnlineStatus = onlineStatus;
	}
	public String getApplianceType()
	{
		return ApplianceType;
	}
	public void setApplianceType(String applianceType)
	{
		ApplianceType = applianceType;
	}
	public String getName()
	{
		return Name;
	}
	public void setName(String name)
	{
		Name = name;
	}
	public String getDes()
	{
		return Des;
	}
	public void setDes(String des)
	{
		Des = des;
	}
	public boolean isActiveStatus()
	{
		return ActiveStatus;
	}
	public void setActiveStatus(boolean activeStatus)
	{
		ActiveStatus = activeStatus;
	}
	public boolean isDeviceOwner()
	{
		return isDeviceOwner;
	}
	/**
	 * The parameter shares its name with the field, so this. is needed. Without it the assignment
	 * would only change the parameter.
	 */
	public void setDeviceOwner(boolean isDeviceOwner)
	{
		this.isDeviceOwner = isDeviceOwner;
	}
	public String getIcon()
	{
		return icon;
	}
	public void setIcon(String icon)
	{
		this.icon = icon;
	}
	/**
	 * The getter and setter pair follows bean naming for a property called firmwareCanUpdate, not
	 * isFirmwareCanUpdate.
	 */
	public boolean isFirmwareCanUpdate()
	{
		return isFirmwareCanUpdate;
	}
	public void setFirmwareCanUpdate(boolean isFirmwareCanUpdate)
	{
		this.isFirmwareCanUpdate = isFirmwareCanUpdate;
	}
	public boolean isFirmwareUpdateNeedRemind()
	{
		return isFirmwareUpdateNeedRemind;
	}
	public void setFirmwareUpdateNeedRemind(boolean isFirmwareUpdateNeedRemind)
	{
		this.isFirmwareUpdateNeedRemind = isFirmwareUpdateNeedRemind;
	}
	/**
	 * icon and the two firmware flags are left out, so logged output does not show them.
	 */
	@Override
	public String toString()
	{
		return "ApplianceInfo{" +
				"ApplianceId='" + ApplianceId + '\'' +
				", OldApplianceId='" + OldApplianceId + '\'' +
				", ApplianceSN='" + ApplianceSN + '\'' +
				", OnlineStatus=" + OnlineStatus +
				", ApplianceType='" + ApplianceType + '\'' +
				", Name='" + Name + '\'' +
				", Des='" + Des + '\'' +
				", ActiveStatus=" + ActiveStatus +
				", isDeviceOwner=" + isDeviceOwner +
				'}';
	}


}
