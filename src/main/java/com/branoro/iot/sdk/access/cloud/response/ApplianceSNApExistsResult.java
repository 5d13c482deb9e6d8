package com.branoro.iot.sdk.access.cloud.response;

import java.util.List;

/**
 * Reply of the sn/apExists call: the devices that came online with the random code.
 */
public class ApplianceSNApExistsResult {
    public List<Container> list;

    /**
     * Not static, so creating one needs an enclosing result instance.
     */
    public class Container {
        public String sn;
    }
}
