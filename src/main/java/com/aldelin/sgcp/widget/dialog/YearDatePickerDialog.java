/*
 * Wraps the platform DatePickerDialog in the Holo light dialog theme with the calendar view turned
 * off, so only the spinners remain. It also offers a depth-first search for the DatePicker inside
 * any view tree.
 */
package com.aldelin.sgcp.widget.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

/**
 * 以滚轮方式选择年月日的日期对话框；调用者可用findDatePicker找到其中的DatePicker并隐藏某一列
 */
public class YearDatePickerDialog extends DatePickerDialog {

    public YearDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
        super(context, android.R.style.Theme_Holo_Light_Dialog, listener, year, month, day);
        getDatePicker().setCalendarViewShown(false);
    }

    /**
     * 在group及其下级视图中查找第一个DatePicker，没有时返回null
     */
    public DatePicker findDatePicker(ViewGroup group) {
        // Children are checked in order, and each ViewGroup child is searched fully before the
        // next sibling, so the first DatePicker in that order is returned.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof DatePicker) {
                return (DatePicker) child;
            }
            if (child instanceof ViewGroup) {
                DatePicker picker = findDatePicker((ViewGroup) child);
                if (picker != null) {
                    return picker;
                }
            }
        }
        return null;
    }
}
