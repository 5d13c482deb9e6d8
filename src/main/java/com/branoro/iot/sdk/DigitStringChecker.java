/*
 * Tells whether a string consists only of the digits 0 to 9, by requiring a full regex match; null
 * and empty strings return false.
 */
package com.branoro.iot.sdk;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数字字符串合法性检测
 *
 */
public final class DigitStringChecker {

    /**
     * 检测字符串是否全部为数字
     */
    public static boolean isDigitsOnly(String digitString) {
        if (!TextUtils.isEmpty(digitString)) {
            Pattern pattern = Pattern.compile("\\d+");
            Matcher matcher = pattern.matcher(digitString);
            return matcher.matches();
        }
        return false;
    }
}
