/*
 * Stand-in for the appliance cloud's support services (part of the cloud stand-in,
 * ApplianceCloudServer, which registers them in its transmitHandlers by serviceUrl, and the paths
 * the app posts to outside the SDK through NetUtils as contexts of its HTTP server): the message
 * centre (a few messages per user, made from what the cloud holds: the welcome, share requests and
 * shared devices; read marks; the message switch, kept as the user's messageEnable preference),
 * regions (the list, and each user's region by e-mail), the rebate check by zip code, feedback,
 * the FAQ and privacy pages, the log reports it records, and image uploads it stores and serves
 * at /pic/. Replies are {"errCode","errMsg","result"} as in TransmitServices.
 */
package com.branoro.cloud;

import com.branoro.ac.oversea.beans.GDPR;
import com.branoro.air.ui.tools.EncryptUtil;
import com.branoro.iot.sdk.ApiCall;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SupportServices {
    /** Regions: ISO country and its numeric code, sent as that code followed by five zeros. */
    static final String[][] REGIONS = {{"AU", "036"}, {"BR", "076"}, {"CA", "124"}, {"DE", "276"}, {"EG", "818"},
            {"ES", "724"}, {"FR", "250"}, {"GB", "826"}, {"IN", "356"}, {"IT", "380"}, {"JP", "392"}, {"MX", "484"},
            {"SA", "682"}, {"AE", "784"}, {"US", "840"}};
    /** Zip code ranges (first three digits) where a rebate program runs. */
    static final int[][] REBATE_ZIPS = {{100, 149}, {600, 629}, {900, 961}};
    /** The secret the app holds as R.string.server_encrypt_key, and the IV of its log reports. */
    static final String LOG_SECRET = "demo-server-encrypt-key", LOG_IV = "YOUR_AES_IV_16CH";
    static final int MESSAGE_UNREAD = 0, MESSAGE_READ = 1;

    final ApplianceCloudServer cloud;
    final Map<String, Map<String, JSONObject>> messages = new HashMap<>();
    /** Region by the user's e-mail. */
    final Map<String, JSONObject> regions = new HashMap<>();
    public final List<JSONObject> feedback = new ArrayList<>();
    /** The log reports received, decrypted. */
    public final List<JSONObject> logs = new ArrayList<>();

    SupportServices(ApplianceCloudServer cloud) {
        this.cloud = cloud;
        Map<String, ApplianceCloudServer.TransmitHandler> handlers = cloud.transmitHandlers;
        handlers.put("/message/list", this::messageList);
        handlers.put("/message/read", this::readMessages);
        handlers.put("/message/setting", (user, data) -> handlers.get("/settings/userPreferences/set").handle(user,
                new JSONObject().put("messageEnable", new JSONObject(data).optBoolean("enable")).toString()));
        handlers.put("/deviceinfo/oversea/app/region/get", (user, data) -> TransmitServices.ok(
                regions.get(new JSONObject(data).optString("userEmail"))));
        handlers.put("/rebate/oversea/app/rebate/check", this::rebate);
        handlers.put("/feedback/oversea/app/feedback/add", this::addFeedback);
        handlers.put("/faq/getPage", (user, data) -> TransmitServices.ok(new JSONObject().put("url",
                TransmitServices.url(cloud, "/page/faq?lang=" + new JSONObject(data).optString("lang")))));
        cloud.server.createContext("/region/oversea/app/region/list", exchange -> post(exchange, this::regionList));
        cloud.server.createContext("/deviceinfo/oversea/app/region/set", exchange -> post(exchange, this::setRegion));
        cloud.server.createContext("/deviceinfo/oversea/app/region/remove", exchange -> post(exchange, this::setRegion));
        cloud.server.createContext("/privacy/getPage", exchange -> post(exchange, (request, headers) ->
                TransmitServices.ok(new JSONObject().put("url", TransmitServices.url(cloud,
                        "/page/privacy?lang=" + new JSONObject(request).optString("lang"))))));
        cloud.server.createContext("/log/analize/add", exchange -> post(exchange, this::logReport));
        cloud.server.createContext("/upload/image", this::uploadImage);
        cloud.server.createContext("/page/faq", exchange -> TransmitServices.page(exchange, "Help", products()));
        cloud.server.createContext("/page/privacy", exchange -> TransmitServices.page(exchange,
                "Privacy policy " + GDPR.PRIVACY_VERSION, Collections.singletonList("The appliance cloud keeps your "
                        + "account, your appliances and their settings, and what you agree to here.")));
    }

    interface Post {
        String answer(String body, Headers headers) throws JSONException;
    }

    /** A JSON post from NetUtils: the body and headers in, a JSON object out. */
    void post(HttpExchange exchange, Post post) throws IOException {
        String body = new String(ApiCall.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        try {
            String reply;
            synchronized (cloud) {
                reply = post.answer(body, exchange.getRequestHeaders());
            }
            HomeServices.json(exchange, 200, new JSONObject(reply));
        } catch (JSONException e) {
            HomeServices.json(exchange, 400, new JSONObject());
        }
    }

    List<String> products() {
        List<String> lines = new ArrayList<>();
        synchronized (cloud) {
            for (ApplianceCloudServer.Device device : cloud.devices.values()) {
                String line = device.type + " " + device.modelName + ": " + TransmitServices.url(cloud,
                        "/page/device?type=" + device.type.substring(2));
                if (!lines.contains(line)) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    // messages: made from what the cloud holds for the user, newest first, read marks kept

    Map<String, JSONObject> messagesOf(String userId) throws JSONException {
        Map<String, JSONObject> held = messages.computeIfAbsent(userId, id -> new LinkedHashMap<>());
        for (ApplianceCloudServer.User user : cloud.users.values()) {
            if (user.id.equals(userId)) {
                message(held, "welcome", "Welcome", "Welcome, " + user.nickname + ". Your appliances are on the Home page.");
            }
        }
        for (ApplianceCloudServer.Device device : cloud.devices.values()) {
            for (String requester : userId.equals(device.ownerId) ? device.shareRequests : Collections.<String>emptySet()) {
                message(held, "share-" + device.id + "-" + requester, "Share request",
                        account(requester) + " asks to use your " + device.name + ".");
            }
            if (device.sharedWith.contains(userId)) {
                message(held, "shared-" + device.id, "Shared appliance", account(device.ownerId) + " shares the "
                        + device.name + " with you.");
            }
        }
        return held;
    }

    String account(String userId) {
        for (ApplianceCloudServer.User user : cloud.users.values()) {
            if (user.id.equals(userId)) {
                return user.account;
            }
        }
        return "A user";
    }

    static void message(Map<String, JSONObject> held, String id, String title, String content) throws JSONException {
        if (!held.containsKey(id)) {
            held.put(id, new JSONObject().put("id", id).put("title", title).put("content", content).put("typeId", 1)
                    .put("status", MESSAGE_UNREAD).put("createTime", System.currentTimeMillis()));
        }
    }

    String messageList(String userId, String data) throws JSONException {
        JSONObject request = new JSONObject(data);
        List<JSONObject> all = new ArrayList<>(messagesOf(userId).values());
        Collections.reverse(all);
        int unread = 0;
        for (JSONObject message : all) {
            unread += message.getInt("status") == MESSAGE_UNREAD ? 1 : 0;
        }
        return TransmitServices.ok(page(all, request.optInt("page", 1), request.optInt("pageSize", 10)).put("unread", unread));
    }

    /** One page of the list: {page, list, nextPage}. */
    static JSONObject page(List<JSONObject> all, int page, int size) throws JSONException {
        page = Math.max(1, page);
        size = Math.max(1, size);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.put(all.get(i));
        }
        return new JSONObject().put("page", page).put("list", list).put("nextPage", page * size < all.size());
    }

    /** Marks the messages listed read, or all of them when no list is sent. */
    String readMessages(String userId, String data) throws JSONException {
        JSONArray ids = new JSONObject(data).optJSONArray("list");
        Map<String, JSONObject> held = messagesOf(userId);
        for (JSONObject message : held.values()) {
            boolean listed = ids == null;
            for (int i = 0; ids != null && i < ids.length(); i++) {
                listed |= ids.getString(i).equals(message.getString("id"));
            }
            if (listed) {
                message.put("status", MESSAGE_READ);
            }
        }
        return TransmitServices.ok(null);
    }

    // regions, rebate and feedback

    static JSONObject region(String[] country) throws JSONException {
        return new JSONObject().put("name", new Locale("", country[0]).getDisplayCountry(Locale.ENGLISH))
                .put("regionCode", country[1] + "00000");
    }

    String regionList(String body, Headers headers) throws JSONException {
        JSONObject request = new JSONObject(body);
        String keyword = request.optString("keyword").toLowerCase(Locale.ENGLISH);
        List<JSONObject> matching = new ArrayList<>();
        for (String[] country : REGIONS) {
            JSONObject region = region(country);
            if (region.getString("name").toLowerCase(Locale.ENGLISH).contains(keyword)) {
                matching.add(region);
            }
        }
        return TransmitServices.ok(page(matching, request.optInt("page", 1), request.optInt("pageSize", 20)));
    }

    /** Sets (with a region code) or removes (without) the region of the user's e-mail; the body must be signed. */
    String setRegion(String body, Headers headers) throws JSONException {
        if (!EncryptUtil.sha(body).equals(headers.getFirst("signature"))) {
            return TransmitServices.refuse(ApplianceCloudServer.ERROR_SIGN, "signature invalid");
        }
        JSONObject request = new JSONObject(body);
        String email = request.optString("userEmail"), code = request.optString("regionCode");
        if (code.isEmpty()) {
            regions.remove(email);
            return TransmitServices.ok(null);
        }
        for (String[] country : REGIONS) {
            if ((country[1] + "00000").equals(code)) {
                regions.put(email, region(country));
                return TransmitServices.ok(null);
            }
        }
        return TransmitServices.refuse(ApplianceCloudServer.ERROR_PARAM, "unknown region " + code);
    }

    String rebate(String userId, String data) throws JSONException {
        String zip = new JSONObject(data).optString("zipCode").trim();
        boolean rebate = false;
        for (int[] range : REBATE_ZIPS) {
            if (zip.matches("\\d{5}")) {
                int prefix = Integer.parseInt(zip.substring(0, 3));
                rebate |= prefix >= range[0] && prefix <= range[1];
            }
        }
        return TransmitServices.ok(new JSONObject().put("rebate", rebate));
    }

    String addFeedback(String userId, String data) throws JSONException {
        String id = String.valueOf(cloud.nextId++);
        feedback.add(new JSONObject(data).put("feedbackId", id).put("userId", userId)
                .put("createTime", System.currentTimeMillis()));
        return TransmitServices.ok(new JSONObject().put("feedbackId", id));
    }

    // log reports and images

    /** The report is AES-CBC with a key made from the app id and the shared secret, signed by its plain text's SHA-256. */
    String logReport(String body, Headers headers) throws JSONException {
        String appId = headers.getFirst("appId"), plain;
        try {
            String key = EncryptUtil.md5(appId + LOG_SECRET).toUpperCase(Locale.ENGLISH);
            plain = EncryptUtil.decryptAESCBC(new JSONObject(body).getString("encryptData"), key, LOG_IV);
        } catch (Exception e) {
            return TransmitServices.refuse(ApplianceCloudServer.ERROR_PARAM, "report unreadable");
        }
        if (!EncryptUtil.sha256(plain).equals(headers.getFirst("signature"))) {
            return TransmitServices.refuse(ApplianceCloudServer.ERROR_SIGN, "signature invalid");
        }
        logs.add(new JSONObject(plain));
        return TransmitServices.ok(null);
    }

    /** Keeps the "image" part and answers its address: [{"url"}]. */
    void uploadImage(HttpExchange exchange) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] image = ApplianceCloudServer.parseMultipart(ApiCall.readAll(exchange.getRequestBody()),
                contentType.substring(contentType.indexOf("boundary=") + 9), new HashMap<>());
        try {
            String reply;
            synchronized (cloud) {
                if (image == null) {
                    reply = TransmitServices.refuse(ApplianceCloudServer.ERROR_PARAM, "image missing");
                } else {
                    String key = "image" + cloud.nextId++;
                    cloud.pictures.put(key, image);
                    reply = TransmitServices.ok(new JSONArray().put(new JSONObject().put("url",
                            TransmitServices.url(cloud, "/pic/" + key))));
                }
            }
            HomeServices.json(exchange, 200, new JSONObject(reply));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
