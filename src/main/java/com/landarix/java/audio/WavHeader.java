/*
 * Plain holder for the numeric fields of a canonical 44-byte WAV header; the setters store values
 * as given without checking that they agree with each other.
 */
package com.landarix.java.audio;

/**
 * Fields of the 44-byte RIFF/WAVE header, as read and written by WavHeaderUtil.
 */
public class WavHeader {

    /**
     * In the canonical layout this is 36 plus subchunk2Size, the bytes after the RIFF size field.
     */
    private int chunkSize;
    private int subchunk1Size;
    /**
     * 1 denotes uncompressed PCM in the WAVE format.
     */
    private int audioFormat;
    private int numChannels;
    private int sampleRate;
    /**
     * Per the WAVE format, sampleRate × numChannels × bitsPerSample / 8; mono 16-bit at 16000 Hz
     * gives 32000.
     */
    private int byteRate;
    /**
     * numChannels × bitsPerSample / 8, the bytes in one sample frame; 2 for mono 16-bit.
     */
    private int blockAlign;
    private int bitsPerSample;
    /**
     * Length in bytes of the sample data that follows the header.
     */
    private int subchunk2Size;

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public int getSubchunk1Size() {
        return subchunk1Size;
    }

    public void setSubchunk1Size(int subchunk1Size) {
        this.subchunk1Size = subchunk1Size;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public int getNumChannels() {
        return numChannels;
    }

    public void setNumChannels(int numChannels) {
        this.numChannels = numChannels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getByteRate() {
        return byteRate;
    }

    public void setByteRate(int byteRate) {
        this.byteRate = byteRate;
    }

    public int getBlockAlign() {
        return blockAlign;
    }

    public void setBlockAlign(int blockAlign) {
        this.blockAlign = blockAlign;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public void setBitsPerSample(int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }

    public int getSubchunk2Size() {
        return subchunk2Size;
    }

    public void setSubchunk2Size(int subchunk2Size) {
        this.subchunk2Size = subchunk2Size;
    }
}
