package com.branoro.iot.sdk.business.internal.bluetooth.model;

/**
 * Tells the observers that a BLE scan has stopped.
 */
public class StopScanModel {
}
