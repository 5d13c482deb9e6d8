package com.landarix.android.fd.view;

import android.os.SystemClock;

/**
 * Modifies volume measurements obtained from a microphone to help drive the visualization.
 *
 * Raw microphone input sometimes has big jumps that makes the original waveform hard to look at
 * You can add Momentum and Smoothing to improve the feedback drive-ability for end users
 */
class VolumeFunction {
    /**
     * Upper bound for the smoothed value, separate from the view's own VOLUME_MAX of 70.
     */
    private static final int VOLUME_MAX = 100;

    /*
     * TWEAKABLE VALUES!
     * To get the desired feeling, you often have to tweak the variables to get something that looks
     * nice and responsive.
     */

    private int growthRate  = 250;
    /**
     * Rates are volume units per second; growth is faster than decay so the circle jumps up and
     * eases down.
     */
    private int decayRate   = 100;

    /**
     * When the gap to the raw volume is under this cutoff, the slower smoothRate is used to avoid
     * jitter near the target.
     */
    private int smoothVolumeCutoff = 10;
    private int smoothRate = 25;

    private boolean expanding = true;

    private long lastTimestamp;

    private double smoothedVolume;
    private int realVolume;


    public VolumeFunction() {}

    public VolumeFunction(final int growthRate, final int decayRate, final int smoothVolumeCutoff, final int smoothRate) {
        this.growthRate = growthRate;
        this.decayRate = decayRate;
        this.smoothVolumeCutoff = smoothVolumeCutoff;
        this.smoothRate = smoothRate;
    }

    public boolean isExpanding() {
        return expanding;
    }

    public void reset() {
        lastTimestamp = 0L;

        smoothedVolume = 0.0;
        realVolume = 0;
        expanding = true;
    }

    public void give(int v) {
        realVolume = v;
    }

    public void tick() {
        // After reset the timestamp is 0, so the first tick's duration is the whole uptime and the
        // smoothed value reaches the raw volume in one step.
        final long duration = (SystemClock.uptimeMillis() - lastTimestamp);
        final double durationSeconds = ((double) duration / (double) 1000);
        lastTimestamp = SystemClock.uptimeMillis();

        final double diff = ((double) realVolume - smoothedVolume);

        // Modifies the "rate" the smoothed line moves based on a few conditions
        int rateOfChange = Math.abs(diff) < smoothVolumeCutoff ? smoothRate
                : diff > 0 ? growthRate
                : decayRate;

        if (diff > 0.0) {
            smoothedVolume += (rateOfChange * durationSeconds);
            // Clamping to the raw volume keeps a large step from overshooting it.
            smoothedVolume = Math.min(smoothedVolume, realVolume);
            expanding = true;
        } else {
            // A zero difference also lands here, so a steady volume counts as not expanding.
            smoothedVolume -= (rateOfChange * durationSeconds);
            smoothedVolume = Math.max(smoothedVolume, realVolume);

            // volume is falling, the view may emit a wave
            expanding = false;
        }

        // -------------------------------------- Bound
        smoothedVolume = Math.min(Math.max(0., smoothedVolume), VOLUME_MAX);
    }

    public double getSmoothed() {
        return smoothedVolume;
    }

    public int getReal() {
        return realVolume;
    }
}
