package com.landarix.java.sanity;

/**
 * Thrown when a parsed object misses a field marked @MustExist.
 */
public class SanityException extends Exception {

    /**
     * Carries only a message; no cause is attached.
     */
    public SanityException(String message) {
        super(message);
    }
}
