/*
 * Draws a 3x3 grid of circles in a square area and turns a drag across it into an ordered list of
 * cells. Touch events go through touchAt, which finds the cell under the finger, inserts any
 * skipped middle cell and keeps mPattern and mSelected in step; onDraw paints lines, rings and
 * dots from that state. Each gesture starts with ACTION_DOWN clearing everything, and listeners
 * receive new lists holding the pattern, so later changes here do not alter what they hold.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码：手指按下后依次划过的点组成图案，抬起时交给OnPatternListener.onPatternDetected。
 * 跨过中间点时中间点一并选中；已选的点不能再选。
 */
public class LockPatternView extends View {

	/** 九宫格中的一个点。每个点只有一个实例，所以图案可以直接用List.equals比较。 */
	public static final class Cell {
		/**
		 * The nine shared instances, filled once by the static block; of() hands out only these,
		 * so == and List.equals compare patterns cell by cell.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}
		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/**
		 * Rows and columns must be 0-2; other values throw ArrayIndexOutOfBoundsException from the
		 * table lookup.
		 */
		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(" + row + "," + column + ")";
		}
	}

	/**
	 * Only Wrong changes the drawing (a different color for selected cells and lines); Correct and
	 * Animate look the same here.
	 */
	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * Cells in the order they were added; mSelected marks the same cells as a grid so checking a
	 * cell is constant time and touchAt never adds one twice.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>();
	private final boolean[][] mSelected = new boolean[3][3];
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private OnPatternListener mOnPatternListener;
	private boolean mInputEnabled = true;
	private boolean mAllowDrawPath = true;
	/**
	 * True from the first cell of a gesture until ACTION_UP or a reset; it controls the line to
	 * the finger and whether ACTION_UP reports a pattern.
	 */
	private boolean mPatternInProgress = false;
	/**
	 * Last handled touch position, used as the free end of the line drawn to the finger.
	 */
	private float mTouchX;
	private float mTouchY;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mOnPatternListener = listener;
	}

	/** 是否画出连线（小预览图只显示选中的点） */
	public void setmAllowDrawPath(boolean allowDrawPath) {
		mAllowDrawPath = allowDrawPath;
		invalidate();
	}

	public void disableInput() {
		mInputEnabled = false;
	}

	public void enableInput() {
		mInputEnabled = true;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mDisplayMode = displayMode;
		invalidate();
	}

	/**
	 * Replaces the pattern and sets the mode without calling the listener; resetPattern first ends
	 * any gesture in progress.
	 */
	public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
		resetPattern();
		for (Cell cell : pattern) {
			mPattern.add(cell);
			mSelected[cell.getRow()][cell.getColumn()] = true;
		}
		setDisplayMode(displayMode);
	}

	public void clearPattern() {
		resetPattern();
		invalidate();
	}

	/**
	 * Clears both pattern structures, returns to Correct mode and ends any gesture, but does not
	 * redraw; callers invalidate when needed.
	 */
	private void resetPattern() {
		mPattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mSelected[i][j] = false;
			}
		}
		mDisplayMode = DisplayMode.Correct;
		mPatternInProgress = false;
	}

	/** 图案转成字符串：每个点记为 行*3+列 */
	public static String patternToString(List<Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (Cell cell : pattern) {
			// Row-major digit 0-8, e.g. (0,0),(1,1),(2,2) gives 048.
			builder.append(cell.getRow() * 3 + cell.getColumn());
		}
		return builder.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// The smaller proposed side is used for both, so the view is always square.
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	private float cellSize() {
		// Side of one grid cell: a third of the smaller view dimension.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + (column + 0.5f) * cellSize();
	}

	private float centerY(int row) {
		return getPaddingTop() + (row + 0.5f) * cellSize();
	}

	/** 手指所在的点，不在任何点的圆内时为null */
	private Cell detectCell(float x, float y) {
		// Hit radius is 40% of a cell, wider than the 30% ring drawn in onDraw; e.g. with
		// 300-pixel cells a touch within 120 pixels of a centre counts, while touches in the gaps
		// return null.
		float radius = cellSize() * 0.4f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float dx = x - centerX(j);
				float dy = y - centerY(i);
				if (dx * dx + dy * dy <= radius * radius) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	/**
	 * Marks the cell in both structures, then gives the listener a new list with the pattern so
	 * far.
	 */
	private void addCell(Cell cell) {
		mSelected[cell.getRow()][cell.getColumn()] = true;
		mPattern.add(cell);
		if (mOnPatternListener != null) {
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	private void touchAt(float x, float y) {
		Cell cell = detectCell(x, y);
		// Touches outside every circle and cells already chosen are ignored, so dragging back over
		// a cell changes nothing.
		if (cell == null || mSelected[cell.getRow()][cell.getColumn()]) {
			return;
		}
		// The first new cell of a gesture starts the pattern, resets the mode to Correct and fires
		// onPatternStart once.
		if (!mPatternInProgress) {
			mPatternInProgress = true;
			mDisplayMode = DisplayMode.Correct;
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternStart();
			}
		}
		if (!mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			int rowDistance = cell.getRow() - last.getRow();
			int columnDistance = cell.getColumn() - last.getColumn();
			// 跨过中间点：两点的行差和列差都是偶数（0或±2）
			if ((Math.abs(rowDistance) == 2 || Math.abs(columnDistance) == 2)
					&& rowDistance % 2 == 0 && columnDistance % 2 == 0) {
				// Example: from (0,0) to (2,2) the middle is (1,1); from (0,0) to (0,2) it is
				// (0,1); from (0,0) to (2,1) the column step is odd, so nothing is inserted.
				Cell middle = Cell.of(last.getRow() + rowDistance / 2, last.getColumn() + columnDistance / 2);
				// A middle cell already chosen is not added again; the line simply passes over it.
				if (!mSelected[middle.getRow()][middle.getColumn()]) {
					addCell(middle);
				}
			}
		}
		addCell(cell);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mInputEnabled || !isEnabled()) {
			// Returning false declines the gesture, so the view gets none of its later events.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture always drops the previous pattern and any Wrong display.
			resetPattern();
			touchAt(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Batched intermediate points are replayed in order so a fast swipe does not skip
			// cells between events.
			for (int i = 0; i < event.getHistorySize(); i++) {
				touchAt(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			touchAt(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			// Reports only if at least one cell was hit; a touch that never reaches a circle
			// produces no callback.
			if (mPatternInProgress) {
				mPatternInProgress = false;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			resetPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			break;
		default:
			// Other actions are not consumed and cause no redraw.
			return false;
		}
		// Stored for each handled action so the trailing line follows the finger.
		mTouchX = event.getX();
		mTouchY = event.getY();
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = cellSize();
		int selectedColor = mDisplayMode == DisplayMode.Wrong ? Color.rgb(0xE5, 0x39, 0x35)
				: Color.rgb(0x1E, 0x88, 0xE5);
		mPaint.setStrokeWidth(cell * 0.04f);
		// With path drawing off, only the cell circles are drawn.
		if (mAllowDrawPath && mPattern.size() > 0) {
			mPaint.setColor(selectedColor);
			for (int i = 1; i < mPattern.size(); i++) {
				Cell from = mPattern.get(i - 1);
				Cell to = mPattern.get(i);
				canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()),
						centerX(to.getColumn()), centerY(to.getRow()), mPaint);
			}
			// While a gesture is active, a line runs from the last cell to the finger.
			if (mPatternInProgress) {
				Cell last = mPattern.get(mPattern.size() - 1);
				canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), mTouchX, mTouchY, mPaint);
			}
		}
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// Style is set for every cell because the filled dot below switches the paint to
				// FILL.
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(mSelected[i][j] ? selectedColor : Color.GRAY);
				canvas.drawCircle(centerX(j), centerY(i), cell * 0.3f, mPaint);
				if (mSelected[i][j]) {
					mPaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(centerX(j), centerY(i), cell * 0.1f, mPaint);
				}
			}
		}
		// Leaves the paint in STROKE so each frame starts from the same style.
		mPaint.setStyle(Paint.Style.STROKE);
	}
}
