/*
 * Unlike achartengine's renderer, which only holds settings while chart classes do the drawing,
 * this one paints the whole chart itself in draw, and several of its settings are stored but never
 * read.
 */
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Small working replacement for achartengine's XYMultipleSeriesRenderer (achartengine is not served): the chart's
 * axes, labels, grid, margins and colours, and one XYSeriesRenderer per series. GraphicalView draws from it.
 */
public class XYMultipleSeriesRenderer {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * draw never reads orientation and always lays x out horizontally, whereas achartengine turns
     * the chart a quarter turn for VERTICAL.
     */
    Orientation orientation = Orientation.HORIZONTAL;
    final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    final TreeMap<Double, String> xTextLabels = new TreeMap<>();
    final TreeMap<Double, String> yTextLabels = new TreeMap<>();
    double xAxisMin = Double.NaN;
    double xAxisMax = Double.NaN;
    double yAxisMin = Double.NaN;
    double yAxisMax = Double.NaN;
    /**
     * xLabels and yLabels are never read, so draw shows only the text labels and no numeric ones,
     * whereas achartengine draws about that many numeric labels per axis.
     */
    int xLabels = 5;
    int yLabels = 5;
    float labelsTextSize = 10;
    float legendTextSize = 12;
    float pointSize = 3;
    float yLabelsPadding;
    int[] margins = {20, 30, 10, 20};
    int marginsColor = Color.TRANSPARENT;
    boolean applyBackgroundColor;
    int axesColor = Color.LTGRAY;
    int gridColor = Color.argb(75, 200, 200, 200);
    int xLabelsColor = Color.LTGRAY;
    int yLabelsColor = Color.LTGRAY;
    Paint.Align xLabelsAlign = Paint.Align.CENTER;
    Paint.Align yLabelsAlign = Paint.Align.CENTER;
    Paint.Align yAxisAlign = Paint.Align.LEFT;
    boolean showGridX;
    boolean showGridY;
    boolean showCustomTextGrid;
    boolean displayValues;
    /**
     * No legend is ever drawn here, so showLegend, legendTextSize and fitLegend change nothing,
     * whereas achartengine draws a legend by default.
     */
    boolean showLegend = true;
    boolean fitLegend;
    /**
     * The pan, zoom and click flags are only stored, and GraphicalView here handles no touches, so
     * the chart never pans, zooms or reports clicks as achartengine's can.
     */
    boolean panEnabled = true;
    boolean zoomXEnabled = true;
    boolean zoomYEnabled = true;
    boolean clickEnabled;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void addYTextLabel(double y, String text) {
        yTextLabels.put(y, text);
    }

    public void clearYTextLabels() {
        yTextLabels.clear();
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    /** Number of evenly spaced numeric labels; 0 leaves only the text labels. */
    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public void setYLabelsPadding(float padding) {
        yLabelsPadding = padding;
    }

    /** Top, left, bottom, right, in pixels. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    /**
     * The scale argument is ignored here and in the two align setters below, so one value serves
     * every scale, whereas achartengine keeps a separate value per scale.
     */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public void setXLabelsAlign(Paint.Align align) {
        xLabelsAlign = align;
    }

    public void setYLabelsAlign(Paint.Align align, int scale) {
        yLabelsAlign = align;
    }

    public void setYAxisAlign(Paint.Align align, int scale) {
        yAxisAlign = align;
    }

    public void setShowGridX(boolean show) {
        showGridX = show;
    }

    public void setShowGridY(boolean show) {
        showGridY = show;
    }

    public void setShowCustomTextGrid(boolean show) {
        showCustomTextGrid = show;
    }

    public void setDisplayValues(boolean display) {
        displayValues = display;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public void setFitLegend(boolean fit) {
        fitLegend = fit;
    }

    public void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }

    public void setZoomEnabled(boolean enabled) {
        setZoomEnabled(enabled, enabled);
    }

    public void setZoomEnabled(boolean x, boolean y) {
        zoomXEnabled = x;
        zoomYEnabled = y;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    /** Draws the dataset as a line chart into a width x height area (GraphicalView's job). */
    public void draw(Canvas canvas, XYMultipleSeriesDataset dataset, int width, int height) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (applyBackgroundColor) {
            canvas.drawColor(marginsColor);
        }
        float left = margins[1];
        float top = margins[0];
        float right = width - margins[3];
        float bottom = height - margins[2];
        double minX = xAxisMin;
        double maxX = xAxisMax;
        double minY = yAxisMin;
        double maxY = yAxisMax;
        for (XYSeries series : dataset.getSeries()) {
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Double.isNaN(xAxisMin) ? min(minX, series.getX(i)) : minX;
                maxX = Double.isNaN(xAxisMax) ? max(maxX, series.getX(i)) : maxX;
                minY = Double.isNaN(yAxisMin) ? min(minY, series.getY(i)) : minY;
                maxY = Double.isNaN(yAxisMax) ? max(maxY, series.getY(i)) : maxY;
            }
        }
        if (Double.isNaN(minX) || Double.isNaN(maxX) || Double.isNaN(minY) || Double.isNaN(maxY)) {
            return;
        }
        double spanX = maxX > minX ? maxX - minX : 1;
        double spanY = maxY > minY ? maxY - minY : 1;
        paint.setTextSize(labelsTextSize);
        paint.setStrokeWidth(1);
        for (Double y : yTextLabels.keySet()) {
            float py = (float) (bottom - (y - minY) / spanY * (bottom - top));
            if (showGridX) {
                paint.setColor(gridColor);
                canvas.drawLine(left, py, right, py, paint);
            }
            paint.setColor(yLabelsColor);
            paint.setTextAlign(yLabelsAlign);
            canvas.drawText(yTextLabels.get(y), left - yLabelsPadding, py, paint);
        }
        for (Double x : xTextLabels.keySet()) {
            float px = (float) (left + (x - minX) / spanX * (right - left));
            if (showGridY) {
                paint.setColor(gridColor);
                canvas.drawLine(px, top, px, bottom, paint);
            }
            paint.setColor(xLabelsColor);
            paint.setTextAlign(xLabelsAlign);
            canvas.drawText(xTextLabels.get(x), px, bottom + labelsTextSize, paint);
        }
        paint.setColor(axesColor);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        List<XYSeries> all = dataset.getSeries();
        for (int s = 0; s < all.size() && s < seriesRenderers.size(); s++) {
            XYSeries series = all.get(s);
            XYSeriesRenderer r = seriesRenderers.get(s);
            Path line = new Path();
            float firstX = 0;
            float lastX = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float px = (float) (left + (series.getX(i) - minX) / spanX * (right - left));
                float py = (float) (bottom - (series.getY(i) - minY) / spanY * (bottom - top));
                if (i == 0) {
                    line.moveTo(px, py);
                    firstX = px;
                } else {
                    line.lineTo(px, py);
                }
                lastX = px;
            }
            if (r.fillBelowLine && series.getItemCount() > 0) {
                Path fill = new Path(line);
                fill.lineTo(lastX, bottom);
                fill.lineTo(firstX, bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(r.fillBelowLineColor);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(r.color);
            paint.setStrokeWidth(r.lineWidth);
            canvas.drawPath(line, paint);
            paint.setStyle(r.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int i = 0; i < series.getItemCount(); i++) {
                float px = (float) (left + (series.getX(i) - minX) / spanX * (right - left));
                float py = (float) (bottom - (series.getY(i) - minY) / spanY * (bottom - top));
                canvas.drawCircle(px, py, pointSize / 2, paint);
                if (r.displayChartValues) {
                    canvas.drawText(String.valueOf(series.getY(i)), px, py - pointSize, paint);
                }
            }
            paint.setStrokeWidth(1);
        }
    }

    private static double min(double a, double b) {
        return Double.isNaN(a) ? b : Math.min(a, b);
    }

    private static double max(double a, double b) {
        return Double.isNaN(a) ? b : Math.max(a, b);
    }
}
