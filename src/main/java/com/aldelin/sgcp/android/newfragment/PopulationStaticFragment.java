/*
 * Shows population statistics as a line chart and a pie chart, both filled from fixed values
 * written in the code. Both the menu return item and the Back key pop the activity's fragment back
 * stack. On every resume the root view takes focus again, so its key listener can receive Back.
 */
package com.aldelin.sgcp.android.newfragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.XLabels;
import com.aldelin.sgcp.R;

import java.util.ArrayList;

/**
 * @Description 人口统计
 * @name PopulationStaticFragment
 */
public class PopulationStaticFragment extends Fragment {

	private LineChart mLineChart;
	private PieChart mPieChart;
	private View mContentView;
	/**
	 * Makes sure the initial zoom is applied only once for each fragment instance; if the view is
	 * created again, the chart is shown without that zoom.
	 */
	private boolean isZoom = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		mContentView = inflater.inflate(
				R.layout.fragment_population_static_layout, null);
		initView();
		return mContentView;
	}

	private void initView() {
		mLineChart = (LineChart) mContentView.findViewById(R.id.lineChartView);
		mPieChart = (PieChart) mContentView.findViewById(R.id.chart_pie_float);
		setPieChart();
		setChartLine();
		generatePieData();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_issue_edit, menu);
		// Hides the second item of the shared edit menu, leaving the return item visible.
		menu.getItem(1).setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.issue_menu_return) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
		// After popping, the event still goes to the default handler rather than being reported as
		// consumed.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		getFocus();
	}

	// 曲线图
	private void setChartLine() {
		mLineChart.setDrawYValues(true);
		mLineChart.setDescription("");
		mLineChart.setDrawVerticalGrid(false);
		mLineChart.setDrawGridBackground(false);
		mLineChart.setUnit(" 人");
		XLabels xl = mLineChart.getXLabels();
		xl.setCenterXLabelText(true);
		xl.setPosition(XLabels.XLabelPosition.BOTTOM);
		mLineChart.getYLabels().setLabelCount(4);
		if (isZoom) {
			// 设置缩放
			mLineChart.zoom(2, 1, 1, 1);
			isZoom = false;
		}
		mLineChart.setData(generateLineData());
		mLineChart.animateX(1000);
	}

	// 生成曲线图数据
	public LineData generateLineData() {

		ArrayList<String> xValues = new ArrayList<String>();
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		ArrayList<Integer> list = new ArrayList<Integer>();
		// Each pass takes the i-th of five fixed counts and pairs it with the label "i月", for
		// example i = 2 gives the entry (30, 2) under "2月"; the log line prints 25 on every pass.
		for (int i = 0; i < 5; i++) {
			xValues.add(i + "月");
			int value[] = new int[5];
			value[0] = 10;
			value[1] = 15;
			value[2] = 30;
			value[3] = 45;
			value[4] = 67;
			list.add(value[i]);
			Log.e("TAG", (value[0] + value[1]) + "");
			yValues.add(new Entry(list.get(i), i));
		}
		LineDataSet set1 = new LineDataSet(yValues, "人口趋势");// 修改表中的标题

		// 设置折线宽度
		set1.setLineWidth(3f);
		// 设置圆圈大小
		set1.setCircleSize(5f);
		// 设置高亮颜色
		set1.setHighLightColor(Color.rgb(244, 117, 117));
		// 设置线的颜色
		set1.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		// 设置圆圈颜色
		set1.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);

		// The x labels and the data set are paired by index, so the label count has to match the
		// entry positions.
		LineData data = new LineData(xValues, set1);
		return data;
	}

	// 设置饼状图
	private void setPieChart() {
		// 设置圆心是否透明
		mPieChart.setHoleColorTransparent(true);
		// 设置圆心大小
		mPieChart.setHoleRadius(60f);
		// 不显示描述
		mPieChart.setDescription("");

		// With percentage values turned on below, each slice shows its share of the total 170, for
		// example "60" is shown as about 35.3%.
		mPieChart.setDrawYValues(true);
		// 设置是否显示中心文字
		mPieChart.setDrawCenterText(true);
		// 设置是否绘制中心空洞
		mPieChart.setDrawHoleEnabled(true);
		// 设置开始角度
		mPieChart.setRotationAngle(0);
		// 设置饼状图各部分的外控名是否可见
		mPieChart.setDrawXValues(true);

		// 设置是否旋转
		mPieChart.setRotationEnabled(true);
		// 设置是否显示百分比
		mPieChart.setUsePercentValues(true);
		// 设置动画
		mPieChart.animateXY(1500, 1500);
	}

	// 生成饼状图数据
	private void generatePieData() {
		// 定义x,y轴的值
		ArrayList<String> xValues = new ArrayList<String>();// x轴list
		// 存放y轴的值，ArrayList<String>类型的都是为了方便获取值
		ArrayList<String> yValues = new ArrayList<String>();// y轴集合以String为类型
		ArrayList<Entry> yyVals = new ArrayList<Entry>(); // y轴集合以Entry为类型

		// 假数据
		String arrayValue[] = new String[] { "20", "10", "30", "50", "60" };
		String arrayName[] = new String[] { "常住", "流动", "境外", "特殊", "三无" };

		int count = 5;// 总数
		// 假数据赋值
		for (int i = 0; i < count; i++) {
			yValues.add(arrayValue[i]);
			xValues.add(arrayName[i]);
		}
		// y轴
		for (int i = 0; i < yValues.size(); i++) {
			// Converts the string values with Float.valueOf, so a non-numeric entry would throw a
			// NumberFormatException.
			yyVals.add(new Entry(Float.valueOf(yValues.get(i)), i));
		}

		ArrayList<String> newArrayList = new ArrayList<String>();// x轴标签的副本
		newArrayList.addAll(xValues);

		PieDataSet set1 = new PieDataSet(yyVals, "");// 饼状图数据集
		set1.setSliceSpace(3f);// 设置比列块之间的间隙

		// 添加颜色
		ArrayList<Integer> colors = new ArrayList<Integer>();
		// Slices take colors from this combined list in order, so the palettes here set the order
		// in which colors are used.
		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);
		colors.add(ColorTemplate.getHoloBlue());

		set1.setColors(colors);

		PieData data = new PieData(newArrayList, set1);
		mPieChart.setData(data);// 显示数据

		// Passing null clears any highlighted slice before the chart is redrawn.
		mPieChart.highlightValues(null);// 清除高亮
		mPieChart.invalidate(); // 刷新数据
	}

	private void getFocus() {
		// The view has to be focusable in touch mode, or requestFocus fails and the key listener
		// never receives Back.
		mContentView.setFocusableInTouchMode(true);
		mContentView.requestFocus();
		mContentView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP pops the stack once per Back press instead of once for
				// the key-down and again for the key-up.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					getActivity().getSupportFragmentManager().popBackStack();
					return true;
				} else {
					return false;
				}
			}
		});
	}
}
