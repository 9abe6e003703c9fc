package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 1.x's LineChart (com.github.mikephil.charting, not served; a
 * renderer): draws the series of its LineData as a plain line with circles, from 0 up to the
 * largest value, scaled by zoom along x. The other settings are ignored; animations show the
 * end state at once.
 */
public class LineChart extends View {
    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private float scaleX = 1f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    /**
     * In this stub, only scaleX is used, and it multiplies onto every earlier zoom. scaleY and the
     * centre point (x, y) are ignored. MPAndroidChart instead zooms both axes about the pixel
     * point (x, y).
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        this.scaleX *= scaleX;
        invalidate();
    }

    public void animateX(int durationMillis) {
        invalidate();
    }

    public void setDrawYValues(boolean enabled) {
    }

    public void setDescription(String desc) {
    }

    public void setUnit(String unit) {
    }

    public void setDrawVerticalGrid(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) {
            return;
        }
        LineDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        float pad = set.getCircleSize() * 2;
        float w = getWidth() - 2 * pad;
        float h = getHeight() - 2 * pad;
        float max = set.getYMax() > 0 ? set.getYMax() : 1;
        int steps = Math.max(1, entries.size() - 1);
        float prevX = 0;
        float prevY = 0;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = pad + e.getXIndex() * w * scaleX / steps;
            float y = pad + h - e.getVal() / max * h;
            if (i > 0) {
                paint.setColor(set.getColor(0));
                paint.setStrokeWidth(set.getLineWidth());
                canvas.drawLine(prevX, prevY, x, y, paint);
            }
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, set.getCircleSize(), paint);
            prevX = x;
            prevY = y;
        }
    }
}
