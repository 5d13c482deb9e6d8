/*
 * Holds the single home group a search returns, with its creator's contact fields, all kept as
 * strings.
 */
package com.branoro.iot.sdk.access.cloud.response.family;

/**
 * Reply of the home group search.
 */
public class SearchFamilyResult {
    /**
     * Null when the reply carries no group.
     */
    public Homegroup homegroup;

    public class Homegroup {
        public String id;
        public String number;
        public String name;
        public String des;
        public String address;
        public String profilePicUrl;
        public String coordinate;
        public String createTime;
        public String creatorEmail;
        public String creatorMobile;
        public String creatorNickname;
    }
}
