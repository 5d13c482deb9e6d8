/*
 * Holds the three string fields of a token response; expires_in is kept as text, e.g. "3599".
 */
package com.branoro.air.ui.version4.beans;

/**
 * json:
 * {"token_type":"bearer","access_token":"<access_token>",
 * "expires_in":"3599"}
 */
public class AccessTokenBean {
    public String token_type;
    public String access_token;
    public String expires_in;
}
