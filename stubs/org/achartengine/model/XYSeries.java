package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for achartengine's XYSeries (achartengine is not served): a named list of points.
 */
public class XYSeries {

    private final List<double[]> points = new ArrayList<>();

    /** The title is the legend's, which the app hides. */
    public XYSeries(String title) {
    }

    public void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    public int getItemCount() {
        return points.size();
    }

    public double getX(int index) {
        return points.get(index)[0];
    }

    public double getY(int index) {
        return points.get(index)[1];
    }
}
