/*
 * Keeps the most recent maxSize bytes written to an in-memory ring and replays them oldest first.
 * The order of use is create, write through the output stream, close it, then read through the
 * input stream. size counts the stored bytes up to maxSize, while total counts every byte ever
 * written. The read start is chosen on the first read: index 0 if no more than maxSize bytes were
 * ever written, else the write index. For example, with maxSize 4, writing A to F leaves E F C D
 * with the write index at 2, so reading yields C D E F.
 */
package com.landarix.java.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MemoryBackedCircularBuffer implements CircularBuffer {

	private final int maxSize;
	private byte[] storedBuffer;
	private int currentWriteIndex;
	private int currentReadIndex;
	private CircularBufferOutputStream os;
	private CircularBufferInputStream is;
	private boolean writeComplete;
	private int size;
	private long total;

	public MemoryBackedCircularBuffer(int maxSize) {
		this.maxSize = maxSize;
	}
	
	@Override
	public void create() throws CircularBufferException {
		storedBuffer = new byte[maxSize];
		currentWriteIndex = 0;
		currentReadIndex = 0;
		os = new CircularBufferOutputStream();
	}

	@Override
	public void release() {
		// Drops both streams but keeps the stored bytes; getOutputStream then throws until create
		// is called again.
		os = null;
		is = null;
	}
	
	@Override
	public OutputStream getOutputStream() {
		if (os == null) {
			throw new IllegalStateException("Call create() before getOutputStream()");
		}
		return os;
	}

	@Override
	public InputStream getInputStream() {
		if (!writeComplete) {
			throw new IllegalStateException("Call close the OutputStream before getInputStream()");
		}
		// The input stream is made once and reused, so its read position carries over between
		// calls until release.
		if (is == null) {
			is = new CircularBufferInputStream();
		}
		return is;
	}

	public byte[] getBuffer() {
		return storedBuffer;
	}

	@Override
	public long getMaxSize() {
		return maxSize;
	}

	@Override
	public long getSize() {
		return size;
	}

	public void incrementIndex(int index) {
		index++;
		if (index == maxSize) {
			index = 0;
		}
	}

	private class CircularBufferOutputStream extends OutputStream {

		@Override
		public void write(int value) throws IOException {
			storedBuffer[currentWriteIndex++] = (byte) value;
			if (currentWriteIndex == maxSize) {
				currentWriteIndex = 0;
			}
			if (size < maxSize) {
				size++;
			}
			total++;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			int bytesToWrite = len;
			int bytesTillEndOfBuffer = maxSize - currentWriteIndex;	
			// Splits a write that passes the end of the array. With maxSize 4, write index 3 and
			// len 3, one byte goes to index 3 and two go to indexes 0 and 1, and the write index
			// becomes 2.
			if (bytesToWrite > bytesTillEndOfBuffer) {
				System.arraycopy(b, off, storedBuffer, currentWriteIndex, bytesTillEndOfBuffer);
				currentWriteIndex = 0;
				System.arraycopy(b, off + bytesTillEndOfBuffer, storedBuffer, currentWriteIndex, bytesToWrite - bytesTillEndOfBuffer);
				currentWriteIndex = bytesToWrite - bytesTillEndOfBuffer;
				if (currentWriteIndex == maxSize) {
					currentWriteIndex = 0;
				}
			} else {
				System.arraycopy(b, off, storedBuffer, currentWriteIndex, len);
				currentWriteIndex += len;
				if (currentWriteIndex == maxSize) {
					currentWriteIndex = 0;
				}
			}
			size += bytesToWrite;
			if (size > maxSize) {
				size = maxSize;
			}
			total += bytesToWrite;
		}
		
		@Override
		public void close() throws IOException {
			writeComplete = true;
		}

	}

	private class CircularBufferInputStream extends InputStream {

		private boolean init;
		private int bytesRead;
		
		@Override
		public int read() throws IOException {
			// Reports end of data once size bytes have been read; the check runs before init, so
			// an empty buffer returns -1 at once.
			if (bytesRead >= size) {
				return -1;
			}
			initIfNecessary();
			bytesRead++;
			byte value = storedBuffer[currentReadIndex++];
			if (currentReadIndex == maxSize) {
				currentReadIndex = 0;
			}
			return value & 0xFF;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (bytesRead >= size) {
				return -1;
			}
			initIfNecessary();
			int index = off;
			// Reads at most the bytes left unread, and splits them into two copies when they wrap
			// past the end of the array.
			int bytesToWrite = Math.min(len, size - bytesRead);
			int bytesTillEndOfBuffer = maxSize - currentReadIndex;	
			if (bytesTillEndOfBuffer < bytesToWrite) {
				System.arraycopy(storedBuffer, currentReadIndex, b, index, bytesTillEndOfBuffer);
				currentReadIndex = 0;
				index += bytesTillEndOfBuffer;
				System.arraycopy(storedBuffer, currentReadIndex, b, index, bytesToWrite - bytesTillEndOfBuffer);
				currentReadIndex += bytesToWrite - bytesTillEndOfBuffer;
				if (currentReadIndex == maxSize) {
					currentReadIndex = 0;
				}
			} else {
				System.arraycopy(storedBuffer, currentReadIndex, b, index, bytesToWrite);
				currentReadIndex += bytesToWrite;
				if (currentReadIndex == maxSize) {
					currentReadIndex = 0;
				}
			}
			bytesRead += bytesToWrite;
			return bytesToWrite;
		}

		// Once the buffer has wrapped, the oldest byte sits at the write index.
		private void initIfNecessary() throws IOException {
			if (!init) {
				if (total <= maxSize) {
					currentReadIndex = 0;
				} else {
					currentReadIndex = currentWriteIndex;
				}
				init = true;
			}
		}
		
	}

	@Override
	public long getTotal() {
		return total;
	}

}
