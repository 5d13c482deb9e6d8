/*
 * Holds the users a device is shared with, one User entry per user, all fields strings.
 */
package com.branoro.iot.sdk.access.cloud.response.user;

import java.util.List;

/**
 * Reply of the share user list.
 */
public class DeviceShareUserListResult {
    public List<User> list;

    public class User {
        public String id;
        public String email;
        public String mobile;
        public String nickname;
        public String applianceId;
    }
}
