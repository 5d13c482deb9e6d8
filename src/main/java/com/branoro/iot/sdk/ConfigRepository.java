package com.branoro.iot.sdk;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The secure-layer sessions of the devices on the local network, one per IP address. A device
 * gets its session when its first datagram arrives; getSessionByIp makes one on demand.
 */
public class ConfigRepository {
    public static final ConfigRepository INSTANCE = new ConfigRepository();

    public final Map<String, SessionState> sessions = new ConcurrentHashMap<>();

    public static ConfigRepository getInstance() {
        return INSTANCE;
    }

    public java.util.Collection<SessionState> getEntries() {
        return sessions.values();
    }

    public void clear() {
        sessions.clear();
    }

    public SessionState getSession(String ip) {
        return sessions.get(ip);
    }

    /**
     * This replaces any session already stored under the address, so a caller holding the old
     * session no longer finds it in the map.
     */
    public synchronized SessionState createSession(String ip) {
        SessionState session = new SessionState();
        session.setIp(ip);
        sessions.put(ip, session);
        return session;
    }

    /**
     * It is synchronized together with createSession, so two callers asking for a new address at
     * the same time get the same session.
     */
    public synchronized SessionState getSessionByIp(String ip) {
        SessionState session = sessions.get(ip);
        return session != null ? session : createSession(ip);
    }

    /**
     * Null for an address no datagram has come from.
     */
    public SessionState getDeviceByIp(String ip) {
        return getSession(ip);
    }

    public void removeSession(SessionState session) {
        // ConcurrentHashMap rejects a null key, so a session without an address is skipped rather
        // than removed.
        if (session != null && session.getIp() != null) {
            sessions.remove(session.getIp());
        }
    }

    /**
     * A plain reply carrying the device's signature keeps its session under its address.
     */
    public void updateSession(SessionState session, byte[] signature) {
        if (session != null && session.getIp() != null && signature != null) {
            sessions.put(session.getIp(), session);
        }
    }

    public void closeSocket(SessionState session, SstSocket socket) {
        // The session is dropped even when closing the socket fails.
        removeSession(session);
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The session keeps the device id under sn and the serial number under userId, the names
     * the key exchange reads them by.
     */
    public void registerDevice(String deviceId, String mac, String ip, String sn) throws ErrorCodeException {
        SessionState session = getSession(ip);
        if (session == null) {
            // Registration needs a session that an arriving datagram has already created.
            throw new ErrorCodeException(115);
        }
        session.setSn(deviceId);
        session.setUserId(sn);
    }

    public void saveKey(String sn, String key) {
        for (SessionState session : sessions.values()) {
            // Every session whose serial matches gets the key. sn must not be null, or equals
            // throws.
            if (sn.equals(session.getUserId())) {
                session.setKey(key);
            }
        }
    }
}
