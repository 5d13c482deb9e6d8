/*
 * Builds a header for 16-bit mono PCM at a given sample rate, deriving byte rate and block align
 * from it, with both size fields left at zero.
 */
package com.landarix.java.audio;

public class WavHeaderFactory {
    private WavHeaderFactory() {
    }

    public static WavHeader createPCM16MonoHeader(int sampleRate) {
        WavHeader audioParams = new WavHeader();
        audioParams.setChunkSize(0);
        audioParams.setSubchunk1Size(16);
        audioParams.setAudioFormat(1);
        audioParams.setNumChannels(1);
        audioParams.setSampleRate(sampleRate);
        audioParams.setBitsPerSample(16);
        // At 16000 Hz this gives 16000 * 1 * 16 / 8 = 32000 bytes per second, and block align is 1
        // * 16 / 8 = 2.
        audioParams.setByteRate(audioParams.getSampleRate() * audioParams.getNumChannels() * audioParams.getBitsPerSample() / 8);
        audioParams.setBlockAlign(audioParams.getNumChannels() * audioParams.getBitsPerSample() / 8);
        audioParams.setSubchunk2Size(0);
        return audioParams;
    }
}
