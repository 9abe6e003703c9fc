package com.github.mikephil.charting.data;

import java.util.ArrayList;

/**
 * Stand-in for MPAndroidChart 1.x (not served): data of a LineChart.
 */
public class LineData extends ChartData<LineDataSet> {

    public LineData(ArrayList<String> xVals, LineDataSet dataSet) {
        super(xVals, dataSet);
    }
}
