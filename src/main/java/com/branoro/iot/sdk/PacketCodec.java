package com.branoro.iot.sdk;

public class PacketCodec {

    public int tail_len = 0;

    /**
     * Only the exact string "udp" adds a 16-byte tail; any other value, including null, leaves it
     * at 0.
     */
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

    public int getVersion(byte[] paramArrayOfByte) {
        requireLength(paramArrayOfByte, 6);
        // High nibble of byte 5; the mask strips sign extension, so the result is 0 to 15.
        return (byte)((byte)(paramArrayOfByte[5] >> 4) & 0xF);
    }

    public byte[] extractBody(byte[] paramArrayOfByte) {
        // Layout assumed: 6-byte header, body, 32-byte signature, then the tail. A 70-byte udp
        // packet gives a 70-32-16-6 = 16 byte body.
        requireLength(paramArrayOfByte, 32 + tail_len + 6);
        int i = paramArrayOfByte.length - 32 - tail_len - 6;
        byte[] arrayOfByte = new byte[i];
        System.arraycopy(paramArrayOfByte, 6, arrayOfByte, 0, i);
        return arrayOfByte;
    }

    public byte[] extractPayload(byte[] paramArrayOfByte) {
        // Skips an 8-byte header and drops only the tail, so any signature stays in the result.
        requireLength(paramArrayOfByte, tail_len + 8);
        int i = paramArrayOfByte.length - tail_len - 8;
        byte[] arrayOfByte = new byte[i];
        System.arraycopy(paramArrayOfByte, 8, arrayOfByte, 0, i);
        return arrayOfByte;
    }

    public byte[] getTail(byte[] paramArrayOfByte) {
        if (tail_len == 0){
            // Without a tail there is nothing to return, so callers must handle null.
            return null;
        }
        requireLength(paramArrayOfByte, tail_len);
        byte[] arrayOfByte = new byte[16];

        System.arraycopy(paramArrayOfByte, paramArrayOfByte.length - tail_len, arrayOfByte, 0, tail_len);

        return arrayOfByte;
    }


    public int readUnsignedShort(byte[] paramArrayOfByte, int paramInt)
    {
        if (paramInt < 0 || paramInt > paramArrayOfByte.length - 2) {
            throw new IllegalArgumentException("offset " + paramInt + " out of range for length " + paramArrayOfByte.length);
        }
        // Big-endian unsigned read: bytes 0x01 0x02 give 258, and the range is 0 to 65535.
        return (0xFF & paramArrayOfByte[paramInt]) << 8 | 0xFF & paramArrayOfByte[(paramInt + 1)];
    }

    public byte[] getFlagByte(byte[] paramArrayOfByte)
    {
        requireLength(paramArrayOfByte, 6);
        byte[] arrayOfByte = new byte[1];
        System.arraycopy(paramArrayOfByte, 5, arrayOfByte, 0, 1);
        return arrayOfByte;
    }

    public int getPacketType(byte[] paramArrayOfByte)
    {
        requireLength(paramArrayOfByte, 2);
        byte[] arrayOfByte = new byte[2];
        System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 0, 2);

        // Same big-endian combination as readUnsignedShort, applied to bytes 0 and 1.
        return  (arrayOfByte[1] & 0xFF) |(arrayOfByte[0] << 8 ) & 0xFF00 ;

    }

    public byte[] getSignature(byte[] paramArrayOfByte)
    {
        requireLength(paramArrayOfByte, tail_len + 32);
        byte[] arrayOfByte = new byte[32];
        // The signature sits directly before the tail.
        System.arraycopy(paramArrayOfByte, paramArrayOfByte.length - tail_len - 32, arrayOfByte, 0, 32);
        return arrayOfByte;
    }

    public byte[] getDeviceId(byte[] paramArrayOfByte)
    {
        requireLength(paramArrayOfByte, 6);
        byte[] arrayOfByte = new byte[6];
        System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 0, 6);
        return arrayOfByte;
    }

    public int getPacketLength(byte[] paramArrayOfByte)
    {
        requireLength(paramArrayOfByte, 4);

        byte[] arrayOfByte = new byte[2];
        System.arraycopy(paramArrayOfByte, 2, arrayOfByte, 0, 2);

        return  (arrayOfByte[1] & 0xFF) |(arrayOfByte[0] << 8 ) & 0xFF00 ;


    }

    // Rewrites the length field at offset 2 minus the tail length, in place.
    public byte[] setPacketLength(byte[] paramArrayOfByte)
    {
        requireLength(paramArrayOfByte, 4);

        byte[] arrayOfByte = new byte[2];
        System.arraycopy(paramArrayOfByte, 2, arrayOfByte, 0, 2);

        // The stored length is reduced by the tail length; a stored 10 with a 16-byte tail gives
        // -6, written as 0xFF 0xFA.
        byte[] shortByte=encodeShort(readUnsignedShort(arrayOfByte,0)-tail_len);
        System.arraycopy(shortByte,0,paramArrayOfByte,2,2);
        // The caller's array is modified and the same array is returned.
        return paramArrayOfByte;
    }

    public byte[] encodeShort(int paramInt)
    {
        // Only the low 16 bits are kept, high byte first.
        return new byte[] { (byte)((paramInt & 0xFF00) >> 8), (byte)(paramInt & 0xFF) };
    }
}
