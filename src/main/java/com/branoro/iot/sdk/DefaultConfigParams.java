/*
 * Presets the report parameter type to "1" on construction.
 */
package com.branoro.iot.sdk;

public class DefaultConfigParams extends EventReport {
    public DefaultConfigParams() {
        params.put("type", "1");
    }
}
