package com.branoro.iot.sdk.access.cloud.response;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

/**
 * Outcome of a login id lookup: the login id, or the error when the lookup failed.
 */
public class UserLoginIdResponse {
    /**
     * Check errorMessage first. On a failed lookup this is not to be read.
     */
    public String loginId;
    public MSmartErrorMessage errorMessage;

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public MSmartErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(MSmartErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }
}
