/*
 * Maps the three Speex modes to their numeric ids and sample rates.
 */
package com.miderio.android.libspeex;

public class Speex {
    public enum Mode {
        NARROWBAND(0, 8000), WIDEBAND(1, 16000), ULTRAWIDEBAND(2, 32000);
        public final int id, rate;

        private Mode(int id, int rate) {
            this.id = id;
            this.rate = rate;
        }

        /**
         * Needs an exact rate match: 16000 gives WIDEBAND, while 44100 gives null.
         */
        public static Mode getForRate(int sampleRate) {
            for (Mode m : values()) {
                if (sampleRate == m.rate) return m;
            }

            return null;
        }
    }
}
