/*
 * A key-value store contract: string get, update and delete, plus object get and update.
 */
package com.branoro.api.interfaces;

public interface SharePreferenceInterface {

	public String get(String sVal);

	public void update(String sKey, String sVal);

	public void delete(String sKey);
	
	public Object getObject(String sKey);

	public void updateObject(String sKey, Object sVal);
}
