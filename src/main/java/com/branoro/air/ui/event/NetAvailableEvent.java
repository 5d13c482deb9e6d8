package com.branoro.air.ui.event;

/*
 *  网络可用与不可用修改UI
 */
public class NetAvailableEvent {
}
