/*
 * Holds the user's home groups as a list of Family entries whose fields are all strings.
 */
package com.branoro.iot.sdk.access.cloud.response.family;

import java.util.List;

/**
 * Reply of the home group list.
 */
public class FamilyListResult {
    public List<Family> list;

    public class Family {
        public String id;
        public String name;
        public String number;
        public String createTime;
        public String coordinate;
        public String address;
        public String profilePicUrl;
        public String des;
        /**
         * Flags and role stay text; callers compare or parse them.
         */
        public String isDefault;
        public String roleId;
    }
}
