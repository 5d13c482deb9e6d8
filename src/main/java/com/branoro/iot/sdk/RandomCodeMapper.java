/*
 * Builds 16-value random codes from two random bytes plus an MD5 of a device MAC and a Wi-Fi SSID.
 * Each code is remembered with a timestamp in a shared static map, so the same code is not handed
 * out twice within two minutes. The class also renders such codes as hex and makes 16-byte random
 * codes drawn from a fixed character set.
 */
package com.branoro.iot.sdk;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RandomCodeMapper {
    public final static String TAG = "a5";
    // <随机数组,出现时间>
    public static Map<int[], Long> usedRandomCodes = new HashMap<int[], Long>();
    public static RandomCodeMapper instance = null;

    public static RandomCodeMapper getInstance() {
        if (instance == null) {
            synchronized (RandomCodeMapper.class) {
                instance = new RandomCodeMapper();
            }
        }
        return instance;
    }

    /**
     * 生成随机码
     *
     * @param mac  设备的Mac地址
     * @param SSID WIFI的SSID
     * @return int数组
     */
    public int[] generateRandomArray(final String mac, final String SSID) {
        int[] randomCode = new int[16];

        // A null MAC returns sixteen zeros without touching the map.
        if (mac == null) {
            return randomCode;
        }

        byte[] macArray = ByteUtils.hexToBytes(mac);

        byte[] ssidArray = new byte[0];
        try {
            ssidArray = SSID.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            SlkLogger.logError(TAG, "create random code failed : " + e.getMessage());
        }
        byte[] newSource = new byte[ssidArray.length + 6];

        // Exactly the first six MAC bytes are copied, so the hex string must decode to at least
        // six bytes; the SSID bytes follow them.
        System.arraycopy(macArray, 0, newSource, 0, 6);
        System.arraycopy(ssidArray, 0, newSource, 6, ssidArray.length);

        SlkLogger.logInfo(TAG, "newSource: " + ByteUtils.bytesToHex(newSource));
        byte[] md5Array = CryptoUtils.md5Bytes(newSource);
        SlkLogger.logInfo(TAG, "md5Array: " + ByteUtils.bytesToHex(md5Array));

        Random ran = new Random();
        byte[] byte_arr = new byte[2];
        ran.nextBytes(byte_arr);

        // Positions 0 and 1 take the random bytes, and positions 2 to 15 take MD5 bytes 0 to 13,
        // each as a value from 0 to 255. For example, random bytes -1 and 16 with an MD5 that
        // starts 0xA0 give 255, 16, 160, and so on.
        for (int i = 0; i < 16; i++) {
            if (i < 2) {
                randomCode[i] = toUnsignedInt(byte_arr[i]);
            } else {
                randomCode[i] = toUnsignedInt(md5Array[i - 2]);
            }
        }

        // 保存随机数,实现去重
        int repeat = 0;
        int[] usedKey = findUsedKey(randomCode);
        if (usedKey != null) {    // 判断随机码是否已在容器中
            long lasttime = usedRandomCodes.get(usedKey);
            long thistime = System.currentTimeMillis();
            // A match older than 120000 ms is treated as free: its old key is replaced by the new
            // array with the current time. A newer match leads to another attempt by recursion,
            // which draws new random bytes while the MD5 part stays the same.
            if (thistime - lasttime > 120000) {        // 如果随机码出现的时间与上次出现的时间超过120s
                usedRandomCodes.remove(usedKey);
                usedRandomCodes.put(randomCode, System.currentTimeMillis());

            } else {    // 否则认为是重复的随机码
                SlkLogger.logWarn(TAG, "repeat:" + repeat);
                return generateRandomArray(mac, SSID);
            }
        } else {
            usedRandomCodes.put(randomCode, System.currentTimeMillis());
        }

        SlkLogger.logInfo(TAG, "put into mapping table : random array = " + ByteUtils.intArrayToString(randomCode));
        return randomCode;
    }

    private static int[] findUsedKey(int[] code) {
        for (int[] key : usedRandomCodes.keySet()) {
            if (Arrays.equals(key, code)) {
                return key;
            }
        }
        return null;
    }

    /**
     * 将int数组转String
     *
     * @param int_arr
     * @return HexString：[0x12,0xaa,0xc0]=12aac0
     */
    public String toHexString(int[] int_arr) {
        if (int_arr == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i : int_arr) {

            // Pads values 0 to 15 to two digits, so 5 becomes 05 and 170 becomes aa.
            if (i < 16) {    // 需要2位16进制补位
                sb.append("0" + Integer.toHexString(i));
            } else {
                sb.append(Integer.toHexString(i));
            }
        }
        return sb.toString();
    }

    public byte[] generateRandomCode() {
        byte[] code = new byte[16];

        Random random = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            // Each byte is an ASCII character drawn from the 61-character string. nextInt(61)
            // yields 0 to 60, so any position in the string can be chosen.
            char ch = "012456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(random.nextInt(61));
            code[i] = (byte) ch;
        }
        return code;
    }

    public final int toUnsignedInt(byte b) {
        int i = (int) b;
        // Maps a signed byte to the range 0 to 255: -1 becomes 255, and 127 stays 127.
        if (i < 0) {
            i += 256;
        }
        return i;
    }
}
