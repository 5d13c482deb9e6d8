/*
 * Holds the OTA check reply as a list of OTAState entries, each giving current and new version as
 * strings.
 */
package com.branoro.iot.sdk.access.cloud.response;

import java.util.List;

/**
 * Reply of the OTA check.
 */
public class CheckOTAStateResult {
    public List<OTAState> list;

    public class OTAState {
        public String type;
        public String version;
        public String newVersion;
        public String rule;
        /**
         * Size and time arrive as text; callers parse them.
         */
        public String packageSize;
        public String packageDesc;
        public String createTime;
    }
}
