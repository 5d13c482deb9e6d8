package com.branoro.iot.sdk;

/**
 * 基础的TlvItem
 *
 */
public abstract class TlvItem {
}
