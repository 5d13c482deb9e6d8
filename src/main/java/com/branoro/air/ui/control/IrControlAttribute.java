/*
 * Builds the byte payload for an infrared control write and parses its fixed fields back from
 * received bytes. The writing constructor lays out an 8-byte header at once. generateData then
 * either sends that header alone or appends the IR code and parameter blocks given to setIrData,
 * so setIrData must run before generateData for the blocks to be included. The byte-array
 * constructor reads only header bytes 1 to 6.
 */
package com.branoro.air.ui.control;

public class IrControlAttribute extends Attribute {

    public static final int OP_TRY_IR = 0x00;
    public static final int OP_CONFIRM_IR = 0x11;
    public static final int OP_DELETE_CMD = 0xB1;
    public static final int OP_CONTROL_CMD = 0xC0;
    public static final int OP_DELETE_ALL_CMD = 0xC1;


    public static final int ATTR_ID = 0x07A1;

    int opCode;
    int deviceType;
    int deviceId;
    int cmdId;
    int irId;

    byte[] header;

    byte[] codeBytes;
    byte[] paramsBytes;

    @Override
    public Boolean canWrite() {
        return true;
    }

    public IrControlAttribute(int opCode, int deviceType, int deviceId, int cmdId, int irId) {
        super(ATTR_ID);
        this.opCode = opCode;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.cmdId = cmdId;
        this.irId = irId;


        // Header layout is the constant 0x01, op code, device type, device id, command id, IR id
        // low byte, IR id high byte, then a flag byte left at 0. Each int keeps only its low 8
        // bits, so irId 0x1234 gives 0x34 then 0x12.
        this.header = new byte[8];
        this.header[0] = 0x01;
        this.header[1] = (byte) opCode;
        this.header[2] = (byte) deviceType;
        this.header[3] = (byte) deviceId;
        this.header[4] = (byte) cmdId;
        this.header[5] = (byte) (irId & 0xFF);
        this.header[6] = (byte) ((irId >> 8) & 0xFF);
        this.header[7] = (byte) 0x00;
    }

    public IrControlAttribute(byte[] data) {
        super(ATTR_ID, data);
        opCode = BytesHelper.GetIntFromBytes(data[1]);
        deviceType = BytesHelper.GetIntFromBytes(data[2]);
        deviceId = BytesHelper.GetIntFromBytes(data[3]);
        cmdId = BytesHelper.GetIntFromBytes(data[4]);
        irId = BytesHelper.GetIntFromBytes(data[5], data[6]);
    }

    public void setIrData(byte[] codeBytes, byte[] paramsBytes) {
        this.codeBytes = codeBytes;
        this.paramsBytes = paramsBytes;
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

    public int getIrId() {
        return irId;
    }

    @Override
    protected void generateData() {
        // The header is sent alone when either block is missing or the op code is a delete.
        // Otherwise the flag becomes 0x02 and the blocks follow, each prefixed by its length. For
        // 3 code bytes and 2 param bytes the payload is 8+2+3+2 = 15 bytes: code length at 8, code
        // at 9-11, param length at 12 and params at 13-14.
        if (codeBytes == null || paramsBytes == null || opCode == OP_DELETE_ALL_CMD || opCode == OP_DELETE_CMD) {
            this.data = this.header;
        } else {
            this.header[7] = (byte) 0x02;
            this.data = new byte[this.header.length + 2 + this.codeBytes.length + this.paramsBytes.length];
            System.arraycopy(this.header, 0, this.data, 0, this.header.length);
            // Each length is stored in one byte, so only its low 8 bits survive.
            this.data[8] = (byte) this.codeBytes.length;
            System.arraycopy(this.codeBytes, 0, this.data, 9, this.codeBytes.length);
            this.data[9 + this.codeBytes.length] = (byte) this.paramsBytes.length;
            System.arraycopy(this.paramsBytes, 0, this.data, 10 + this.codeBytes.length, this.paramsBytes.length);
        }
    }


}
