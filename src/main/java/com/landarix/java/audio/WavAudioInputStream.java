/*
 * Wraps a WAV stream, reads its 44-byte header at construction, and can pace reads of the sample
 * data to playback speed. In real-time mode each read adds to a byte count, and waitForNext then
 * sleeps until the audio those bytes hold would have finished playing. That time is measured from
 * the first byte read. setRealTimeFlag and resetRealTime restart this clock.
 */
package com.landarix.java.audio;

import java.io.IOException;
import java.io.InputStream;

public class WavAudioInputStream extends InputStream {
    /**
     * Caps each real-time array read so the sleep after it stays short and the pacing stays
     * smooth.
     */
    private static final int MAX_REALTIME_READ_SIZE = 512;

    private final InputStream wavInputStream;
    private final WavHeader wavHeader;
    private boolean realTime;
    private int totalBytesRead = 0;
    private long startTime;

    private static final boolean LOG_DEBUG = false;

    public WavAudioInputStream(InputStream wavInputStream) throws WavHeaderUtil.WavHeaderFactoryException {
        this(wavInputStream, true);
    }

    public WavAudioInputStream(InputStream wavInputStream, boolean realTime) throws WavHeaderUtil.WavHeaderFactoryException {
        // Reading the header first leaves the wrapped stream at the start of the sample data for
        // the read methods.
        this.wavHeader = WavHeaderUtil.read(wavInputStream);
        this.wavInputStream = wavInputStream;
        this.setRealTimeFlag(realTime);
    }

    public WavHeader getWavHeader() {
        return this.wavHeader;
    }

    public void setRealTimeFlag(boolean realTime) {
        boolean oldRealTime = this.realTime;
        // Only a switch from off to on restarts the count, so startTime is taken again at the next
        // read. Switching off keeps the count.
        if (!oldRealTime && realTime) {
            this.totalBytesRead = 0;
        }

        this.realTime = realTime;
    }

    public boolean isRealTime() {
        return this.realTime;
    }

    public void resetRealTime() {
        this.totalBytesRead = 0;
    }

    public int read() throws IOException {
        int value = this.wavInputStream.read();
        if (this.realTime && value >= 0) {
            if (this.totalBytesRead == 0) {
                this.startTime = System.currentTimeMillis();
            }

            ++this.totalBytesRead;
            this.waitForNext();
        }

        return value;
    }

    public int read(byte[] b) throws IOException {
        // In real-time mode at most 512 bytes are read per call, whatever the array size, so
        // callers must use the returned count.
        int attemptedReadLength = this.realTime ? Math.min(b.length, MAX_REALTIME_READ_SIZE) : b.length;
        int value = this.wavInputStream.read(b, 0, attemptedReadLength);
        // At end of stream (-1) nothing is counted and there is no wait.
        if (this.realTime && value >= 0) {
            if (this.totalBytesRead == 0) {
                this.startTime = System.currentTimeMillis();
            }

            this.totalBytesRead += value;
            this.waitForNext();
        }

        return value;
    }

    // Sleeps until playback time of the bytes read so far has elapsed since startTime.
    private void waitForNext() {
        try {
            long now = System.currentTimeMillis();
            // With byte rate 32000 (16 kHz, mono, 16-bit) and 512 bytes read, neededTime is 16 ms.
            // If only 5 ms have passed since startTime, the thread sleeps 11 ms. An interrupt ends
            // the sleep early.
            long neededTime = (long)((double)this.totalBytesRead / (double)this.wavHeader.getByteRate() * 1000.0D);
            long diff = neededTime - (now - this.startTime);
            if (diff > 0L) {
                Thread.sleep(diff);
            }
        } catch (InterruptedException e) {
        }

    }
}
