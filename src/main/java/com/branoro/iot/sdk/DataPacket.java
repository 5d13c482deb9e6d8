/*
 * Serializable packet carrying a command, flags, session id and payload for one device, plus
 * delivery settings: a timeout, whether an acknowledgement is expected, and whether the payload is
 * encrypted. Both constructors fill every field directly, and the getters and two setters expose
 * them.
 */
package com.branoro.iot.sdk;

import java.io.Serializable;

public class DataPacket implements Serializable {
    public String deviceId;
    public int sessionId;
    public short command;
    public short flags;
    public byte[] payload;
    public int timeout;
    public boolean encrypted;
    public boolean needsAck;
    public boolean valid;

    public DataPacket(String deviceId, short command, short flags, int sessionId, byte[] payload) {
        this.deviceId = deviceId;
        this.command = command;
        this.flags = flags;
        this.sessionId = sessionId;
        this.payload = payload;
        // The default timeout is 10000, and an acknowledgement is always expected.
        this.timeout = 10000;
        this.needsAck = true;
        // The flags are masked to an unsigned 16-bit value, so only values above 0x8000 count as
        // encrypted. For example, (short) 0x8001 gives 32769 > 32768, which is true, while 0x8000
        // itself gives false.
        this.encrypted = (flags & 0xffff) > 0x8000;
        this.valid = true;
    }

    /**
     * This constructor takes the timeout from its caller and does not derive encrypted from the
     * flags, so encrypted stays false until setEncrypted is called.
     */
    public DataPacket(String deviceId, short command, short flags, int sessionId, byte[] payload, int timeout) {
        this.deviceId = deviceId;
        this.command = command;
        this.flags = flags;
        this.sessionId = sessionId;
        this.payload = payload;
        this.timeout = timeout;
        this.needsAck = true;
        this.valid = true;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public short getCommand() {
        return command;
    }

    public short getFlags() {
        return flags;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean getNeedsAck() {
        return needsAck;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isValid() {
        return valid;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }
}
