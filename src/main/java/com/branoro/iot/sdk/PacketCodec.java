/*
 * Reads and writes fixed-position fields of raw packets: type in bytes 0-1, length in bytes 2-3,
 * version and flags in byte 5, and a 32-byte signature just before an optional tail. The only
 * state is tail_len, which shifts every end-relative offset. Each reader checks a minimum length
 * first and throws IllegalArgumentException on short input.
 */
package com.branoro.iot.sdk;

public class PacketCodec {

    /**
     * Stays 0 for any protocol other than "udp", including null.
     */
    public int tail_len = 0;

    public PacketCodec(String protocol){
        if ("udp".equals(protocol)){
            tail_len=16;
        }
    }
    private static void requireLength(byte[] packet, int minLength) {
        if (packet.length < minLength) {
            throw new IllegalArgumentException("packet length " + packet.length + " is shorter than " + minLength);
        }
    }

    public int getVersion(byte[] packet) {
        requireLength(packet, 6);
        // Takes the high nibble of byte 5, so 0x35 gives version 3.
        return (packet[5] >> 4) & 0xF;
    }

    public byte[] extractBody(byte[] packet) {
        requireLength(packet, 32 + tail_len + 6);
        // With a 100-byte UDP packet the body is 100 - 32 - 16 - 6 = 46 bytes starting at offset
        // 6.
        int i = packet.length - 32 - tail_len - 6;
        byte[] result = new byte[i];
        System.arraycopy(packet, 6, result, 0, i);
        return result;
    }

    public byte[] extractPayload(byte[] packet) {
        requireLength(packet, tail_len + 8);
        // Skips the first 8 bytes and drops only the tail, so any signature stays in the payload.
        int i = packet.length - tail_len - 8;
        byte[] result = new byte[i];
        System.arraycopy(packet, 8, result, 0, i);
        return result;
    }

    public byte[] getTail(byte[] packet) {
        if (tail_len == 0){
            // Without a tail there is nothing to return, so callers must handle null.
            return null;
        }
        requireLength(packet, tail_len);
        byte[] result = new byte[16];

        System.arraycopy(packet, packet.length - tail_len, result, 0, tail_len);

        return result;
    }


    public int readUnsignedShort(byte[] packet, int offset)
    {
        if (offset < 0 || offset > packet.length - 2) {
            throw new IllegalArgumentException("offset " + offset + " out of range for length " + packet.length);
        }
        // Big-endian: bytes 0x01 and 0x2C give 300.
        return (0xFF & packet[offset]) << 8 | 0xFF & packet[(offset + 1)];
    }

    public byte[] getFlagByte(byte[] packet)
    {
        requireLength(packet, 6);
        byte[] result = new byte[1];
        System.arraycopy(packet, 5, result, 0, 1);
        return result;
    }

    public int getPacketType(byte[] packet)
    {
        requireLength(packet, 2);
        byte[] result = new byte[2];
        System.arraycopy(packet, 0, result, 0, 2);

        // Masking the shifted high byte keeps a sign-extended value out, so 0xFF 0x01 gives 65281.
        return  (result[1] & 0xFF) |(result[0] << 8 ) & 0xFF00 ;

    }

    public byte[] getSignature(byte[] packet)
    {
        requireLength(packet, tail_len + 32);
        byte[] result = new byte[32];
        System.arraycopy(packet, packet.length - tail_len - 32, result, 0, 32);
        return result;
    }

    public byte[] getDeviceId(byte[] packet)
    {
        requireLength(packet, 6);
        byte[] result = new byte[6];
        System.arraycopy(packet, 0, result, 0, 6);
        return result;
    }

    public int getPacketLength(byte[] packet)
    {
        requireLength(packet, 4);

        byte[] result = new byte[2];
        System.arraycopy(packet, 2, result, 0, 2);

        return  (result[1] & 0xFF) |(result[0] << 8 ) & 0xFF00 ;


    }

    // Rewrites the length field at offset 2 minus the tail length, in place.
    public byte[] setPacketLength(byte[] packet)
    {
        requireLength(packet, 4);

        byte[] result = new byte[2];
        System.arraycopy(packet, 2, result, 0, 2);

        // A stored length of 64 becomes 48 for UDP and stays 64 otherwise.
        byte[] shortByte=encodeShort(readUnsignedShort(result,0)-tail_len);
        System.arraycopy(shortByte,0,packet,2,2);
        return packet;
    }

    public byte[] encodeShort(int value)
    {
        // Keeps only the low 16 bits, so 300 gives 0x01 0x2C and -1 gives 0xFF 0xFF.
        return new byte[] { (byte)((value & 0xFF00) >> 8), (byte)(value & 0xFF) };
    }
}
