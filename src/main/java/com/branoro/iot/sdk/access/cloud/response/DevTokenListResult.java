package com.branoro.iot.sdk.access.cloud.response;

import java.util.List;

/**
 * Reply of the device token call.
 */
public class DevTokenListResult {
    /**
     * One entry per device, and null when the reply has no tokenlist.
     */
    public List<GetTokenResult> tokenlist;

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing result.
     */
    public class GetTokenResult {
        public String udpId;
        public String token;
        public String key;
    }
}
