/*
 * Turns an ApiResponse into an MSmartErrorMessage by mapping its code to an SDK error number and
 * carrying over the response message.
 */
package com.branoro.iot.sdk;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

public class ErrorMessageMapper {

    public static MSmartErrorMessage toErrorMessage(ApiResponse response) {
        int code = response.getCode();
        // Any code outside -101 to -104 falls back to 8192. For example, -103 becomes 8195, and 0
        // becomes 8192.
        int error = 8192;
        switch (code) {
            case -104: {
                error = 8196;
                break;
            }
            case -103: {
                error = 8195;
                break;
            }
            case -102: {
                error = 8194;
                break;
            }
            case -101: {
                error = 8193;
                break;
            }
        }
        // Only the -104 case (8196) also carries the response flags.
        if (8196 == error) {
            return new MSmartErrorMessage(error, response.getFlags(), response.getMessage(), null);
        }
        return new MSmartErrorMessage(error, response.getMessage(), null);
    }
}
