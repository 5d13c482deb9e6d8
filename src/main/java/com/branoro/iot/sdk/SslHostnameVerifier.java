/*
 * Hostname verifier whose subclasses must also supply an SSL socket factory.
 */
package com.branoro.iot.sdk;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public abstract class SslHostnameVerifier implements HostnameVerifier {

    public abstract SSLSocketFactory createSocketFactory();
}
