/*
 * Shows a row of up to five dots for a list of issue handling logs, joined by short lines, with a
 * two-line message area below. initView builds both parts and highlights the rightmost dot, which
 * stands for the first log. Tapping a dot greys every dot, highlights the tapped one, shows the
 * log it maps to and slides the message area in. Dot ids double as positions, and the click
 * handler reads issueDealLogs, dotLayout and the two text views set up by initView, so initView
 * must run with a non-empty list first.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.issue.IssueLogNew;
import com.aldelin.sgcp.util.DensityUtil;

import java.util.List;

public class DotView extends LinearLayout {
	private int dotNum = 0;
	private LinearLayout dotLayout;
	private LinearLayout messageLayout;
	private TextView handleInfo;
	private TextView message;
	/**
	 * Id of the highlighted dot; ids run from 0 on the left to dotNum - 1 on the right.
	 */
	private int checkedPosition = -1;
	private List<IssueLogNew> issueDealLogs;
	private Context context;

	public DotView(Context context) {
		super(context);
		this.context = context;
	}

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void initView(List<IssueLogNew> issueDealLogs) {
		// A null or empty list clears the view and leaves the earlier fields as they were.
		if (issueDealLogs == null || issueDealLogs.isEmpty()) {
			this.removeAllViews();
			return;
		}
		this.issueDealLogs = issueDealLogs;
		// Only the first five logs get dots; later entries are never shown.
		if (issueDealLogs.size() <= 5) {
			dotNum = issueDealLogs.size();
		} else {
			dotNum = 5;
		}
		setOrientation(LinearLayout.VERTICAL);
		dotLayout = new LinearLayout(context);
		dotLayout.setOrientation(LinearLayout.HORIZONTAL);
		dotLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		dotLayout.setGravity(Gravity.CENTER_VERTICAL);

		for (int i = 0; i < dotNum; i++) {

			ImageView dot = new ImageView(context);
			dot.setOnClickListener(listener);

			// The id is the dot's position, which the click listener turns into a log index.
			dot.setId(i);
			// The rightmost dot starts highlighted, matching initMessageView, which shows log 0.
			if (dotNum - 1 == i) {
				dot.setImageResource(R.drawable.dot_green);
				dot.setColorFilter(Color.parseColor("#3D9CF4"));
				checkedPosition = dotNum - 1;
			} else {
				dot.setImageResource(R.drawable.dot_gray);
				dot.setColorFilter(Color.parseColor("#D9D9D9"));
			}
			dotLayout.addView(dot);

			// A line goes after every dot but the last, so n dots get n - 1 lines.
			if (dotNum - 1 > i) {
				View split = LayoutInflater.from(context).inflate(
						R.layout.control_split, null);
				// The size is in raw pixels, not scaled by density.
				ViewGroup.LayoutParams lineParams = new ViewGroup.LayoutParams(
						50,// =========把線做短==========
						2);
				split.setLayoutParams(lineParams);
				dotLayout.addView(split);
			}
		}

		addView(dotLayout);
		addView(initMessageView());
	}

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Every ImageView child is reset to the grey look, which covers all the dots.
			for (int i = 0; i < dotLayout.getChildCount(); i++) {
				if (dotLayout.getChildAt(i) instanceof ImageView) {
					ImageView imageView = (ImageView) dotLayout.getChildAt(i);
					imageView.setImageResource(R.drawable.dot_gray);
					imageView.setColorFilter(Color.parseColor("#D9D9D9"));
				}

			}

			ImageView imageView = (ImageView) v;
			imageView.setImageResource(R.drawable.dot_green);
			imageView.setColorFilter(Color.parseColor("#3D9CF4"));

			checkedPosition = v.getId();

			// Dots map to logs right to left through dotNum - 1 - id: with three logs, the
			// leftmost dot (id 0) shows log 2 and the rightmost (id 2) shows log 0. Name and time
			// are joined by the literal, and time and description by nothing.
			handleInfo.setText(issueDealLogs.get(dotNum - 1 - checkedPosition)
					.getDealUserName()
					+ "于"
					+ issueDealLogs.get(dotNum - 1 - checkedPosition)
							.getDealTime()
					+ issueDealLogs.get(dotNum - 1 - checkedPosition)
							.getDealDescription());
			String messageText = "";
			// A null content is shown as the fixed placeholder text.
			if (issueDealLogs.get(dotNum - 1 - checkedPosition).getContent() == null)
				messageText = "无";
			else
				messageText = issueDealLogs.get(dotNum - 1 - checkedPosition)
						.getContent();

			message.setText("留言:" + messageText);

			Animation animation = AnimationUtils.loadAnimation(context,
					R.anim.in_from_right1);
			messageLayout.startAnimation(animation);

			postInvalidate();
		}
	};

	/**
	 * Fills the message area from log 0, so issueDealLogs must be set and non-empty; initView
	 * ensures both before calling it.
	 */
	private View initMessageView() {
		messageLayout = new LinearLayout(context);
		handleInfo = new TextView(context);
		message = new TextView(context);
		handleInfo.setSingleLine(true);
		message.setSingleLine(true);
		handleInfo.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		message.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

		handleInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		handleInfo.setTextColor(Color.parseColor("#666666"));
		message.setTextColor(Color.parseColor("#4D6383"));

		messageLayout.setOrientation(LinearLayout.VERTICAL);
		messageLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		handleInfo.setPadding(0, DensityUtil.dip2px(context, 10), 0, 0);
		message.setPadding(0, DensityUtil.dip2px(context, 10), 0, 0);

		handleInfo.setText(issueDealLogs.get(0).getDealUserName() + "于"
				+ issueDealLogs.get(0).getDealTime()
				+ issueDealLogs.get(0).getDealDescription());
		String messageText = "";
		if (issueDealLogs.get(0).getContent() == null) {
			messageText = "无";
		} else {
			messageText = issueDealLogs.get(0).getContent();
		}

		message.setText("留言:" + messageText);

		messageLayout.addView(handleInfo);
		messageLayout.addView(message);

		return messageLayout;
	}

	public TextView getHandleInfo() {
		return handleInfo;
	}

	/**
	 * A view set here is not added to the layout, but later clicks write into it.
	 */
	public void setHandleInfo(TextView handleInfo) {
		this.handleInfo = handleInfo;
	}

	public TextView getMessage() {
		return message;
	}

	public void setMessage(TextView message) {
		this.message = message;
	}

}
