/*
 * draw here ignores pointStyle and marks every point with a circle, whereas achartengine draws the
 * shape of the chosen style.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * Small working replacement for achartengine's XYSeriesRenderer (achartengine is not served): how one series is drawn.
 */
public class XYSeriesRenderer {

    int color = Color.BLUE;
    PointStyle pointStyle = PointStyle.POINT;
    boolean fillPoints;
    boolean displayChartValues;
    boolean fillBelowLine;
    int fillBelowLineColor = Color.TRANSPARENT;
    float lineWidth = 1f;

    public void setColor(int color) {
        this.color = color;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void setDisplayChartValues(boolean displayChartValues) {
        this.displayChartValues = displayChartValues;
    }

    public void setFillBelowLine(boolean fillBelowLine) {
        this.fillBelowLine = fillBelowLine;
    }

    public void setFillBelowLineColor(int color) {
        fillBelowLineColor = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
