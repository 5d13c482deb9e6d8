/*
 * Reuses byte arrays wrapped in ByteBufferElement, where an offset and length mark the live part
 * of each array. get takes the first pooled element whose array can hold the requested capacity,
 * or allocates one of at least minBufferSize bytes; release resets the element's region and
 * appends it to the list. Both methods are synchronized, and elements are never dropped from the
 * list.
 */
package com.landarix.java.io;

import java.util.ArrayList;

class ByteBufferPool {

  private static final int MAX_SIZE = 1024 * 1000;

  private int totalSize = 0;
  private final ArrayList<ByteBufferElement> pool;
  private final int minBufferSize;


  public ByteBufferPool(int minBufferSize) {
    pool = new ArrayList<ByteBufferPool.ByteBufferElement>();
    this.minBufferSize = minBufferSize;
  }


  public synchronized ByteBufferElement get(int capacity) {
    ByteBufferElement el = null;
    for (int i = 0; i < pool.size(); i++) {
      ByteBufferElement e = pool.get(i);
      // First fit, not best fit: with 4096 and 1024 pooled in that order, a request for 512 takes
      // the 4096-byte array.
      if (capacity <= e.getRawBuffer().length) {
        pool.remove(i);
        el = e;
        break;
      }
    }

    if (el == null) {
      el = new ByteBufferElement(Math.max(minBufferSize, capacity));
    }
    // Both reused and new elements start with an empty region at the start of the array.
    el.setLength(0);
    el.setOffset(0);

    return el;
  }

  public synchronized void release(ByteBufferElement el) {
    el.setLength(0);
    el.setOffset(0);

    pool.add(el);
  }


  /**
   * Offset and length are set freely and are not checked against the array's size.
   */
  public static class ByteBufferElement {

    private final byte[] buffer;
    private int offset;
    private int length;

    public ByteBufferElement(int s) {
      this(new byte[s], 0, 0);
    }

    public ByteBufferElement(byte[] buffer, int offset, int length) {
      this.buffer = buffer;
      this.offset = offset;
      this.length = length;
    }

    public byte[] getRawBuffer() {
      return buffer;
    }

    public int getOffset() {
      return offset;
    }

    public void setOffset(int offset) {
      this.offset = offset;
    }

    public int getLength() {
      return length;
    }

    public int getRawLength() {
      return buffer.length;
    }

    public void setLength(int length) {
      this.length = length;
    }

  }

}
