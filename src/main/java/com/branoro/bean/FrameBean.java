/*
 * Turns a rolling frame counter into a single byte for sending, and reads it back.
 */
package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;

public class FrameBean extends BaseBean {
	public int frameNum = 0;

	@Override
	public byte toByte() {
		// The counter cycles from 1 to 254 and skips 0: after 254, 255 % 255 gives 0, which is
		// bumped to 1.
		frameNum++;
		frameNum = frameNum % 255;
		if (frameNum == 0) {
			frameNum++;
		}
		return ByteUtils.encode("AAAAAAAA", frameNum, 0, 0, 0, 0, 0, 0, 0);
	}

	@Override
	public FrameBean getBean(byte src) {
		this.frameNum = ByteUtils.decode("AAAAAAAA", src)[0];
		return this;
	}

	@Override
	public String toString() {
		return "FrameBean [frameNum=" + frameNum + "]";
	}

}
