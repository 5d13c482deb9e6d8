package com.branoro.api.model;

/**
 * The signed-in user as the cloud requests name it.
 */
public class User {
	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
