/*
 * Holds devices grouped by home group: each FamilyDevice pairs a homegroupId with its Device list.
 */
package com.branoro.iot.sdk.access.cloud.response.family;

import java.util.List;

/**
 * Reply of the devices of all home groups.
 */
public class AllFamilyDevListResult {
    public List<FamilyDevice> homeList;

    public class FamilyDevice {
        public String homegroupId;
        public List<Device> applianceList;
    }

    /**
     * Per-device fields; masterId is kept as text.
     */
    public class Device {
        public String id;
        public String sn;
        public String name;
        public String type;
        public String modelNumber;
        public String des;
        public String masterId;
        public String onlineStatus;
    }
}
