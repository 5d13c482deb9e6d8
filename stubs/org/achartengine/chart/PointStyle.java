package org.achartengine.chart;

/**
 * Small working replacement for achartengine's PointStyle (achartengine is not served): how a series marks its points.
 */
public enum PointStyle {
    POINT, CIRCLE
}
