package com.branoro.ac.meisdk.model;

/**
 * A device of a family (FamilyBean's device list).
 */
public class Device {
}
