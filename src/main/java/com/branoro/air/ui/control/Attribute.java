/*
 * Base for device attributes, each holding a fixed numeric id and a byte payload. Subclasses
 * decide how the payload is built and whether the attribute can be read or written. getData calls
 * generateData first, so a subclass can rebuild data just before it is sent.
 */
package com.branoro.air.ui.control;

import java.io.Serializable;

public abstract class Attribute implements Serializable {
	private int attr_id;
	protected byte data[];
	
	protected Attribute(int attr_id) {
		this.attr_id = attr_id;
	}
	
	protected Attribute(int attr_id, byte data[]) {
		this.attr_id = attr_id;
		this.data = data;
	}

	public int getAttributeId() {
		return attr_id;
	}
	
	// 生成对应的data
	protected abstract void generateData();
	
	// 获取对应的data
	public byte[] getData() {
		generateData();
		return data;
	}
	
	/**
	 * Both flags default to false; a subclass overrides them.
	 */
	public Boolean canRead() {
		return false;
	}
	
	public Boolean canWrite() {
		return false;
	}
	
}
