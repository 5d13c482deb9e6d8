/*
 * Builds a B0 control or B1 query frame for one property from the cmd, cmdType, value, values and
 * soundByte set through the constructors or setters. toBytes picks the first branch matching cmd
 * and cmdType, lays out a body of a start byte, a record count and records of identifier, type,
 * length and value bytes, writes a getCRC checksum over all preceding bytes into the last slot,
 * and wraps it with a header. Combinations no branch matches return null.
 */
package com.branoro.api.command;

import android.util.Log;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;

/**
 * B0控制类型，状态查询
 */
public class DataBodyControlB0 extends FactoryDataBody {
    //控制属性的类型
	private byte cmdType = 0;
	//控制属性的标识码
	private int cmd;
	//控制属性相对应的控制值
	private byte value;
	
	/**
	 * Only read by the 0x30/0x31 and 0x59 branches; when null those branches return null.
	 */
	private byte[] values;
    //声光值
	private byte soundByte;

    public static final byte OFF = 0x00;
    public static final byte ON = 0x01;

     //智能送风开启
     public static final int CONTROL_SMART_WIND_ON = 0x63;
     //智能送风关闭
     public static final int CONTROL_SMART_WIND_OFF = 0x64;

    /**
     * Constructors other than the five-argument one leave cmdType at 0, so they only reach the
     * smart-wind branch or the 0x00 branches.
     */
    public DataBodyControlB0(){}
    
	public DataBodyControlB0(int cmd) {
		this.cmd = cmd;
	}

	public DataBodyControlB0(int cmd, byte value) {
		this.cmd = cmd;
		this.value = value;
	}
	
	public DataBodyControlB0(int cmd, byte value,byte soundByte) {
		this.cmd = cmd;
		this.value = value;
		this.soundByte = soundByte;
	}
	
	public DataBodyControlB0(int cmd, byte value, byte[] values, byte soundByte,byte cmdType) {
		this.cmd = cmd;
		this.value = value;
		this.values = values;
		this.soundByte = soundByte;
		this.cmdType = cmdType;	
	}

	@Override
	public byte[] toBytes() {
		// Checked before cmdType, so these two cmd values always build this frame: identifier 0x18
		// with ON or OFF, then 0x1a with soundByte, wrapped by addQueryB0Header rather than
		// addHead.
		if(cmd == CONTROL_SMART_WIND_ON || cmd == CONTROL_SMART_WIND_OFF){
			byte[] bodyBytes;
			bodyBytes = new byte[11];
			bodyBytes[0] = (byte) 0xB0;//不要ID
			bodyBytes[1] = (byte) 0x02;
			bodyBytes[2] = (byte) 0x18;
			bodyBytes[3] = 0;
			bodyBytes[4] = 1;

			if(cmd == CONTROL_SMART_WIND_ON){
				bodyBytes[5] = ON;
			}else{
				bodyBytes[5] = OFF;
			}
			bodyBytes[6] = (byte) 0x1a;
			bodyBytes[7] = 0;
			bodyBytes[8] = 1;
			bodyBytes[9] = soundByte;

			bodyBytes[10] = (byte) getCRC(bodyBytes.clone(), bodyBytes.length - 1);

			byte[] frame = addQueryB0Header(bodyBytes, (byte) 0xac);

			L.d("rawData", "result = " + printHexString(frame));
			return frame;
		}else if(getCmdType() == 0x02 && (cmd == 0x30 || cmd == 0x31)){
            if(getValues() != null){
                // Body length is the value count plus ten: five header bytes, the values, a fixed
                // four-byte 0x1A record and the checksum; four values give fourteen bytes.
                byte[] bodyBytes_d = new byte[getValues().length + 10];
                bodyBytes_d[0] = (byte) 0xB0;//不要ID
                bodyBytes_d[1] = (byte) 0x02;
                bodyBytes_d[2] = (byte) cmd;
                bodyBytes_d[3] = 0x02;
                bodyBytes_d[4] = (byte) getValues().length;
                for (int i = 0; i < getValues().length; i++) {
                    bodyBytes_d[i + 5] = getValues()[i];
                }
                bodyBytes_d[getValues().length + 5] = 0x1A;
                bodyBytes_d[getValues().length + 6] = 0x00;
                bodyBytes_d[getValues().length + 7] = 0x01;
                bodyBytes_d[getValues().length + 8] = 0x01;
                bodyBytes_d[getValues().length + 9] = (byte) getCRC(bodyBytes_d, bodyBytes_d.length - 1);
                return addHead(bodyBytes_d);
            }
        }else if(getCmdType() == 0x00 && cmd == 0x59){
            if(getValues() != null){
                byte[] bodyBytes_d = new byte[getValues().length + 10];
                bodyBytes_d[0] = (byte) 0xB0;//不要ID
                bodyBytes_d[1] = (byte) 0x02;
                bodyBytes_d[2] = (byte) cmd;
                bodyBytes_d[3] = 0x00;
                bodyBytes_d[4] = (byte) getValues().length;
                for (int i = 0; i < getValues().length; i++) {
                    bodyBytes_d[i + 5] = getValues()[i];
                }
                bodyBytes_d[getValues().length + 5] = 0x1A;
                bodyBytes_d[getValues().length + 6] = 0x00;
                bodyBytes_d[getValues().length + 7] = 0x01;
                bodyBytes_d[getValues().length + 8] = 0x01;
                bodyBytes_d[getValues().length + 9] = (byte) getCRC(bodyBytes_d, bodyBytes_d.length - 1);
                return addHead(bodyBytes_d);
            }
        }else if(getCmdType() == 0x00 && cmd == 0x58){

			byte[] bodyBytes;
			byte[] temp;
			bodyBytes = new byte[15];
			bodyBytes[0] = (byte) 0xB0;//不要ID
			bodyBytes[1] = (byte) 0x03;
			bodyBytes[2] = (byte) 0x42;
			bodyBytes[3] = 0x00;
			bodyBytes[4] = 0x01;
			bodyBytes[5] = (byte) 0x02;
			bodyBytes[6] = (byte) cmd;
			bodyBytes[7] = 0x00;
			bodyBytes[8] = 0x01;
			bodyBytes[9] = value;
			bodyBytes[10] = (byte) 0x1a;
			bodyBytes[11] = 0x00;
			bodyBytes[12] = 0x01;
			bodyBytes[13] = 0x01;
            temp = bodyBytes.clone();
			bodyBytes[14] = (byte) getCRC(temp, bodyBytes.length - 1);

			return addHead(bodyBytes);
        }else if((getCmdType() == 0x00)
                && (cmd == 0x32 || cmd == 0x33 || cmd == 0x39 || cmd == 0x42
                || cmd == 0x43 || cmd == 0x30 || cmd == 0x09 || cmd == 0x0A || cmd == 0x67 || cmd == 0x48)) {


            // Single-value form for the listed identifiers: one record carrying value, the fixed
            // 0x1A record, and the checksum at index 10.
            byte[] bodyBytes_d = new byte[11];
			bodyBytes_d[0] = (byte) 0xB0;//不要ID
			bodyBytes_d[1] = (byte) 0x02;
			bodyBytes_d[2] = (byte) cmd;
			bodyBytes_d[3] = 0;
			bodyBytes_d[4] = 1;
			bodyBytes_d[5] = value;
			bodyBytes_d[6] = (byte) 0x1A;
			bodyBytes_d[7] = 0x00;
			bodyBytes_d[8] = 0x01;
			bodyBytes_d[9] = 0x01;
			bodyBytes_d[10] = (byte) getCRC(bodyBytes_d.clone(), bodyBytes_d.length - 1);
			return addHead(bodyBytes_d);
		} else if (getCmdType() == 0x02 && cmd == 0x2C) {
			// One record under type 0x02 carrying value, with soundByte placed directly before the
			// checksum; the count byte is 1.
			byte[] bodyBytes;
			bodyBytes = new byte[8];
			bodyBytes[0] = (byte) 0xB0;//不要ID
			bodyBytes[1] = (byte) 0x01;
			bodyBytes[2] = (byte) 0x2C;
			bodyBytes[3] = (byte) 0x02;
			bodyBytes[4] = (byte) 0x01;
			bodyBytes[5] = value;
			bodyBytes[6] = (byte) soundByte;
			bodyBytes[7] = (byte) getCRC(bodyBytes, bodyBytes.length - 1);
			return addHead(bodyBytes);
		} else if (getCmdType() == 0x00 && cmd == 0x5b) {
			// Same eight-byte layout under type 0x00, but wrapped with header byte 0xA1 and false
			// instead of the default addHead.
			byte[] bodyBytes;
			bodyBytes = new byte[8];
			bodyBytes[0] = (byte) 0xB0;//不要ID
			bodyBytes[1] = (byte) 0x01;
			bodyBytes[2] = (byte) 0x5b;
			bodyBytes[3] = 0x00;
			bodyBytes[4] = (byte) 0x01;
			bodyBytes[5] = value;
			bodyBytes[6] = (byte) soundByte;
			bodyBytes[7] = (byte) getCRC(bodyBytes, bodyBytes.length - 1);
			byte[] frame = addHead(bodyBytes, (byte) 0xA1, false);
			for (int s = 0; s < frame.length; s++) {
				Log.d("result", ":" + Integer.toHexString(frame[s]));
			}
			return frame;
		} else if (getCmdType() == 0x00 && cmd == 0x15) {
			// The remaining branches build B1 query bodies: start byte 0xB1, a count, identifier
			// and type pairs with no values, then the checksum, wrapped with the final argument
			// true.
			byte[] bodyBytes;
			bodyBytes = new byte[5];
			bodyBytes[0] = (byte) 0xB1;//不要ID
			bodyBytes[1] = (byte) 0x01;
			bodyBytes[2] = (byte) 0x15;
			bodyBytes[3] = 0x00;
			bodyBytes[4] = (byte) getCRC(bodyBytes, bodyBytes.length - 1);
			return addHead(bodyBytes, (byte) 0xac, true);
		} else if (getCmdType() == 0x11 && cmd == 0x5b) {
			byte[] bodyBytes;
			bodyBytes = new byte[5];
			bodyBytes[0] = (byte) 0xB1;//不要ID
			bodyBytes[1] = (byte) 0x01;
			bodyBytes[2] = (byte) 0x5b;
			bodyBytes[3] = 0x00;
			bodyBytes[4] = (byte) getCRC(bodyBytes, bodyBytes.length - 1);
			return addHead(bodyBytes, (byte) 0xA1, true);
		} else if (getCmdType() == 0x12 && cmd == 0x32) {
			// Queries two identifiers, 0x32 and 0x33, in one frame.
			byte[] bodyBytes = new byte[7];
			bodyBytes[0] = (byte) 0xB1;//不要ID
			bodyBytes[1] = (byte) 0x02;
			bodyBytes[2] = (byte) 0x32;
			bodyBytes[3] = 0x00;
			bodyBytes[4] = (byte) 0x33;
			bodyBytes[5] = 0x00;
			bodyBytes[6] = (byte) getCRC(bodyBytes, bodyBytes.length - 1);
			return addHead(bodyBytes, (byte) 0xac, true);
		}
		// Reached for any unmatched cmd and cmdType pair, and for the values branches when values
		// is null.
		return null;
	}
	
	@Override
	public void setDataBodyStatus(DeviceBean b) {

	}

	@Override
	public Object toObject(byte[] result) {
		return null;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public byte getValue() {
		return value;
	}

	public void setValue(byte value) {
		this.value = value;
	}	

	public byte[] getValues() {
		return values;
	}

	public void setValues(byte[] values) {
		this.values = values;
	}

	public byte getSoundByte() {
		return soundByte;
	}

	public void setSoundByte(byte soundByte) {
		this.soundByte = soundByte;
	}

	public byte getCmdType() {
		return cmdType;
	}

	public void setCmdType(byte cmdType) {
		this.cmdType = cmdType;
	}
}
