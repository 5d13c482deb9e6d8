/*
 * Stand-in for the appliance cloud's account mail and account removal (part of the cloud stand-in,
 * ApplianceCloudServer, which calls it from its account paths). It sends no mail: what a mail
 * would carry, a link, is kept in mails by address, and the link is served by the cloud at
 * /mail/<token>. An account registered with needActive gets an activation link (opening it
 * activates the account; until then a login is refused as not activated); a password reset by
 * e-mail gets a link that sets a new password and shows it. user/account/cancel checks the
 * password as a login does and removes the account, its sessions, its devices and its shares.
 * endSessions ends an account's sessions as the cloud does when it signs a user out.
 */
package com.branoro.cloud;

import com.branoro.iot.sdk.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountServices {
    final ApplianceCloudServer cloud;
    /** The links each address was sent, oldest first. */
    public final Map<String, List<String>> mails = new HashMap<>();
    /** Pending links: token -> the account and what opening the link does. */
    final Map<String, String[]> links = new HashMap<>();

    AccountServices(ApplianceCloudServer cloud) {
        this.cloud = cloud;
        cloud.server.createContext("/mail/", this::open);
    }

    void activation(ApplianceCloudServer.User user) {
        mail(user, "activate");
    }

    void resetPassword(ApplianceCloudServer.User user) {
        mail(user, "reset");
    }

    void mail(ApplianceCloudServer.User user, String action) {
        String token = cloud.randomHex(32);
        links.put(token, new String[]{user.account, action});
        mails.computeIfAbsent(user.account, account -> new ArrayList<>())
                .add("http://127.0.0.1:" + cloud.getPort() + "/mail/" + token);
    }

    void open(HttpExchange exchange) throws IOException {
        String page;
        synchronized (cloud) {
            String[] link = links.remove(exchange.getRequestURI().getPath().substring(6));
            ApplianceCloudServer.User user = link == null ? null : cloud.users.get(link[0]);
            if (user == null) {
                page = "This link is no longer valid.";
            } else if ("activate".equals(link[1])) {
                user.active = true;
                page = "Your account " + user.account + " is activated.";
            } else {
                String password = cloud.randomHex(8);
                user.passwordSha = CryptoUtils.sha(password);
                endSessions(user.account);
                page = "The new password of " + user.account + " is " + password;
            }
        }
        ApplianceCloudServer.send(exchange, ("<html><body><p>" + page + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** The password is signed with a login id, as for user/login. */
    void cancel(Map<String, String> params) throws ApplianceCloudServer.Refusal {
        String account = ApplianceCloudServer.need(params, "loginAccount");
        ApplianceCloudServer.User user = cloud.users.get(account);
        String loginId = cloud.loginIds.remove(account);
        if (user == null || loginId == null) {
            throw new ApplianceCloudServer.Refusal(ApplianceCloudServer.ERROR_ACCOUNT_UNKNOWN, "account not exist or no login id");
        }
        if (!CryptoUtils.sha(loginId + user.passwordSha + cloud.appKey).equals(ApplianceCloudServer.need(params, "password"))) {
            throw new ApplianceCloudServer.Refusal(ApplianceCloudServer.ERROR_PASSWORD, "password error");
        }
        endSessions(account);
        cloud.users.remove(account);
        for (ApplianceCloudServer.Device device : cloud.devices.values()) {
            device.sharedWith.remove(user.id);
            device.shareRequests.remove(user.id);
            if (user.id.equals(device.ownerId)) {
                device.ownerId = null;
                device.sharedWith.clear();
            }
        }
    }

    public void endSessions(String account) {
        synchronized (cloud) {
            cloud.sessions.values().removeIf(session -> session.user.account.equals(account));
        }
    }
}
