/*
 * Stand-in for the appliance cloud's business services that the app reaches through
 * app2base/data/transmit (part of the cloud stand-in, ApplianceCloudServer, which registers them
 * in its transmitHandlers by serviceUrl): sleep curves, power-on/off appointments, energy figures
 * and the power limit, the device check, the device name list, the privacy agreement and the
 * geofence (lbs) calls. Each keeps what it is sent, per device or user, and answers from it and
 * from the appliances' states (ApplianceServer) with the envelope the app's JsonParser reads:
 * {"errCode":"0","errMsg":"","result":...}, or a non-zero errCode with its errMsg.
 */
package com.branoro.cloud;

import com.branoro.ac.oversea.beans.GDPR;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

class TransmitServices {
    static final String ERROR_INVERTER_ONLY = "-1";
    /** Sleep curve types 1..4 (4 = the user's own curve); the status query answers all four. */
    static final int CURVE_TYPES = 4;
    static final int CURVE_SLEEPING = 2, CURVE_STOPPED = 0;
    /** Power the air conditioner draws at its lowest and highest output, kW: the limit's range. */
    static final double MIN_POWER = 0.3, RATED_POWER = 1.5;
    static final int LIMIT_ACTIVE = 2, LIMIT_INACTIVE = 1;
    static final String CHECK_NORMAL = "1", CHECK_ABNORMAL = "2";

    final ApplianceCloudServer cloud;
    final Map<String, Map<Integer, JSONObject>> curves = new HashMap<>();
    final Map<String, JSONObject> appoints = new LinkedHashMap<>();
    /** Meter readings (ten-thousandths of a kWh) by device and day, the last one of each day. */
    final Map<String, TreeMap<String, Long>> readings = new HashMap<>();
    final Map<String, JSONObject> limits = new HashMap<>();
    final Map<String, JSONArray> checks = new HashMap<>();
    final Map<String, JSONObject> privacy = new HashMap<>();
    final Map<String, JSONObject> lbs = new HashMap<>();

    TransmitServices(ApplianceCloudServer cloud) {
        this.cloud = cloud;
        Map<String, ApplianceCloudServer.TransmitHandler> handlers = cloud.transmitHandlers;
        handlers.put("/sleepcurve/getSleepCurveStatus", this::curveStatus);
        handlers.put("/sleepcurve/updateSleepCurve", (user, data) -> saveCurve(user, data, null));
        handlers.put("/sleepcurve/startSleepCurve", (user, data) -> saveCurve(user, data, CURVE_SLEEPING));
        handlers.put("/sleepcurve/closeSleepCurve", this::closeCurve);
        handlers.put("/applianceappoint/getApplianceAppointList", this::appointList);
        handlers.put("/applianceappoint/addApplianceAppoint", this::addAppoint);
        handlers.put("/applianceappoint/updateApplianceAppoint", this::updateAppoint);
        handlers.put("/applianceappoint/startApplianceAppoint", (user, data) -> switchAppoint(user, data, true));
        handlers.put("/applianceappoint/closeApplianceAppoint", (user, data) -> switchAppoint(user, data, false));
        handlers.put("/electricity/queryElec", this::queryElec);
        handlers.put("/electricityLimit/startLimit", this::startLimit);
        handlers.put("/electricityLimit/stopLimit", this::stopLimit);
        handlers.put("/electricityLimit/queryLimit", this::queryLimit);
        handlers.put("/electricityLimit/queryRatio", this::queryRatio);
        handlers.put("/acCheck/startACCheck", this::startCheck);
        handlers.put("/acCheck/acCheckDetails", this::checkDetails);
        handlers.put("/alexa/deviceNameList", this::deviceNameList);
        handlers.put("/privacy/queryAgree", this::queryAgree);
        handlers.put("/privacy/insertAgree", this::insertAgree);
        handlers.put("/lbs/getDeviceConfig", this::lbsConfig);
        handlers.put("/lbs/execute", this::lbsExecute);
        // the demo account agreed to the current terms before
        privacy.put(ApplianceCloudServer.DEMO_ACCOUNT, new JSONObject(Map.of("userName", ApplianceCloudServer.DEMO_ACCOUNT,
                "isAgree", GDPR.AGREE, "privacyVersion", GDPR.PRIVACY_VERSION)));
    }

    static String reply(String errCode, String errMsg, Object result) throws JSONException {
        return new JSONObject().put("errCode", errCode).put("errMsg", errMsg).put("result", result).toString();
    }

    static String ok(Object result) throws JSONException {
        return reply("0", "", result);
    }

    static String refuse(int errCode, String errMsg) throws JSONException {
        return reply(String.valueOf(errCode), errMsg, null);
    }

    /** The user's own or shared device named by the request's applianceId, or null. */
    ApplianceCloudServer.Device device(String userId, JSONObject request) {
        return device(cloud, userId, request);
    }

    static ApplianceCloudServer.Device device(ApplianceCloudServer cloud, String userId, JSONObject request) {
        ApplianceCloudServer.Device device = cloud.devices.get(request.optString("applianceId"));
        return device != null && (userId.equals(device.ownerId) || device.sharedWith.contains(userId)) ? device : null;
    }

    /** A link to the cloud stand-in itself (it listens on 127.0.0.1 only). */
    static String url(ApplianceCloudServer cloud, String pathAndQuery) {
        return "http://127.0.0.1:" + cloud.getPort() + pathAndQuery;
    }

    /** Answers a GET with a plain HTML page: a title and one paragraph per line. */
    static void page(HttpExchange exchange, String title, Iterable<String> lines) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><title>").append(title).append("</title></head><body><h1>")
                .append(title).append("</h1>");
        for (String line : lines) {
            html.append("<p>").append(line).append("</p>");
        }
        ApplianceCloudServer.send(exchange, html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8),
                "text/html; charset=utf-8");
    }

    /** The query parameters of a request. */
    static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        ApplianceCloudServer.parseForm(exchange.getRequestURI().getRawQuery(), params);
        return params;
    }

    static String noDevice() throws JSONException {
        return refuse(ApplianceCloudServer.ERROR_DEVICE, "appliance not exist");
    }

    // sleep curves

    Map<Integer, JSONObject> curvesOf(String applianceId) throws JSONException {
        Map<Integer, JSONObject> held = curves.get(applianceId);
        if (held == null) {
            held = new TreeMap<>();
            for (int type = 1; type <= CURVE_TYPES; type++) {
                JSONObject curve = new JSONObject().put("curveType", type).put("curveMode", 0)
                        .put("curveStatus", CURVE_STOPPED);
                for (int i = 0; i < 10; i++) {
                    curve.put("value" + i, 0);
                }
                held.put(type, curve);
            }
            curves.put(applianceId, held);
        }
        return held;
    }

    String curveStatus(String userId, String data) throws JSONException {
        JSONObject request = new JSONObject(data);
        if (device(userId, request) == null) {
            return noDevice();
        }
        return ok(new JSONArray(curvesOf(request.getString("applianceId")).values()));
    }

    /** Keeps the curve under its type; a started one is the device's only sleeping curve. */
    String saveCurve(String userId, String data, Integer status) throws JSONException {
        JSONObject curve = new JSONObject(data);
        if (device(userId, curve) == null) {
            return noDevice();
        }
        Map<Integer, JSONObject> held = curvesOf((String) curve.remove("applianceId"));
        int type = curve.getInt("curveType");
        if (!held.containsKey(type)) {
            return refuse(ApplianceCloudServer.ERROR_PARAM, "curveType " + type);
        }
        if (status != null) {
            for (JSONObject other : held.values()) {
                other.put("curveStatus", CURVE_STOPPED);
            }
            curve.put("curveStatus", status);
        }
        held.put(type, curve);
        return ok(null);
    }

    String closeCurve(String userId, String data) throws JSONException {
        JSONObject request = new JSONObject(data);
        if (device(userId, request) == null) {
            return noDevice();
        }
        for (JSONObject curve : curvesOf(request.getString("applianceId")).values()) {
            curve.put("curveStatus", CURVE_STOPPED);
        }
        return ok(null);
    }

    // appointments (time and week as the app sends them, in the server's zone)

    String appointList(String userId, String data) throws JSONException {
        JSONObject request = new JSONObject(data);
        if (device(userId, request) == null) {
            return noDevice();
        }
        JSONArray list = new JSONArray();
        for (JSONObject appoint : appoints.values()) {
            if (appoint.getString("applianceId").equals(request.getString("applianceId"))) {
                list.put(appoint);
            }
        }
        return ok(list);
    }

    String addAppoint(String userId, String data) throws JSONException {
        JSONObject appoint = new JSONObject(data);
        if (device(userId, appoint) == null) {
            return noDevice();
        }
        String id = String.valueOf(cloud.nextId++);
        appoints.put(id, appoint.put("applianceAppointId", id));
        return ok(new JSONObject().put("applianceAppointId", id));
    }

    /** The user's appointment named by the request's applianceAppointId, or null. */
    JSONObject appoint(String userId, JSONObject request) {
        JSONObject appoint = appoints.get(request.optString("applianceAppointId"));
        return appoint != null && device(userId, appoint) != null ? appoint : null;
    }

    String updateAppoint(String userId, String data) throws JSONException {
        JSONObject update = new JSONObject(data);
        JSONObject appoint = appoint(userId, update);
        if (appoint == null || device(userId, update) == null) {
            return refuse(ApplianceCloudServer.ERROR_PARAM, "appointment not exist");
        }
        appoints.put(appoint.getString("applianceAppointId"), update);
        return ok(null);
    }

    String switchAppoint(String userId, String data, boolean on) throws JSONException {
        JSONObject appoint = appoint(userId, new JSONObject(data));
        if (appoint == null) {
            return refuse(ApplianceCloudServer.ERROR_PARAM, "appointment not exist");
        }
        appoint.put("status", on);
        return ok(null);
    }

    // energy: the air conditioner's meter, read at each query and kept per day

    String queryElec(String userId, String data) throws JSONException {
        JSONObject request = new JSONObject(data);
        ApplianceCloudServer.Device device = device(userId, request);
        if (device == null) {
            return noDevice();
        }
        ApplianceServer.Appliance appliance = cloud.appliances.appliances.get(device.id);
        if (!"0xAC".equals(device.type) || appliance == null) {
            return reply(ERROR_INVERTER_ONLY, "only for inverter air conditioners", null);
        }
        TreeMap<String, Long> days = readings.computeIfAbsent(device.id, id -> new TreeMap<>());
        synchronized (appliance) {
            days.put(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), appliance.energy);
        }
        // type 2: the days of the date's month; otherwise the months of its year
        boolean daily = request.optInt("type") == 2;
        String date = request.getString("date");
        String period = daily ? date.substring(0, 7) : date.substring(0, 4);
        Map<Integer, Double> cells = new TreeMap<>();
        long previous = 0;
        double total = 0;
        for (Map.Entry<String, Long> day : days.entrySet()) {
            double used = (day.getValue() - previous) / 10000.0;
            previous = day.getValue();
            if (day.getKey().startsWith(period)) {
                int key = Integer.parseInt(daily ? day.getKey().substring(8) : day.getKey().substring(5, 7));
                cells.merge(key, used, Double::sum);
                total += used;
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Double> cell : cells.entrySet()) {
            list.put(new JSONObject().put("dateKey", cell.getKey()).put("elecValue", cell.getValue()));
        }
        return ok(new JSONObject().put("totalValue", total).put("cells", list));
    }

    String startLimit(String userId, String data) throws JSONException {
        JSONObject request = new JSONObject(data);
        if (device(userId, request) == null) {
            return noDevice();
        }
        limits.put(request.getString("applianceId"), new JSONObject().put("limitValue", request.getDouble("limitValue"))
                .put("time", request.getInt("time")).put("start", System.currentTimeMillis()));
        return ok(null);
    }

    String stopLimit(String userId, String data) throws JSONException {
        JSONObject request = new JSONObject(data);
        if (device(userId, request) == null) {
            return noDevice();
        }
        limits.remove(request.getString("applianceId"));
        return ok(null);
    }

    /** The limit in force: its energy, its hours, the minutes used and whether it still runs. */
    String queryLimit(String userId, String data) throws JSONException {
        JSONObject request = new JSONObject(data);
        if (device(userId, request) == null) {
            return noDevice();
        }
        JSONObject limit = limits.get(request.getString("applianceId"));
        JSONObject result = new JSONObject().put("electricityConsumption", "0").put("time", 0).put("timeUsed", 0)
                .put("status", LIMIT_INACTIVE);
        if (limit != null) {
            long used = (System.currentTimeMillis() - limit.getLong("start")) / 60000;
            result.put("electricityConsumption", String.valueOf(limit.getDouble("limitValue")))
                    .put("time", limit.getInt("time")).put("timeUsed", used)
                    .put("status", used < limit.getInt("time") * 60L ? LIMIT_ACTIVE : LIMIT_INACTIVE);
        }
        return ok(result);
    }

    /** For each period of 1..24 hours, the energy (kWh) the unit uses at its lowest and highest power. */
    String queryRatio(String userId, String data) throws JSONException {
        if (device(userId, new JSONObject(data)) == null) {
            return noDevice();
        }
        JSONArray result = new JSONArray();
        for (int period = 1; period <= 24; period++) {
            result.put(new JSONObject().put("period", period)
                    .put("maxPower", String.format(Locale.US, "%.1f", period * RATED_POWER))
                    .put("minPower", String.format(Locale.US, "%.1f", period * MIN_POWER)));
        }
        return ok(result);
    }

    // device check: the appliance's readings against their normal ranges

    static JSONObject checkItem(String name, double value, double min, double max) throws JSONException {
        return new JSONObject().put("parameterName", name).put("realValue", String.valueOf(value))
                .put("minValue", String.valueOf(min)).put("maxValue", String.valueOf(max))
                .put("status", value >= min && value <= max ? CHECK_NORMAL : CHECK_ABNORMAL);
    }

    String startCheck(String userId, String data) throws JSONException {
        ApplianceCloudServer.Device device = device(userId, new JSONObject(data));
        ApplianceServer.Appliance appliance = device == null ? null : cloud.appliances.appliances.get(device.id);
        if (appliance == null) {
            return noDevice();
        }
        JSONArray details = new JSONArray();
        synchronized (appliance) {
            details.put(checkItem("indoor temperature", appliance.indoorTemperature, 10, 35))
                    .put(checkItem("outdoor temperature", appliance.outdoorTemperature, -15, 43))
                    .put(checkItem("set temperature", appliance.temperature, 16, 30))
                    .put(checkItem("fan speed", appliance.fanSpeed, 1, 102));
        }
        checks.put(device.id, details);
        int normal = 0;
        StringBuilder abnormal = new StringBuilder();
        for (int i = 0; i < details.length(); i++) {
            JSONObject item = details.getJSONObject(i);
            if (CHECK_NORMAL.equals(item.getString("status"))) {
                normal++;
            } else {
                abnormal.append(abnormal.length() == 0 ? "" : ", ").append(item.getString("parameterName"));
            }
        }
        int faults = details.length() - normal;
        return ok(new JSONObject().put("checkNum", String.valueOf(details.length())).put("normNum", String.valueOf(normal))
                .put("minorFault", String.valueOf(faults)).put("generalFailure", "0").put("seriousFault", "0")
                .put("proposeAction", faults == 0 ? "" : "check")
                .put("proposeDes", faults == 0 ? "" : "out of range: " + abnormal));
    }

    String checkDetails(String userId, String data) throws JSONException {
        ApplianceCloudServer.Device device = device(userId, new JSONObject(data));
        if (device == null) {
            return noDevice();
        }
        JSONArray details = checks.get(device.id);
        return ok(details == null ? new JSONArray() : details);
    }

    /** The names of the user's appliances (the stand-in knows no other language). */
    String deviceNameList(String userId, String data) throws JSONException {
        JSONArray names = new JSONArray();
        for (ApplianceCloudServer.Device device : cloud.devices.values()) {
            if (userId.equals(device.ownerId) || device.sharedWith.contains(userId)) {
                names.put(device.name);
            }
        }
        return ok(names);
    }

    // privacy agreement, by the user name the app sends; an empty version means the current one

    String queryAgree(String userId, String data) throws JSONException {
        String userName = new JSONObject(data).optString("userName");
        JSONObject answer = privacy.get(userName);
        JSONObject result = new JSONObject().put("userName", userName).put("privacyVersion", GDPR.PRIVACY_VERSION);
        if (answer != null && GDPR.PRIVACY_VERSION.equals(answer.getString("privacyVersion"))) {
            result.put("isAgree", answer.getString("isAgree"));
        }
        return ok(result);
    }

    String insertAgree(String userId, String data) throws JSONException {
        JSONObject answer = new JSONObject(data);
        String isAgree = answer.optString("isAgree");
        if (!GDPR.AGREE.equals(isAgree) && !GDPR.DISAGREE.equals(isAgree)) {
            return refuse(ApplianceCloudServer.ERROR_PARAM, "isAgree " + isAgree);
        }
        if (answer.optString("privacyVersion").isEmpty()) {
            answer.put("privacyVersion", GDPR.PRIVACY_VERSION);
        }
        privacy.put(answer.optString("userName"), answer);
        return ok(null);
    }

    // geofence: the device's configuration for the user, and the last action reported

    JSONObject lbsOf(ApplianceCloudServer.Device device, String userId) throws JSONException {
        String key = device.id + "/" + userId;
        if (!lbs.containsKey(key)) {
            lbs.put(key, new JSONObject().put("applianceId", device.id).put("userId", userId).put("status", 0));
        }
        return lbs.get(key);
    }

    String lbsConfig(String userId, String data) throws JSONException {
        ApplianceCloudServer.Device device = device(userId, new JSONObject(data));
        return device == null ? noDevice() : ok(lbsOf(device, userId));
    }

    String lbsExecute(String userId, String data) throws JSONException {
        JSONObject request = new JSONObject(data);
        ApplianceCloudServer.Device device = device(userId, request);
        if (device == null) {
            return noDevice();
        }
        String action = request.getString("action");
        lbsOf(device, userId).put("action", action);
        return ok(new JSONObject().put("tips", device.name).put("content", action));
    }
}
