/*
 * Builds a settings row that toggles a checked state: a vertical layout holds a title with a check
 * icon on its left or right, and a summary line below. The constructor reads the title, both
 * summaries, the initial state, the icon side, a padding switch and the title colour from layout
 * attributes, then creates both child views and shows the state. A tap on the row, or setChecked,
 * stores the new state, updates the summary and the icon, then notifies the listener if one is
 * set. disable and enable switch clickability and colour both texts grey or black.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonVariable;

/**
 * 封装设置中的开关
 */
public class SettingCheckView extends LinearLayout implements
    android.view.View.OnClickListener {

  private Boolean mIsChecked = false; // 选择值
  private Drawable mCheckOn; // 选择状态
  private Drawable mCheckOff; // 未选择状态
  private DrawableTextView mTitleView; // 显示标题
  private TextView mSummaryView; // 显示内容

  private Boolean mShowLeft = false; // 是否居左显示位置
  private OnCheckListener mCheckListener = null; // 设置监听回调
  private String mTitle; // 标题值
  private String mSummaryOn; // 选择状态内容
  private String mSummaryOff; // 未选择状态内容
  private int mTitleColor; // 标题文本颜色
  private int mTextDark; // 深色状态
  private int mTextGray; // 灰色状态
  private Boolean mSetPadding = true; // 是否设置默认Padding值

  public SettingCheckView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(LinearLayout.VERTICAL);
    setGravity(Gravity.CENTER_VERTICAL);
    // 获得属性配置Id
    TypedArray a =
        context.obtainStyledAttributes(attrs, R.styleable.SwitchSettingView);
    // 获取参数
    mTitle = a.getString(5);
    mSummaryOn = a.getString(4);
    mSummaryOff = a.getString(3);
    mIsChecked = a.getBoolean(1, false);
    mShowLeft = a.getBoolean(2, false);
    mSetPadding = a.getBoolean(0, true);
    mTitleColor = context.getResources().getColor(a.getResourceId(6, R.color.Black));
    a.recycle();
    // 读取布局值
    int padding =
        (int) context.getResources().getDimension(R.dimen.widget_xlarge);
    // setTextSize(float) treats its argument as scaled pixels, so each pixel dimension is divided
    // by CommonVariable.DENSITY and then truncated by the int cast.
    int titleTextSize =
        (int) (context.getResources().getDimension(R.dimen.text_large) / CommonVariable.DENSITY);
    int summaryTextSize =
        (int) (context.getResources().getDimension(R.dimen.text_medium) / CommonVariable.DENSITY);
    // 读取默认值颜色/内边距
    mTextDark = context.getResources().getColor(R.color.Black);
    mTextGray = context.getResources().getColor(R.color.Gray);
    if(mSetPadding){
    setPadding(padding, padding, padding, padding);
    }
    mCheckOn = context.getResources().getDrawable(R.drawable.check_view_on);
    mCheckOff = context.getResources().getDrawable(R.drawable.check_view_off);
    // 初始化标题
    mTitleView = new DrawableTextView(context);
    // The title view must exist before setDrawable runs below, just as the summary view must exist
    // before setSummary.
    mTitleView.setGravity(Gravity.CENTER_VERTICAL);
    mTitleView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.FILL_PARENT));
    mTitleView.setText(mTitle);
    mTitleView.setTextSize(titleTextSize);
    mTitleView.setTextColor(mTitleColor);
    // 设置是否选中
    setDrawable(mIsChecked);
    // 设置动画效果
    mTitleView.setAnimation(AnimationUtils.loadAnimation(context,
        R.anim.alpha_enter));
    // 添加进布局
    addView(mTitleView);
    // 设置单击事件
    setOnClickListener(this);
    // 初始化显示内容区域
    mSummaryView = new TextView(context);
    mSummaryView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.FILL_PARENT));
    mSummaryView.setTextSize(summaryTextSize);
    mSummaryView.setTextColor(mTextDark);
    // 设置动画效果
    mSummaryView.setAnimation(AnimationUtils.loadAnimation(context,
        R.anim.alpha_enter));
    // 设置状态内容
    setSummary(mIsChecked);
    // 添加进布局
    addView(mSummaryView);
  }

  public interface OnCheckListener {
    void onChecked(View v, Boolean isChecked);
  }

  /**
   * 设置选择图标
   */
  private void setDrawable(boolean isCheck) {
    // Exactly one side gets the icon: left when mShowLeft, otherwise right. setCompoundDrawables
    // keeps the drawables' own bounds instead of sizing them.
    if (isCheck) {
      mTitleView.setCompoundDrawables(
          mShowLeft ? mCheckOn : null,
          null,
          mShowLeft ? null : mCheckOn,
          null);
    } else {
      mTitleView.setCompoundDrawables(
          mShowLeft ? mCheckOff : null,
          null,
          mShowLeft ? null : mCheckOff,
          null);
    }
    mTitleView.setCompoundWithBounds();
  }

  /**
   * 设置文本内容
   */
  private final void setSummary(Boolean isActive) {
    if (isActive) {
      mSummaryView.setText(mSummaryOn);
    } else {
      mSummaryView.setText(mSummaryOff);
      // == compares references, so the summary is hidden only when both summaries are null. The
      // test runs only on the unchecked branch, and nothing in this class shows the view again.
      if (mSummaryOff == mSummaryOn && mSummaryOn == null)
        mSummaryView.setVisibility(View.GONE);
    }
  }

  /**
   * 设置按钮失效
   */
  public final void disable() {
    setClickable(false);
    mTitleView.setTextColor(mTextGray);
    mSummaryView.setTextColor(mTextGray);
  }

  /**
   * 设置按钮被用
   */
  public final void enable() {
    setClickable(true);
    // Both texts return to mTextDark, the Black colour, not to the title colour read from
    // attributes.
    mTitleView.setTextColor(mTextDark);
    mSummaryView.setTextColor(mTextDark);
  }

  /**
   * 是否被选择
   */
  public boolean isChecked() {
    return mIsChecked;
  }

  /**
   * 设置是否被选择
   */
  public final void setChecked(boolean b) {
    // The listener fires even when b equals the current state, so calling setChecked from
    // onChecked re-enters the callback.
    setSummary((mIsChecked = b));
    setDrawable(mIsChecked);
    if (mCheckListener != null)
      mCheckListener.onChecked(this, mIsChecked);
  }

  /**
   * 设置单击事件
   */
  public final void setOnCheckEvent(OnCheckListener onCheckEvent) {
    // One listener is kept, and null stops notifications. The constructor makes this view its own
    // click listener, so a later setOnClickListener call would stop the toggle.
    mCheckListener = onCheckEvent;
  }

  @Override
  public void onClick(View view) {
    setSummary((mIsChecked = !mIsChecked));
    setDrawable(mIsChecked);
    if (mCheckListener != null)
      mCheckListener.onChecked(this, mIsChecked);
  }

}
