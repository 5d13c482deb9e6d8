/*
 * Four-byte infrared learning command made of op code, device id, device type and command id. The
 * writing constructor fills data immediately, so generateData has nothing to build. The byte-array
 * constructor reads the same four offsets back.
 */
package com.branoro.air.ui.control;

public class IrLearnAttribute extends Attribute {
    public static final int OP_START_LEARN = 0x00;
    public static final int OP_DELETE_LEARN = 0xB1;
    public static final int OP_DELETE_ALL_LEARN = 0xC1;
    public static final int OP_QUERY_LEARN = 0x21;
    public static final int OP_CONTROL_LEARN = 0x11;

    public static final int ATTR_ID = 0x07A2;

    int opCode;
    int deviceType;
    int deviceId;
    int cmdId;

    @Override
    public Boolean canWrite() {
        return true;
    }

    /**
     * Parameters come in wire order: id before type. IrControlAttribute's header puts type before
     * id instead. Each value keeps only its low 8 bits.
     */
    public IrLearnAttribute(int opCode, int deviceId, int deviceType, int cmdId) {
        super(ATTR_ID);
        this.data = new byte[4];
        this.opCode = opCode;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.cmdId = cmdId;
        this.data[0] = (byte) opCode;
        this.data[1] = (byte) deviceId;
        this.data[2] = (byte) deviceType;
        this.data[3] = (byte) cmdId;
    }

    public IrLearnAttribute(byte[] data) {
        super(ATTR_ID, data);
        opCode = BytesHelper.GetIntFromBytes(data[0]);
        deviceId = BytesHelper.GetIntFromBytes(data[1]);
        deviceType = BytesHelper.GetIntFromBytes(data[2]);
        cmdId = BytesHelper.GetIntFromBytes(data[3]);
    }

    public int getOpCode() {
        return opCode;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getCmdId() {
        return cmdId;
    }

    @Override
    protected void generateData() {

    }
}
