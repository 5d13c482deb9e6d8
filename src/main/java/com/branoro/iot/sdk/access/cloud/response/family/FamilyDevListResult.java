/*
 * Holds one home group's devices as a list of Device entries, all fields text as the cloud sends
 * them.
 */
package com.branoro.iot.sdk.access.cloud.response.family;

import java.util.List;

/**
 * Reply of a home group's device list.
 */
public class FamilyDevListResult {
    public List<Device> list;

    /**
     * Each entry is one device.
     */
    public class Device {
        public String id;
        public String sn;
        public String name;
        public String type;
        public String modelNumber;
        public String modelName;
        public String des;
        public String onlineStatus;
        public String activeStatus;
    }
}
