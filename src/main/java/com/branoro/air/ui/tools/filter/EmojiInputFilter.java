package com.branoro.air.ui.tools.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops emoji (characters outside the Basic Multilingual Plane, i.e. surrogate pairs) from typed text.
 */
public class EmojiInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        boolean dropped = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // Only surrogate halves are dropped: "a😀b" becomes "ab", while emoji inside the BMP
            // stay.
            if (Character.isSurrogate(c)) {
                dropped = true;
            } else {
                kept.append(c);
            }
        }
        // null keeps the input as typed; a changed result loses the source's spans.
        return dropped ? kept : null;
    }
}
