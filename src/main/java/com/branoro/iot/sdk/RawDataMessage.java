/*
 * Request configurer that takes the payload bytes from a LanFrame and hands them out through
 * getData.
 */
package com.branoro.iot.sdk;

public class RawDataMessage extends RequestConfigurer {
  public byte[] data;

  public RawDataMessage() {
  }

  public byte[] getData() {
    return data;
  }

  @Override
  public RequestConfigurer configure(LanFrame request) {
    // data stays null until configure has run.
    data = request.getData();

    return this;
  }
}
