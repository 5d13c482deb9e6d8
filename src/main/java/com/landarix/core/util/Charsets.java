/*
 * Exposes the JDK's standard UTF-8 and US-ASCII charsets under this package's own names.
 */
package com.landarix.core.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Charsets {

    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    public static final Charset US_ASCII = StandardCharsets.US_ASCII;
}
