/*
 * Base for device commands: subclasses encode themselves with toBytes and fill themselves from
 * received bytes with getDeviceBean, sharing the device id, device type, message id, protocol
 * version and error code held here.
 */
package com.branoro.bean.base;

import com.branoro.api.command.BaseDevice;

/**
 * 设备命令父类
 */
public abstract class DeviceBean extends BaseDevice {

    /**
     * 错误码
     */
    private int code = 0;
    public String deviceId;
    public byte deviceType;
    public int messageId;
    public byte proVersion = 0x03;


    public int getCode() {
        return code;
    }


    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 将数据转成待发送的字节数组
     *
     * @return 字节数据
     */
    public abstract byte[] toBytes();

    /**
     * 从字节数据解析出具体命令
     *
     * @param bytes 待解析的数据
     * @return 具体类型
     */
    public abstract DeviceBean getDeviceBean(byte[] bytes);

    /**
     * 获取发送需要的长度
     *
     * @return int
     */
    public int getByteLength() {

        // Default when a subclass gives no frame size; Cmd40 overrides it with 25.
        return 0;
    }

}
