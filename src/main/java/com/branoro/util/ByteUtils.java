package com.branoro.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Packs fields into one byte after an 8-letter pattern, most significant bit first: equal letters
 * form one field, e.g. "AAABCCCC" is a 3-bit field, a flag and a 4-bit field.
 */
public class ByteUtils {

    /**
     * v holds one value per distinct letter in order of first appearance (extra values are
     * ignored); each value is masked to its field width.
     */
    public static byte encode(String pattern, int... v) {
        // The order of first appearance fixes which value goes to which field.
        List<Character> letters = letters(pattern);
        int result = 0;
        for (int f = 0; f < letters.size(); f++) {
            char letter = letters.get(f);
            // Each letter's bits must be contiguous. In "ABAB", A spans index 0 to 2 and gets
            // width 3.
            int width = pattern.lastIndexOf(letter) - pattern.indexOf(letter) + 1;
            // The pattern must have 8 letters. For "AAABCCCC", C ends at 7 for shift 0 and A ends
            // at 2 for shift 5.
            int shift = 7 - pattern.lastIndexOf(letter);
            // A field with no value given is written as 0.
            int value = f < v.length ? v[f] : 0;
            // For "AAABCCCC" with values 5, 1, 9 the result is 160 + 16 + 9 = 185, or 0xB9. A
            // value of 12 in a 3-bit field is masked to 4.
            result |= (value & ((1 << width) - 1)) << shift;
        }
        // 0xB9 becomes byte -71. Only the low 8 bits are kept.
        return (byte) result;
    }

    /**
     * The unsigned value of each field, one per distinct letter in order of first appearance.
     */
    public static int[] decode(String pattern, byte src) {
        List<Character> letters = letters(pattern);
        int[] result = new int[letters.size()];
        for (int f = 0; f < letters.size(); f++) {
            char letter = letters.get(f);
            int width = pattern.lastIndexOf(letter) - pattern.indexOf(letter) + 1;
            int shift = 7 - pattern.lastIndexOf(letter);
            // & 0xff reads the byte as unsigned, so 0xB9 decodes to 5, 1, 9 with "AAABCCCC".
            result[f] = ((src & 0xff) >> shift) & ((1 << width) - 1);
        }
        return result;
    }

    private static List<Character> letters(String pattern) {
        List<Character> letters = new ArrayList<>();
        for (char c : pattern.toCharArray()) {
            if (!letters.contains(c)) {
                letters.add(c);
            }
        }
        return letters;
    }
}
