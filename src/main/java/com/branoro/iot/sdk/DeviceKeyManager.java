/*
 * Process-wide store and source of device session keys. Keys for TCP sockets are cached in tcpKeys
 * under the socket's hashCode. On a miss, getKeyByTcpSocket runs sstKey agreement. getKeyByIp
 * returns the session's own key or negotiates through sstKeyCloud on a port. Both paths use
 * token-based agreement when the session is online and default agreement with config otherwise. A
 * successful fetchTokenFromCloud marks the session online, so later negotiations take the token
 * path. config is passed on as is, so it stays null until setConfig is called.
 */
package com.branoro.iot.sdk;

import android.text.TextUtils;

import com.branoro.iot.sdk.access.cloud.response.DevTokenListResult;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceKeyManager {

    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check in getInstance also
     * sees the fully constructed object.
     */
    public volatile static DeviceKeyManager sInstance;

    public SstKeyAgreement      sstKey        = new SstKeyAgreement();

    public SstUdpKeyAgreement   sstKeyCloud   = new SstUdpKeyAgreement();

    public ConcurrentHashMap<Integer, String> tcpKeys       = new
            ConcurrentHashMap<Integer, String>();
    public KeyValuePair config;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two racing first callers from each creating one.
     */
    public static DeviceKeyManager getInstance() {
        if (sInstance == null) {
            synchronized (DeviceKeyManager.class) {
                if (sInstance == null) {
                    sInstance = new DeviceKeyManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Fills the session from the first token entry whose udpId matches the session's SSID. A
     * failed cloud call, missing fields or no match give false.
     */
    public final boolean fetchTokenFromCloud
            (SessionState device) {
        if (device == null) {
            SdkLogger.logError("udpKeyIdS.isEmpty()");
            return false;
        }
        if (TextUtils.isEmpty(device.getUserId())) {
            SdkLogger.logError("udpKeyIdS.isEmpty()");
            return false;
        }
        if (TextUtils.isEmpty(device.getSsid())) {
            SdkLogger.logError("udpKeyIdS.isEmpty()");
            return false;
        }
        ApplianceApi client = new ApplianceApi();
        // Waits for the cloud reply. The result's success flag decides between scanning the token
        // list and logging the error code and message.
        WanResult resp = client.getDeviceTokens(device.getSsid()).execute(null);
        if (resp.getResult().isSuccess()) {
            SdkLogger.logError("sendToCloudBySDK isSuccess");
            DevTokenListResult ev = (DevTokenListResult) resp.getResult().getData();
            // The first entry whose udpId equals the session's SSID wins. Its key, token and udpId
            // go into the session, which is also marked online.
            for (DevTokenListResult.GetTokenResult items : ev.tokenlist) {
                if (device.getSsid().equals(items.udpId)) {
                    device.setDeviceType(items.key);
                    device.setToken(items.token);
                    device.setSsid(items.udpId);
                    device.setOnline(true);
                    return true;
                }
            }
            SdkLogger.logError("sendToCloudBySDK abd udpKeyId");
            return false;
        }
        SdkLogger.logError("sendToCloudBySDK failed " + resp.getResult().getCode() + "--"
                + resp.getResult().getMessage());
        return false;
    }

    public void setConfig(KeyValuePair cfg) {
        this.config = cfg;
    }

    public String getKeyByIp(
            String devIp, int port) throws
            ErrorCodeException {
        // An empty address or a negative port returns null before any session lookup.
        if (devIp.isEmpty() || port < 0) {
            SdkLogger.logError("Error: ip.isEmpty() || port < 0 ");
            return null;
        }
        SessionState device = ConfigRepository.getInstance()
                .getSessionByIp(devIp);
        String r3 = device.getKey();
        // A key the session already holds is returned as is. Only a null key leads to UDP
        // negotiation on the given port.
        if (r3 == null) {
            r3 = negotiateKey(device, port);
        }
        return r3;
    }

    public String getKeyByTcpSocket(SstSocket cloud, int port)
            throws ErrorCodeException {
        String ip = cloud.getInetAddress().getHostAddress();
        // The socket's hashCode is the cache key, so the same socket object must be passed here
        // and to storeTcpKey and clearTcpKeyBySocket.
        int sid = cloud.hashCode();
        String r3 = null;
        for (Integer k : tcpKeys.keySet()) {
            if (k == sid) {
                r3 = tcpKeys.get(k);
                break;
            }
        }
        SessionState device = ConfigRepository.getInstance()
                .getSessionByIp(ip);
        SdkLogger.logDebug("getKeyByTcpSocket device : " + device + " isGotR3:" + device.isOnline());
        // On a cache miss the online flag picks the agreement: token-based for online sessions,
        // otherwise default agreement using config. The result is returned but not put into
        // tcpKeys here.
        if (r3 == null) {
            if (device.isOnline()) {
                r3 = sstKey.agreeTokenKey(device, cloud);
            } else {
                r3 = sstKey.agreeWifiKey(config, device, cloud);
            }
        }
        return r3;
    }

    public final void resetSocketState(SstSocket sockets) {
        sockets.setSendCount(-1);
        sockets.setRecvCount(-1);
    }

    public final String negotiateKey(
            SessionState device, int port) throws ErrorCodeException {
        String field = null;
        // A null session or a negative port gives null without contacting the device.
        if (device == null || port < 0) {
            return null;
        }
        if (device.isOnline()) {
            SdkLogger.logDebug("isGotR3 = true, 通过token秘钥协商");
            field = sstKeyCloud.resumeKeyAgreement(device, port);
        } else {
            SdkLogger.logDebug("isGotR3 = false, 通过默认秘钥协商");
            field = sstKeyCloud.exchangeKey(config, device, port);
        }
        return field;
    }

    public String decryptKey(String data) {
        // The hex text becomes bytes with trailing padding trimmed, and the digest of those bytes
        // is folded. Bytes 0-15 are XORed with bytes 16-31 to give a 16-byte key, which is
        // returned as hex.
        byte[] keyBytes = ByteUtils.trimPadding(ByteUtils.toBytes(data));
        byte[] field = null;
        try {
            field = SignatureUtil.digest(keyBytes);
        } catch (ErrorCodeException e) {
            e.printStackTrace();
        }

        byte[] xoredKey = null;
        if (field != null) {
            byte[] firstHalf = Arrays.copyOfRange(field, 0, 16);
            byte[] secondHalf = Arrays.copyOfRange(field, 16, 32);
            xoredKey = ByteUtils.xorBytes(firstHalf, secondHalf);
        }

        return ByteUtils.toHex(xoredKey);
    }

    public boolean fetchTokenAndK1
            (SessionState device) {
        // Runs the same null and empty checks as fetchTokenFromCloud up front, so the user id and
        // SSID can be logged before the call.
        if (device != null && device.getUserId() != null && !device.getUserId().isEmpty() && device
                .getSsid() != null && !device.getSsid().isEmpty()) {
            SdkLogger.logDebug("sstwzs", "getTokenAndK1FromCloud device:" + device + " sn:" +
                    device.getUserId() + " udpkey:" + device.getSsid());
            return fetchTokenFromCloud(device);
        }
        return false;
    }

    public void storeTcpKey(SstSocket sockets, String field) {
        if (TextUtils.isEmpty(field) || sockets == null) {
            SdkLogger.logDebug("tcpKey == null || tcpKey.isEmpty() || socket == null");
            return;
        } else {
            Integer sid = sockets.hashCode();
            SdkLogger.logDebug("保存秘钥soket = " + sid);
            // A later key under the same hash replaces the earlier one, and the socket's send and
            // receive counters are then set to -1.
            tcpKeys.put(sid, field);
            resetSocketState(sockets);
        }
    }

    public void clearTcpKeyBySocket(SstSocket sockets) {
        if (sockets != null) {
            int sid = sockets.hashCode();
            // At most one entry is removed, and the socket's counters are reset only when its hash
            // is found.
            for (Integer sids : tcpKeys.keySet()) {
                SdkLogger.logDebug("clearTcpKeyBySocket hashCode = " + sids);
                if (sids == sid) {
                    resetSocketState(sockets);
                    tcpKeys.remove(sids);
                    return;
                }
            }
        } else {
            SdkLogger.logDebug("socket == null");
            return;
        }
    }
}
