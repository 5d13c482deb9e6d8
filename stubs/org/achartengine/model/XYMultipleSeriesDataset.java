package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for achartengine's XYMultipleSeriesDataset (achartengine is not served): the series of a chart.
 */
public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<>();

    public void addSeries(XYSeries xySeries) {
        series.add(xySeries);
    }

    public List<XYSeries> getSeries() {
        return series;
    }
}
