/*
 * Extends ApplianceBase with one public tips string and adds no behaviour.
 */
package com.branoro.iot.sdk;

public class TipsError extends ApplianceBase {
    public String tips;
}
