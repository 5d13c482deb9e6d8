/*
 * Encodes IR device management requests (new device, learn, rename, IR id request, delete) into a
 * byte layout chosen by op code. Name, type and IR id are set through setters before generateData
 * runs. Every layout starts with the op code and device id. The longer ones add a zero-padded
 * 24-byte UTF-8 name, then the device type and a two-byte IR id, low byte first. generateData
 * leaves data null when the name encodes to more than 24 bytes or the op code is unknown. Received
 * bytes are decoded only for op code and device id.
 */
package com.branoro.air.ui.control;

public class IrDeviceConfigAttribute extends Attribute {
    public static final int OP_NEW_DEVICE_IR_ID = 0x02;
    public static final int OP_NEW_DEVICE_IR_LEARN = 0x03;
    public static final int OP_ALTER_DEVICE_NAME = 0x05; //修改设备名
    public static final int OP_REQ_DEVICE_IR_ID = 0x04; //请求云端IR_ID
    public static final int OP_DELETE_DEVICE = 0x10;
    public static final int OP_DELETE_ALL_DEVICE = 0x21;

    public static final int ATTR_ID = 0x07A0;
    private int opCode;
    private int deviceId;
    public String name;
    public int deviceType;
    public int irId;

    /**
     * name starts as an empty string rather than null, so a learn request takes its long form by
     * default.
     */
    public IrDeviceConfigAttribute(int opCode, int deviceId) {
        super(ATTR_ID);
        this.opCode = opCode;
        this.deviceId = deviceId;
        this.name = "";
    }

    public IrDeviceConfigAttribute(byte[] data) {
        super(ATTR_ID, data);
        opCode = BytesHelper.GetIntFromBytes(data[0]);
        deviceId = BytesHelper.GetIntFromBytes(data[1]);
    }

    public int getOpCode() {
        return opCode;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setIrId(int irId) {
        this.irId = irId;
    }

    public int getIrId() {
        return irId;
    }

    /**
     * Encodes the name as UTF-8 and returns null when that needs more than 24 bytes or encoding
     * throws; callers treat null as a failed build. An 8-character CJK name at 3 bytes per
     * character fits exactly at 24 bytes, while 9 characters (27 bytes) are rejected.
     */
    private byte[] getNameBytes()
    {
        byte[] nameBytes;
        try {
           nameBytes = name.getBytes("utf-8");
            if(nameBytes.length > 24)
            {
                return null;
            }
        }
        catch (Exception e)
        {
            return null;
        }
        return nameBytes;
    }

    @Override
    protected void generateData() {
        switch (opCode) {
            case OP_NEW_DEVICE_IR_ID:
                // Short form is two bytes: op code, then device id.
                this.data = new byte[2];
                this.data[0] = (byte) this.opCode;
                this.data[1] = (byte) this.deviceId;
                break;
            case OP_NEW_DEVICE_IR_LEARN:
                // A null name falls back to the short two-byte form instead of the full record.
                if(name == null)
                {
                    this.data = new byte[2];
                    this.data[0] = (byte) this.opCode;
                    this.data[1] = (byte) this.deviceId;
                    break;
                }
                // Long form is 29 bytes: op code, device id, name at 2-25 (zero-padded because a
                // new array starts zeroed), type at 26, IR id low byte at 27 and high byte at 28.
                // For example, irId 300 (0x012C) gives 0x2C then 0x01.
                this.data = new byte[2 + 24 + 1 + 2];
                this.data[0] = (byte) this.opCode;
                this.data[1] = (byte) this.deviceId;
                try
                {
                    byte[] nameBytes = getNameBytes();
                    if(nameBytes == null)
                    {
                        // Setting data to null marks the build as failed instead of sending a
                        // partial name.
                        data = null;
                        break;
                    }
                    System.arraycopy(nameBytes, 0, this.data, 2, nameBytes.length);
                }
                catch (Exception e)
                {
                    data = null;
                    break;
                }
                this.data[24 + 2] = (byte) this.deviceType;
                this.data[24 + 2 + 1] = (byte) (this.irId & 0xFF);
                this.data[24 + 2 + 2] = (byte) ((this.irId >> 8) & 0xFF);
                break;
            case OP_REQ_DEVICE_IR_ID:
                // An empty name, a zero type or a zero IR id sends only the op code and device id.
                // Otherwise this case uses the same 29-byte layout as the learn request.
                if(name.length() == 0 || deviceType == 0 || irId == 0)
                {
                    this.data = new byte[2];
                    this.data[0] = (byte) this.opCode;
                    this.data[1] = (byte) this.deviceId;
                    break;
                }
                this.data = new byte[2 + 24 + 1 + 2];
                this.data[0] = (byte) this.opCode;
                this.data[1] = (byte) this.deviceId;
                try
                {
                    byte[] nameBytes = getNameBytes();
                    if(nameBytes == null)
                    {
                        data = null;
                        break;
                    }
                    System.arraycopy(nameBytes, 0, this.data, 2, nameBytes.length);
                }
                catch (Exception e)
                {
                    data = null;
                    break;
                }
                this.data[24 + 2] = (byte) this.deviceType;
                this.data[24 + 2 + 1] = (byte) (this.irId & 0xFF);
                this.data[24 + 2 + 2] = (byte) ((this.irId >> 8) & 0xFF);
                break;
            case OP_ALTER_DEVICE_NAME:
                // Rename is 26 bytes: op code, device id and the zero-padded name, with no type or
                // IR id.
                this.data = new byte[24 + 2];
                this.data[0] = (byte) this.opCode;
                this.data[1] = (byte) this.deviceId;
                byte[] nameBytes = getNameBytes();
                if(nameBytes == null)
                {
                    data = null;
                    break;
                }
                System.arraycopy(nameBytes, 0, this.data, 2, nameBytes.length);
                break;
            case OP_DELETE_ALL_DEVICE:
            case OP_DELETE_DEVICE:
                this.data = new byte[2];
                this.data[0] = (byte) this.opCode;
                this.data[1] = (byte) this.deviceId;
                break;
            default:
                // Unknown op codes produce no payload.
                data = null;
        }
    }

    @Override
    public Boolean canWrite() {
        return true;
    }

}
