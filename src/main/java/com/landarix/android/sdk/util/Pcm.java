package com.landarix.android.sdk.util;

public class Pcm {

    /**
     * @param bytes from audioRecord
     * @param offset bytes array start offset
     * @param size number of valid bytes
     * @return 0-100 representation of volume
     */
    public static int computeVolume(byte[] bytes, int offset, int size) {
        // Reads 16-bit little-endian samples; fewer than 2 bytes gives 0.
        if (size <= 1) {
            return 0;
        }
        // normalizes to 0-100
        long totalSquaredEnergy = 0;

        // sample every step bytes, kept even so each read starts on a 16-bit sample
        final int step = bytes.length / 128;
        // Step comes from bytes.length, not size; e.g. 4096 gives 32, while under 256 bytes it
        // falls back to 2.
        int sx2 = step % 2 == 0 ? step : step - 1;
        if (sx2 == 0) {
            sx2 = 2;
        }
        final int end = size - 1;

        int length = 0;
        for (int i = offset; i < end; i += sx2) {
            // The low byte is masked to unsigned before the OR, so the high byte keeps the sign.
            int sample = Math.abs((bytes[i] & 0xff) | bytes[i+1] << 8);
            totalSquaredEnergy += Math.pow(sample, 2);
            length++;
        }

        // RMS of the sum of the squared energy
        final double root_mean_square = Math.sqrt(totalSquaredEnergy / length);

        // Square root of the RMS compresses the range, so an RMS of 10000 gives 100.
        final int rms = (int) Math.pow(root_mean_square, 0.5);

        return Math.min(rms, 100);
    }
}
