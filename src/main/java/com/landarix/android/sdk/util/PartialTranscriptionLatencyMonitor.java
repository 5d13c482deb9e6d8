/*
 * Estimates how long a partial transcript took to arrive. audioDataSent records the running byte
 * total with an elapsedRealtime timestamp on every send. getLatency converts the transcript's
 * duration into the byte count needed to cover it. It then returns the time since the first send
 * that reached that count, or -1 if no send has.
 */
package com.landarix.android.sdk.util;

import android.os.SystemClock;
import android.util.Pair;

import com.landarix.core.model.sdk.PartialTranscript;

import java.util.ArrayList;
import java.util.List;

public class PartialTranscriptionLatencyMonitor {

    /**
     * These defaults assume 5 audio bytes per millisecond plus 80 leading header bytes.
     */
    public final static float SPEEX_BYTES_PER_MS_AUDIO = 5f;
    public final static int SPEEX_HEADER_BYTE_OFFSET = 80;

    /**
     * Gets one entry per send and is never trimmed. With non-negative sends the totals never
     * decrease, so the first match is the earliest send that covers the audio.
     */
    private final List<Pair<Long, Integer>> totalByteCountsSentAtTime = new ArrayList<>();

    private final float bytesPerMsAudio;
    private final int byteCountOffset;

    private int totalByteCountSent = 0;

    public static PartialTranscriptionLatencyMonitor getForSpeexAudio() {
        return new PartialTranscriptionLatencyMonitor(SPEEX_BYTES_PER_MS_AUDIO, SPEEX_HEADER_BYTE_OFFSET);
    }

    public PartialTranscriptionLatencyMonitor(float bytesPerMsAudio, int byteCountOffset) {
        this.bytesPerMsAudio = bytesPerMsAudio;
        this.byteCountOffset = byteCountOffset;
    }

    public int getTotalByteCountSent() {
        return totalByteCountSent;
    }

    public synchronized void audioDataSent(int bytesSent) {
        totalByteCountSent += bytesSent;
        totalByteCountsSentAtTime.add(new Pair<>(SystemClock.elapsedRealtime(), totalByteCountSent));
    }

    public synchronized long getLatency(PartialTranscript partialTranscript) {
        // Duration is multiplied by bytes per millisecond. A duration of 1000 gives 5*1000+80 =
        // 5080 bytes. If totals were 4800 at t=100 and 5200 at t=150, the t=150 entry matches and
        // the result is now minus 150.
        int totalBytesExpected = (int) (bytesPerMsAudio * partialTranscript.getDuration()) + byteCountOffset;

        for (int i = 0; i < totalByteCountsSentAtTime.size(); i++) {
            if (totalBytesExpected <= totalByteCountsSentAtTime.get(i).second) {
                return SystemClock.elapsedRealtime() - totalByteCountsSentAtTime.get(i).first;
            }
        }

        return -1;
    }
}
