package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart 1.x (not served): y axis label settings, ignored.
 */
public class YLabels {
    public void setLabelCount(int count) {
    }
}
