/*
 * Shows an AlertDialog of up to five NumberPicker wheels (year, month, day, hour, minute), built
 * fresh from the current time on each showDateChooseDialog call. On confirm it formats the wheel
 * values into a string and hands it to the DateChooseInterface. setTimePickerGone and
 * setDateDialogTitle must be called before showDateChooseDialog, because the flags decide which
 * wheels are hidden when they are built and which parts getTime appends.
 */
package com.aldelin.sgcp.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.aldelin.sgcp.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 以滚轮（年、月、日、时、分）选择时间的对话框，确定后以"yyyy-MM-dd HH:mm"交给调用者；
 * 隐藏时、分时为"yyyy-MM-dd"，再隐藏日时为"yyyy-MM"
 */
public class DateChooseWheelViewDialog {

    public interface DateChooseInterface {
        /**
         * Receives the formatted time; the only call in this class passes false as the second
         * argument.
         */
        void getDateTime(String time, boolean longTimeChecked);
    }

    private Context mContext;
    private DateChooseInterface mChooseInterface;
    private String mTitle;
    private boolean mTimeGone;
    private boolean mDayGone;
    private NumberPicker mYear, mMonth, mDay, mHour, mMinute;

    public DateChooseWheelViewDialog(Context context, DateChooseInterface chooseInterface) {
        mContext = context;
        mChooseInterface = chooseInterface;
    }

    /**
     * @param timeGone 不选择时、分
     * @param dayGone  不选择日
     */
    public void setTimePickerGone(boolean timeGone, boolean dayGone) {
        mTimeGone = timeGone;
        mDayGone = dayGone;
    }

    public void setDateDialogTitle(String title) {
        mTitle = title;
    }

    public void showDateChooseDialog() {
        Calendar now = Calendar.getInstance();
        LinearLayout wheels = new LinearLayout(mContext);
        wheels.setGravity(android.view.Gravity.CENTER);
        // The year wheel covers the current year and the twenty years before it, twenty-one values
        // in all, and starts on the current year.
        mYear = wheel(wheels, now.get(Calendar.YEAR) - 20, now.get(Calendar.YEAR), now.get(Calendar.YEAR), false);
        // Calendar counts months from 0, so one is added to show and start on 1 to 12.
        mMonth = wheel(wheels, 1, 12, now.get(Calendar.MONTH) + 1, false);
        // The day wheel offers 1 to 31 for every month; getTime caps the picked day to the length
        // of the chosen month.
        mDay = wheel(wheels, 1, 31, now.get(Calendar.DAY_OF_MONTH), mDayGone);
        mHour = wheel(wheels, 0, 23, now.get(Calendar.HOUR_OF_DAY), mTimeGone);
        mMinute = wheel(wheels, 0, 59, now.get(Calendar.MINUTE), mTimeGone);
        new AlertDialog.Builder(mContext).setTitle(mTitle).setView(wheels)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.canfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mChooseInterface.getDateTime(getTime(), false);
                    }
                }).show();
    }

    /**
     * Creates a picker with the given range and start value, hides it when gone is true, and
     * appends it to parent, so the wheels appear left to right in call order.
     */
    private NumberPicker wheel(LinearLayout parent, int min, int max, int value, boolean gone) {
        NumberPicker picker = new NumberPicker(mContext);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setVisibility(gone ? View.GONE : View.VISIBLE);
        parent.addView(picker);
        return picker;
    }

    /** 所选时间，日不超过所选月份的天数 */
    private String getTime() {
        Calendar month = Calendar.getInstance();
        // clear() drops the current time fields so that only year, month and day 1 are set before
        // getActualMaximum is asked for the month's length.
        month.clear();
        // Calendar months count from 0, so the wheel's 1 to 12 is shifted down by one.
        month.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        String time = String.format(Locale.US, "%04d-%02d", mYear.getValue(), mMonth.getValue());
        if (!mDayGone) {
            // A day past the month end is clamped: picking 31 while the month is February of a
            // non-leap year gives 28, so the string ends in -02-28.
            time += String.format(Locale.US, "-%02d",
                    Math.min(mDay.getValue(), month.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        if (!mTimeGone) {
            // Hour and minute are appended after a space, zero-padded as in 09:05, only when the
            // time wheels are shown.
            time += String.format(Locale.US, " %02d:%02d", mHour.getValue(), mMinute.getValue());
        }
        return time;
    }
}
