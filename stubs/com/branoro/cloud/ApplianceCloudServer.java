/*
 * Stand-in for the appliance cloud (the vendor's account and device server, which is not rebuilt).
 * A plain HTTP server on 127.0.0.1 that holds users, sessions and devices in memory and answers the
 * account and device paths the SDK's AccountApi and ApplianceApi call, replying
 * {"errorCode":0,"result":{...}} or {"errorCode":N,"msg":"..."}. Every request must carry the
 * signature RequestFactory.signRequest makes with the app key. It starts with one demo account
 * (DEMO_ACCOUNT / DEMO_PASSWORD) owning three devices: an air conditioner (0xAC), a dehumidifier
 * (0xA1) and an air-to-water unit (0xC3), whose states the appliance stand-in (ApplianceServer)
 * holds: appliance/transparent/send relays the decrypted 0xAA frame to that state and returns its
 * reply encrypted with the session's key. app2base/data/transmit decrypts the data and hands it to
 * the handler registered for its serviceUrl in transmitHandlers (TransmitServices, HomeServices,
 * DeviceServices, SupportServices and AssistantServices register the app's business services
 * there, and the plain HTTP paths the app reaches outside the SDK as further contexts of server);
 * an unknown serviceUrl is refused. AccountServices keeps the account mails and removes accounts.
 *
 * Start: java com.branoro.cloud.ApplianceCloudServer <port> <appKey> starts both stand-ins; point
 * the SDK at it with MSmartSDK.setServerHost("http://127.0.0.1:<port>").
 */
package com.branoro.cloud;

import com.branoro.iot.sdk.ApiRequest;
import com.branoro.iot.sdk.ApiCall;
import com.branoro.iot.sdk.ByteUtils;
import com.branoro.iot.sdk.CryptoUtils;
import com.branoro.iot.sdk.RequestFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApplianceCloudServer {
    public static final String DEMO_ACCOUNT = "demo@example.com";
    public static final String DEMO_PASSWORD = "demo1234";

    public static final int ERROR_SIGN = 1001;
    public static final int ERROR_PARAM = 1002;
    public static final int ERROR_PATH = 1004;
    public static final int ERROR_PASSWORD = 3101;
    public static final int ERROR_ACCOUNT_UNKNOWN = 3102;
    public static final int ERROR_NOT_ACTIVATED = 3103;
    public static final int ERROR_ACCOUNT_EXISTS = 3124;
    public static final int ERROR_SESSION = 3106;
    public static final int ERROR_DEVICE = 3201;
    public static final int ERROR_NOT_OWNER = 3202;

    /** Paths answered without a session. */
    static final Set<String> APP_PATHS = new HashSet<>(Arrays.asList("user/login/id/get", "user/login",
            "user/email/register", "user/mobile/register", "midea/user/register", "user/password/email/reset",
            "user/account/cancel"));

    static class User {
        String id, account, passwordSha, nickname, email, mobile, sex, age, address, phone, signature,
                profilePicUrl, pushToken, registerTime;
        boolean active = true;
    }

    static class Session {
        User user;
        String key, iv;
    }

    static class Device {
        String id, sn, name, type, modelNumber, modelName, des, wifiVersion, randomCode, ownerId;
        boolean online = true;
        final Set<String> sharedWith = new HashSet<>();
        final Set<String> shareRequests = new HashSet<>();
    }

    final String appKey;
    final HttpServer server;
    final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> loginIds = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, byte[]> pictures = new HashMap<>();
    final Map<String, List<String>> pushes = new HashMap<>();
    public final ApplianceServer appliances = new ApplianceServer();
    /** Handlers of app2base/data/transmit by serviceUrl. */
    public final Map<String, TransmitHandler> transmitHandlers = new HashMap<>();
    public final AccountServices accounts;
    public final SupportServices support;
    int nextId = 1000;

    /** Answers one serviceUrl of app2base/data/transmit: the user, the decrypted data, its answer. */
    public interface TransmitHandler {
        String handle(String userId, String data) throws JSONException;
    }

    public ApplianceCloudServer(int port, String appKey) throws IOException {
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        User demo = addUser(DEMO_ACCOUNT, CryptoUtils.sha(DEMO_PASSWORD), "Demo");
        addDevice(demo, "0000AC00000000000000000000000001", "Air conditioner", "0xAC", "01");
        addDevice(demo, "0000A100000000000000000000000002", "Dehumidifier", "0xA1", "02");
        addDevice(demo, "0000C300000000000000000000000003", "Air-to-water unit", "0xC3", "03");
        for (Device device : devices.values()) {
            appliances.add(device.sn, device.id, device.type);
        }
        new TransmitServices(this);
        accounts = new AccountServices(this);
        new HomeServices(this);
        new DeviceServices(this);
        support = new SupportServices(this);
        new AssistantServices(this);
    }

    public static void main(String[] args) throws IOException {
        ApplianceCloudServer cloud = new ApplianceCloudServer(Integer.parseInt(args[0]), args[1]);
        cloud.start();
        cloud.appliances.start();
        System.out.println("Appliance cloud stand-in on http://127.0.0.1:" + cloud.getPort()
                + ", appliances answering discovery on 127.0.0.1:" + ApplianceServer.DISCOVERY_PORT);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public User addUser(String account, String passwordSha, String nickname) {
        User user = new User();
        user.id = String.valueOf(nextId++);
        user.account = account;
        user.passwordSha = passwordSha;
        user.nickname = nickname;
        if (account.contains("@")) {
            user.email = account;
        } else {
            user.mobile = account;
        }
        user.registerTime = String.valueOf(System.currentTimeMillis());
        users.put(account, user);
        return user;
    }

    Device addDevice(User owner, String sn, String name, String type, String modelNumber) {
        Device device = new Device();
        device.id = String.valueOf(nextId++);
        device.sn = sn;
        device.name = name;
        device.type = type;
        device.modelNumber = modelNumber;
        device.modelName = type.substring(2) + modelNumber;
        device.wifiVersion = "030100";
        device.ownerId = owner == null ? null : owner.id;
        devices.put(device.id, device);
        return device;
    }

    /**
     * Pushes (Firebase's data "message": "type;userId;content;id") to the user with userId about the device, from
     * the user who acted; kept by account until taken, as the push service hands them to a phone signed in to it.
     */
    void push(String userId, String type, Device device, User from, String tips, String accept) throws JSONException {
        JSONObject content = new JSONObject().put("applianceId", device.id).put("applianceName", device.name)
                .put("applianceType", device.type).put("applianceDes", device.des).put("modelNumber", device.modelNumber)
                .put("sn", device.sn).put("wifiVersion", device.wifiVersion).put("onlineStatus", device.online ? "1" : "0")
                .put("userId", from.id).put("loginAccount", from.account).put("tips", tips).put("accept", accept);
        for (User to : users.values()) {
            if (to.id.equals(userId)) {
                pushes.computeIfAbsent(to.account, account -> new ArrayList<>())
                        .add(type + ";" + userId + ";" + content + ";" + randomHex(8));
            }
        }
    }

    /** Takes the pushes kept for the account. */
    public synchronized List<String> takePushes(String account) {
        List<String> taken = pushes.remove(account);
        return taken != null ? taken : new ArrayList<>();
    }

    String randomHex(int length) {
        StringBuilder hex = new StringBuilder();
        while (hex.length() < length) {
            hex.append(Integer.toHexString(random.nextInt(16)));
        }
        return hex.toString();
    }

    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/pic/") && pictures.containsKey(path.substring(5))) {
                send(exchange, pictures.get(path.substring(5)), "application/octet-stream");
                return;
            }
            byte[] body = ApiCall.readAll(exchange.getRequestBody());
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                file = parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            synchronized (this) {
                checkSign(path, params);
                // "/v1/user/login/new" -> "user/login"
                String name = path.substring(path.indexOf('/', 1) + 1).replaceAll("/new$", "");
                JSONObject result = answer(name, params, file, exchange);
                reply.put("errorCode", 0);
                reply.put("result", result);
            }
        } catch (Refusal refusal) {
            putQuietly(reply, "errorCode", refusal.code);
            putQuietly(reply, "msg", refusal.getMessage());
        } catch (JSONException e) {
            putQuietly(reply, "errorCode", ERROR_PARAM);
            putQuietly(reply, "msg", e.getMessage());
        }
        send(exchange, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** Signs the received path and parameters the way the app does and compares. */
    void checkSign(String path, Map<String, String> params) throws Refusal {
        String sign = params.remove("sign");
        ApiRequest check = new ApiRequest("", path);
        check.addParams(params);
        RequestFactory.signRequest(check, appKey, null);
        if (sign == null || !sign.equals(check.getParams().get("sign"))) {
            throw new Refusal(ERROR_SIGN, "sign invalid");
        }
    }

    static String need(Map<String, String> params, String key) throws Refusal {
        String value = params.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refusal(ERROR_PARAM, key + " missing");
        }
        return value;
    }

    Device device(Map<String, String> params) throws Refusal {
        Device device = devices.get(need(params, "applianceId"));
        if (device == null) {
            throw new Refusal(ERROR_DEVICE, "appliance not exist");
        }
        return device;
    }

    JSONObject answer(String name, Map<String, String> params, byte[] file, HttpExchange exchange)
            throws Refusal, JSONException {
        JSONObject result = new JSONObject();
        if (APP_PATHS.contains(name)) {
            return answerApp(name, params, result);
        }
        Session session = sessions.get(need(params, "sessionId"));
        if (session == null) {
            throw new Refusal(ERROR_SESSION, "session invalid");
        }
        User user = session.user;
        switch (name) {
            case "user/logout":
                sessions.remove(params.get("sessionId"));
                break;
            case "user/session/update":
                break;
            case "user/password/modify": {
                String old = CryptoUtils.decryptAes(need(params, "oldPassword"), session.key, session.iv);
                if (!user.passwordSha.equals(old)) {
                    throw new Refusal(ERROR_PASSWORD, "password error");
                }
                user.passwordSha = CryptoUtils.decryptAes(need(params, "newPassword"), session.key, session.iv);
                break;
            }
            case "user/info/get":
                putUser(result, user);
                break;
            case "user/info/modify":
                for (String key : Arrays.asList("nickname", "sex", "age", "address", "phone", "signature")) {
                    if (params.containsKey(key)) {
                        setUserField(user, key, params.get(key));
                    }
                }
                break;
            case "user/profile/pic/upload":
                if (file == null) {
                    throw new Refusal(ERROR_PARAM, "pic missing");
                }
                pictures.put(user.id, file);
                user.profilePicUrl = "http://" + exchange.getLocalAddress().getAddress().getHostAddress() + ":"
                        + getPort() + "/pic/" + user.id;
                result.put("profilePicUrl", user.profilePicUrl);
                break;
            case "user/push/token/update":
                user.pushToken = need(params, "pushToken");
                break;
            case "open/user/third/authcode/get":
                result.put("authcode", randomHex(32));
                break;
            case "appliance/type/list/get": {
                JSONArray list = new JSONArray();
                Map<String, String> types = new LinkedHashMap<>();
                for (Device device : devices.values()) {
                    types.put(device.type, device.name);
                }
                for (Map.Entry<String, String> type : types.entrySet()) {
                    list.put(new JSONObject().put("type", type.getKey()).put("name", type.getValue()));
                }
                result.put("list", list);
                break;
            }
            case "appliance/user/list/get": {
                JSONArray list = new JSONArray();
                for (Device device : devices.values()) {
                    if (user.id.equals(device.ownerId) || device.sharedWith.contains(user.id)) {
                        JSONObject item = putDevice(new JSONObject(), device, session);
                        item.put("id", device.id).put("modelName", device.modelName)
                                .put("wifiVersion", device.wifiVersion).put("userId", device.ownerId)
                                .put("userType", user.id.equals(device.ownerId) ? "0" : "1");
                        list.put(item);
                    }
                }
                result.put("list", list);
                break;
            }
            case "appliance/info/bind/get": {
                Device device = device(params);
                putDevice(result, device, session);
                result.put("bindStatus", device.ownerId != null ? "1" : "0");
                for (User owner : users.values()) {
                    if (owner.id.equals(device.ownerId)) {
                        result.put("userId", owner.id).put("userAccount", owner.account).put("userName", owner.nickname);
                    }
                }
                break;
            }
            case "appliance/user/bind": {
                String sn = CryptoUtils.decryptAes(need(params, "referSn"), session.key, session.iv);
                if (sn == null) {
                    throw new Refusal(ERROR_PARAM, "referSn invalid");
                }
                Device device = null;
                for (Device held : devices.values()) {
                    if (held.sn.equals(sn)) {
                        device = held;
                    }
                }
                if (device == null) {
                    device = addDevice(null, sn, need(params, "applianceName"), need(params, "applianceType"),
                            params.containsKey("modelNumber") ? params.get("modelNumber") : "0");
                } else if (device.ownerId != null && !device.ownerId.equals(user.id)) {
                    throw new Refusal(ERROR_NOT_OWNER, "appliance bound by another user");
                }
                device.ownerId = user.id;
                device.name = need(params, "applianceName");
                if (params.containsKey("applianceDes")) {
                    device.des = params.get("applianceDes");
                }
                result.put("id", device.id).put("modelNumber", device.modelNumber);
                break;
            }
            case "appliance/user/unbind": {
                Device device = device(params);
                if (user.id.equals(device.ownerId)) {
                    device.ownerId = null;
                    device.sharedWith.clear();
                } else if (!device.sharedWith.remove(user.id)) {
                    throw new Refusal(ERROR_NOT_OWNER, "appliance not bound by this user");
                }
                break;
            }
            case "appliance/user/share/request/send": {
                Device device = device(params);
                device.shareRequests.add(user.id);
                push(device.ownerId, name, device, user, user.account + " asks to share " + device.name, null);
                break;
            }
            case "appliance/user/share/response": {
                Device device = owned(params, user);
                String requester = need(params, "userId");
                if (!device.shareRequests.remove(requester)) {
                    throw new Refusal(ERROR_PARAM, "no share request of this user");
                }
                if ("1".equals(params.get("status"))) {
                    device.sharedWith.add(requester);
                }
                push(requester, name, device, user, user.account + " answered about " + device.name, params.get("status"));
                break;
            }
            case "appliance/user/share/cancel": {
                Device device = device(params);
                String shared = need(params, "userId");
                if (!user.id.equals(device.ownerId)) {
                    // a member leaves the share naming itself or the owner
                    if (!user.id.equals(shared) && !shared.equals(device.ownerId)) {
                        throw new Refusal(ERROR_NOT_OWNER, "not the owner");
                    }
                    shared = user.id;
                }
                device.sharedWith.remove(shared);
                break;
            }
            case "appliance/info/modify": {
                Device device = owned(params, user);
                device.name = need(params, "applianceName");
                device.des = params.containsKey("applianceDes") ? params.get("applianceDes") : device.des;
                break;
            }
            case "appliance/sn/apExists": {
                String sn = need(params, "sn");
                if (!sn.replaceAll("0", "").isEmpty()) {
                    sn = CryptoUtils.decryptAes(sn, session.key, session.iv);
                }
                String randomCode = need(params, "randomCode");
                JSONArray list = new JSONArray();
                for (Device device : devices.values()) {
                    if (device.sn.equals(sn) || randomCode.equals(device.randomCode)) {
                        // "sn#info": characters 12-13 of info give the type, 16-17 the subtype
                        String info = "000000000000" + device.type.substring(2) + "00"
                                + (device.modelNumber + "00").substring(0, 2);
                        list.put(new JSONObject().put("sn",
                                CryptoUtils.encryptAes(device.sn + "#" + info, session.key, session.iv)));
                    }
                }
                result.put("list", list);
                break;
            }
            case "appliance/transparent/send": {
                Device device = device(params);
                String order = CryptoUtils.decryptAes(need(params, "order"), session.key, session.iv);
                byte[] reply = order == null ? null : appliances.relay(device.id, ByteUtils.hexToBytes(order));
                if (reply == null) {
                    throw new Refusal(ERROR_DEVICE, "appliance did not answer");
                }
                result.put("reply", CryptoUtils.encryptAes(ByteUtils.toHexString(reply), session.key, session.iv));
                break;
            }
            case "app2base/data/transmit": {
                TransmitHandler handler = transmitHandlers.get(need(params, "serviceUrl"));
                if (handler == null) {
                    throw new Refusal(ERROR_PATH, "unknown serviceUrl " + params.get("serviceUrl"));
                }
                String data = CryptoUtils.decryptAes(need(params, "data"), session.key, session.iv);
                result.put("returnData", CryptoUtils.encryptAes(handler.handle(user.id, data), session.key, session.iv));
                break;
            }
            default:
                throw new Refusal(ERROR_PATH, "unknown path " + name);
        }
        return result;
    }

    Device owned(Map<String, String> params, User user) throws Refusal {
        Device device = device(params);
        if (!user.id.equals(device.ownerId)) {
            throw new Refusal(ERROR_NOT_OWNER, "not the owner");
        }
        return device;
    }

    JSONObject answerApp(String name, Map<String, String> params, JSONObject result) throws Refusal, JSONException {
        switch (name) {
            case "user/login/id/get": {
                String account = need(params, "loginAccount");
                if (!users.containsKey(account)) {
                    throw new Refusal(ERROR_ACCOUNT_UNKNOWN, "account not exist");
                }
                String loginId = randomHex(32);
                loginIds.put(account, loginId);
                result.put("loginId", loginId);
                break;
            }
            case "user/login": {
                String account = need(params, "loginAccount");
                User user = users.get(account);
                // a login id serves one login
                String loginId = loginIds.remove(account);
                if (user == null || loginId == null) {
                    throw new Refusal(ERROR_ACCOUNT_UNKNOWN, "account not exist or no login id");
                }
                if (!CryptoUtils.sha(loginId + user.passwordSha + appKey).equals(need(params, "password"))) {
                    throw new Refusal(ERROR_PASSWORD, "password error");
                }
                if (!user.active) {
                    throw new Refusal(ERROR_NOT_ACTIVATED, "user not activated");
                }
                if (!"false".equals(params.getOrDefault("pushToken", "false"))) {
                    user.pushToken = params.get("pushToken");
                }
                Session session = new Session();
                session.user = user;
                session.key = randomHex(16);
                session.iv = randomHex(16);
                String sessionId = randomHex(32);
                sessions.put(sessionId, session);
                result.put("sessionId", sessionId).put("userId", user.id)
                        .put("accessToken", CryptoUtils.encryptAesWithKey(session.key, appKey))
                        .put("randomData", CryptoUtils.encryptAesWithKey(session.iv, appKey));
                if (user.email != null) {
                    result.put("email", user.email);
                }
                break;
            }
            case "user/email/register":
            case "user/mobile/register":
            case "midea/user/register": {
                String account = params.containsKey("email") ? params.get("email") : need(params, "mobile");
                User user = users.get(account);
                if (user != null && user.active) {
                    throw new Refusal(ERROR_ACCOUNT_EXISTS, "account exists");
                }
                // registering an account still waiting for activation sends the mail again
                user = user != null ? user : addUser(account, need(params, "password"), params.get("nickname"));
                user.active = !"true".equals(params.get("needActive"));
                if (!user.active) {
                    accounts.activation(user);
                }
                break;
            }
            case "user/password/email/reset":
                if (!users.containsKey(need(params, "loginAccount"))) {
                    throw new Refusal(ERROR_ACCOUNT_UNKNOWN, "account not exist");
                }
                accounts.resetPassword(users.get(params.get("loginAccount")));
                break;
            case "user/account/cancel":
                accounts.cancel(params);
                break;
        }
        return result;
    }

    JSONObject putDevice(JSONObject item, Device device, Session session) throws JSONException {
        return item.put("sn", CryptoUtils.encryptAes(device.sn, session.key, session.iv)).put("name", device.name)
                .put("type", device.type).put("modelNumber", device.modelNumber).put("des", device.des == null ? "" : device.des)
                .put("onlineStatus", device.online ? "1" : "0").put("activeStatus", device.ownerId != null ? "1" : "0");
    }

    static void putUser(JSONObject result, User user) throws JSONException {
        result.put("id", user.id).put("email", user.email).put("mobile", user.mobile).put("nickname", user.nickname)
                .put("sex", user.sex).put("age", user.age).put("address", user.address).put("phone", user.phone)
                .put("signature", user.signature).put("profilePicUrl", user.profilePicUrl)
                .put("registerTime", user.registerTime);
    }

    static void setUserField(User user, String key, String value) {
        switch (key) {
            case "nickname": user.nickname = value; break;
            case "sex": user.sex = value; break;
            case "age": user.age = value; break;
            case "address": user.address = value; break;
            case "phone": user.phone = value; break;
            default: user.signature = value; break;
        }
    }

    static void putQuietly(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Puts the text parts into params and returns the bytes of the file part, if any. */
    static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String header = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            int nameAt = header.indexOf("name=\"") + 6;
            String name = header.substring(nameAt, header.indexOf('"', nameAt));
            if (header.contains("filename=")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    static void send(HttpExchange exchange, byte[] bytes, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
