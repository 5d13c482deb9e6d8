/*
 * Static helpers for raw protocol bytes: an additive checksum, hex formatting and parsing,
 * unsigned little-endian integers built from one to four bytes, and single-bit tests and edits.
 * Methods that take a range compare pos + len with the array length and throw
 * IndexOutOfBoundsException before reading. The parsers throw IllegalArgumentException for bad
 * characters or lengths.
 */
package com.branoro.air.ui.control;

@SuppressWarnings("unused")
public final class BytesHelper {
	/**
	 * Sums with byte arithmetic, so the result wraps modulo 256: 0x80 + 0x90 gives 0x10.
	 */
	public static byte CheckSum(byte[] data, int pos, int len)
			throws IndexOutOfBoundsException {
		byte result = 0;
		if ((pos + len) <= data.length) {
			for (int i = 0; i < len; ++i)
				result += data[pos + i];
		} else {
			throw new IndexOutOfBoundsException("Check Sum Data");
		}
		return result;
	}

	/**
	 * 将0～15(0x00 ~ 0x0F)转化成16进制字符(0 ~ F)
	 * 
	 * @param num
	 * @return
	 * @throws IllegalArgumentException
	 */
	static char GetCharFromNum(int num) throws IllegalArgumentException {
		int n = 0;
		if (num <= 0x0F && num >= 0x00) {
			if (num < 0x0A) {
				n = '0' + num;
			} else {
				n = 'A' + (num - 0x0A);
			}
		} else {
			throw new IllegalArgumentException("num:" + num);
		}
		return (char) n;
	}

	public static String GetByteHexString(byte d) {
		int num = (int) d;
		// Masking makes a negative byte unsigned: -1 becomes 255, which formats as FF.
		if (num < 0)
			num = (num & 0xFF);
		int n = ((num >> 4) & 0x0F); // 高4位
		char c1 = GetCharFromNum(n);
		n = (num & 0x0F); // 低4位
		char c2 = GetCharFromNum(n);
		return "" + c1 + c2;
	}

	/**
	 * Defaults to the 0x-prefixed form: {1, -1} gives "0x01 0xFF".
	 */
	public static String GetBytesHexString(byte[] data, int pos, int len) {
		return GetBytesHexString(data, pos, len, true);
	}

	/**
	 * 得到字节数组的字符串表
	 * 
	 * @param data
	 * @param pos
	 * @param len
	 * @param with_0x
	 *            每个字节表达是否带"0x"
	 * @return
	 * @throws IndexOutOfBoundsException
	 */
	public static String GetBytesHexString(byte[] data, int pos, int len,
			Boolean with_0x) throws IndexOutOfBoundsException {
		StringBuilder result = new StringBuilder();
		if ((pos + len) <= data.length) {
			for (int i = 0; i < len; ++i) {
				if (with_0x)
					result.append("0x");
				result.append(GetByteHexString(data[pos + i]));
				if (i < (len - 1)) {// 字符之间加空格
					result.append(' ');
				}
			}
		} else {
			throw new IndexOutOfBoundsException("Bytes Data");
		}
		return result.toString();
	}


	/**
	 * 得到字节数组的字符串表 (数字)
	 * 
	 * @param data
	 * @param pos
	 * @param len
	 * @return
	 * @throws IndexOutOfBoundsException
	 */
	public static String GetBytesString(byte[] data, int pos, int len)
			throws IndexOutOfBoundsException {
		StringBuilder result = new StringBuilder();
		if ((pos + len) <= data.length) {
			for (int i = 0; i < len; ++i) {
				// Appends each byte as signed decimal, so 0xFF prints as -1.
				result.append(data[pos + i]);
				if (i < (len - 1)) {// 字符之间加空格
					result.append(' ');
				}
			}
		} else {
			throw new IndexOutOfBoundsException("Bytes Data");
		}
		return result.toString();
	}

	/**
	 * 从16进制字符表达字符串转换到字节数组，各个字节之间无分割
	 * 
	 * @param hexstr
	 * @return
	 * @throws IllegalArgumentException
	 */
	public static byte[] ParseBytesFromStringWithNoSpliter(String hexstr)
			throws IllegalArgumentException {
		int lens = 0;
		// An odd length is rejected before any parsing. "0AFF" yields {0x0A, (byte) 0xFF}.
		if ((hexstr.length() & 1) == 0) { // 字符长度为偶数
			lens = hexstr.length() / 2;
		} else {
			throw new IllegalArgumentException("hexstr length:" + hexstr);
		}
		byte[] result = new byte[lens];
		for (int i = 0; i < lens; ++i) {
			String str = hexstr.substring(i * 2, i * 2 + 2);
			result[i] = ParseSingleByteFromString(str);
		}
		return result;
	}

	/**
	 * 从16进制字符表达转换到单字节
	 * 
	 * @param hexstr
	 * @return
	 * @throws IllegalArgumentException
	 */
	public static byte ParseSingleByteFromString(String hexstr)
			throws IllegalArgumentException {
		if ((hexstr.length() <= 2) && (hexstr.length() != 0)) {
			// Lowercasing lets A-F and a-f parse alike; 'a' maps to 10 through c + 0x0A - 'a'.
			String hexstrL = hexstr.toLowerCase();
			char c1 = hexstrL.charAt(0);
			char c2 = hexstrL.charAt(1);
			int n1 = 0, n2 = 0;
			if (c1 >= '0' && c1 <= '9') {
				n1 = c1 - '0';
			} else if (c1 >= 'a' && c1 <= 'f') {
				n1 = c1 + 0x0A - 'a';
			} else {
				throw new IllegalArgumentException("hexstr char:" + c1);
			}
			if (c2 >= '0' && c2 <= '9') {
				n2 = c2 - '0';
			} else if (c2 >= 'a' && c2 <= 'f') {
				n2 = c2 + 0x0A - 'a';
			} else {
				throw new IllegalArgumentException("hexstr char:" + c2);
			}
			int r = 0;
			// The high nibble is shifted left four bits and ORed with the low one: "7f" gives 127,
			// and "ff" gives 255, which the cast turns into -1.
			r = r | (n1 << 4);
			r = r | n2;
			return (byte) r;
		} else {
			throw new IllegalArgumentException("hexstr:" + hexstr);
		}
	}

	/*
	 * 从16进制字符表达转换到字节数组
	 * 
	 * @param hexstr @return @throws IllegalArgumentException
	 */
	public static byte[] ParseBytesFromString(String hexstr)
			throws IllegalArgumentException {
		return ParseBytesFromString(hexstr, " ");
	}


	/**
	 * split takes a regular expression, so a separator with regex meaning needs escaping. Two
	 * separators in a row produce an empty token, which ParseSingleByteFromString rejects.
	 */
	public static byte[] ParseBytesFromString(String hexstr, String split)
			throws IllegalArgumentException {
		String[] strs = hexstr.split(split);
		byte[] result = new byte[strs.length];
		for (int i = 0; i < strs.length; ++i) {
			result[i] = ParseSingleByteFromString(strs[i]);
		}
		return result;
	}

	/**
	 * pos counts from bit 0, the least significant bit; pos 7 tests the sign bit of the byte.
	 */
	public static Boolean IsBitSet(byte data, int pos) {
		return (data & (0x01 << pos)) != 0;
	}

	public static int GetIntFromBytes(byte lo) {
        return (lo & 0xFF);
    }

    /**
     * Little-endian: lo 0x34 and hi 0x12 give 0x1234, which is 4660. Masking stops negative bytes
     * from sign-extending.
     */
    public static int GetIntFromBytes(byte lo, byte hi) {
        return (lo & 0xFF) + ((hi & 0xFF) << 8);
    }

    public static int GetIntFromBytes(byte b0, byte b1, byte b2) {
        return (b0 & 0xFF) +
                ((b1 & 0xFF) << 8) +
                ((b2 & 0xFF) << 16);
    }

    /**
     * When b3 is 0x80 or above the result is negative, because it fills bit 31, the int sign bit.
     */
    public static int GetIntFromBytes(byte b0, byte b1, byte b2, byte b3) {
        return (b0 & 0xFF) +
            ((b1 & 0xFF) << 8) +
            ((b2 & 0xFF) << 16) +
            ((b3 & 0xFF) << 24);
    }


	/**
	 * Returns a new byte and leaves the argument unchanged; SetBit works the same way.
	 */
	public static byte ResetBit(byte b, int pos) {
		return (byte) ((b) & (~(0x01 << pos)));
	}

	public static byte SetBit(byte b, int pos) {
		return (byte) ((b) | (0x01 << pos));
	}

}
