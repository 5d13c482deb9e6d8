/*
 * Stand-in for the appliance cloud's device-page services (part of the cloud stand-in,
 * ApplianceCloudServer, which registers them in its transmitHandlers by serviceUrl): the favourite
 * "express" run, the B5 function report, schedules, the device description page, the
 * dehumidifier's parameters and water level, and the Wi-Fi module's firmware update, which moves a
 * device from "update available" through "updating" (updateMillis long) to the release below, or
 * to "failed" when the device is offline then. Each keeps what it is sent per device and answers
 * from it and from the appliances' states (ApplianceServer). Replies are
 * {"errCode","errMsg","result"} as in TransmitServices.
 */
package com.branoro.cloud;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceServices {
    /** The Wi-Fi module release the cloud offers (ApplianceCloudServer.Device.wifiVersion form). */
    static final String RELEASE = "030200", RELEASE_NOTES = "Steadier connection to the router";
    static final int UP_TO_DATE = 0, AVAILABLE = 1, UPDATING = 2, FAILED = 3;
    /** How long a firmware update takes. */
    public static long updateMillis = 30000;

    final ApplianceCloudServer cloud;
    final Map<String, JSONObject> express = new HashMap<>();
    final Map<String, JSONObject> functions = new HashMap<>();
    final Map<String, JSONObject> schedules = new LinkedHashMap<>();
    final Map<String, JSONObject> dmParameters = new HashMap<>();
    /** Per device: auto (0/1), failed, and since when it updates (0 when it does not). */
    final Map<String, JSONObject> firmware = new HashMap<>();

    DeviceServices(ApplianceCloudServer cloud) {
        this.cloud = cloud;
        Map<String, ApplianceCloudServer.TransmitHandler> handlers = cloud.transmitHandlers;
        // With none saved, an empty favourite: the app reads it with its own defaults (its scene cards need one).
        handlers.put("/expressRun/get", (user, data) -> {
            ApplianceCloudServer.Device device = TransmitServices.device(cloud, user, new JSONObject(data));
            return device == null ? TransmitServices.noDevice() : TransmitServices.ok(express.containsKey(device.id)
                    ? express.get(device.id) : new JSONObject().put("applianceId", device.id));
        });
        handlers.put("/expressRun/update", this::updateExpress);
        handlers.put("/expressRun/remove", (user, data) -> remove(user, data, express));
        handlers.put("/deviceinfo/functions/set", this::reportFunctions);
        handlers.put("/schedule/getList", this::scheduleList);
        handlers.put("/schedule/add", (user, data) -> saveSchedule(user, new JSONObject(data), true));
        handlers.put("/schedule/update", (user, data) -> saveSchedule(user, new JSONObject(data), false));
        handlers.put("/schedule/open", (user, data) -> switchSchedule(user, data, 2));
        handlers.put("/schedule/close", (user, data) -> switchSchedule(user, data, 1));
        handlers.put("/schedule/remove", (user, data) -> switchSchedule(user, data, 0));
        handlers.put("/appliance/aboutDeviceDescription", (user, data) -> TransmitServices.ok(new JSONObject().put("url",
                TransmitServices.url(cloud, "/page/device?type=" + new JSONObject(data).optString("type")))));
        handlers.put("/appliance/getDmParameter", (user, data) -> ofDevice(user, data, dmParameters));
        handlers.put("/appliance/setDmParameter", this::setDmParameter);
        handlers.put("/appliance/computeDmWaterLevel", this::waterLevel);
        handlers.put("/ota/queryOtaStaus", this::firmwareStatus);
        handlers.put("/ota/upgradeWifi", this::startUpdate);
        handlers.put("/ota/abandonUpgradeWifi", this::abandonUpdate);
        handlers.put("/ota/setAutoUpgradeWifi", this::setAutoUpdate);
        cloud.server.createContext("/page/device", this::devicePage);
    }

    /** What the map holds for the request's device (null when nothing), or a refusal. */
    String ofDevice(String userId, String data, Map<String, JSONObject> held) throws JSONException {
        ApplianceCloudServer.Device device = TransmitServices.device(cloud, userId, new JSONObject(data));
        return device == null ? TransmitServices.noDevice() : TransmitServices.ok(held.get(device.id));
    }

    String remove(String userId, String data, Map<String, JSONObject> held) throws JSONException {
        ApplianceCloudServer.Device device = TransmitServices.device(cloud, userId, new JSONObject(data));
        if (device == null) {
            return TransmitServices.noDevice();
        }
        held.remove(device.id);
        return TransmitServices.ok(null);
    }

    // express run: the temperature, mode and wind of the device's favourite setting

    String updateExpress(String userId, String data) throws JSONException {
        JSONObject request = new JSONObject(data);
        ApplianceCloudServer.Device device = TransmitServices.device(cloud, userId, request);
        if (device == null) {
            return TransmitServices.noDevice();
        }
        JSONObject held = express.get(device.id);
        String id = held != null ? held.getString("expressRunId") : String.valueOf(cloud.nextId++);
        express.put(device.id, new JSONObject().put("expressRunId", id).put("applianceId", device.id)
                .put("temperature", request.optInt("temperature")).put("mode", request.optInt("mode"))
                .put("wind", request.optInt("wind")));
        return TransmitServices.ok(new JSONObject().put("expressRunId", id));
    }

    /** The raw B5 group the app read from the device, kept for the device description page. */
    String reportFunctions(String userId, String data) throws JSONException {
        JSONObject request = new JSONObject(data);
        ApplianceCloudServer.Device device = TransmitServices.device(cloud, userId, request);
        if (device == null) {
            return TransmitServices.noDevice();
        }
        functions.put(device.id, new JSONObject().put("applianceType", request.optString("applianceType"))
                .put("rawB5Group1", request.optString("rawB5Group1")));
        return TransmitServices.ok(null);
    }

    // schedules: kept as sent, named by id; open, close and remove answer with no result

    String scheduleList(String userId, String data) throws JSONException {
        ApplianceCloudServer.Device device = TransmitServices.device(cloud, userId, new JSONObject(data));
        if (device == null) {
            return TransmitServices.noDevice();
        }
        JSONArray list = new JSONArray();
        for (JSONObject schedule : schedules.values()) {
            if (device.id.equals(schedule.optString("applianceId"))) {
                list.put(schedule);
            }
        }
        return TransmitServices.ok(list);
    }

    /** The user's schedule named by the request's id, or null. */
    JSONObject schedule(String userId, JSONObject request) {
        JSONObject schedule = schedules.get(request.optString("id"));
        return schedule != null && TransmitServices.device(cloud, userId, schedule) != null ? schedule : null;
    }

    String saveSchedule(String userId, JSONObject request, boolean add) throws JSONException {
        JSONObject held = add ? null : schedule(userId, request);
        if (!add && held == null) {
            return TransmitServices.refuse(ApplianceCloudServer.ERROR_PARAM, "schedule not exist");
        }
        if (!add && !request.has("applianceId")) {
            request.put("applianceId", held.getString("applianceId"));
        }
        if (TransmitServices.device(cloud, userId, request) == null) {
            return TransmitServices.noDevice();
        }
        String id = add ? String.valueOf(cloud.nextId++) : held.getString("id");
        schedules.put(id, request.put("id", Long.parseLong(id)));
        return TransmitServices.ok(new JSONObject().put("id", Long.parseLong(id)));
    }

    /** Status 2 on, 1 off; 0 removes the schedule. */
    String switchSchedule(String userId, String data, int status) throws JSONException {
        JSONObject schedule = schedule(userId, new JSONObject(data));
        if (schedule == null) {
            return TransmitServices.refuse(ApplianceCloudServer.ERROR_PARAM, "schedule not exist");
        }
        if (status == 0) {
            schedules.remove(schedule.getString("id"));
        } else {
            schedule.put("status", status);
        }
        return TransmitServices.ok(null);
    }

    /** The models of the type the cloud holds, with the functions their devices reported; the app asks "DH" for 0xA1. */
    void devicePage(HttpExchange exchange) throws IOException {
        String type = TransmitServices.query(exchange).getOrDefault("type", "");
        String wanted = "DH".equalsIgnoreCase(type) ? "0xA1" : "0x" + type;
        List<String> lines = new ArrayList<>();
        synchronized (cloud) {
            for (ApplianceCloudServer.Device device : cloud.devices.values()) {
                if (device.type.equalsIgnoreCase(wanted)) {
                    JSONObject reported = functions.get(device.id);
                    lines.add("Model " + device.modelName + ", Wi-Fi module " + version(device.wifiVersion)
                            + (reported == null ? "" : ", functions " + reported.optString("rawB5Group1")));
                }
            }
        }
        TransmitServices.page(exchange, "About the " + type + " appliance", lines);
    }

    // dehumidifier: its area and tank model, and its water level from the appliance's state

    String setDmParameter(String userId, String data) throws JSONException {
        JSONObject request = new JSONObject(data);
        ApplianceCloudServer.Device device = TransmitServices.device(cloud, userId, request);
        if (device == null) {
            return TransmitServices.noDevice();
        }
        dmParameters.put(device.id, new JSONObject().put("applianceId", device.id)
                .put("location", request.optString("location")).put("model", request.optString("model")));
        return TransmitServices.ok(null);
    }

    /**
     * The tank's level in percent and in quarters (stages up to its warning level), and the water in
     * it: the tank holds 20 l in the EU, else 20, 35 or 50 pints by model.
     */
    String waterLevel(String userId, String data) throws JSONException {
        ApplianceCloudServer.Device device = TransmitServices.device(cloud, userId, new JSONObject(data));
        ApplianceServer.Appliance appliance = device == null ? null : cloud.appliances.appliances.get(device.id);
        if (appliance == null || appliance.type != (byte) 0xA1) {
            return TransmitServices.noDevice();
        }
        JSONObject parameters = dmParameters.get(device.id);
        String model = parameters == null ? "1" : parameters.optString("model", "1");
        boolean eu = parameters != null && "eu".equals(parameters.optString("location"));
        double capacity = eu ? 20 : new double[]{20, 35, 50}[Math.max(0, Math.min(2, Integer.parseInt(model) - 1))];
        int level, warning;
        synchronized (appliance) {
            level = appliance.dehumidifier.tankLevel;
            warning = appliance.dehumidifier.tankWaringLevel;
        }
        return TransmitServices.ok(new JSONObject().put("applianceId", device.id).put("model", model)
                .put("waterLevel", String.valueOf(level)).put("currStage", String.valueOf(level / 25))
                .put("maxStage", String.valueOf(warning / 25))
                .put("absoluteWaterLevel", String.format(Locale.US, "%.1f", capacity * level / 100)));
    }

    // firmware of the Wi-Fi module

    static String version(String wifiVersion) {
        return Integer.parseInt(wifiVersion.substring(0, 2)) + "." + Integer.parseInt(wifiVersion.substring(2, 4)) + "."
                + Integer.parseInt(wifiVersion.substring(4, 6));
    }

    JSONObject firmwareOf(ApplianceCloudServer.Device device) throws JSONException {
        JSONObject held = firmware.get(device.id);
        if (held == null) {
            firmware.put(device.id, held = new JSONObject().put("auto", 0).put("failed", false).put("since", 0L));
        }
        return held;
    }

    /** Works out the state: an update that has run long enough ends, on the release or failed. */
    int status(ApplianceCloudServer.Device device) throws JSONException {
        JSONObject held = firmwareOf(device);
        long since = held.getLong("since");
        if (since != 0 && System.currentTimeMillis() - since >= updateMillis) {
            held.put("since", 0L).put("failed", !device.online);
            if (device.online) {
                device.wifiVersion = RELEASE;
            }
        }
        if (held.getLong("since") != 0) {
            return UPDATING;
        }
        if (RELEASE.compareTo(device.wifiVersion) <= 0) {
            return UP_TO_DATE;
        }
        if (held.getInt("auto") == 1) {
            held.put("since", System.currentTimeMillis()).put("failed", false);
            return UPDATING;
        }
        return held.getBoolean("failed") ? FAILED : AVAILABLE;
    }

    String firmwareStatus(String userId, String data) throws JSONException {
        ApplianceCloudServer.Device device = TransmitServices.device(cloud, userId, new JSONObject(data));
        if (device == null) {
            return TransmitServices.noDevice();
        }
        int status = status(device);
        return TransmitServices.ok(new JSONObject().put("status", status).put("auto", firmwareOf(device).getInt("auto"))
                .put("version", version(device.wifiVersion)).put("updateVersion", version(RELEASE))
                .put("updateVersionDesc", RELEASE_NOTES));
    }

    String startUpdate(String userId, String data) throws JSONException {
        ApplianceCloudServer.Device device = TransmitServices.device(cloud, userId, new JSONObject(data));
        if (device == null) {
            return TransmitServices.noDevice();
        }
        int status = status(device);
        if (status != AVAILABLE && status != FAILED) {
            return TransmitServices.refuse(ApplianceCloudServer.ERROR_PARAM, "no update to start");
        }
        firmwareOf(device).put("since", System.currentTimeMillis()).put("failed", false);
        return TransmitServices.ok(null);
    }

    String abandonUpdate(String userId, String data) throws JSONException {
        ApplianceCloudServer.Device device = TransmitServices.device(cloud, userId, new JSONObject(data));
        if (device == null) {
            return TransmitServices.noDevice();
        }
        if (status(device) != UPDATING) {
            return TransmitServices.refuse(ApplianceCloudServer.ERROR_PARAM, "no update running");
        }
        firmwareOf(device).put("since", 0L).put("auto", 0);
        return TransmitServices.ok(null);
    }

    String setAutoUpdate(String userId, String data) throws JSONException {
        JSONObject request = new JSONObject(data);
        ApplianceCloudServer.Device device = TransmitServices.device(cloud, userId, request);
        if (device == null) {
            return TransmitServices.noDevice();
        }
        firmwareOf(device).put("auto", request.optInt("auto") == 1 ? 1 : 0);
        return TransmitServices.ok(null);
    }
}
