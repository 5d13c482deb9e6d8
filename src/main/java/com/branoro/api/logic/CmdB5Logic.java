package com.branoro.api.logic;

import com.branoro.bean.command.CmdB5;
import com.branoro.util.L;

/**
 * Query command b5xx
 */
public class CmdB5Logic {
	/**
	 * A single CmdB5 is created per instance, and getFuncs changes this same object and returns
	 * it.
	 */
	CmdB5 funcs = new CmdB5();
	String SN;

	/**
	 * Constructs the method CmdB5Logic with SN of device A variable. 取第4~11字符
	 */
	public CmdB5Logic(String SN) {
		this.SN = SN;
	}

	/**
	 * use Target SN to determine whether there are corresponding functional
	 * attributes 根据SN 判断是否有对应的功能属性
	 */
	public static boolean hasTargetSN(String SN) {
		// When SN is null, too short or not numeric, the parse fails and value stays 0. That falls
		// to the default branch, so the method returns false.
		int value = 0;
		try {
			// substring Starts and ends from the start offset to the final
			// offset of a string.
			// 字符的开始于结束，从开始offSet到字符的末尾offSet。
			value = Integer.parseInt(SN.substring(3, 11));
		} catch (Exception e) {
			e.printStackTrace();
		}

		switch (value) {
		case 9000010:
		case 9000020:
		case 40000010:
		case 40000020:
		case 80000010:
		case 80000020:
			return true;

		default:
			return false;
		}
	}

	/**
	 * Query function attribute
	 * 
	 * @return
	 */
	public CmdB5 getFuncs() {
		int value = 0;
		try {
			String item = SN.substring(3, 11);
			L.d("CurrItem", "value = 0   " + item);

			value = Integer.parseInt(item);

		} catch (Exception e) {
			e.printStackTrace();
		}
		L.d("CurrItem", "value = " + value);
		// Flags are set only for the six known codes. Any other SN, or an SN that fails to parse,
		// returns funcs unchanged.
		switch (value) {
		case 9000010:
			funcs.unitChangeable = funcs.eco = true;
			funcs.eightHot = funcs.mutilTemp =
					funcs.hot = funcs.auto = funcs.dry = false;
			break;
		case 9000020:
			funcs.unitChangeable = funcs.auto = funcs.dry =
					funcs.eco = true;
			funcs.eightHot = funcs.mutilTemp = funcs.hot = false;
			break;
		case 40000010:
			funcs.eightHot = funcs.mutilTemp =
					funcs.unitChangeable = funcs.hot = funcs.auto = funcs.dry =
					funcs.eco = true;
			break;
		case 40000020:
			funcs.eightHot = funcs.mutilTemp =
					funcs.unitChangeable = funcs.hot = funcs.dry = true;
			funcs.eco = false;
			break;
		case 80000010:
			funcs.auto = funcs.dry = true;
			funcs.eightHot = funcs.mutilTemp =
					funcs.unitChangeable = funcs.hot = funcs.eco = false;
			break;
		case 80000020:
			funcs.mutilTemp = funcs.hot = funcs.dry = true;
			funcs.eightHot = funcs.unitChangeable =
					 funcs.eco = false;
			break;
		default:
			break;
		}
		return funcs;
	}

	/**
	 * The varargs array holds copies of the boolean values. Writing to it never changes the fields
	 * of funcs, so both helpers have no effect on the CmdB5.
	 */
	private void setEnableFunc(boolean... funcs) {
		for (int i = 0; i < funcs.length; i++) {
			funcs[i] = true;
		}
	}

	private void setDisableFunc(boolean... funcs) {
		for (int i = 0; i < funcs.length; i++) {
			funcs[i] = false;
		}
	}

	/**
	 * Start the method with SN of device
	 */
	public static CmdB5 getFuncsViaSN(String SN) {
		return new CmdB5Logic(SN).getFuncs();
	}
}
