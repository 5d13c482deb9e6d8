package com.branoro.bean.base;

import java.io.Serializable;

/**
 * One byte of a control body and the fields it carries.
 */
public abstract class BaseBean implements Serializable {

	public abstract byte toByte();

	public abstract BaseBean getBean(byte src);
}
