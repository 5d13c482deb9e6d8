/*
 * Reads like a BufferedReader, but between startCaching and stopCaching it also appends every
 * character it returns to a StringBuilder. The read(CharBuffer) and read(char[]) overrides hide
 * the cache while they call the parent. The inherited code reads through read(char[], int, int),
 * which would otherwise append the same characters a second time. A finally block puts the cache
 * back even when the read throws.
 */
package com.landarix.java.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;

/**
 * Allows for caching the read string of a reader.
 */
public class StringCachingBufferedReader extends BufferedReader {

	private StringBuilder stringCacheBuilder = null;

	public StringCachingBufferedReader(Reader reader) {
		super(reader);
	}

	public StringCachingBufferedReader(Reader reader, int size) {
		super(reader, size);
	}

	@Override
	public int read(CharBuffer target) throws IOException {
		StringBuilder cache = stringCacheBuilder;
		stringCacheBuilder = null;
		int numRead;
		try {
			numRead = super.read(target);
		} finally {
			stringCacheBuilder = cache;
		}
		if (numRead != -1) {
			if (stringCacheBuilder != null) {
				// Appends only the characters this read added, which end at the new position of
				// target.
				CharBuffer added = target.duplicate();
				added.limit(target.position());
				added.position(target.position() - numRead);
				stringCacheBuilder.append(added);
			}
		}
		return numRead;
	}

	@Override
	public int read() throws IOException {
		int numRead = super.read();
		if (numRead != -1) {
			if (stringCacheBuilder != null) {
				stringCacheBuilder.append((char) numRead);
			}
		}
		return numRead;
	}

	@Override
	public int read(char[] cbuf) throws IOException {
		StringBuilder cache = stringCacheBuilder;
		stringCacheBuilder = null;
		int numRead;
		try {
			numRead = super.read(cbuf);
		} finally {
			stringCacheBuilder = cache;
		}
		if (numRead != -1) {
			if (stringCacheBuilder != null) {
				// Only the first numRead characters of cbuf hold new data.
				stringCacheBuilder.append(cbuf, 0, numRead);
			}
		}
		return numRead;
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		int numRead = super.read(cbuf, off, len);
		if (numRead != -1) {
			if (stringCacheBuilder != null) {
				stringCacheBuilder.append(cbuf, off, numRead);
			}
		}
		return numRead;
	}

	/**
	 * The line read is appended to the cache without its line terminator.
	 */
	@Override
	public String readLine() throws IOException {
		// The parent's readLine fills its buffer directly rather than through the overridden read
		// methods, so no text is cached twice.
		String line = super.readLine();
		if (stringCacheBuilder != null && line != null) {
			stringCacheBuilder.append(line);
		}
		return line;
	}

	/**
	 * Starting again discards any text cached so far.
	 */
	public void startCaching() {
		stringCacheBuilder = new StringBuilder();
	}

	/**
	 * Returns null when caching was not started; otherwise returns the cached text and ends
	 * caching.
	 */
	public String stopCaching() {
		String str = null;
		if (stringCacheBuilder != null) {
			str = stringCacheBuilder.toString();
			stringCacheBuilder = null;
		}
		return str;
	}

}
