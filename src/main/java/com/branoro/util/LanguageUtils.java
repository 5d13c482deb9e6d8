/*
 * Turns the device's default locale into the language name a server expects, returned by
 * getACServerLan. Chinese gets special handling: the country, and for mainland China the displayed
 * country name, picks a region tag before the table lookup. Any code missing from the table falls
 * back to "english".
 */
package com.branoro.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class LanguageUtils {

    //根据本地语言转义，获取deviceNameList 需要传递的语言参数
    private static HashMap<String, String> sLocaleMap = new HashMap<String, String>() {
        {
            put("ar", "arabic");
            put("hr", "croatian");
            put("en", "english");
            put("fr", "french");
            put("de", "germany");
            put("ja", "japanese");
            put("ru", "russian");
            put("el", "greek");
            put("es", "spanish");  //西班牙语
            put("it", "italian");  //意大利
            put("ko", "korean");   //韩国
            put("pt", "portuguese");  //葡萄牙
            put("tr", "turkish");     //土耳其
            put("hu", "hungary");
            put("ro", "romanian"); //罗马
            put("pl", "poland");   //波兰
            put("sv", "sweden");
            put("nl", "netherlands");
            put("zh-TW","zh-CHT");
            put("zh-HK","zh-CHT");

        }
    };

    /**
     * 获取指定的语言参数
     */
    public static final String getACServerLan() {

        // getLanguage gives the lowercase code, for example "fr", which is used unchanged as the
        // lookup key for every language except Chinese.
        String lan = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        L.i("JUNE", "getDeviceNameList lan=" + lan);
        L.i("JUNE", "getDeviceNameList country=" + country);

        try {
            // Only "zh" is rewritten: zh with TW becomes "zh-TW" and then "zh-CHT"; zh with CN
            // becomes "zh-CN", which is not in the table, unless the displayed country name is the
            // traditional form, which switches it to "zh-HK". Any other zh country stays "zh" and
            // falls back to english.
            if ("zh".equals(lan)) {
                if ("CN".equals(country.toUpperCase())) {
                    lan = "zh-CN";
                    //国家名以繁体"中國"显示时按 zh-HK 处理
                    if ("中國".equals(Locale.getDefault().getDisplayCountry())){
                        lan = "zh-HK";
                    }
                } else if ("TW".equals(country.toUpperCase())) {
                    lan = "zh-TW"; //地址中可参数为zh-TW
                } else if ("HK".equals(country.toUpperCase())) {
                    lan = "zh-HK";//地址中可参数为zh-HK
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String serverSecondLan = "english"; //如果ACServer 不包含该语言，则为英语
        // A linear scan of every entry that gives the same result as a get with a default, because
        // map keys are unique and at most one entry can match.
        Iterator<Map.Entry<String, String>> iterator = sLocaleMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            if (next.getKey().equals(lan)) {
                serverSecondLan = next.getValue();
            }
        }
        return serverSecondLan;
    }

}
