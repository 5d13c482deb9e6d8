package com.branoro.iot.sdk;

/**
 * Payload of command 0x81, which tells a device in AP mode to leave it and join the router it was
 * given; the command itself is the request, so the payload is empty.
 */
public class SwitchStaPacket extends TlvItem {
}
