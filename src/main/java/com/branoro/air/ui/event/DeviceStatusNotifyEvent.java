package com.branoro.air.ui.event;

/*
 *  设备状态变化通知
 */
public class DeviceStatusNotifyEvent {
}
