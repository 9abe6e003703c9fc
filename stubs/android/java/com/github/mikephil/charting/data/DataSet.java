package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart 1.x (not served): the entries of one series, its label and colours.
 */
public abstract class DataSet {
    private final List<Entry> yVals;
    private final String label;
    protected List<Integer> colors = new ArrayList<Integer>();

    protected DataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
        colors.add(0xFF8CEAFF);
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    /**
     * The colour of entry i; the colours repeat when there are fewer than entries.
     */
    public int getColor(int i) {
        return colors.get(i % colors.size());
    }

    public float getYMax() {
        float max = 0;
        for (Entry e : yVals) {
            max = Math.max(max, e.getVal());
        }
        return max;
    }

    public float getYValueSum() {
        float sum = 0;
        for (Entry e : yVals) {
            sum += e.getVal();
        }
        return sum;
    }
}
