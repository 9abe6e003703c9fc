/*
 * Shows a statistics panel: previous, shown and next month labels above a pie chart, with an info
 * line that describes the tapped slice. The (context, items, total) constructor inflates the
 * layout, configures the chart with the slice sizes, four fixed colours and the total, adds the
 * layout as the single child, then fills the month labels from the system clock. Tapping the
 * previous or next label moves all three months one step, no earlier than the same month a year
 * back and no later than the system month, and reports the new year and month to the listener.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelin.sgcp.R;

import java.util.Calendar;

public class StatisticsView extends ViewGroup implements View.OnClickListener {
    private TextView mLast; // 显示上一个月
    private TextView mCurrent; // 显示当前选择时间
    private TextView mNext; // 显示下一个月
    private int mSysYear; // 系统年份
    private int mSysMonth; // 系统月份
    private int mYear; // 选择年份
    /**
     * Month numbers 1 to 12 behind the previous, shown and next labels; only mYear tracks a year,
     * and it belongs to the shown month.
     */
    private int mLastDate;
    private int mCurrDate;
    private int mNextDate;
    private OnDateChangedLinstener mDateChangedListener;
    private View view;
    private TextView textInfo;
    private PieChartView pieChart;
    private float[] items;
    private String[] colors = {"#6A5ACD", "#20B2AA", "#FFFF00", "#00BFFF"};
    private int total;
    private float animSpeed = 7;
    private Context context;

    public StatisticsView(Context context, float[] items, int total) {
        super(context);
        this.context = context;
        this.items = items;
        this.total = total;
        initView();
    }

    /**
     * Inflates nothing; only the three-argument constructor creates the labels and the chart.
     */
    public StatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView() {
        // Inflated without a parent, so the layout has no parameters yet; addView then gives it
        // ViewGroup's defaults, WRAP_CONTENT both ways.
        view = LayoutInflater.from(context).inflate(R.layout.statistics_layout, null);
        mLast = (TextView) view.findViewById(R.id.last);
        mCurrent = (TextView) view.findViewById(R.id.curr);
        mNext = (TextView) view.findViewById(R.id.next);
        mLast.setOnClickListener(this);
        mCurrent.setOnClickListener(this);
        mNext.setOnClickListener(this);

        // Runs before addView and initDate. Later setItems and setTotal calls pass their values on
        // to the chart.
        intitPieChart();
        addView(view);
        initDate();
    }

    private void intitPieChart() {
        // 饼状图
        textInfo = (TextView) view.findViewById(R.id.text_item_info);
        pieChart = (PieChartView) view.findViewById(R.id.parbar_view);
        pieChart.setAnimEnabled(true);
        pieChart.setItemsSizes(items);
        pieChart.setItemsColors(colors);
        pieChart.setRotateSpeed(animSpeed);
        pieChart.setTotal(total);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen width divided by 2.3 and truncated: a 1080-pixel-wide screen gives 469.
        pieChart.setRaduis((int) (dm.widthPixels / 2.3));
        pieChart.setOnItemSelectedListener(new OnPieChartItemSelectedLinstener() {

            @Override
            public void onPieChartItemSelected(PieChartView view, int index, String color, float size, float rate,
                    boolean isRemainder, float rotateTime) {
                Log.e("Main", "onClicked item : " + index);
                textInfo.setTextColor(Color.parseColor(pieChart
                        .getShowItemColor()));
                if (isRemainder) {
                    textInfo.setText("多余的部分" + index + "\r\nitem size: " + size
                            + "\r\nitem color: " + color + "\r\nitem rate: " + rate
                            + "\r\nrotateTime : " + rotateTime);
                } else {
                    // size is a percentage, so the count is total scaled by it and truncated:
                    // total 200 with size 12.5 gives 25. Joining the Spanned from Html.fromHtml
                    // into a String keeps its text but drops any styling.
                    textInfo.setText("所占比例 " + size + "%"+"\n"+  Html.fromHtml(String.format(
                            context.getText(R.string.person_statistics_number).toString(),
                            (int) (total * size / 100) + "条")));
                }
                textInfo.setVisibility(VISIBLE);
                AlphaAnimation alphaAnim = new AlphaAnimation(0.1f, 1f);
                // The fade lasts three times rotateTime in milliseconds, so 250 gives 750 ms.
                alphaAnim.setDuration((int) (rotateTime * 3));
                textInfo.startAnimation(alphaAnim);
            }

        });
        pieChart.setShowItem(0, true, true);
    }

    private void initDate() {
        // 刷新时间年/月
        Calendar date = Calendar.getInstance();
        mSysYear = date.get(Calendar.YEAR);
        mYear = mSysYear;
        // Calendar.MONTH counts from 0, so January becomes 1 and, with the wrap below, shows 12
        // and 2 beside it.
        mSysMonth = date.get(Calendar.MONTH) + 1;
        mCurrDate = mSysMonth;
        // 相邻月份跨年时回绕
        mLastDate = mCurrDate == 1 ? 12 : mCurrDate - 1;
        mNextDate = mCurrDate == 12 ? 1 : mCurrDate + 1;

        freshDate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first child is placed, filling the whole view; the inflated layout is the only
        // child ever added.
        getChildAt(0).layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as its own size whatever their mode, so an AT_MOST parent spec is
        // used like EXACTLY.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            int childWidthSpec = 0;
            int childHeightSpec = 0;
            View child = getChildAt(i);
            LayoutParams layoutParams = child.getLayoutParams();
            // Positive sizes are exact, FILL_PARENT takes this view's full size and WRAP_CONTENT
            // is capped by it. A size of exactly 0 matches no branch and leaves the spec 0, which
            // is UNSPECIFIED with size 0.
            if (layoutParams.width > 0)
                childWidthSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
            else if (layoutParams.width == LayoutParams.FILL_PARENT)
                childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            else if (layoutParams.width == LayoutParams.WRAP_CONTENT)
                childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);

            if (layoutParams.height > 0)
                childHeightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height,
                        MeasureSpec.EXACTLY);
            else if (layoutParams.height == LayoutParams.FILL_PARENT)
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            else if (layoutParams.height == LayoutParams.WRAP_CONTENT)
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

            child.measure(childWidthSpec, childHeightSpec);
        }

    }

    @Override
    public void onClick(View v) {
        // A tap on the shown month's label matches no case and does nothing.
        switch (v.getId()) {
            case R.id.last:
                // Blocks when the shown month is 12 months before the system month. For example,
                // with system month 5, showing month 5 of last year stops here.
                if ((mSysYear - mYear) * 12 + mSysMonth - mCurrDate >= 12) {
                    Toast.makeText(this.context, "只能查询一年内的数据哦!", Toast.LENGTH_SHORT).show();
                } else {
                    // Moving back wraps across the year: labels 1, 2, 3 become 12, 1, 2. Labels
                    // 12, 1, 2 become 11, 12, 1, and mYear drops because the shown month leaves
                    // January. Labels 11, 12, 1 become 10, 11, 12.
                    if (mLastDate == 1) {
                        mLastDate = 12;
                        mCurrDate--;
                        mNextDate--;
                    } else if (mLastDate == 12) {
                        mLastDate--;
                        mCurrDate = 12;
                        mNextDate--;
                        mYear--;
                    } else if (mLastDate == 11) {
                        mLastDate--;
                        mCurrDate--;
                        mNextDate = 12;
                    } else {
                        mLastDate--;
                        mCurrDate--;
                        mNextDate--;
                    }
                    freshDate();
                    // The listener gets the new year and shown month, with mNext as the view
                    // argument in both directions.
                    if (null != mDateChangedListener)
                        mDateChangedListener.onDateChanged(mNext, mYear, mCurrDate);
                }
                break;
            case R.id.next:
                // Forward moves stop at the system month; in an earlier year any month may
                // advance, December into January included.
                if (mSysYear == mYear && mCurrDate >= mSysMonth) {
                    Toast.makeText(this.context, "这个月还没到哦!", Toast.LENGTH_SHORT).show();
                } else {
                    // Mirrors the backward wrap: 10, 11, 12 becomes 11, 12, 1; 11, 12, 1 becomes
                    // 12, 1, 2 and mYear rises; 12, 1, 2 becomes 1, 2, 3.
                    if (mNextDate == 12) {
                        mLastDate++;
                        mCurrDate++;
                        mNextDate = 1;
                    } else if (mNextDate == 1) {
                        mLastDate++;
                        mCurrDate = 1;
                        mNextDate++;
                        mYear++;
                    } else if (mNextDate == 2) {
                        mLastDate = 1;
                        mCurrDate++;
                        mNextDate++;
                    } else {
                        mLastDate++;
                        mCurrDate++;
                        mNextDate++;
                    }
                    freshDate();
                    if (null != mDateChangedListener)
                        mDateChangedListener.onDateChanged(mNext, mYear, mCurrDate);
                }
                break;
        }

    }

    private void freshDate() {
        // Rewrites all three labels from the fields; each path that changes the months calls it
        // afterwards.
        mLast.setText(mLastDate + "月");
        mCurrent.setText(mYear + "年" + mCurrDate + "月");
        mNext.setText(mNextDate + "月");
    }

    public float[] getItems() {
        return items;
    }

    public void setItems(float[] items) {
        this.items = items;
        // Also replaces the chart's sizes, which needs the chart built by the three-argument
        // constructor.
        pieChart.setItemsSizes(items);
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
        pieChart.setTotal(total);
    }

    public OnDateChangedLinstener getDateChangedListener() {
        return mDateChangedListener;
    }

    public void setDateChangedListener(OnDateChangedLinstener dateChangedListener) {
        this.mDateChangedListener = dateChangedListener;
    }
}
