/*
 * Implements a ring buffer in a file of fixed length maxSize through RandomAccessFile. create
 * sizes the file and makes the output stream; writes move one shared file pointer and seek back to
 * 0 at the end of the file, so bytes beyond maxSize overwrite the oldest ones. After the output
 * stream is closed, getInputStream returns a reader that continues from that same pointer and
 * returns at most size bytes. release closes and deletes the file.
 */
package com.landarix.java.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileBackedCircularBuffer implements CircularBuffer {

  private final File bufferFile;
  private final long maxSize;

  /**
   * Every byte ever written, including overwritten ones.
   */
  private long total;
  /**
   * Bytes that can still be read back, capped at maxSize.
   */
  private long size;
  private RandomAccessFile raf;

  private CircularBufferOutputStream os;
  private CircularBufferInputStream is;
  /**
   * Set by closing the output stream; getInputStream requires it.
   */
  private boolean writeComplete;


  public FileBackedCircularBuffer(File f, long maxSize) {
    this.bufferFile = f;
    this.maxSize = maxSize;
  }


  @Override
  public void create() throws CircularBufferException {
    try {
      raf = new RandomAccessFile(bufferFile, "rw");
      // The file is full length from the start, so reads and seeks anywhere below maxSize stay
      // inside it.
      raf.setLength(maxSize);
    } catch (IOException e) {
      // raf is null if the open failed; if only setLength failed, the open file is closed before
      // rethrowing.
      if(raf != null) {
        try { raf.close(); } catch(IOException ioe) {}
      }
      throw new CircularBufferException(e);
    }

    os = new CircularBufferOutputStream();
  }

  @Override
  public void release() {
    if(raf != null) {
      try { raf.close(); } catch(IOException ioe) {}
      raf = null;
    }

    // Deletes the file even when the streams are still referenced elsewhere; later writes through
    // them use a null raf.
    bufferFile.delete();

    os = null;
    is = null;
  }

  @Override
  public OutputStream getOutputStream() {
    if(os == null) {
      throw new IllegalStateException("Call create() before getOutputStream()");
    }
    return os;
  }

  @Override
  public InputStream getInputStream() {
    if(!writeComplete) {
      throw new IllegalStateException("Call close the OutputStream before getInputStream()");
    }

    if(is == null) {
      is = new CircularBufferInputStream();
    }
    return is;
  }

  public File getBufferFile() {
    return bufferFile;
  }

  @Override
  public long getMaxSize() {
    return maxSize;
  }

  @Override
  public long getSize() {
    return size;
  }

  @Override
  public long getTotal() {
    return total;
  }


  /**
   * Bytes between the current file pointer and the end of the file.
   */
  private long getBytesLeftUntilWrap() throws IOException {
    return maxSize - raf.getFilePointer();
  }


  private class CircularBufferOutputStream extends OutputStream {

    @Override
    public void write(int b) throws IOException {
      // Wraps when the pointer reaches maxSize, so this method fills the file to the end, as the
      // bulk write does.
      if(raf.getFilePointer() >= maxSize) {
        raf.seek(0);
      }
      raf.write(b);

      if(size < maxSize) {
        size++;
      }
      total++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
      int bytesToWrite = len;
      long bytesLeftInBuffer = getBytesLeftUntilWrap();

      // A pointer left exactly at maxSize by an earlier write wraps first.
      if(bytesLeftInBuffer == 0) {
        raf.seek(0);
        bytesLeftInBuffer = getBytesLeftUntilWrap();
      }

      // Splits a write that crosses the end of the file into a tail part and parts written from
      // 0, wrapping again each time the end of the file is reached.
      while(bytesToWrite > bytesLeftInBuffer) {
        int bytesBeforeWrap = (int)bytesLeftInBuffer;
        raf.write(b, off, bytesBeforeWrap);

        raf.seek(0);

        off += bytesBeforeWrap;
        bytesToWrite -= bytesBeforeWrap;
        // After seeking to 0 the whole file is free again; with maxSize 10, pointer 7 and len 25
        // the writes are 3, 10, 10, then 2, leaving the pointer at 2.
        bytesLeftInBuffer = maxSize;
      }
      raf.write(b, off, bytesToWrite);

      // Counted once per call with the full len, not per part written.
      size += len;
      if(size > maxSize) { size = maxSize; }

      total += len;
    }

    @Override
    public void close() throws IOException {
      writeComplete = true;
    }

  }


  private class CircularBufferInputStream extends InputStream {

    private long bytesRead;
    private boolean init;

    public CircularBufferInputStream() {

    }


    @Override
    public int read() throws IOException {
      // Stops after size bytes, which is all the valid data no matter where the pointer is.
      if(bytesRead >= size) {
        return -1;
      }

      initIfNecessary();
      // The pointer can sit at maxSize after the last write or read, so it wraps before reading.
      wrapIfNecessary(raf.getFilePointer());

      bytesRead++;
      return raf.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      if(bytesRead >= size) {
        return -1;
      }

      initIfNecessary();
      long cursor = wrapIfNecessary(raf.getFilePointer());

      // Never asks for more than the unread valid bytes.
      int bytesLeft = (int)Math.min(len, size - bytesRead);
      // Stops at the end of the file, so one call never crosses the wrap and may return fewer
      // bytes than asked.
      int bytesLeftUntilWrap = (int)Math.min(bytesLeft, maxSize - cursor);
      int bytesRead = raf.read(b, off, bytesLeftUntilWrap);
      this.bytesRead += bytesRead;

      return bytesRead;
    }

    private void initIfNecessary() throws IOException {
      if(!init) {
        // If nothing was overwritten the data starts at 0; otherwise the writer's pointer already
        // marks the oldest byte, e.g. maxSize 10 and total 13 leave it at 3, and reading runs 3 to
        // 9 and then 0 to 2.
        if(total <= maxSize) {
          raf.seek(0);
        }
        init = true;
      }
    }

    private long wrapIfNecessary(long cursor) throws IOException {
      if(cursor >= maxSize) {
        raf.seek(0);
        cursor = 0;
      }
      return cursor;
    }

  }


}
