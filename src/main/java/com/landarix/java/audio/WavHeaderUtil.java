/*
 * Reads and writes the 44-byte canonical WAV header: the RIFF tag and size, the WAVE tag, a
 * 16-byte fmt chunk, then the data tag and size. read checks the four tags at fixed offsets and
 * decodes the numeric fields as little-endian. write lays out the same fields in the same order.
 * The private converters pack the bytes in both directions.
 */
package com.landarix.java.audio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WavHeaderUtil {

    private WavHeaderUtil() {
    }

    /**
     * A single read call must return all 44 bytes, otherwise this throws. An extra chunk, or a
     * longer fmt chunk, before data fails the tag checks and also throws. On success the stream is
     * left just after the header.
     */
    public static WavHeader read(InputStream is) throws WavHeaderUtil.WavHeaderFactoryException {
        try {
            WavHeader wh = new WavHeader();
            byte[] bArray = new byte[44];
            if(is.read(bArray) != 44) {
                throw new WavHeaderFactoryException("The InputStream does not have the necessary 44 bytes to be a valid header");
            }
            ByteBuffer bb = ByteBuffer.wrap(bArray);
            bb.order(ByteOrder.BIG_ENDIAN);
            // Scratch array reused for every field; the four ASCII tags are compared as text.
            byte[] partArray = new byte[4];
            bb.get(partArray);
            String header = new String(partArray, "US-ASCII");
            if(!"RIFF".equals(header)) {
                throw new WavHeaderFactoryException("The InputStream does not contain the necessary \'RIFF\' header");
            }
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.get(partArray);
            wh.setChunkSize(convertToInt(partArray));
            bb.order(ByteOrder.BIG_ENDIAN);
            bb.get(partArray);
            header = new String(partArray, "US-ASCII");
            if(!"WAVE".equals(header)) {
                throw new WavHeaderFactoryException("The InputStream does not contain the necessary \'WAVE\' header");
            }
            bb.get(partArray);
            header = new String(partArray, "US-ASCII");
            if(!"fmt ".equals(header)) {
                throw new WavHeaderFactoryException("The InputStream does not contain the necessary \'fmt \' header");
            }
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.get(partArray);
            wh.setSubchunk1Size(convertToInt(partArray));
            // Two-byte fields fill only the first two slots, and convertToInt is given length 2 so
            // the old upper bytes are ignored.
            bb.get(partArray, 0, 2);
            wh.setAudioFormat(convertToInt(partArray, 2));
            bb.get(partArray, 0, 2);
            wh.setNumChannels(convertToInt(partArray, 2));
            bb.get(partArray);
            wh.setSampleRate(convertToInt(partArray));
            bb.get(partArray);
            wh.setByteRate(convertToInt(partArray));
            bb.get(partArray, 0, 2);
            wh.setBlockAlign(convertToInt(partArray, 2));
            bb.get(partArray, 0, 2);
            wh.setBitsPerSample(convertToInt(partArray, 2));
            bb.order(ByteOrder.BIG_ENDIAN);
            bb.get(partArray);
            header = new String(partArray, "US-ASCII");
            if(!"data".equals(header)) {
                throw new WavHeaderFactoryException("The InputStream does not contain the necessary \'data \' header");
            }
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.get(partArray);
            wh.setSubchunk2Size(convertToInt(partArray));
            return wh;
        } catch (IOException e) {
            // Wraps I/O failures, including an unsupported charset name, in the checked
            // WavHeaderFactoryException.
            throw new WavHeaderFactoryException(e);
        }
    }

    /**
     * The buffer is exactly 44 bytes and each put moves the position forward, so the order of
     * fields here must match the order in read.
     */
    public static byte[] write(WavHeader wh) throws WavHeaderFactoryException {
        byte[] headerBytes;
        try {
            ByteBuffer bb = ByteBuffer.wrap(new byte[44]);
            bb.order(ByteOrder.BIG_ENDIAN);
            bb.put("RIFF".getBytes("US-ASCII"));
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(convertToUnsignedInt(wh.getChunkSize()));
            bb.order(ByteOrder.BIG_ENDIAN);
            bb.put("WAVE".getBytes("US-ASCII"));
            bb.put("fmt ".getBytes("US-ASCII"));
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(convertToUnsignedInt(wh.getSubchunk1Size()));
            bb.put(convertToUnsignedShort(wh.getAudioFormat()));
            bb.put(convertToUnsignedShort(wh.getNumChannels()));
            bb.put(convertToUnsignedInt(wh.getSampleRate()));
            bb.put(convertToUnsignedInt(wh.getByteRate()));
            bb.put(convertToUnsignedShort(wh.getBlockAlign()));
            bb.put(convertToUnsignedShort(wh.getBitsPerSample()));
            bb.order(ByteOrder.BIG_ENDIAN);
            bb.put("data".getBytes("US-ASCII"));
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(convertToUnsignedInt(wh.getSubchunk2Size()));
            headerBytes = bb.array();
        } catch (IOException e) {
            throw new WavHeaderFactoryException(e);
        }

        return headerBytes;
    }

    private static int convertToInt(byte[] array) {
        return convertToInt(array, array.length);
    }

    /**
     * Builds a little-endian value from the first length bytes, each masked to 0..255 and shifted
     * 8 bits further per position. Example: bytes 0x44, 0xAC, 0x00, 0x00 give 68 + 172 * 256 =
     * 44100.
     */
    private static int convertToInt(byte[] array, int length) {
        byte value = 0;
        int value1 = value + ((array[0] & 255) << 0);

        for(int i = 1; i < length; ++i) {
            value1 += (array[i] & 255) << i * 8;
        }

        return value1;
    }

    /**
     * Splits value into four bytes, lowest first, which is the layout read expects; the mask on
     * each byte keeps only that byte's 8 bits.
     */
    private static byte[] convertToUnsignedInt(int value) {
        byte[] array = new byte[]{(byte)(value & 255), (byte)((value & '\uff00') >> 8), (byte)((value & 16711680) >> 16), (byte)((value & -16777216) >> 24)};
        return array;
    }

    /**
     * Writes only the low 16 bits; any higher bits of value are dropped.
     */
    private static byte[] convertToUnsignedShort(int value) {
        byte[] array = new byte[]{(byte)(value & 255), (byte)((value & '\uff00') >> 8)};
        return array;
    }

    /**
     * Single checked exception for all header reading and writing failures, so callers handle one
     * type.
     */
    public static class WavHeaderFactoryException extends Exception {
        private static final long serialVersionUID = 1L;

        public WavHeaderFactoryException() {
        }

        public WavHeaderFactoryException(String message, Throwable cause) {
            super(message, cause);
        }

        public WavHeaderFactoryException(String message) {
            super(message);
        }

        public WavHeaderFactoryException(Throwable cause) {
            super(cause);
        }
    }
}
