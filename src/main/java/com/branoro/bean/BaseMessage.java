package com.branoro.bean;

/**
 * Result code and message handed to the response callbacks; code 0 means success.
 */
public class BaseMessage {
	private int code = 0;
	private String message;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "BaseMessage [code=" + code + ", message=" + message + "]";
	}
}
