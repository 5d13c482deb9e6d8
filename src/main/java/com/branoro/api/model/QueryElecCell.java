/*
 * Holds one energy reading: a value for a date key, plus a flag that marks whether that key
 * appears in the detailed per-date list. The flag is false until set.
 */
package com.branoro.api.model;

import com.branoro.bean.BaseMessage;

public class QueryElecCell extends BaseMessage
{
	private double elecValue;
	private int dateKey;
	private boolean hasInElecDetails = false; // 是否存在于具体耗能日期列表中
	/**
	 * Prints only dateKey and elecValue, leaving out the flag and any BaseMessage state.
	 */
	public String toString()
	{
		return "dateKey=" + dateKey + ", elecValue=" + elecValue;
	}
	public double getElecValue()
	{
		return elecValue;
	}
	public void setElecValue(double elecValue)
	{
		this.elecValue = elecValue;
	}
	public int getDateKey()
	{
		return dateKey;
	}
	public void setDateKey(int dateKey)
	{
		this.dateKey = dateKey;
	}
	public boolean isHasInElecDetails()
	{
		return hasInElecDetails;
	}
	public void setHasInElecDetails(boolean hasInElecDetails)
	{
		this.hasInElecDetails = hasInElecDetails;
	}
}
