/*
 * Converts temperatures between Celsius and Fahrenheit by exact string lookup in fixed tables,
 * with no arithmetic. The static initializer fills the tables once, when the class loads. Each
 * String method reads one table and, when the key is absent, hands back the caller's own string,
 * so a miss looks the same as a value that maps to itself. Keys must match the table's text
 * exactly: the Celsius table uses "15" and "15.5", one Fahrenheit table uses "58.0", and the
 * whole-number table uses "58".
 */
package com.branoro.util;

import java.util.HashMap;
import java.util.Map;

public class TemUtil {

    /**
     * Keys run from "15" to "31.5" in half-degree steps, with whole degrees written without a
     * decimal part. Values are whole Fahrenheit strings from "58" to "89".
     */
    static Map<String, String> temperature = new HashMap<String, String>();//摄氏=>华氏
    /**
     * Keys need the ".0" suffix, so "73" misses while "73.0" hits. Values are Celsius strings with
     * one decimal place.
     */
    static Map<String, String> temperature2 = new HashMap<String, String>();//华氏=>摄氏
    /**
     * Covers the same Fahrenheit range as temperature2 but is keyed without a decimal part, giving
     * whole Celsius values from "14" to "31".
     */
    static Map<String, String> temperature3 = new HashMap<String, String>();//华氏=>摄氏整数
    /**
     * Whole-degree Celsius keys from "16" to "31" map to whole Fahrenheit strings. Like the other
     * maps these are package-private statics, so code in the same package can read them directly.
     */
    static Map<String, String> shushui_temperature_S_H = new HashMap<String, String>();//摄氏=>华氏
    static Map<String, String> shushui_temperature_H_S = new HashMap<String, String>();//华氏=>摄氏
    static Map<Integer, Integer> innerTemp = new HashMap<Integer, Integer>();

    static {
        temperature.put("15", "58");
        temperature.put("15.5", "59");
        temperature.put("16", "60");
        temperature.put("16.5", "61");
        temperature.put("17", "62");
        temperature.put("17.5", "63");
        temperature.put("18", "64");
        temperature.put("18.5", "65");
        temperature.put("19", "66");
        temperature.put("19.5", "67");
        temperature.put("20", "68");
        temperature.put("20.5", "69");
        temperature.put("21", "70");
        temperature.put("21.5", "71");
        temperature.put("22", "72");
        // "22.5" and "23" both give "73" here, so two Celsius inputs can produce one Fahrenheit
        // string.
        temperature.put("22.5", "73");
        temperature.put("23", "73");
        temperature.put("23.5", "74");
        temperature.put("24", "75");
        temperature.put("24.5", "76");
        temperature.put("25", "77");
        temperature.put("25.5", "78");
        temperature.put("26", "79");
        temperature.put("26.5", "80");
        temperature.put("27", "81");
        temperature.put("27.5", "82");
        // "27.5" and "28" likewise share "82".
        temperature.put("28", "82");
        temperature.put("28.5", "83");
        temperature.put("29", "84");
        temperature.put("29.5", "85");
        temperature.put("30", "86");
        temperature.put("30.5", "87");
        temperature.put("31", "88");
        temperature.put("31.5", "89");

        // The reverse table keeps one Celsius value per Fahrenheit key, so "73.0" gives "22.5" and
        // "82.0" gives "27.5". Converting "23" forward gives "73", but that "73" misses here
        // because keys need ".0", so it comes back as "73".
        temperature2.put("58.0", "15.0");
        temperature2.put("59.0", "15.5");
        temperature2.put("60.0", "16.0");
        temperature2.put("61.0", "16.5");
        temperature2.put("62.0", "17.0");
        temperature2.put("63.0", "17.5");
        temperature2.put("64.0", "18.0");
        temperature2.put("65.0", "18.5");
        temperature2.put("66.0", "19.0");
        temperature2.put("67.0", "19.5");
        temperature2.put("68.0", "20.0");
        temperature2.put("69.0", "20.5");
        temperature2.put("70.0", "21.0");
        temperature2.put("71.0", "21.5");
        temperature2.put("72.0", "22.0");
        temperature2.put("73.0", "22.5");
        temperature2.put("74.0", "23.5");
        temperature2.put("75.0", "24.0");
        temperature2.put("76.0", "24.5");
        temperature2.put("77.0", "25.0");
        temperature2.put("78.0", "25.5");
        temperature2.put("79.0", "26.0");
        temperature2.put("80.0", "26.5");
        temperature2.put("81.0", "27.0");
        temperature2.put("82.0", "27.5");
        temperature2.put("83.0", "28.5");
        temperature2.put("84.0", "29.0");
        temperature2.put("85.0", "29.5");
        temperature2.put("86.0", "30.0");
        temperature2.put("87.0", "30.5");
        temperature2.put("88.0", "31.0");
        temperature2.put("89.0", "31.5");

        // Values here are not a rounding of temperature2: "73" gives "23" while temperature2 gives
        // "22.5" for "73.0". Many neighbouring keys share one Celsius value, for example "60" and
        // "61" both give "16".
        temperature3.put("58", "14");
        temperature3.put("59", "15");
        temperature3.put("60", "16");
        temperature3.put("61", "16");
        temperature3.put("62", "17");
        temperature3.put("63", "17");
        temperature3.put("64", "18");
        temperature3.put("65", "18");
        temperature3.put("66", "19");
        temperature3.put("67", "19");
        temperature3.put("68", "20");
        temperature3.put("69", "20");
        temperature3.put("70", "21");
        temperature3.put("71", "21");
        temperature3.put("72", "22");
        temperature3.put("73", "23");
        temperature3.put("74", "23");
        temperature3.put("75", "24");
        temperature3.put("76", "24");
        temperature3.put("77", "25");
        temperature3.put("78", "25");
        temperature3.put("79", "26");
        temperature3.put("80", "26");
        temperature3.put("81", "27");
        temperature3.put("82", "28");
        temperature3.put("83", "28");
        temperature3.put("84", "29");
        temperature3.put("85", "29");
        temperature3.put("86", "30");
        temperature3.put("87", "30");
        temperature3.put("88", "31");
        temperature3.put("89", "31");

        shushui_temperature_S_H.put("16", "60");
        shushui_temperature_S_H.put("17", "62");
        shushui_temperature_S_H.put("18", "64");
        shushui_temperature_S_H.put("19", "66");
        shushui_temperature_S_H.put("20", "68");
        shushui_temperature_S_H.put("21", "70");
        shushui_temperature_S_H.put("22", "72");
        shushui_temperature_S_H.put("23", "73");

        shushui_temperature_S_H.put("24", "75");
        shushui_temperature_S_H.put("25", "77");
        shushui_temperature_S_H.put("26", "79");
        shushui_temperature_S_H.put("27", "81");
        shushui_temperature_S_H.put("28", "82");
        shushui_temperature_S_H.put("29", "84");

        shushui_temperature_S_H.put("30", "86");
        shushui_temperature_S_H.put("31", "88");

        // Keys are the Fahrenheit values of shushui_temperature_S_H plus "61". A key outside that
        // set, such as "63", has no entry.
        shushui_temperature_H_S.put("60", "16");
        shushui_temperature_H_S.put("61", "17");
        shushui_temperature_H_S.put("62", "17");
        shushui_temperature_H_S.put("64", "18");
        shushui_temperature_H_S.put("66", "19");
        shushui_temperature_H_S.put("68", "20");
        shushui_temperature_H_S.put("70", "21");
        shushui_temperature_H_S.put("72", "22");
        shushui_temperature_H_S.put("73", "23");

        shushui_temperature_H_S.put("75", "24");
        shushui_temperature_H_S.put("77", "25");
        shushui_temperature_H_S.put("77", "25");
        shushui_temperature_H_S.put("79", "26");
        shushui_temperature_H_S.put("81", "27");
        shushui_temperature_H_S.put("82", "28");
        shushui_temperature_H_S.put("84", "29");

        shushui_temperature_H_S.put("86", "30");
        shushui_temperature_H_S.put("88", "31");

    }


    /**
     * @param key 需要转的摄氏温度
     * @return 华氏，查不到时原样返回
     */
    public static String centigrade2Fahrenheit(String key) {
        // A key written as "15.0" misses, because this table stores whole degrees as "15", so the
        // caller gets "15.0" back unchanged.
        String result = temperature.get(key);
        // A null key also lands here, since HashMap.get(null) finds no entry in this table, and
        // null is returned.
        if (result == null) {
            return key;
        }
        return result;
    }

    public static String fahrenheit2Centigrade(String key) {
        // Only "58.0"-style keys hit: "70.0" gives "21.0", while "70" misses and comes back as
        // "70".
        String result = temperature2.get(key);
        // On a miss the input is returned still in Fahrenheit, so the result alone does not tell
        // which scale it is in.
        if (result == null) {
            return key;
        }
        return result;
    }

    //华氏转摄氏 整数
    public static String fahrenheit2CentigradeInt(String key) {
        // "58" gives "14" and "89" gives "31". A decimal key such as "70.0" misses and is returned
        // unchanged.
        String result = temperature3.get(key);
        if (result == null) {
            return key;
        }
        return result;
    }

    /**
     * Reads the same temperature3 table as fahrenheit2CentigradeInt, so both return identical
     * results for every input.
     */
    public static String fahrenheit2CentigradeIntNew(String key) {
        String result = temperature3.get(key);
        if (result == null) {
            return key;
        }
        return result;
    }

    /**
     * This int overload does no conversion and returns its argument, so centigrade2Fahrenheit(20)
     * gives 20, while the String version maps "20" to "68".
     */
    public static int centigrade2Fahrenheit(int key) {
        return key;
    }


}
