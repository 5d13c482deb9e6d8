package com.branoro.iot.sdk.openapi.common;

import android.os.Bundle;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Error delivered to every SDK callback: an error code, a sub code (the server's or the device's
 * own code, equal to the error code unless set), a message and optional extras.
 */
public class MSmartErrorMessage implements Serializable {

	public int errorCode;
	public int subErrorCode;
	public String errorMessage;
	public Bundle extras;

	/**
	 * Leaves both codes at 0 and the message and extras null.
	 */
	public MSmartErrorMessage() {
	}

	public MSmartErrorMessage(int errorCode) {
		this(errorCode, errorCode, null, null);
	}

	public MSmartErrorMessage(int errorCode, String errorMessage, Bundle extras) {
		this(errorCode, errorCode, errorMessage, extras);
	}

	public MSmartErrorMessage(int errorCode, int subErrorCode, String errorMessage, Bundle extras) {
		this.errorCode = errorCode;
		this.subErrorCode = subErrorCode;
		this.errorMessage = errorMessage;
		this.extras = extras;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * The setters return this so they can be chained. setExtras returns nothing.
	 */
	public MSmartErrorMessage setErrorCode(int errorCode) {
		this.errorCode = errorCode;
		return this;
	}

	public int getSubErrorCode() {
		return subErrorCode;
	}

	public MSmartErrorMessage setSubErrorCode(int subErrorCode) {
		this.subErrorCode = subErrorCode;
		return this;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public MSmartErrorMessage setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		return this;
	}

	public Bundle getExtras() {
		return extras;
	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	/**
	 * Every field to keep must be put here by name. A field left out is written as its default, so
	 * a deserialized copy always has null extras.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Bundle is not Serializable; extras are not carried in the serialized form.
		ObjectOutputStream.PutField fields = out.putFields();
		fields.put("errorCode", errorCode);
		fields.put("subErrorCode", subErrorCode);
		fields.put("errorMessage", errorMessage);
		fields.put("extras", null);
		out.writeFields();
	}

	@Override
	public String toString() {
		return "MSmartErrorMessage{errorCode=" + errorCode + ", subErrorCode=" + subErrorCode
				+ ", errorMessage='" + errorMessage + "', extras=" + extras + "}";
	}
}
