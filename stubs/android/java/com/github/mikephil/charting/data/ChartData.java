package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 1.x (not served): the x labels and the one series a chart shows.
 */
public abstract class ChartData<T extends DataSet> {
    private final List<String> xVals;
    private final T dataSet;

    protected ChartData(List<String> xVals, T dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public T getDataSet() {
        return dataSet;
    }
}
