/*
 * Outcome of one attribute exchange: either a decoded attribute with success true and ERROR_NONE,
 * or no attribute with success false and the device's state code.
 */
package com.branoro.air.ui.control;

public class AttributeResult {
	Attribute attr;
	Boolean success;
	int errorCode;
	
	public AttributeResult(Attribute attribute) {
		attr = attribute;
		success = true;
		errorCode = AttributeController.ERROR_NONE; 
	}
	
	public AttributeResult(int errorCode) {
		attr = null;
		success = false;
		this.errorCode = errorCode;
	}

	public Attribute getResult() {
		return attr;
	}

	public Boolean isSuccess() {
		return success;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
