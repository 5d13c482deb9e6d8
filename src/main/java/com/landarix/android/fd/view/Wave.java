/*
 * Pooled ring state for the pulse animation: create takes an instance from a static pool,
 * allocating only when the pool is empty, and fills in speed, intensity, start distance and
 * lifespan, while release zeroes it and returns it. The pool is static, so every view that uses it
 * shares the same instances.
 */
package com.landarix.android.fd.view;

import java.util.ArrayList;

class Wave {
    private static final int POOL_SIZE = 100;
    /**
     * Preallocated with 100 instances so typical ring counts create no garbage while animating.
     */
    private static final ArrayList<Wave> pool = new ArrayList<>(POOL_SIZE);
    static {
        for (int i = 0; i < POOL_SIZE; ++i)
            pool.add(new Wave());
    }

    public static Wave create(final double velocity, final double intensity,
                              final double distance, final long lifespan) {
        // Takes from the end of the list, which avoids shifting the remaining elements.
        final Wave wave = pool.isEmpty() ? new Wave() : pool.remove(pool.size() - 1);

        wave.velocity = velocity;
        wave.intensity = intensity;
        wave.distance = distance;
        wave.lifespan = lifespan;

        return wave;
    }

    public static void release(final Wave wave) {
        wave.velocity = 0;
        wave.intensity = 0;
        wave.distance = 0;
        wave.lifespan = 0;

        // Appended without a size cap, so instances allocated while the pool was empty are kept
        // for reuse as well.
        pool.add(wave);
    }

    private double velocity;
    private double intensity;
    private double distance;
    private long lifespan;

    private Wave() {}

    public double getVelocity() {
        return velocity;
    }

    public double getIntensity() {
        return intensity;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(final double distance) {
        this.distance = distance;
    }

    public long getLifespan() {
        return lifespan;
    }

    public void setLifespan(final long lifespan) {
        this.lifespan = lifespan;
    }
}
