/*
 * Draws an achartengine line chart into a 400x300 bitmap twice under Robolectric's native
 * graphics: once with three points and once with an empty series. The test then requires the two
 * images to differ. chart builds the same dataset and renderer setup for both drawings, so the
 * series is the only input that changes. A match would mean the points left no marks on the
 * canvas.
 */
package org.achartengine;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicalViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theLineChartDrawsThePointsItIsGiven() {
        XYSeries days = new XYSeries("");
        days.add(1, 2.5);
        days.add(2, 4.0);
        days.add(3, 1.0);

        // Bitmap.sameAs compares the dimensions and every pixel, so even a small stroke is enough
        // to make the images differ.
        assertFalse(draw(chart(days)).sameAs(draw(chart(new XYSeries("")))));
    }

    private View chart(XYSeries series) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(series);
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        // Both charts get the same axis limits from these calls, so any difference between the
        // images comes from the data rather than from the settings.
        renderer.setXAxisMax(3);
        renderer.setYAxisMin(0);
        renderer.setYAxisMax(6);
        XYSeriesRenderer line = new XYSeriesRenderer();
        // A 5 px line with a light blue fill below it makes the drawn points cover many pixels
        // rather than a thin stroke.
        line.setLineWidth(5f);
        line.setFillBelowLine(true);
        line.setFillBelowLineColor(0xffa6cffa);
        renderer.addSeriesRenderer(line);
        return ChartFactory.getLineChartView(context, dataset, renderer);
    }

    private static Bitmap draw(View view) {
        // Measuring with exact specs and laying out at 400x300 gives the view its size without
        // attaching it to a window. draw then paints it into a canvas backed by the bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
