package com.branoro.iot.sdk.access.cloud.response;

import java.util.List;

/**
 * Reply of the device type list.
 */
public class DeviceTypeListResult {
    public List<DeviceType> list;

    /**
     * A non-static inner class, so each instance belongs to an enclosing DeviceTypeListResult.
     */
    public class DeviceType {
        public String type;
        public String name;
    }
}
