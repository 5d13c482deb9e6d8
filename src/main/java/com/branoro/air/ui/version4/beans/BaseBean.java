package com.branoro.air.ui.version4.beans;

import java.io.Serializable;

/**
 * 基础的数据格式需要实现该类
 */
public class BaseBean implements Serializable {
	
}
