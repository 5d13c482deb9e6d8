/*
 * Builds the GraphicalView with no check that dataset and renderer are non-null and have the same
 * number of series; achartengine's ChartFactory throws IllegalArgumentException in that case,
 * while here draw just pairs series with renderers up to the shorter list.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Small working replacement for achartengine's ChartFactory (achartengine is not served).
 */
public class ChartFactory {

    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, dataset, renderer);
    }
}
