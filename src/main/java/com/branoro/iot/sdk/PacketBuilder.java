/*
 * Wraps sid, did, idl and a payload as a TLV item, whose bytes are the raw bytes of a Frame built
 * from those four values.
 */
package com.branoro.iot.sdk;

public class PacketBuilder extends TlvItem {
    public byte sid;
    public byte did;
    public byte idl;
    public byte[] payload;

    public PacketBuilder(byte sid, byte did, byte idl, byte[] payload) {
        this.sid = sid;
        this.did = did;
        this.idl = idl;
        this.payload = payload;
    }

    @Override
    public byte[] toBytes() {
        return decodePayload();
    }

    public byte[] decodePayload() {
        // The argument order differs from the constructor's, with idl passed before sid and did.
        Frame msg = Frame.create(this.payload, this.idl, this.sid, this.did);
        // When no Frame is produced, decodePayload and therefore toBytes return null.
        if (msg != null) {
            return msg.getRawBytes();
        }
        return null;
    }
}
