package com.branoro.iot.sdk.openapi.event;

import android.os.Bundle;

/**
 * Event sent by the SDK to its listeners: a code (see MSmartEventCode), a message and optional
 * extra data.
 */
public class MSmartEvent {

	public int eventCode;
	public String eventMessage;
	/**
	 * Only extraData has a setter. Code and message are set through the constructor or the public
	 * fields.
	 */
	public Bundle extraData;

	public MSmartEvent(int eventCode, String eventMessage) {
		this(eventCode, eventMessage, null);
	}

	public MSmartEvent(int eventCode, String eventMessage, Bundle extraData) {
		this.eventCode = eventCode;
		this.eventMessage = eventMessage;
		this.extraData = extraData;
	}

	public int getEventCode() {
		return eventCode;
	}

	public String getEventMessage() {
		return eventMessage;
	}

	public Bundle getExtraData() {
		return extraData;
	}

	public void setExtraData(Bundle extraData) {
		this.extraData = extraData;
	}

	@Override
	public String toString() {
		return "MSmartEvent{eventCode=" + eventCode + ", eventMessage='" + eventMessage + "', extraData=" + extraData + "}";
	}
}
