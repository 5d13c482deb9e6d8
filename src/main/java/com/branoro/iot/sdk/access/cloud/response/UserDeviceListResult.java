package com.branoro.iot.sdk.access.cloud.response;

import java.util.List;

/**
 * Reply of the user's device list; sn is AES with the session key.
 */
public class UserDeviceListResult {
    /**
     * Null when the reply has no list.
     */
    public List<Device> list;

    public class Device {
        public String id;
        /**
         * This is ciphertext, not the plain SN. Decrypt it before comparing or showing it.
         */
        public String sn;
        public String name;
        public String type;
        public String modelNumber;
        public String modelName;
        public String des;
        public String onlineStatus;
        public String activeStatus;
        public String wifiVersion;
        public String userId;
        public String userType;
    }
}
