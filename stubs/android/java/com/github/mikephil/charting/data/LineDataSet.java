package com.github.mikephil.charting.data;

import java.util.ArrayList;

/**
 * Stand-in for MPAndroidChart 1.x (not served): a line series with its line and circle style.
 */
public class LineDataSet extends DataSet {
    private float lineWidth = 1f;
    private float circleSize = 4f;
    private int circleColor = 0xFF8CEAFF;

    public LineDataSet(ArrayList<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    /**
     * Ignores the colour in this stub, unlike MPAndroidChart, which keeps it for drawing
     * highlights.
     */
    public void setHighLightColor(int color) {
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }
}
