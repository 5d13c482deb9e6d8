/*
 * Sends a byte range to a device. AttributeController uses only sendDataWithReply and treats a
 * null return as no reply.
 */
package com.branoro.air.ui.control;

public interface IDataTransport {
	void sendDataWithoutReply(byte[] data, int offset, int length);
	byte[] sendDataWithReply(byte[] data, int offset, int length);
}
