/*
 * Stand-in for the air-to-water unit's (0xC3) own part of the appliance state (part of the
 * appliance stand-in, ApplianceServer, which is not a real device): the hot-water set point, the
 * tank temperature and the ECO, turbo, silent, sterilise, hot-water turbo and unit flags, beside
 * the power, mode, space-heating set point and fan the Appliance holds. control applies the 0x40
 * control body as DataBodyDevOld.toAtwBytes lays it out; status writes the C0 status body in the
 * layout DataResponseForC3 reads (body index = frame index - 10).
 */
package com.branoro.cloud;

public class AirToWater {
    /** Hot-water set point (°C, its half degree apart) and the tank's temperature (°C). */
    public int dhwTemperature = 50;
    public boolean dhwHalf;
    public int tankTemperature = 45;
    public boolean eco, turbo, silent, sterilise, dhwTurbo, fahrenheit;

    /** Set points travel in °C: the room one minus 9 in byte 18, the hot-water one minus 29 in byte 2. */
    void control(ApplianceServer.Appliance appliance, byte[] body) {
        appliance.power = (body[1] & 0x01) != 0;
        appliance.mode = (body[2] & 0xE0) >> 5;
        appliance.fanSpeed = body[3] & 0x7F;
        appliance.temperature = ((body[18] & 0x7E) >> 1) + 9 + ((body[18] & 0x01) != 0 ? 0.5f : 0);
        dhwTemperature = (body[2] & 0x1F) + 29;
        dhwHalf = (body[18] & 0x80) != 0;
        eco = (body[8] & 0x08) != 0;
        turbo = (body[8] & 0x20) != 0;
        dhwTurbo = (body[10] & 0x02) != 0;
        fahrenheit = (body[10] & 0x04) != 0;
        silent = (body[22] & 0x02) != 0;
        sterilise = (body[22] & 0x04) != 0;
    }

    /** The C0 status values, 24 bytes, so that the reply frame carries the silent/sterilise byte (22). */
    int[] status(ApplianceServer.Appliance appliance) {
        int[] values = new int[24];
        int whole = (int) appliance.temperature;
        values[0] = 0xC0;
        values[1] = appliance.power ? 1 : 0;
        values[2] = appliance.mode << 5 | ((dhwTemperature - 29) & 0x1F);
        values[3] = appliance.fanSpeed;
        values[8] = (eco ? 0x08 : 0) | (turbo ? 0x20 : 0);
        values[10] = (dhwTurbo ? 0x02 : 0) | (fahrenheit ? 0x04 : 0);
        values[11] = appliance.indoorTemperature * 2 + 50;
        values[12] = tankTemperature * 2 + 50;
        values[18] = (dhwHalf ? 0x80 : 0) | ((whole - 9) << 1 & 0x7E) | (appliance.temperature > whole ? 1 : 0);
        values[22] = (sterilise ? 0x80 : 0) | (silent ? 0x40 : 0);
        return values;
    }
}
