/*
 * IOException carrying a numeric error code, set in the constructor and read through getCode.
 */
package com.branoro.iot.sdk;

import java.io.IOException;

public class ErrorCodeException extends IOException {
    public static final long serialVersionUID = 1L;
    public int code;

    public ErrorCodeException(int code) { this.code = code; }

    public int getCode() { return this.code; }
}
