/*
 * Checked exception that HoundMapper raises for null or wrong-kind input, Jackson failures, or
 * failed sanity checks, usually wrapping the cause.
 */
package com.landarix.core;

public class ParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public ParseException() {
    }

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        super(cause);
    }


}
