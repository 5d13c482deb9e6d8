/*
 * Holds a home group's members as a list of FamilyMember entries, contact fields and roleId as
 * strings.
 */
package com.branoro.iot.sdk.access.cloud.response.family;

import java.util.List;

/**
 * Reply of the home group member list.
 */
public class FamilyMemberListResult {
    public List<FamilyMember> list;

    public class FamilyMember {
        public String userId;
        public String email;
        public String mobile;
        public String nickname;
        public String profilePicUrl;
        public String roleId;
    }
}
