/*
 * Holds one device's list-item data and builds it from a Device. DeviceChangeToDeviceModel copies
 * the id and name and maps the type code to AC, A1 or C3. It then fills a CmdModel with power,
 * target value, mode and wind as strings. For A1 these come from a DeHumidification status; for AC
 * they come from the device's Express, with wind passed through toFanSpeed. For C3 only power
 * comes from a DeviceStatus. Both IBaseDiffData methods return null.
 */
package com.branoro.air.ui.version4.beans;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.ac.oversea.beans.Express;
import com.branoro.air.ui.component.adapter.IBaseDiffData;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.dehumidificator.DeHumidification;

import java.io.Serializable;

public class DeviceModel implements Serializable, IBaseDiffData {
    public String applianceId;

    public String applianceName;

    /**
     * DeviceChangeToDeviceModel sets this to true whatever the device reports.
     */
    public boolean isOnline;

    /**
     * Holds AC, A1 or C3 after conversion, or stays null when the device type matches none of
     * them.
     */
    public String applianceType;

    public String errorCode;
    public String errMsg;

    public boolean isAdd = false;

    public DeviceModel(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public DeviceModel() {
    }

    public CmdModel cmd;

    /**
     * 设备变更为前台模型
     */
    public static DeviceModel DeviceChangeToDeviceModel(Device device) {
        // The device and its type must be non-null, because the type is upper-cased before any
        // comparison.
        DeviceModel deviceModel = new DeviceModel();
        CmdModel cmdModel = new CmdModel();
        DeHumidification data = null;
        deviceModel.applianceId = device.getDeviceId();
        deviceModel.applianceName = device.getName();
        deviceModel.isOnline = true;
        // Both sides are upper-cased, so 0xac, 0xAC and 0XAC all compare equal to 0XAC and give
        // AC.
        if ("0xac".toUpperCase().equals(device.getType().toUpperCase())) {
            deviceModel.applianceType = "AC";
        } else if ("0xA1".toUpperCase().equals(device.getType().toUpperCase())) {
            deviceModel.applianceType = "A1";
        } else if ("0xC3".toUpperCase().equals(device.getType().toUpperCase())) {
            deviceModel.applianceType = "C3";
        }
        if ("0xA1".toUpperCase().equals(device.getType().toUpperCase())) {
            // Any other status class leaves data null, which sends the A1 branch to its fixed
            // defaults below.
            if (device.getStatus() instanceof DeHumidification) {
                data = (DeHumidification) device.getStatus();
            }
            if (data != null) {
                data = (DeHumidification) device.getStatus();
                cmdModel.run = data.powerMode == 1 ? "1" : "0";
            }

            // Without a dehumidifier status, tempSet is 40, mode is 1 and wind is 40, and power is
            // left for the default further down.
            if (data == null) {
                cmdModel.tempSet = "40";
                cmdModel.mode = "1";
                cmdModel.wind = "40";
            } else {
                cmdModel.tempSet = data.humidity_set + "";
                cmdModel.mode = data.setMode + "";
                cmdModel.wind = data.windSpeed + "";
            }
        } else if ("0xAC".toUpperCase().equals(device.getType().toUpperCase())) {
            DeviceStatus deviceStatus = null;
            if (device.getStatus() instanceof DeviceStatus) {
                deviceStatus = (DeviceStatus) device.getStatus();
            }
            if (deviceStatus != null) {
                cmdModel.run = deviceStatus.powerStatus == 1 ? "1" : "0";
            }

            // An Express is attached before it is read, so an AC device without one gets whatever
            // values a new Express returns.
            if (device.getExpress() == null) {
                device.setExpress(new Express());
            }

            cmdModel.tempSet = device.getExpress().getTemperature() + "";
            cmdModel.mode = device.getExpress().getMode() + "";
            // The wind level is converted first, e.g. level 3 becomes the byte 80 and then the
            // string "80".
            cmdModel.wind = toFanSpeed(device.getExpress().getWind()) + "";

        } else if ("0xC3".toUpperCase().equals(device.getType().toUpperCase())) {
            // C3 sets only the power flag, so tempSet, mode and wind stay null for this type.
            DeviceStatus data1 = null;
            if (device.getStatus() instanceof DeviceStatus) {
                data1 = (DeviceStatus) device.getStatus();
            }
            if (data1 != null) {
                cmdModel.run = data1.powerStatus == 1 ? "1" : "0";
            }
        }

        // TextUtils.isEmpty is true for null and "", so power defaults to "1" whenever no status
        // set it, including for unrecognised types.
        if (TextUtils.isEmpty(cmdModel.run)) {
            cmdModel.run = "1";
        }
        // Every path leaves the passed-in device holding an Express object; this changes the
        // caller's Device, not only the returned model.
        if (device.getExpress() == null) {
            device.setExpress(new Express());
        }
        deviceModel.cmd = cmdModel;
        return deviceModel;
    }

    /**
     * 转换成空调控制的数值
     */
    public static byte toFanSpeed(int level) {
        // Levels 1, 2 and 3 give 40, 60 and 80; any other level, such as 0, 4 or a negative value,
        // keeps this starting value of 102.
        byte wind = 102;
        switch (level) {
            case 1:
                wind = 40;
                break;
            case 2:
                wind = 60;
                break;
            case 3:
                wind = 80;
                break;
            default:
                break;
        }

        return wind;
    }

    @Override
    public String getItemSameId() {
        return null;
    }

    @Override
    public Bundle getChangePayload(IBaseDiffData newItem) {
        return null;
    }
}
