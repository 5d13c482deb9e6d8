/*
 * Mutable key and value pair. DeviceKeyManager passes one as config to default key agreement.
 */
package com.branoro.iot.sdk;

public class KeyValuePair {

    public String key;

    public String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
