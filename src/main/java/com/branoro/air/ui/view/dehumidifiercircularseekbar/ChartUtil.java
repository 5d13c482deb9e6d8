package com.branoro.air.ui.view.dehumidifiercircularseekbar;

import android.animation.ArgbEvaluator;

/**
 * Colours along a gradient.
 */
public class ChartUtil {

    /** The colour at fraction (0..1) of a gradient through colors, evenly spaced. */
    public static int getCurrentColor(float fraction, int[] colors) {
        if (colors.length == 1) {
            return colors[0];
        }
        // Fractions outside 0..1 are clamped. With 3 colours, 0.75 gives position 1.5.
        float position = Math.max(0f, Math.min(1f, fraction)) * (colors.length - 1);
        // The cap keeps fraction 1 on the last pair at its end rather than past the array.
        // Position 1.5 blends colors[1] and colors[2] half and half.
        int index = Math.min((int) position, colors.length - 2);
        return (int) new ArgbEvaluator().evaluate(position - index, colors[index], colors[index + 1]);
    }
}
