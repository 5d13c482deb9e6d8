/*
 * Stand-in for the appliance cloud's home-page services (part of the cloud stand-in,
 * ApplianceCloudServer, which registers them in its transmitHandlers by serviceUrl): scenes (list,
 * create, update, delete, and action, which applies each device's command to its appliance in the
 * appliance stand-in), the discover page, the user's preferences, and the weather service the app
 * reaches through HttpChannel (a token for the client credentials, then the weather of the place
 * asked about, worked out from its coordinates and the date; it knows no real weather). Scenes and
 * preferences are kept per user. Replies are {"errCode","errMsg","result"} as in TransmitServices;
 * the weather's are {"code","msg","data"}.
 */
package com.branoro.cloud;

import com.branoro.iot.sdk.ApiCall;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class HomeServices {
    static final String ERROR_NAME_TAKEN = "8403", ERROR_OFFLINE = "3123", ERROR_NOT_USER = "3201";
    static final int TOKEN_SECONDS = 7200;

    final ApplianceCloudServer cloud;
    final Map<String, JSONObject> scenes = new LinkedHashMap<>();
    final Map<String, JSONObject> preferences = new HashMap<>();
    /** Weather tokens and when they expire. */
    final Map<String, Long> tokens = new HashMap<>();

    HomeServices(ApplianceCloudServer cloud) {
        this.cloud = cloud;
        Map<String, ApplianceCloudServer.TransmitHandler> handlers = cloud.transmitHandlers;
        handlers.put("/scenario/oversea/app/scenario/list", this::sceneList);
        handlers.put("/scenario/oversea/app/scenario/create", (user, data) -> saveScene(user, new JSONObject(data), true));
        handlers.put("/scenario/oversea/app/scenario/update", (user, data) -> saveScene(user, new JSONObject(data), false));
        handlers.put("/scenario/oversea/app/scenario/del", this::deleteScene);
        handlers.put("/scenario/oversea/app/scenario/action", this::runScene);
        handlers.put("/product/getMainPage", (user, data) -> TransmitServices.ok(new JSONObject().put("url",
                TransmitServices.url(cloud, "/page/discover?page=" + new JSONObject(data).optInt("page", 1)))));
        handlers.put("/settings/userPreferences/get", (user, data) -> TransmitServices.ok(
                new JSONObject().put("preferences", preferencesOf(user).toString())));
        handlers.put("/settings/userPreferences/set", this::setPreferences);
        cloud.server.createContext("/page/discover", this::discoverPage);
        cloud.server.createContext("/v1/open/oauth2/token2", this::token);
        cloud.server.createContext("/weather/v1/weather", this::weather);
    }

    // scenes: the devices the app sends, each with its command (run, mode, tempSet, wind)

    JSONObject scene(String userId, JSONObject request) {
        JSONObject scene = scenes.get(request.optString("scenarioId"));
        return scene != null && userId.equals(scene.optString("userId")) ? scene : null;
    }

    String sceneList(String userId, String data) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject scene : scenes.values()) {
            if (userId.equals(scene.optString("userId"))) {
                JSONArray devices = scene.getJSONArray("deviceList");
                for (int i = 0; i < devices.length(); i++) {
                    ApplianceCloudServer.Device device = TransmitServices.device(cloud, userId, devices.getJSONObject(i));
                    if (device != null) {
                        devices.getJSONObject(i).put("applianceName", device.name).put("isOnline", device.online);
                    }
                }
                list.put(scene);
            }
        }
        return TransmitServices.ok(list);
    }

    String saveScene(String userId, JSONObject request, boolean create) throws JSONException {
        JSONObject held = scene(userId, request);
        String name = request.optString("scenarioName").trim();
        if (!create && held == null) {
            return TransmitServices.refuse(ApplianceCloudServer.ERROR_PARAM, "scenario not exist");
        }
        for (JSONObject scene : scenes.values()) {
            if (scene != held && userId.equals(scene.optString("userId")) && name.equals(scene.optString("scenarioName"))) {
                return TransmitServices.reply(ERROR_NAME_TAKEN, "scenario name exists", null);
            }
        }
        JSONArray devices = request.optJSONArray("deviceList");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            if (TransmitServices.device(cloud, userId, devices.getJSONObject(i)) == null) {
                return TransmitServices.noDevice();
            }
        }
        String id = create ? String.valueOf(cloud.nextId++) : held.getString("scenarioId");
        scenes.put(id, new JSONObject().put("scenarioId", id).put("userId", userId).put("scenarioName", name)
                .put("deviceList", devices == null ? new JSONArray() : devices));
        return TransmitServices.ok(new JSONObject().put("scenarioId", id));
    }

    String deleteScene(String userId, String data) throws JSONException {
        JSONObject scene = scene(userId, new JSONObject(data));
        if (scene == null) {
            return TransmitServices.refuse(ApplianceCloudServer.ERROR_PARAM, "scenario not exist");
        }
        scenes.remove(scene.getString("scenarioId"));
        return TransmitServices.ok(null);
    }

    /** Each device's result: the device as the scene holds it, with errorCode "0" or why it failed. */
    String runScene(String userId, String data) throws JSONException {
        JSONObject scene = scene(userId, new JSONObject(data));
        if (scene == null) {
            return TransmitServices.refuse(ApplianceCloudServer.ERROR_PARAM, "scenario not exist");
        }
        JSONArray results = new JSONArray();
        JSONArray devices = scene.getJSONArray("deviceList");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject result = new JSONObject(devices.getJSONObject(i).toString());
            ApplianceCloudServer.Device device = TransmitServices.device(cloud, userId, result);
            ApplianceServer.Appliance appliance = device == null ? null : cloud.appliances.appliances.get(device.id);
            if (device == null) {
                result.put("errorCode", ERROR_NOT_USER).put("errMsg", "not a user of this appliance");
            } else if (appliance == null || !device.online) {
                result.put("errorCode", ERROR_OFFLINE).put("errMsg", "appliance offline");
            } else {
                apply(appliance, result.optJSONObject("cmd"));
                result.put("errorCode", "0").put("errMsg", "");
            }
            results.put(result);
        }
        return TransmitServices.ok(results);
    }

    /**
     * Sets power ("run" "1"/"0") and, where given, mode, set point ("tempSet": degrees, or the
     * dehumidifier's target humidity) and fan ("wind") on the appliance, then reports its status.
     */
    static void apply(ApplianceServer.Appliance appliance, JSONObject cmd) {
        if (cmd == null) {
            return;
        }
        synchronized (appliance) {
            boolean on = "1".equals(cmd.optString("run"));
            if (appliance.type == (byte) 0xA1) {
                appliance.dehumidifier.runStatus = on ? 1 : 0;
                appliance.dehumidifier.mode_F1_return = cmd.optInt("mode", appliance.dehumidifier.mode_F1_return);
                appliance.dehumidifier.humidity = cmd.optInt("tempSet", appliance.dehumidifier.humidity);
                appliance.dehumidifier.windSpeed = cmd.optInt("wind", appliance.dehumidifier.windSpeed);
            } else {
                appliance.power = on;
                appliance.mode = cmd.optInt("mode", appliance.mode);
                appliance.temperature = (float) cmd.optDouble("tempSet", appliance.temperature);
                appliance.fanSpeed = cmd.optInt("wind", appliance.fanSpeed);
            }
        }
        appliance.report();
    }

    // discover page and preferences

    void discoverPage(HttpExchange exchange) throws IOException {
        List<String> products = new ArrayList<>();
        synchronized (cloud) {
            for (ApplianceCloudServer.Device device : cloud.devices.values()) {
                String product = device.type + " " + device.modelName;
                if (!products.contains(product)) {
                    products.add(product);
                }
            }
        }
        TransmitServices.page(exchange, "Products, page " + TransmitServices.query(exchange).getOrDefault("page", "1"), products);
    }

    JSONObject preferencesOf(String userId) {
        return preferences.computeIfAbsent(userId, id -> {
            try {
                return new JSONObject().put("userId", id);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Keeps every preference sent (temperatureUnit, debugEnable, messageEnable ...) but the user id. */
    String setPreferences(String userId, String data) throws JSONException {
        JSONObject request = new JSONObject(data);
        JSONObject held = preferencesOf(userId);
        for (java.util.Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!"userId".equals(key)) {
                held.put(key, String.valueOf(request.get(key)));
            }
        }
        return TransmitServices.ok(null);
    }

    // weather: a token for client credentials, then the weather of the coordinates asked about

    void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        ApplianceCloudServer.parseForm(new String(ApiCall.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), form);
        JSONObject reply = new JSONObject();
        int status = 400;
        try {
            if (!form.getOrDefault("client_id", "").isEmpty() && !form.getOrDefault("client_secret", "").isEmpty()
                    && "client_credentials".equals(form.get("grant_type"))) {
                String token = cloud.randomHex(32);
                synchronized (tokens) {
                    tokens.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000L);
                }
                reply.put("token_type", "bearer").put("access_token", token).put("expires_in", String.valueOf(TOKEN_SECONDS));
                status = 200;
            } else {
                reply.put("error", "invalid_client");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        json(exchange, status, reply);
    }

    void weather(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        Long expiry;
        synchronized (tokens) {
            expiry = tokens.get(token);
        }
        try {
            if (expiry == null || expiry < System.currentTimeMillis()) {
                json(exchange, 401, new JSONObject().put("code", 401).put("msg", "token invalid"));
                return;
            }
            String[] place = TransmitServices.query(exchange).getOrDefault("location", "").split(",");
            double latitude, longitude;
            try {
                latitude = Double.parseDouble(place[0]);
                longitude = Double.parseDouble(place[1]);
            } catch (RuntimeException e) {
                json(exchange, 200, new JSONObject().put("code", 400).put("msg", "location must be latitude,longitude"));
                return;
            }
            json(exchange, 200, new JSONObject().put("code", 0).put("msg", "success").put("data", weatherAt(latitude, longitude)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Temperature from latitude, season and local solar time; humidity from the longitude's and
     * latitude's place on the globe; the sky from the humidity.
     */
    static JSONObject weatherAt(double latitude, double longitude) throws JSONException {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        double hour = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0 + longitude / 15;
        int wetness = (int) Math.round(45 + 35 * Math.abs(Math.sin(Math.toRadians(longitude * 2 + latitude))));
        String[] sky = wetness < 55 ? new String[]{"Sunny", "1"} : wetness < 68 ? new String[]{"Partly cloudy", "2"}
                : wetness < 76 ? new String[]{"Cloudy", "3"} : new String[]{"Rain", "7"};
        String place = String.format(Locale.US, "%.2f°%s %.2f°%s", Math.abs(latitude), latitude < 0 ? "S" : "N",
                Math.abs(longitude), longitude < 0 ? "W" : "E");
        JSONArray days = new JSONArray();
        for (int day = 0; day < 3; day++) {
            double mean = meanTemperature(latitude, now.get(Calendar.DAY_OF_YEAR) + day);
            days.put(new JSONObject().put("dayWeatherText", sky[0]).put("nightWeatherText", sky[0])
                    .put("dayWeatherStatusIcon", sky[1]).put("nightWeatherStatusIcon", sky[1])
                    .put("dayHighTemperature", format(mean + 4)).put("nightLowTemperature", format(mean - 4)));
        }
        double temperature = meanTemperature(latitude, now.get(Calendar.DAY_OF_YEAR))
                + 4 * Math.sin(2 * Math.PI * (hour - 9) / 24);
        return new JSONObject()
                .put("location", new JSONObject().put("name", place).put("city", place).put("cityEn", place)
                        .put("country", "").put("countryEn", "").put("province", "").put("provinceEn", ""))
                .put("observe", new JSONObject().put("temperature", format(temperature)).put("wetness", wetness + "%")
                        .put("weatherText", sky[0]).put("weatherStatusIcon", sky[1])
                        .put("publicTime", String.valueOf(now.getTimeInMillis())))
                .put("days", days);
    }

    /** Warm at the equator, colder towards the poles; summer in July north of it, in January south. */
    static double meanTemperature(double latitude, int dayOfYear) {
        double season = Math.cos(2 * Math.PI * (dayOfYear - 196) / 365.0) * Math.signum(latitude);
        return 28 - 0.5 * Math.abs(latitude) + 12 * Math.abs(latitude) / 90 * season;
    }

    static String format(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    static void json(HttpExchange exchange, int status, JSONObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
