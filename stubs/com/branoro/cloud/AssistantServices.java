/*
 * Stand-in for the voice assistant's backend (part of the cloud stand-in, ApplianceCloudServer,
 * which registers it in its transmitHandlers by serviceUrl; the chat module's ServerManager
 * reaches it through TransportManager): the welcome answer, the text service, the user's devices
 * with the default one per type, and articles. It understands no language: the text service reads
 * a few English patterns. A power, mode or temperature command for one of the user's appliances
 * is applied to that appliance in the appliance stand-in and answered with code "30003" and what
 * was done; "set an alarm at 7:30", "call NAME" and "text NAME ..." are answered as the alarm,
 * telephone and message services; any other text gets a chat answer about the user's appliances.
 * Articles are the guides to the user's appliances. Replies are {"errCode","errMsg","result"},
 * the text service's {"code","service","operation","answer","params"}.
 */
package com.branoro.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AssistantServices {
    static final String CODE_CONTROL = "30003";
    /** Words naming each appliance type, and the modes by word: air conditioner, dehumidifier. */
    static final String[][] TYPE_WORDS = {{"0xAC", "air conditioner|aircon|\\bac\\b"}, {"0xA1", "dehumidifier"},
            {"0xC3", "heat pump|air to water|air-to-water|water heater|hot water"}};
    static final String[] AC_MODES = {"", "auto", "cool", "dry", "heat", "fan"};
    static final String[] DEHUMIDIFIER_MODES = {"", "dehumidify", "continuous", "smart"};
    static final Pattern ALARM = Pattern.compile("alarm.*?(\\d{1,2})(?::(\\d{2}))?\\s*(am|pm)?");
    static final Pattern CALL = Pattern.compile("^call (.+)$");
    static final Pattern TEXT = Pattern.compile("^(?:text|message|send a message to) (\\S+)(?: saying| that)? (.+)$");

    final ApplianceCloudServer cloud;
    /** The default device of each type, by user. */
    final Map<String, Map<String, String>> defaults = new HashMap<>();

    AssistantServices(ApplianceCloudServer cloud) {
        this.cloud = cloud;
        Map<String, ApplianceCloudServer.TransmitHandler> handlers = cloud.transmitHandlers;
        handlers.put("/english/semantics/defaultAnswer", (user, data) -> TransmitServices.ok(new JSONObject()
                .put("returnData", "Hello " + nickname(user) + ", what can I do with your " + names(user) + "?")));
        handlers.put("/english/aiPlatform/text", this::text);
        handlers.put("/english/semantics/queryDeviceListAll", this::deviceList);
        handlers.put("/english/semantics/getDefault", this::defaultList);
        handlers.put("/english/semantics/setDefault", this::setDefault);
        handlers.put("/english/article/get", this::article);
    }

    List<ApplianceCloudServer.Device> devicesOf(String userId) {
        List<ApplianceCloudServer.Device> list = new ArrayList<>();
        for (ApplianceCloudServer.Device device : cloud.devices.values()) {
            if (userId.equals(device.ownerId) || device.sharedWith.contains(userId)) {
                list.add(device);
            }
        }
        return list;
    }

    String nickname(String userId) {
        for (ApplianceCloudServer.User user : cloud.users.values()) {
            if (user.id.equals(userId) && user.nickname != null) {
                return user.nickname;
            }
        }
        return "there";
    }

    String names(String userId) {
        List<String> names = new ArrayList<>();
        for (ApplianceCloudServer.Device device : devicesOf(userId)) {
            names.add(device.name);
        }
        return names.isEmpty() ? "home" : String.join(", ", names);
    }

    // devices and defaults

    String deviceList(String userId, String data) throws JSONException {
        Map<String, String> chosen = defaults.getOrDefault(userId, new HashMap<>());
        JSONArray list = new JSONArray();
        for (ApplianceCloudServer.Device device : devicesOf(userId)) {
            list.put(new JSONObject().put("applianceId", device.id).put("familyId", "0").put("applianceName", device.name)
                    .put("applianceType", device.type).put("applianceSn", device.sn)
                    .put("status", device.online ? "1" : "0").put("isDefault", device.id.equals(chosen.get(device.type)) ? 1 : 0));
        }
        return TransmitServices.ok(list);
    }

    String defaultList(String userId, String data) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> chosen : defaults.getOrDefault(userId, new HashMap<>()).entrySet()) {
            list.put(new JSONObject().put("applianceId", chosen.getValue()).put("applianceType", chosen.getKey())
                    .put("userId", userId).put("familyId", "0"));
        }
        return TransmitServices.ok(list);
    }

    String setDefault(String userId, String data) throws JSONException {
        JSONArray list = new JSONObject(data).optJSONArray("defaultList");
        Map<String, String> chosen = defaults.computeIfAbsent(userId, id -> new HashMap<>());
        for (int i = 0; list != null && i < list.length(); i++) {
            ApplianceCloudServer.Device device = TransmitServices.device(cloud, userId, list.getJSONObject(i));
            if (device == null) {
                return TransmitServices.noDevice();
            }
            chosen.put(device.type, device.id);
        }
        return TransmitServices.ok(null);
    }

    /** The guide to one of the user's appliances ("guide-" and its id). */
    String article(String userId, String data) throws JSONException {
        String articleId = new JSONObject(data).optString("articleId");
        for (ApplianceCloudServer.Device device : devicesOf(userId)) {
            if (("guide-" + device.id).equals(articleId)) {
                return TransmitServices.ok(new JSONObject().put("articleId", articleId).put("type", "2")
                        .put("title", "Your " + device.name).put("image", "")
                        .put("sendTime", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date()))
                        .put("content", device.name + " is a " + device.type + " appliance, model " + device.modelName + ".")
                        .put("url", TransmitServices.url(cloud, "/page/device?type=" + device.type.substring(2)))
                        .put("like", 0).put("favorite", 0));
            }
        }
        return TransmitServices.refuse(ApplianceCloudServer.ERROR_PARAM, "article not exist");
    }

    // the text service

    static String answer(String code, String service, String operation, JSONObject answer, JSONObject params)
            throws JSONException {
        return new JSONObject().put("code", code).put("service", service).put("operation", operation)
                .put("answer", answer.toString()).put("params", params == null ? null : params.toString()).toString();
    }

    String text(String userId, String data) throws JSONException {
        String text = new JSONObject(data).optString("text").trim().toLowerCase(Locale.ENGLISH).replaceAll("[.!?]+$", "");
        ApplianceCloudServer.Device device = named(userId, text);
        String command = command(device, text);
        if (command != null) {
            return control(device, text, command);
        }
        Matcher alarm = ALARM.matcher(text), call = CALL.matcher(text), message = TEXT.matcher(text);
        if (alarm.find()) {
            Calendar at = Calendar.getInstance();
            int hour = Integer.parseInt(alarm.group(1)) % 12 + ("pm".equals(alarm.group(3)) ? 12 : alarm.group(3) == null
                    && Integer.parseInt(alarm.group(1)) == 12 ? 12 : 0);
            at.set(Calendar.HOUR_OF_DAY, hour);
            at.set(Calendar.MINUTE, alarm.group(2) == null ? 0 : Integer.parseInt(alarm.group(2)));
            at.set(Calendar.SECOND, 0);
            if (at.getTimeInMillis() <= System.currentTimeMillis()) {
                at.add(Calendar.DAY_OF_MONTH, 1);
            }
            String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(at.getTime());
            return answer("0", "alarmClock", "set", new JSONObject().put("responseText", "Alarm set for " + time.substring(0, 5)),
                    new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(at.getTime()))
                            .put("time", time).put("content", text));
        }
        if (call.find()) {
            String who = call.group(1);
            return answer("0", "telephone", "call", new JSONObject().put("responseText", "Calling " + who),
                    new JSONObject().put(who.matches("[\\d +-]+") ? "code" : "name", who));
        }
        if (message.find()) {
            String who = message.group(1);
            return answer("0", "message", "send", new JSONObject().put("responseText", "Sending your message to " + who),
                    new JSONObject().put(who.matches("[\\d+-]+") ? "code" : "name", who).put("content", message.group(2)));
        }
        if (device == null) {
            return answer("0", "chat", null, new JSONObject().put("type", "text").put("responseText", "I can switch your "
                    + names(userId) + " on and off, change their mode, set an alarm, and call or text your contacts."), null);
        }
        String reply = status(device);
        reply = Character.toUpperCase(reply.charAt(0)) + reply.substring(1);
        // asked about the appliance: its guide comes with the answer
        return text.matches(".*\\b(about|guide|help|how)\\b.*")
                ? answer("0", "chat", null, new JSONObject().put("type", "text_article").put("responseText", reply)
                        .put("articleId", "guide-" + device.id), null)
                : answer("0", "chat", null, new JSONObject().put("type", "text").put("responseText", reply), null);
    }

    /** The appliance the text names: by its name, else by its type's words (the default one of the type first). */
    ApplianceCloudServer.Device named(String userId, String text) {
        List<ApplianceCloudServer.Device> devices = devicesOf(userId);
        for (ApplianceCloudServer.Device device : devices) {
            if (text.contains(device.name.toLowerCase(Locale.ENGLISH))) {
                return device;
            }
        }
        for (String[] type : TYPE_WORDS) {
            if (Pattern.compile(type[1]).matcher(text).find()) {
                String chosen = defaults.getOrDefault(userId, new HashMap<>()).get(type[0]);
                ApplianceCloudServer.Device found = null;
                for (ApplianceCloudServer.Device device : devices) {
                    if (device.type.equals(type[0]) && (found == null || device.id.equals(chosen))) {
                        found = device;
                    }
                }
                return found;
            }
        }
        return null;
    }

    /** "on", "off", a mode word or "degrees", when the text asks the appliance for one. */
    static String command(ApplianceCloudServer.Device device, String text) {
        if (device == null) {
            return null;
        }
        if (text.matches(".*\\b(turn|switch|power) (it )?off\\b.*|.*\\b(turn|switch|power) .* off\\b.*|.*\\bstop\\b.*")) {
            return "off";
        }
        if (text.matches(".*\\b(turn|switch|power) (it )?on\\b.*|.*\\b(turn|switch|power) .* on\\b.*|.*\\bstart\\b.*")) {
            return "on";
        }
        Matcher degrees = Pattern.compile("(\\d{2}) ?(degrees|°)").matcher(text);
        if (degrees.find() && !"0xA1".equals(device.type)) {
            return degrees.group(1);
        }
        String[] modes = "0xA1".equals(device.type) ? DEHUMIDIFIER_MODES : "0xAC".equals(device.type) ? AC_MODES : new String[0];
        for (int mode = 1; mode < modes.length; mode++) {
            if (text.matches(".*\\b" + modes[mode] + "(ing)?\\b.*mode.*|.*\\bmode .*\\b" + modes[mode] + "\\b.*")) {
                return modes[mode];
            }
        }
        return null;
    }

    String control(ApplianceCloudServer.Device device, String text, String command) throws JSONException {
        ApplianceServer.Appliance appliance = cloud.appliances.appliances.get(device.id);
        String done;
        if (appliance == null || !device.online) {
            done = "The " + device.name + " is offline.";
        } else {
            JSONObject cmd = new JSONObject().put("run", "off".equals(command) ? "0" : "1");
            String[] modes = appliance.type == (byte) 0xA1 ? DEHUMIDIFIER_MODES : AC_MODES;
            for (int mode = 1; mode < modes.length; mode++) {
                if (modes[mode].equals(command)) {
                    cmd.put("mode", mode);
                }
            }
            if (command.matches("\\d+")) {
                cmd.put("tempSet", Integer.parseInt(command));
            }
            HomeServices.apply(appliance, cmd);
            done = "OK, " + status(device);
        }
        return answer(CODE_CONTROL, "smarthome", command, new JSONObject().put("responseText", done), null);
    }

    /** What the appliance stand-in holds for the device, in words. */
    String status(ApplianceCloudServer.Device device) {
        ApplianceServer.Appliance appliance = cloud.appliances.appliances.get(device.id);
        if (appliance == null) {
            return "the " + device.name + " does not answer.";
        }
        synchronized (appliance) {
            if (appliance.type == (byte) 0xA1) {
                int mode = appliance.dehumidifier.mode_F1_return;
                return "the " + device.name + " is " + (appliance.dehumidifier.runStatus == 1 ? "on" : "off")
                        + (mode > 0 && mode < DEHUMIDIFIER_MODES.length ? ", " + DEHUMIDIFIER_MODES[mode] + " mode" : "")
                        + ", target humidity " + appliance.dehumidifier.humidity + "%.";
            }
            String mode = appliance.type == (byte) 0xAC && appliance.mode > 0 && appliance.mode < AC_MODES.length
                    ? ", " + AC_MODES[appliance.mode] + " mode" : "";
            return "the " + device.name + " is " + (appliance.power ? "on" : "off") + mode + ", set to "
                    + appliance.temperature + " °C.";
        }
    }
}
