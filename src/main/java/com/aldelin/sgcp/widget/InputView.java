/*
 * Builds a labelled field: a title TextView followed by a SelectorDrawableEditText that takes the
 * remaining width, both sized from one text size. The two-argument constructor reads all XML
 * attributes into fields before init runs, because init, initTextView and initEditText read those
 * fields to style the children. In button mode, and after convert(true), typing is turned off and
 * the cursor hidden, so the box acts as a pull-down trigger. A red required marker is drawn into a
 * square bitmap and attached to the title as a compound drawable. Text accessors, enabling and
 * listener setters are passed on to the inner box.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;

/**
 * 带有输入框的组合控件，输入框可以设置为按钮类型使用</br>
 * <Br>
 * 类继承于LinearLayout </br>
 */
public class InputView extends LinearLayout {

	/** 命名空间 */
	private final String nameSpace = "http://schemas.android.com/apk/res/android";
	/**
	 * Gap in pixels between title and box, applied as the title's right margin.
	 */
	private static final int MARGIN = 5;
	/**
	 * Side length in pixels of the square required-icon bitmap; 45 holds only for the one-argument
	 * constructor, the other reads it from a dimension resource.
	 */
	private int mRequiredIconHeight = 45;
	private TextView mTitle = null;
	private SelectorDrawableEditText mInputBox = null;
	private Context mContext = null;
	private String mText = null;
	/**
	 * Text size in pixels shared by title and box; code-created instances keep 10.
	 */
	private int mTitleSize = 10;
	/**
	 * Maximum character count; 0 means no length filter is installed during construction.
	 */
	private int mEditLength = 0;
	/**
	 * Initial box text from the attributes; null leads to empty text.
	 */
	private String mBoxContent = null;
	/** 是否按下拉按钮使用 */
	private boolean mUseButton = false;
	/** 是否为必填 */
	private boolean mRequire = false;
	/** 可伴有长本文输入框 */
	private boolean mHaveMoreLine = false;
	private OnInputBoxTouchListener onTouch = null;

	public InputView(Context context) {
		super(context);
		super.onSaveInstanceState();
		init(context, null);
	}

	/**
	 * All attributes must be read before init, since init builds the children from these fields.
	 */
	public InputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRequiredIconHeight = context.getResources().getDimensionPixelSize(
				R.dimen.requiredicon_height);
		// android:text is read as a resource reference; a literal string or a missing value falls
		// back to R.string.empty.
		mText = context.getString(attrs.getAttributeResourceValue(nameSpace,
				"text", R.string.empty));
		TypedArray a = context
				.obtainStyledAttributes(attrs, R.styleable.InputView);
		// Styleable values are read by index within R.styleable.InputView, and each index is
		// stored in the field named on its line.
		mUseButton = a.getBoolean(5, false);
		mRequire = a.getBoolean(3, false);
		mTitleSize = a.getDimensionPixelSize(4,
				context.getResources().getDimensionPixelSize(R.dimen.text_xlarge));
		mBoxContent = a.getString(2);
		mHaveMoreLine = a.getBoolean(1, false);
		mEditLength = a.getInteger(0,
				0);
		a.recycle();
		init(context, attrs);
		// The box takes the container's id, which can only happen after init has created it.
		mInputBox.setId(getId());
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Any exception from restoring saved state is caught and dropped, so the view keeps its
		// constructed state instead of throwing.
		try {
			super.onRestoreInstanceState(state);
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化
	 *
	 * @param context
	 *            上下文
	 * @param attrs
	 *            属性集合
	 * */
	private void init(Context context, AttributeSet attrs) {
		// Child order places the title before the box.
		mContext = context;
		initTextView(context);
		addView(mTitle);
		initEditText(attrs, context);
		addView(mInputBox);
		setPadding(0, context.getResources().getInteger(R.integer.inputview_padding),
				0, context.getResources()
				.getInteger(R.integer.inputview_padding));
	}

	/**
	 * 初始化标签
	 *
	 * @param context
	 *            上下文
	 */
	private void initTextView(Context context) {
		// Width wraps the title's text and height fills the row; the box gets the rest through its
		// weight.
		LayoutParams params = new LayoutParams((int) LayoutParams.WRAP_CONTENT,
				(int) LayoutParams.FILL_PARENT);
		mTitle = new TextView(mContext);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setGravity(Gravity.CENTER_VERTICAL);
		mTitle.setLayoutParams(params);
		mTitle.setAnimation(AnimationUtils.loadAnimation(context,
				R.anim.alpha_enter));
		// Set after setLayoutParams, yet still applied, because the title keeps this same params
		// object.
		params.rightMargin = MARGIN;
		if (mText != null) {
			mTitle.setText(mText);
		}

	}

	/**
	 * 初始化输入框
	 *
	 * @param attrs
	 *            属性列表
	 * @param context
	 *            上下文
	 */
	private void initEditText(AttributeSet attrs, Context context) {

		// Wrap width with weight 1.0 lets the box absorb all width the title leaves.
		LayoutParams params = new LayoutParams((int) LayoutParams.WRAP_CONTENT,
				(int) LayoutParams.FILL_PARENT, 1.0f);
		// attrs is null only from the one-argument constructor; otherwise the box is built from
		// the container's own AttributeSet, so android attributes written on InputView also reach
		// the box.
		if (attrs == null) {
			mInputBox = new SelectorDrawableEditText(mContext);
		} else {
			mInputBox = new SelectorDrawableEditText(mContext, attrs);
		}
		// Forces the box visible so a visibility attribute meant for the container does not hide
		// it.
		if (mInputBox.getVisibility() != View.VISIBLE) {
			mInputBox.setVisibility(View.VISIBLE);
		}
		mInputBox.setBackgroundResource(R.color.Transparent);
		mInputBox.setTextColor(Color.BLACK);
		mInputBox.setHint("");
		mInputBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);
		if (mBoxContent == null) {
			mInputBox.setText("");
		} else {
			mInputBox.setText(mBoxContent);
		}
		// Button mode: no touch focus, no cursor and an arrow drawable on the right.
		if (mUseButton) {
			// Multi-line boxes keep the input type from their attributes so they still take long
			// text.
			if (!mHaveMoreLine) {
				mInputBox.setInputType(InputType.TYPE_NULL);
			}
			mInputBox.clearFocus();
			mInputBox.setFocusableInTouchMode(false);
			mInputBox.setCursorVisible(false);
			mInputBox.setRightDrawables(context.getResources().getDrawable(
					R.drawable.inputview_right_normal), context.getResources()
					.getDrawable(R.drawable.inputview_right_normal));
			mInputBox.setTextColors(
					Color.BLACK,
					GlobalApplication.getInstance().getResources()
							.getColor(R.color.Black));
		}
		if (mUseButton) {
			if (mInputBox.getHint() != null) {
				mInputBox.setHint(mInputBox.getHint());
			} else {
				mInputBox.setHint(R.string.please_selecter);
			}

		}

		// Marker goes on the left at construction; it shows "*" only when required, otherwise a
		// blank bitmap of the same size keeps titles aligned.
		mTitle.setCompoundDrawablesWithIntrinsicBounds(
				getRequiredIcon(mRequiredIconHeight), null, null, null);
		if (mEditLength != 0) {
			setInputMaxLength(mEditLength);
		}
		mTitle.setAnimation(AnimationUtils.loadAnimation(context,
				R.anim.alpha_enter));
		mInputBox.setLayoutParams(params);
	}

	/**
	 * 设置输入框最大文字个数
	 *
	 * @param len
	 *            最大输入个数
	 * */
	public void setInputMaxLength(int len) {
		mEditLength = len;
		// Replaces every existing filter with a single length filter; with len 3 a fourth
		// character is rejected.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(len);
		mInputBox.setFilters(filters);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/*********
	 * 为标签添加必填标志
	 *
	 **********/
	public void setRequiredIcon() {
		// Unlike construction this puts the marker on the right; mRequire is unchanged, so a
		// non-required view gets a blank icon.
		mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getRequiredIcon(mRequiredIconHeight), null);
	}

	/***** 取得必填图标 */
	private BitmapDrawable getRequiredIcon(final int iconHeight) {

		// Font size is the icon height minus 10, never below 60: 45 gives 35, raised to 60; 100
		// gives 90.
		int fontSize = iconHeight - 10;
		if (fontSize <= 60) {
			fontSize = 60;
		}
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setTextSize(fontSize);
		paint.setTextAlign(Align.CENTER);

		FontMetrics fontMetrics = paint.getFontMetrics();
		float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
		// Half the leftover height is the top gap; subtracting it from the icon height gives the
		// glyph box's bottom, and subtracting the descent below the baseline gives the baseline y.
		float offY = iconHeight - (iconHeight - fontTotalHeight) / 2
				- fontMetrics.bottom;

		Bitmap bitmap = Bitmap.createBitmap(iconHeight, iconHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// With center alignment, x = iconHeight / 2 centres the glyph; integer division turns 45
		// into 22.
		if (mRequire) {
			canvas.drawText("*", iconHeight / 2, offY, paint);
		} else {
			canvas.drawText(" ", iconHeight / 2, offY, paint);
		}

		return new BitmapDrawable(bitmap);
	}

	/**
	 * 使输入框变为按钮被式样</br>true 变按钮</br>false 变输入框
	 *
	 * @param bButton
	 *            是否转为按钮
	 */
	public void convert(boolean bButton) {
		// The false branch reverses convertToButton: transparent background, plain text input
		// unless multi-line, touch focus, long click and cursor restored.
		if (bButton) {
			convertToButton();
		} else {
			mInputBox.setBackgroundResource(R.color.Transparent);
			if (!mHaveMoreLine) {
				mInputBox.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			mInputBox.setFocusableInTouchMode(true);
			mInputBox.setLongClickable(true);
			mInputBox.setCursorVisible(true);
		}
	}

	/** 转为按钮 **/
	private void convertToButton() {
		// Unlike constructor button mode, this also swaps in the pull-down selector background.
		if (!mHaveMoreLine) {
			mInputBox.setInputType(InputType.TYPE_NULL);
		}
		mInputBox.clearFocus();
		mInputBox.setBackgroundResource(R.drawable.btn_pull_down_selector);
		mInputBox.setFocusableInTouchMode(false);
		mInputBox.setLongClickable(false);
		mInputBox.setCursorVisible(false);
	}

	/**
	 * 取得输标签框</br>
	 *
	 * @return 标签框
	 * */
	public TextView getTextView() {
		return mTitle;
	}

	/**
	 * 设置按钮样式的输入框显示文字
	 *
	 * @param hint
	 *            显示文字
	 */
	public void setHint(String hint) {
		mInputBox.setHint(hint);
	}

	/**
	 * 设置标签内容</br>
	 *
	 * @param title
	 *            标签内容
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/*****************************************************************************************************************
	 * 该组件的公共方法
	 ******************************************************************************************************************* */
	/**
	 * 返回输入框</br>
	 *
	 * @return EditText 返回EditText
	 */
	public EditText getEditText() {
		return mInputBox;
	}

	/***** 去除必填标记 */
	public void disableRequire() {
		// Clears every compound drawable on the title, and isRequired still returns the attribute
		// value.
		mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}

	/***** 添加必填标记 */
	public void enableRequire() {
		mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getRequiredIcon(mRequiredIconHeight), null);
	}

	/* 判断是否为必填 */
	public boolean isRequired() {
		// Reflects only the constructor attribute; enableRequire and disableRequire leave it
		// untouched.
		return mRequire;
	}

	public String getContent() {
		return mInputBox.getText().toString();
	}

	public String getText() {
		return getContent();
	}

	public void setContent(String content) {
		mInputBox.setText(content);
	}

	public void setText(String content) {
		mInputBox.setText(content);
	}

	public void setText(CharSequence text) {
		mInputBox.setText(text);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The box handles typing and clicks, so it has to be enabled along with the container.
		mInputBox.setEnabled(enabled);
	}

	private OnClickListener mOnClick;

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Before init the box is null; such a call is ignored and the listener is not remembered.
		if (mInputBox == null) {
			return;
		}
		mOnClick = l;
		mInputBox.setOnClickListener(l);
	}

	/**
	 * Returns the last listener stored by setOnClickListener, or null if none was stored.
	 */
	public OnClickListener getOnClickListener() {
		return mOnClick;
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		// Touch and focus listeners go only to the box and are not null-guarded, so they need a
		// constructed box.
		mInputBox.setOnTouchListener(l);
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		mInputBox.setOnFocusChangeListener(l);
	}

	public interface OnInputBoxTouchListener {
		void onTouch(View v, MotionEvent event);
	}

	public void setOnInputBoxTouchListener(OnInputBoxTouchListener onTouch) {
		this.onTouch = onTouch;
	}
}
