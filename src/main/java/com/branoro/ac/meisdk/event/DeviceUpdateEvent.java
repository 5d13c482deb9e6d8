/*
 * Empty class: instances carry no data beyond their type.
 */
package com.branoro.ac.meisdk.event;

public class DeviceUpdateEvent {
}
