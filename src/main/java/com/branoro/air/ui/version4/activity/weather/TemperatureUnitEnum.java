/*
 * Temperature units; their names go to the server, preferences and weather page.
 */
package com.branoro.air.ui.version4.activity.weather;

public enum TemperatureUnitEnum {
    CELSIUS, FAHRENHEIT
}
