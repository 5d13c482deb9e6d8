/*
 * Carries one command's mode, power, set point and wind, all as numeric strings.
 */
package com.branoro.air.ui.version4.beans;

import java.io.Serializable;

public class CmdModel implements Serializable
{
	public String mode;
	
	public String run;// "0"关"1"开
	
	public String tempSet;// 温度  除湿模式 0~100 表示百分比
	
	public String wind;
}
