/*
 * Encodes a comfort value and a temperature into one byte, turning pmv into a code through lookup
 * tables. The table used depends on sleepTimeBean.pmv, so sleepTimeBean must be set before toByte
 * is called.
 */
package com.branoro.bean;

import com.branoro.bean.base.BaseBean;
import com.branoro.util.ByteUtils;

import java.util.HashMap;
import java.util.Map;

public class PMVBean extends BaseBean {
	/**
	 * Maps a code to a value. Codes 8 to 13 repeat the values of codes 6 down to 1, so decoding
	 * cannot tell which table produced a code, and it leaves sleepTimeBean untouched.
	 */
	private final static Map<Integer, Float> map = new HashMap<Integer, Float>();

	private final static Map<Float, Integer> trueMap = new HashMap<Float, Integer>();
	private final static Map<Float, Integer> falseMap = new HashMap<Float, Integer>();

	public SleepTimeBean sleepTimeBean;
	public float pmv = 100;
	public int temp;

	static {
		map.put(0, 100f);
		map.put(1, 3f);
		map.put(2, 2.5f);
		map.put(3, 2f);
		map.put(4, 1.5f);
		map.put(5, 1f);
		map.put(6, 0.5f);
		map.put(7, 0f);

		map.put(8, 0.5f);
		map.put(9, 1f);
		map.put(10, 1.5f);
		map.put(11, 2f);
		map.put(12, 2.5f);
		map.put(13, 3f);

		falseMap.put(100f, 0);
		falseMap.put(3f, 1);
		falseMap.put(2.5f, 2);
		falseMap.put(2f, 3);
		falseMap.put(1.5f, 4);
		falseMap.put(1f, 5);
		falseMap.put(0.5f, 6);
		falseMap.put(0f, 7);

		trueMap.put(0.5f, 8);
		trueMap.put(1f, 9);
		trueMap.put(1.5f, 10);
		trueMap.put(2f, 11);
		trueMap.put(2.5f, 12);
		trueMap.put(3f, 13);
	}

	@Override
	public byte toByte() {
		// pmv must be a key of the chosen table, because a missing key yields null and unboxing it
		// throws NullPointerException. For example, 1.5 with the flag set gives 10, which is
		// shifted to 20.
		int sleep = this.sleepTimeBean.pmv ? trueMap.get(this.pmv)
				: falseMap.get(this.pmv);
		sleep = sleep << 1;

		int temp = this.temp;
		if (temp != 0) {
			// Sent with a 12 offset, e.g. 26 as 14; the field keeps 26 for the next send.
			temp = temp - 12;
		}

		return ByteUtils.encode("AAABBBBB", sleep, temp, 0, 0, 0, 0, 0, 0);
	}

	@Override
	public PMVBean getBean(byte src) {
		int[] arr = ByteUtils.decode("AAABBBBB", src);
		// A zero field leaves temp unchanged.
		if (arr[1] != 0) {
			this.temp = arr[1] + 12;
		}
		// toByte shifts the code left one bit, so it is shifted back here.
		this.pmv = map.get(arr[0] >> 1);
		return this;
	}

	@Override
	public String toString() {
		return "PMVBean [sleepTimeBean=" + sleepTimeBean + ", pmv=" + pmv
				+ ", temp=" + temp + "]";
	}

}
