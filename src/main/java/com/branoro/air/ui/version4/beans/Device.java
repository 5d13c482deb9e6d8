/*
 * Models one appliance: its identity and flags, the latest protocol payloads (B5 capabilities,
 * status, B0 and B1), and server-side extras (Express, Firmware, dehumidifier settings and water
 * level). Query and control methods choose a Manager call from the type string "0xAC", "0xA1" or
 * "0xC3", matched case-insensitively, and pass the device itself along. setStatus with notify set
 * to true pushes the new status to registered listeners. The B5 query runs once, until its sent
 * flag is reset.
 */
package com.branoro.air.ui.version4.beans;

import android.os.Bundle;

import com.branoro.ac.meisdk.utils.SLKCallBack;
import com.branoro.ac.meisdk.utils.StringUtils;
import com.branoro.ac.oversea.beans.DMBean;
import com.branoro.ac.oversea.beans.DMWaterLevel;
import com.branoro.ac.oversea.beans.Express;
import com.branoro.ac.oversea.beans.Firmware;
import com.branoro.air.ui.component.adapter.IBaseDiffData;
import com.branoro.air.ui.version4.manager.Manager;
import com.branoro.api.command.B0Status;
import com.branoro.api.command.B1Status;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.bean.base.DeviceBean;
import com.branoro.bean.command.CmdB5;
import com.branoro.util.L;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Device implements Serializable, IBaseDiffData {

    private static final long serialVersionUID = 1L;

    private ApplianceInfo mApplianceInfo;

    private String deviceId;
    private String sn;
    private boolean isOnline;
    private String type;
    private String name;
    private String description;
    private boolean isActive;
    private boolean isOwner;
    private boolean isSelect;

    /**
     * Set only from the constructor argument here; the no-argument constructor leaves it false.
     */
    public boolean isAdd;

    /**
     * One-shot guard read by queryB5Data.
     */
    private boolean isCmdB5Send = false;

    private boolean enableIONByA0 = false;

    public Device() {
        this(false);
    }

    public Device(boolean b) {
        isAdd = b;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public boolean isEnableIONByA0() {
        return enableIONByA0;
    }

    public void setEnableIONByA0(boolean enableIONByA0) {
        this.enableIONByA0 = enableIONByA0;
    }

    /**
     * Registered through addStatusChangeListener, which skips duplicates.
     */
    private List<OnStatusChangeListener> mListenerList = new ArrayList<>();

    private DeviceBean mB5;
    private DeviceBean mStatus;

    public DeviceBean getB5() {
        return mB5;
    }

    public void setB5(DeviceBean bean) {
        mB5 = bean;
    }

    public DeviceBean getStatus() {
        return mStatus;
    }

    public void setStatus(DeviceBean bean) {
        setStatus(bean, false);
    }

    /**
     * The status is always replaced. Listeners are called only when notify is true, in
     * registration order, on the calling thread. A listener must not add or remove listeners
     * inside onStatusChange, because the list is iterated directly.
     */
    public void setStatus(DeviceBean bean, boolean notify) {
        mStatus = bean;

        if (notify) {
            // callback
            if (mListenerList != null) {
                for (OnStatusChangeListener l : mListenerList) {
                    l.onStatusChange(mStatus);
                }
            }
        }
    }

    public ApplianceInfo getApplianceInfo() {
        return mApplianceInfo;
    }

    public void setApplianceInfo(ApplianceInfo bean) {
        mApplianceInfo = bean;
    }

    //B1
    private B1Status b1;
    //B0
    private B0Status b0;

    public B1Status getB1() {
        return b1;
    }

    public void setB1(B1Status b1) {
        this.b1 = b1;
    }

    public B0Status getB0() {
        return b0;
    }

    public void setB0(B0Status b0) {
        this.b0 = b0;
    }


    /**
     * 查询单个设备B5数据（只发送一次）
     */
    public void queryB5Data() {
        // The flag is set before dispatch, so a second call returns even if the type matched none
        // of the three or the query failed; setCmdB5Send(false) re-arms it. getType must be
        // non-null here, because there is no emptiness check as in queryStatusData.
        if (isCmdB5Send()) return;

        setCmdB5Send(true);
        // Uppercasing both sides makes the match case-insensitive: "0xac" and "0xAC" both become
        // "0XAC".
        if ("0xAC".toUpperCase().equals(getType().toUpperCase())) {
            Manager.getInstance().queryB5ForAirCondition(this);
        } else if ("0xA1".toUpperCase().equals(getType().toUpperCase())) {
            Manager.getInstance().queryB5ForDeHumi(this);
        } else if ("0xC3".toUpperCase().equals(getType().toUpperCase())) {
            Manager.getInstance().queryB5ForATW(this);
        }
    }

    /**
     * 需要查询B1
     */
    public boolean needQueryB1() {
        // Returns true only for 0xAC devices whose B5 payload is a CmdB5 with at least one of the
        // listed capabilities. Before B5 arrives it returns false.
        return "0xAC".toUpperCase().equals(getType().toUpperCase()) && getB5() != null && getB5() instanceof CmdB5
                && (((CmdB5) getB5()).hasNoWindFeel
                || ((CmdB5) getB5()).hasSelfClean
                || ((CmdB5) getB5()).hasOneKeyNoWindOnMe
                || ((CmdB5) getB5()).hasBreeze
                || ((CmdB5) getB5()).hasBuzzer
                || ((CmdB5) getB5()).hasSmartEye
                || ((CmdB5) getB5()).hasIndoorHumidity
                || ((CmdB5) getB5()).hasVerticalWind
                || ((CmdB5) getB5()).hasHorizontalWind
                || ((CmdB5) getB5()).isTwins
                || ((CmdB5) getB5()).isFourDirection
        );
    }

    /**
     * 查询单个设备数据
     */
    public void queryStatusData() {
        // 0xA1 uses the dehumidifier query, while 0xAC and 0xC3 share query41ForDevice. An empty
        // or other type sends nothing.
        if (StringUtils.isNotEmpty(getType())) {
            //除湿(0xA1)
            if ("0xA1".toUpperCase().equals(getType().toUpperCase())) {
                Manager.getInstance().sendDehumiQueryCmdToDevice(this);
            } else if ("0xAC".toUpperCase().equals(getType().toUpperCase())) {//空调(0xAC)
                Manager.getInstance().query41ForDevice(this);
            } else if ("0xC3".toUpperCase().equals(getType().toUpperCase())) {//空气能(0xC3)
                Manager.getInstance().query41ForDevice(this);
            }
        }
    }

    /**
     * 查询单个设备数据2
     */
    public void queryStatusDataB1() {
        if (StringUtils.isNotEmpty(getType())) {
            // Only 0xAC devices query B1.
            if ("0xAC".toUpperCase().equals(getType().toUpperCase())) {
                Manager.getInstance().queryB1ForDevice(this);
            }
        }
    }

    public void switchPowerStatus() {
        Manager.getInstance().switchPower(this);
    }

    /**
     * 向单个设备发送控制指令
     */
    public void sendCmd40() {
        sendControlCmd();
    }

    /**
     * 向单个设备发送数据指令
     */
    public void sendControlCmd() {
        // 0xA1 goes to the dehumidifier control call, and 0xAC and 0xC3 both go to send40ToDevice.
        // Other types send nothing.
        if (StringUtils.isNotEmpty(getType())) {
            //除湿
            if ("0xA1".toUpperCase().equals(getType().toUpperCase())) {
                Manager.getInstance().sendDehumiCtlCmdToDevice(this);
            } else if ("0xAC".toUpperCase().equals(getType().toUpperCase())
                    || "0xC3".toUpperCase().equals(getType().toUpperCase())) {//空调
                Manager.getInstance().send40ToDevice(this);
            }
        }
    }

    /**
     * B5指令是否已发送
     */
    public boolean isCmdB5Send() {
        return isCmdB5Send;
    }

    /**
     * 设置B5指令是否已发送
     */
    public void setCmdB5Send(boolean b5Send) {
        isCmdB5Send = b5Send;
    }

    /**
     * The no-argument overloads here and below pass a null callback.
     */
    public void queryExpress(SLKCallBack callBack) {
        Manager.getInstance().requestExpressData(this, callBack);
    }

    public void queryExpress() {
        queryExpress(null);
    }

    /**
     * 查询单个除湿机设置信息
     */
    public void queryDMData(SLKCallBack callBack) {
        // Runs only for devices where isDM holds. The same callback is handed to both the settings
        // request and the water-level request.
        if (isDM()) {
            Manager.getInstance().requestDMBeanData(this, callBack);
            Manager.getInstance().requestDMWaterLevel(this, callBack);
        }
    }


    public void queryDMData() {
        queryDMData(null);
    }


    /**
     * 更新单个除湿机设置信息
     */
    public void updateDMData(SLKCallBack callBack) {
        if (isDM()) {
            Manager.getInstance().updateDmDataToServer(this, callBack);
        }
    }

    public void updateDMData() {
        updateDMData(null);
    }

    /**
     * 查询单个设备A0
     */
    public void queryDeviceA0() {
        Manager.getInstance().queryDeviceA0(this);
    }

    @Override
    public String toString() {
        // Leaves out B0, B1, Express, firmware, dehumidifier data and listeners.
        return "Device{" +
                "mApplianceInfo=" + mApplianceInfo +
                ", deviceId='" + deviceId + '\'' +
                ", sn='" + sn + '\'' +
                ", isOnline=" + isOnline +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", isActive=" + isActive +
                ", isOwner=" + isOwner +
                ", mB5=" + mB5 +
                ", mStatus=" + mStatus +
                '}';
    }

    public void addStatusChangeListener(OnStatusChangeListener l) {
        if (!mListenerList.contains(l)) {
            mListenerList.add(l);
        }
    }

    public void removeStatusChangeListener(OnStatusChangeListener l) {
        mListenerList.remove(l);
    }

    private Express mExpress;

    public Express getExpress() {
        return mExpress;
    }

    public void setExpress(Express express) {
        mExpress = express;
    }

    private Firmware mFirmware;

    public Firmware getFirmware() {
        return mFirmware;
    }

    public void setFirmware(Firmware firmware) {
        mFirmware = firmware;

        // The can-update result is copied into ApplianceInfo as both the can-update and the
        // need-remind flag. Without ApplianceInfo, only the firmware is stored.
        if (getApplianceInfo() != null) {
            L.i("JUNE", "deviceId= " + getDeviceId() + "  isFirmwareCanUpdate=" + isFirmwareCanUpdate());
            getApplianceInfo().setFirmwareCanUpdate(isFirmwareCanUpdate());
            getApplianceInfo().setFirmwareUpdateNeedRemind(isFirmwareCanUpdate());
        }
    }

    /**
     * Returns false when no ApplianceInfo has been set.
     */
    public boolean isFirmwareUpdateNeedRemind() {
        if (getApplianceInfo() != null) {
            L.i("JUNE", "deviceId= " + getDeviceId() + "  isFirmwareUpdateNeedRemind=" + getApplianceInfo().isFirmwareUpdateNeedRemind());
            return getApplianceInfo().isFirmwareUpdateNeedRemind();
        } else {
            return false;
        }
    }

    private boolean isFirmwareCanUpdate() {
        // Online with a firmware status of 1 gives true; an offline device gives false whatever
        // the firmware says.
        return isOnline() && getFirmware() != null && getFirmware().getStatus() == 1;
    }

    /**
     * 获取设备固件版本
     */
    public void queryFirmwareVersion(SLKCallBack callBack) {
        Manager.getInstance().requestFirmwareVersion(this, callBack);
    }

    public void queryFirmwareVersion() {
        queryFirmwareVersion(null);
    }

    private DMBean mDMBean;

    public DMBean getDMBean() {
        return mDMBean;
    }

    public void setDMBean(DMBean bean) {
        mDMBean = bean;
    }

    private DMWaterLevel mDMWaterLevel;

    public DMWaterLevel getDMWaterLevel() {
        return mDMWaterLevel;
    }

    public void setDMWaterLevel(DMWaterLevel dmWaterLevel) {
        mDMWaterLevel = dmWaterLevel;
    }

    public boolean isDM() {
        // Returns true only when the B5 payload is a DeHumiFunctions reporting hasWaterFullAdjust.
        return getB5() != null && getB5() instanceof DeHumiFunctions && ((DeHumiFunctions) getB5()).hasWaterFullAdjust;
    }

    @Override
    public Bundle getChangePayload(IBaseDiffData newItem) {
        return null;
    }

    @Override
    public String getItemSameId() {
        return null;
    }
}
