package com.branoro.api.model;

import java.io.Serializable;

/**
 * A sleep curve: its mode, status (2 = sleeping), type (4 = the user's own curve) and ten
 * temperature points. JsonParser sends and reads these fields under their own names.
 */
public class CurveSleep implements Serializable {
	private static final long serialVersionUID = 1L;
	private int curveMode;
	private int curveStatus;
	private int curveType;
	private int value0;
	private int value1;
	private int value2;
	private int value3;
	private int value4;
	private int value5;
	private int value6;
	private int value7;
	private int value8;
	private int value9;

	public int getCurveMode() {
		return curveMode;
	}

	public void setCurveMode(int curveMode) {
		this.curveMode = curveMode;
	}

	public int getCurveStatus() {
		return curveStatus;
	}

	public void setCurveStatus(int curveStatus) {
		this.curveStatus = curveStatus;
	}

	public int getCurveType() {
		return curveType;
	}

	/**
	 * The type comes as digits ("4"), as the settings store and the default curve hand it on.
	 */
	public void setCurveType(String curveType) {
		this.curveType = Integer.parseInt(curveType);
	}

	public int getValue0() {
		return value0;
	}

	public void setValue0(int value0) {
		this.value0 = value0;
	}

	public int getValue1() {
		return value1;
	}

	public void setValue1(int value1) {
		this.value1 = value1;
	}

	public int getValue2() {
		return value2;
	}

	public void setValue2(int value2) {
		this.value2 = value2;
	}

	public int getValue3() {
		return value3;
	}

	public void setValue3(int value3) {
		this.value3 = value3;
	}

	public int getValue4() {
		return value4;
	}

	public void setValue4(int value4) {
		this.value4 = value4;
	}

	public int getValue5() {
		return value5;
	}

	public void setValue5(int value5) {
		this.value5 = value5;
	}

	public int getValue6() {
		return value6;
	}

	public void setValue6(int value6) {
		this.value6 = value6;
	}

	public int getValue7() {
		return value7;
	}

	public void setValue7(int value7) {
		this.value7 = value7;
	}

	public int getValue8() {
		return value8;
	}

	public void setValue8(int value8) {
		this.value8 = value8;
	}

	public int getValue9() {
		return value9;
	}

	public void setValue9(int value9) {
		this.value9 = value9;
	}
}
