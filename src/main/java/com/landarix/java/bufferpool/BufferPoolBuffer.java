/*
 * Fixed-size byte array plus a count of bytes in use, which setUsed keeps no larger than the
 * capacity and release resets to zero.
 */
package com.landarix.java.bufferpool;

public class BufferPoolBuffer {

  private int used;
  private final int cap;
  /**
   * Exposed directly, so callers read and write the bytes themselves and report how many through
   * setUsed.
   */
  public final byte[] buf;

  public BufferPoolBuffer(int capacity) {
    cap = capacity;
    used = 0;

    buf = new byte[capacity];
  }

  public int getUsed() {
    return used;
  }

  public void setUsed(int bytesUsed) {
    if (bytesUsed > cap) {
      throw new RuntimeException("Capacity is " + cap +
                                 ", can't set bytes used to " +
                                 bytesUsed);
    }

    used = bytesUsed;
  }

  public void release() {
    used = 0;
  }

  public int getCapacity() {
    return cap;
  }

}
