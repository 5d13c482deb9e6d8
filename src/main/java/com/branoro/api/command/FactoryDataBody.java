package com.branoro.api.command;

import com.branoro.api.command.dehumidificator.DataBodyDeHumiQuery;
import com.branoro.api.command.dehumidificator.DataBodyDeHumiRequest;
import com.branoro.api.command.dehumidificator.DataBodyDeHumiResponse;
import com.branoro.api.command.humidificator.DataBodyHumiQuery;
import com.branoro.api.command.humidificator.DataBodyHumiRequest;
import com.branoro.api.command.humidificator.DataBodyHumiResponse;
import com.branoro.bean.command.CmdB5;
import com.branoro.util.Utils;

/**
 * 本地协议数据体的父类与工厂：按设备类型（0xAC 空调，0xC3 空气能，0xA1 除湿机，0xFD 加湿器）给出组包与解析的实现，
 * 并为数据体加上帧头与校验。
 * <p>
 * Frame: [0]=0xAA, [1]=body length + 10, [2]=appliance type, [3..7]=0, [8]=protocol version,
 * [9]=message type (0x02 control, 0x03 query), the body, then one checksum byte that makes the sum
 * of bytes 1 to the end 0 mod 256.
 */
public abstract class FactoryDataBody<T, R> implements DataBodyDevInterface {
    /**
     * A frame is 10 header bytes, then the body, then 1 checksum byte. A 19-byte body gives a
     * 30-byte frame with byte 1 = 29.
     */
    private static final int HEADER_LENGTH = 10;
    private static final byte MSG_CONTROL = 0x02;
    private static final byte MSG_QUERY = 0x03;
    private static final byte TYPE_AC = (byte) 0xAC;
    private static final byte TYPE_ATW = (byte) 0xC3;

    /**
     * Order number shared by the dehumidifier and humidifier bodies.
     */
    protected static int mOrder = 0;

    /**
     * Protocol version of the last device reply.
     */
    private static byte sProtocol = 0x03;

    /**
     * Protocol version written into this frame's header.
     */
    private byte protocol = sProtocol;

    public FactoryDataBody() {
    }

    public static void setProtocol(byte protocol) {
        sProtocol = protocol;
    }

    public static byte getProtocol() {
        return sProtocol;
    }

    public void updateProtocol(byte protocol) {
        this.protocol = protocol;
    }

    @Override
    public byte[] toAtwBytes() {
        return toBytes();
    }

    /**
     * 控制命令的组包者
     */
    public static FactoryDataBody cmdRequest(byte type) {
        return cmdRequest(type, null);
    }

    public static FactoryDataBody cmdRequest(byte type, CmdB5 b5) {
        switch (type) {
            case (byte) 0xA1:
                return new DataBodyDeHumiRequest();
            case (byte) 0xFD:
                return new DataBodyHumiRequest();
            default:
                // Any other type gets the generic control body. Here b5 may be null when the
                // one-argument form is used, and the dehumidifier and humidifier bodies never get
                // it.
                return new DataBodyDevOld(DataBodyDevOld.CTRL_CMD, b5);
        }
    }

    /**
     * 状态查询的组包者；空气能的查询由 toAtwBytes 组包
     */
    public static FactoryDataBody queryRequest(byte type) {
        switch (type) {
            case TYPE_ATW:
                return new DataBodyDevOld(DataBodyDevOld.QUERY_CMD);
            case (byte) 0xA1:
                return new DataBodyDeHumiQuery();
            case (byte) 0xFD:
                return new DataBodyHumiQuery();
            default:
                return new DataBodyDevQuery();
        }
    }

    public static FactoryDataBody queryKWRequest() {
        return new DataBodyQuery41();
    }

    public static FactoryDataBody cmdLightRequest() {
        return new DataBodyLight41();
    }

    public static FactoryDataBody cmdC1Request() {
        return new DataResponseC1();
    }

    /**
     * 应答的解析者：an air conditioner's reply of kind 0 (body A0), 1 (body A1) or 2 (C0 status).
     */
    public static FactoryDataBody cmdResponse(byte type, int kind) {
        switch (type) {
            case (byte) 0xA1:
                return new DataBodyDeHumiResponse();
            case (byte) 0xFD:
                return new DataBodyHumiResponse();
            case TYPE_ATW:
                return new DataResponseForC3();
            default:
                // Kind 0 gives A0 and kind 1 gives A1. Any other kind gives the C0 status parser.
                return kind == 0 ? new DataResponseForA0() : kind == 1 ? new DataResponseForA1() : new DataResponseOld();
        }
    }

    public static FactoryDataBody createQueryB5Request(byte type, byte z) {
        return new DataBodyQueryBFive(type, z);
    }

    public static FactoryDataBody createQueryB0Request(int cmd, byte value, byte[] values, byte sound, byte cmdType) {
        return new DataBodyControlB0(cmd, value, values, sound, cmdType);
    }

    public static FactoryDataBody createQueryB1Request() {
        return new DataBodyQueryB1();
    }

    public static FactoryDataBody createQueryB1RequestWithB5(CmdB5 cmdB5) {
        return new DataBodyDevB1(cmdB5);
    }

    /**
     * CRC-8 of data[0..len-1], the last byte of a body.
     */
    public int getCRC(byte[] data, int len) {
        return Utils.getCRC(data, len);
    }

    /**
     * The first len values, each cut to a byte.
     */
    protected byte[] toBytes(int[] buf, int len) {
        // Only the low 8 bits of each value are kept, so 0x1A5 becomes 0xA5. buf must have at
        // least len entries.
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) buf[i];
        }
        return bytes;
    }

    /**
     * 空调控制帧
     */
    public byte[] addHead(byte[] body) {
        return addHead(body, TYPE_AC, MSG_CONTROL);
    }

    public byte[] addHead(byte[] body, byte type) {
        return addHead(body, type, MSG_CONTROL);
    }

    public byte[] addHead(byte[] body, byte type, boolean query) {
        return addHead(body, type, query ? MSG_QUERY : MSG_CONTROL);
    }

    public byte[] addQueryB5Header(byte[] body, byte type) {
        return addHead(body, type, MSG_QUERY);
    }

    public byte[] addQueryB0Header(byte[] body, byte type) {
        return addHead(body, type, MSG_CONTROL);
    }

    /**
     * Header byte 3 carries b; used by the air-to-water power query.
     */
    public byte[] addPowerHead(byte[] body, byte type, byte b, byte msgType) {
        byte[] frame = addHead(body, type, msgType);
        // Byte 3 changes after addHead made the checksum, so the checksum is made again below.
        frame[3] = b;
        frame[frame.length - 1] = makeSum(frame, frame.length - 1);
        return frame;
    }

    public byte[] addHead(byte[] body, byte type, byte msgType) {
        byte[] frame = new byte[HEADER_LENGTH + body.length + 1];
        frame[0] = (byte) 0xAA;
        // The length fits a byte only for bodies up to 245 bytes; longer ones wrap.
        frame[1] = (byte) (body.length + HEADER_LENGTH);
        frame[2] = type;
        frame[8] = protocol;
        frame[9] = msgType;
        System.arraycopy(body, 0, frame, HEADER_LENGTH, body.length);
        // The checksum covers bytes 1 up to the one before it.
        frame[frame.length - 1] = makeSum(frame, frame.length - 1);
        return frame;
    }

    /**
     * Two's complement of the sum of bytes 1..length-1 (the 0xAA start byte is left out).
     */
    private static byte makeSum(byte[] frame, int length) {
        int sum = 0;
        for (int i = 1; i < length; i++) {
            sum += frame[i];
        }
        // Bytes 1..n summing to 0x1F3 give 0xF3 mod 256, so the checksum is 0x0D and the total
        // becomes 0x200, which is 0 mod 256. Signed bytes give the same result mod 256.
        return (byte) -sum;
    }

    public static String printHexString(byte[] b) {
        return CmdB5.printHexString(b);
    }

    public static String printHexString(byte b) {
        return CmdB5.printHexString(new byte[]{b});
    }
}
