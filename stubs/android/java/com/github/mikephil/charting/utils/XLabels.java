package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart 1.x (not served): x axis label settings, ignored.
 */
public class XLabels {

    public enum XLabelPosition { BOTTOM }

    public void setPosition(XLabelPosition position) {
    }

    public void setCenterXLabelText(boolean center) {
    }
}
