/*
 * Bridges ManagedStreamProvider callbacks into a ThreadSafeMemoryBackedCircularBuffer of maxSize
 * bytes: the listener writes received bytes to the buffer's output stream, and reads come from its
 * input stream. The constructor creates the buffer and takes both streams before it registers the
 * listener. Each read checks for close and for a stored error both before and after delegating, so
 * a close or error that arrives while a read is waiting is reported to the caller.
 */
package com.landarix.java.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is a simple class that behaves like an InputStream backed by a ThreadSafeMemoryBackedCircularBuffer.
 * This is most useful when paired with a ManagedStreamProvider. Any errors are thrown from read().
 */
public class ManagedCircularInputStream extends InputStream {

  private final ThreadSafeMemoryBackedCircularBuffer circularBuffer;
  private final OutputStream outputStream;
  private final InputStream inputStream;
  /**
   * Written by the provider's error callback and read by read(); volatile makes the change visible
   * across threads.
   */
  private volatile IOException lastException;
  private volatile boolean closed = false;
  private ManagedStreamProvider provider;

  private ManagedStreamProvider.ByteListener byteListener = new ManagedStreamProvider.ByteListener() {

    @Override
    public void receive(int b) {
      // After close, incoming bytes are dropped instead of written to the buffer.
      if (closed) { return; }

      try {
        outputStream.write(b);
      } catch (IOException ioe) {
        // This will never happen.
        throw new RuntimeException("This should never happen", ioe);
      }
    }

    @Override
    public void receive(byte[] b, int off, int len) {
      if (closed) { return; }

      try {
        outputStream.write(b, off, len);
      } catch (IOException ioe) {
        // This will never happen.
        throw new RuntimeException("This should never happen", ioe);
      }
    }

    @Override
    public void onErrorDetected(IOException ioe) {
      // Only the most recent error is kept, and it is thrown by every later read.
      lastException = ioe;
    }

    @Override
    public void onClose() {
      try {
        outputStream.close();
      } catch (IOException ioe) {
        // This will never happen.
        throw new RuntimeException("This should never happen", ioe);
      }
    }

    @Override
    public boolean removeOnClose() {
      return true;
    }
  };


  public ManagedCircularInputStream(ManagedStreamProvider provider, int maxSize) {
    try {
      this.circularBuffer = new ThreadSafeMemoryBackedCircularBuffer(maxSize);
      circularBuffer.create();
      this.outputStream = circularBuffer.getOutputStream();
      this.inputStream = circularBuffer.getInputStream();
      this.provider = provider;
      provider.addByteListener(byteListener);
    } catch (CircularBuffer.CircularBufferException cbe) {
      // This should never happen.
      throw new RuntimeException("This should never happen", cbe);
    }
  }

  /**
   * Delegates to the buffer; the stream and listener stay in place.
   */
  public void clear() {
    circularBuffer.clear();
  }

  @Override
  public int read() throws IOException {
    if(closed) { throw new IOException("Stream closed"); }
    if(lastException != null) { throw lastException; }

    int b = inputStream.read();
    // A read that returns after close or after an error discards its result and throws instead.
    if(closed) { throw new IOException("Stream closed"); }
    if(lastException != null) { throw lastException; }

    return b;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    if(closed) { throw new IOException("Stream closed"); }
    if(lastException != null) { throw lastException; }

    int bytesRead = inputStream.read(buffer, offset, length);
    if(closed) { throw new IOException("Stream closed"); }
    if(lastException != null) { throw lastException; }

    return bytesRead;
  }

  @Override
  public void close() throws IOException {
    super.close();
    closed = true;
    // The listener is removed before the output stream is closed, so no further callbacks write to
    // the buffer.
    provider.removeByteListener(byteListener);
    outputStream.close();
  }







}
