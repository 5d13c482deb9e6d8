/*
 * Requests a page of stored IR devices and decodes the reply into IrDevice objects. The request
 * sends the start index and the count, one byte each. The reply, wrapped by the byte-array
 * constructor, is split into fixed 28-byte records: id, type, 24-byte name and two-byte IR id.
 */
package com.branoro.air.ui.control;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class IrDeviceQueryAttribute extends Attribute {
    public static final int ATTR_ID = 0x07B0;

    int start;
    int count;
    boolean isReply;

    @Override
    public Boolean canWrite() {
        return true;
    }

    public IrDeviceQueryAttribute(int start, int count) {
        super(ATTR_ID);
        this.start = start;
        this.count = count;
        this.isReply = false;
    }

    public IrDeviceQueryAttribute(byte[] data) {
        super(ATTR_ID, data);
        this.isReply = true;
    }

    public List<IrDevice> getDeviceList() {
        // A reply shorter than 2 bytes, or one whose first byte is zero, yields no list. Byte 1
        // holds the record count.
        if (this.data.length < 2 || (this.data[0] == 0)) {
            return null;
        }
        int totalLength = BytesHelper.GetIntFromBytes(this.data[1]);
        // The length must match exactly, so 2 records need 2 + 2*28 = 58 bytes; any other length
        // returns null.
        if (this.data.length != 2 + totalLength * 28) {
            return null;
        }
        int index = 2;
        List<IrDevice> list = new ArrayList<>();
        for (int i = 0; i < totalLength; i++) {
            IrDevice device = new IrDevice();
            device.ID = BytesHelper.GetIntFromBytes(this.data[index++]);
            device.Type = BytesHelper.GetIntFromBytes(this.data[index++]);
            int strLen = 0;
            // The name field is 24 bytes. Decoding stops at the first zero byte, which drops the
            // padding, but index still advances the full 24 bytes.
            while (strLen < 24) {
                if (this.data[index + strLen] == 0) {
                    break;
                }
                strLen++;
            }
            device.Name = new String(this.data, index, strLen, Charset.forName("utf-8"));
            index += 24;
            device.IR_ID = BytesHelper.GetIntFromBytes(this.data[index], this.data[index + 1]);
            index += 2;
            list.add(device);
        }
        return list;
    }

    @Override
    protected void generateData() {
        this.data = new byte[2];
        this.data[0] = (byte) start;
        this.data[1] = (byte) count;
    }
}
