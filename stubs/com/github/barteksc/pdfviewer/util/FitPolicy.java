package com.github.barteksc.pdfviewer.util;

/**
 * Plain stand-in for android-pdf-viewer's FitPolicy (com.github.barteksc, not served).
 */
public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
