/*
 * Builds attribute read and write requests for a device, sends them over an IDataTransport, and
 * parses the replies into AttributeResult objects. A request holds a command byte, a second byte
 * and the little-endian attribute id, then for writes a length-prefixed payload, and ends with a
 * CRC8 over all the bytes before it. A reply must be at least six bytes, echo the command pair and
 * id, and carry a matching CRC8, or the call returns null. Writes share one 256-byte buffer, so
 * they must not run at the same time on one controller.
 */
package com.branoro.air.ui.control;

public class AttributeController {
	
	public static final String TAG = "mmx AttributeCtl";
	
	/** 没有错误 **/
	public static final int ERROR_NONE = 0;
	/** 忙 **/
	public static final int ERROR_BUSY = 1;
	/** 失败 **/
	public static final int ERROR_FAIL = 0x10;
	/** 错误的属性 **/
	public static final int ERROR_NO_ATTR = 0x11;
	/** 错误的属性设置 **/
	public static final int ERROR_ATTR_VALUE = 0x11;
	
	/**
	 * This leaves 256 - 6 = 250 payload bytes for a written attribute: two command bytes, two id
	 * bytes, one length byte and the CRC byte come first.
	 */
	static final int SEND_BUFFER_SIZE = 256;
	
	IDataTransport dataTransport;
	byte[] writeBuffer;
	
	public AttributeController(IDataTransport dt) {
		dataTransport = dt;
		writeBuffer = new byte[SEND_BUFFER_SIZE];
	}
	
	/**
	 * 把一个属性写入到缓冲中
	 * @param attr
	 * @param buffer
	 * @param offset
	 * @return 返回缓冲的下一个写入位置
	 */
	int writeAttrToBuffer(Attribute attr, byte[] buffer, int offset) {
		byte[] data = attr.getData();
		int attrId = attr.getAttributeId();
		int lp = offset;
		buffer[lp++] = (byte) (attrId & 0xFF);
		buffer[lp++] = (byte) ((attrId >> 8) & 0xFF);
		// The length is written as one byte. Example: id 1985 (0x07C1) with a two-byte payload
		// writes C1 07 02 followed by the two data bytes.
		buffer[lp++] = (byte) data.length;
		System.arraycopy(data, 0, buffer, lp, data.length);
		lp += data.length;
		return lp;
	}
	
	/**
	 * Expects, at offset, a two-byte little-endian id, a state byte and, on success, a length byte
	 * followed by that many data bytes; length counts those four header bytes plus the data. A
	 * nonzero state gives an error result that carries it. A successful reply whose length does
	 * not match, or whose id is not listed, gives null.
	 */
	AttributeResult readAttributeFromBuffer(byte[] buffer, int offset, int length) {
		AttributeResult result = null;
		Attribute attribute = null;
		int lp = offset;
		// Java evaluates arguments left to right, so the first lp++ reads the low byte and the
		// second reads the high byte.
		int attrId = BytesHelper.GetIntFromBytes(buffer[lp++], buffer[lp++]);
		int state = BytesHelper.GetIntFromBytes(buffer[lp++]);
		if (state == ERROR_NONE) {
			// Example: an AirAttribute reply with ten data bytes is 17 bytes long, and the caller
			// passes 17 - 3 = 14, which equals 4 + 10.
			if (length >= 4 && length == 4 + BytesHelper.GetIntFromBytes(buffer[lp++])){
				int len = BytesHelper.GetIntFromBytes(buffer[lp-1]);
				byte[] attrData = new byte[len];
				if (len > 0) {
					System.arraycopy(buffer, lp, attrData, 0, len);
				}
				lp += len;
				
				// An id not listed leaves attribute null, so the caller sees a null result rather
				// than an error code.
				switch (attrId) {
				case 1985:
					attribute = new VibeAttribute(attrData);
					break;
				case 1986:
					attribute = new LedAttribute(attrData);
					break;
				case 1987:
					attribute = new TimeAttribute(attrData);
					break;
				case 1988:
					attribute = new TimerAttribute(attrData);
					break;
				case 1953:
					attribute = new IrControlAttribute(attrData);
					break;
				case 1954:
					attribute = new IrLearnAttribute(attrData);
					break;
				case 1968:
					attribute = new IrDeviceQueryAttribute(attrData);
					break;
				case 1952:
					attribute = new IrDeviceConfigAttribute(attrData);
					break;
				case 1971:
					attribute = new IrDeviceCountAttribute(attrData);
					break;
				case 1972:
					attribute = new PowerClearAttribute(attrData);
					break;
				case 1973:
					attribute = new PowerDetailAttribute(attrData);
					break;
				case InstantPowerAttribute.ATTR_ID:
					attribute = new InstantPowerAttribute(attrData);
					break;
				case AirAttribute.ATTR_ID:
					attribute = new AirAttribute(attrData);
					break;
				}
				
				if (attribute != null) {
					result = new AttributeResult(attribute);
				}
			}
		}
		else {
			result = new AttributeResult(state);
		}
		return result;
	}
	
	public AttributeResult readAttribute(int attrId) {
		// The read request is always five bytes: the two command bytes, the id low and high bytes,
		// and the CRC8 of those four.
		byte READ_ATTR_CMD[] = {(byte) 0xB1, 1};
		byte[] sendBuffer = new byte[5];
		int lp = 0;
		sendBuffer[lp++] = READ_ATTR_CMD[0]; 	// cmd
		sendBuffer[lp++] = READ_ATTR_CMD[1]; 	// resp
		sendBuffer[lp++] = (byte) (attrId & 0xFF); 		// attrId
		sendBuffer[lp++] = (byte) ((attrId >> 8) & 0xFF); 	// attrId
		sendBuffer[lp] = CRCHelper.calCRC8(sendBuffer, 0, lp);
		
		byte[] resp = dataTransport.sendDataWithReply(sendBuffer, 0, sendBuffer.length);
		
		// Six bytes is the smallest reply that holds the command pair, id, state and CRC.
		if (resp == null || resp.length < 6) {
			return null;
		}
		if (resp[0] != READ_ATTR_CMD[0] || resp[1] != READ_ATTR_CMD[1] ||
			resp[2] != sendBuffer[2] || resp[3] != sendBuffer[3]) {
			return null;
		}
		
		// The CRC covers every reply byte except the last, the same way requests are built.
		if (resp.length >= 6 && CRCHelper.calCRC8(resp, 0, resp.length - 1) != resp[resp.length - 1]) {
			return null;
		}
		
		// Offset 2 skips the echoed command pair, and the length leaves out those two bytes and
		// the trailing CRC.
		return readAttributeFromBuffer(resp, 2, resp.length - 3);
	}

	public AttributeResult writeAttribute(Attribute attr) {
		attr.getAttributeId();
		byte WRITE_ATTR_CMD[] = {(byte) 0xB0, 1};

		int lp = 0;
		writeBuffer[lp++] = WRITE_ATTR_CMD[0];
		writeBuffer[lp++] = WRITE_ATTR_CMD[1];
		lp = writeAttrToBuffer(attr, writeBuffer, lp);
		// The CRC covers the command pair, id, length and payload; lp is then advanced past it and
		// becomes the frame length that is sent.
		writeBuffer[lp] = CRCHelper.calCRC8(writeBuffer, 0, lp);
		lp++;
		
		byte[] resp = dataTransport.sendDataWithReply(writeBuffer, 0, lp);
		
		if (resp == null || resp.length < 6) {
			return null;
		}
		if (resp[0] != WRITE_ATTR_CMD[0] || resp[1] != WRITE_ATTR_CMD[1] ||
			resp[2] != writeBuffer[2] || resp[3] != writeBuffer[3]) {
			return null;
		}
		if (resp.length >= 6 && CRCHelper.calCRC8(resp, 0, resp.length - 1) != resp[resp.length - 1]) {
			return null;
		}
		return readAttributeFromBuffer(resp, 2, resp.length - 3);
	}

}
