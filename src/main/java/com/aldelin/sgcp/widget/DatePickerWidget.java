/*
 * Shows Android date and time picker dialogs that start from, and write back into, one shared
 * Calendar, mCal, so the chainable setters must run before showDatePicker or showTimePicker. A
 * picked date is checked first against the today rules and then against the start or end bound.
 * The result, or an empty string when it is rejected, goes to the onDatePicked hook and then into
 * the caller view. Closing a dialog without a pick calls onCanceled instead, which clears the
 * caller, and the mAllowListenerOnDismiss flag carries that choice from the set listener to the
 * dismiss listener.
 */
package com.aldelin.sgcp.widget;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerWidget {
	private Calendar mCal = Calendar.getInstance();
	private Context mContext = null;
	private String mTimeForamt = "yyyy-MM-dd";
	private String mHoursForamt = "HH:mm";
	private View mCaller = null;
	private Date mMaxDate;
	private Date mMinDate;
	private boolean mNotAllowAfterToday = false;
	private boolean mNotAllowBeforeToday = false;
	/**
	 * True while a dialog is open with nothing picked; the set listeners clear it so the dismiss
	 * that follows a pick does not call onCanceled.
	 */
	private boolean mAllowListenerOnDismiss = true;

	private boolean mNotAllowTodayAndAfterToday = false;
	private boolean mNotAllowTodayAndBeforeToday = false;
	private boolean mAllowOnlyToday = false;
	/**
	 * Fixed when the widget is created, so the today rules compare against that day, not the day
	 * the dialog is shown.
	 */
	private Date mToday = new Date(System.currentTimeMillis());
	private Date mStartDate = null;
	private Date mEndDate = null;
	/**
	 * Field initializers run in order, so the pattern is yyyy-MM-dd-HH:mm; later setTimeFormat
	 * calls do not change how setMaxDate and setMinDate parse.
	 */
	private  SimpleDateFormat mFormat = new SimpleDateFormat(mTimeForamt + "-" + mHoursForamt);

	public DatePickerWidget(Context context) {
		mContext = context;
	}

	public final DatePickerWidget setPickerCaller(View caller) {
		mCaller = caller;
		return this;
	}

	public final void showDatePicker() {
		// Re-armed on each show so that a dialog closed without a pick counts as a cancel.
		mAllowListenerOnDismiss = true;
		DatePickerDialog d = new DatePickerDialog(mContext, new OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Cleared before any check, so even a rejected date does not also trigger
				// onCanceled on dismiss.
				mAllowListenerOnDismiss = false;
				// Only year, month and day change here; the time of day already in mCal stays, so
				// the today checks below compare calendar days, while the start and end checks
				// compare full instants. The month is zero-based, as in Calendar.
				mCal.set(year, monthOfYear, dayOfMonth);
				 SimpleDateFormat format = new SimpleDateFormat(mTimeForamt);
				String dateString = format.format(mCal.getTime());
				// Fixed-width yyyyMMdd strings sort in the same order as the days they name, so
				// compareTo gives day order: a pick one day before today makes
				// today.compareTo(picked) positive.
				SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
				String today = dayFormat.format(mToday);
				String picked = dayFormat.format(mCal.getTime());
				// The before-today rule wins outright; only when it is off is one of the others
				// applied, in the order after-today, today-and-after, today-and-before,
				// only-today.
				if (mNotAllowBeforeToday) {
					if (today.compareTo(picked) > 0) {
						Utils.showTip(R.string.day_before_error, false);
						// Rejection only blanks the text; the start and end checks below still
						// run, and the empty string is still delivered.
						dateString = "";
					}
				} else {
					if (mNotAllowAfterToday) {
						if (today.compareTo(picked) < 0) {
							Utils.showTip(R.string.day_after_error, false);
							dateString = "";
						}
					} else if (mNotAllowTodayAndAfterToday) {
						if (today.compareTo(picked) <= 0) {
							Utils.showTip(R.string.before_today, false);
							dateString = "";
						}
					} else if (mNotAllowTodayAndBeforeToday) {
						if (today.compareTo(picked) >= 0) {
							Utils.showTip(R.string.after_today, false);
							dateString = "";
						}
					} else if (mAllowOnlyToday) {
						if (!today.equals(picked)) {
							Utils.showTip(R.string.only_today, false);
							dateString = "";
						}
					}
				}
				// At most one bound is checked: when mStartDate is set, mEndDate is not looked at.
				// The comparison uses mCal's full instant, time of day included.
				if(mStartDate != null) {
					if(mStartDate.after(mCal.getTime())) {
						// The bound is shown in the current mTimeForamt pattern, between the two
						// resource strings.
						Utils.showTip(mContext.getResources().getString(R.string.date_error) + format.format(mStartDate) + mContext.getResources().getString(R.string.before_error), false);
						onDatePicked("", mCaller);
						execSetTextMethod(mCaller, "");
					} else {
						onDatePicked(dateString, mCaller);
						execSetTextMethod(mCaller, dateString);
					}
				} else if(mEndDate != null) {
					if(mEndDate.before(mCal.getTime())) {
						Utils.showTip(mContext.getResources().getString(R.string.date_error) + format.format(mEndDate) + mContext.getResources().getString(R.string.after_error), false);
						onDatePicked("", mCaller);
						execSetTextMethod(mCaller, "");
					} else {
						onDatePicked(dateString, mCaller);
						execSetTextMethod(mCaller, dateString);
					}
				} else {
					onDatePicked(dateString, mCaller);
					execSetTextMethod(mCaller, dateString);
				}
			}
		}, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));
		
		// Fires on every close, including one after a pick; the flag tells the two apart.
		d.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mAllowListenerOnDismiss) {
					onCanceled(mCaller);
				}
			}
		});
		
		// Read at show time, so setMaxDate and setMinDate may be called at any point before
		// showing.
		if (mMaxDate != null) {
			d.getDatePicker().setMaxDate(mMaxDate.getTime());
		}
		
		if (mMinDate != null) {
			d.getDatePicker().setMinDate(mMinDate.getTime());
		}
		d.show();
	}

	public final void showTimePicker() {
		mAllowListenerOnDismiss = true;
		TimePickerDialog pickerWidget = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				mAllowListenerOnDismiss = false;
				// Only hour and minute change here; no date rule or bound is checked in time mode.
				mCal.set(Calendar.MINUTE, minute); 
				mCal.set(Calendar.HOUR_OF_DAY, hourOfDay); 
				
				// The text holds only HH:mm, whatever mTimeForamt is, matching the 24-hour dialog
				// opened above.
				String dateString = new SimpleDateFormat(mHoursForamt).format(mCal.getTime());
				onDatePicked(dateString, mCaller);
				execSetTextMethod(mCaller, dateString);
			}
		}, mCal.get(Calendar.HOUR_OF_DAY), mCal.get(Calendar.MINUTE), true);
		
		pickerWidget.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mAllowListenerOnDismiss) {
					onCanceled(mCaller);
				}
			}
		});
		pickerWidget.show();
	}

	/**
	 * Empty hook for subclasses, called before the caller's text is set, with the formatted date
	 * or with an empty string when a rule rejected the pick.
	 */
	public void onDatePicked(String date, View whichView) {
	}

	
	/**
	 * Each today setter clears at most one other flag, so rules set earlier can stay on; the
	 * priority in onDateSet then decides which one applies.
	 */
	public final DatePickerWidget notAllowBeforeToday() {
		mNotAllowBeforeToday = true;
		mNotAllowAfterToday = false;
		return this;
	}
	
	/**
	 * Takes effect only when no other today rule is on, since it is last in the check chain.
	 */
	public final DatePickerWidget notAllowBeforeAndAfterToday() {
		mAllowOnlyToday = true;
		return this;
		
	}
	
	public final DatePickerWidget notAllowAfterToday() {
		mNotAllowAfterToday = true;
		mNotAllowBeforeToday = false;
		return this;
	}
	
	public final DatePickerWidget notAllowTodayAndBeforeToday() {
		mNotAllowTodayAndBeforeToday = true;
		mNotAllowAfterToday = false;
		return this;
	}
	
	public final DatePickerWidget notAllowTodayAndAfterToday() {
		mNotAllowTodayAndAfterToday = true;
		mNotAllowBeforeToday = false;
		return this;
	}

	/**
	 * Resets only the before-today and after-today flags; the other three today rules keep their
	 * values.
	 */
	public final DatePickerWidget noDateLimit() {
		mNotAllowBeforeToday = false;
		mNotAllowAfterToday = false;
		return this;
	}
	
	/**
	 * Month is zero-based as in Calendar, and the time of day already in mCal is kept.
	 */
	public final DatePickerWidget setDefaultDate(int year, int month, int day) {
		mCal.set(year, month, day);
		return this;
	}
	
	public final DatePickerWidget setDefaultTime(int hourOfDay, int minute) {
		mCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		mCal.set(Calendar.MINUTE, minute);
		return this;
	}
	
	public final DatePickerWidget setDefaultDateAndTime(int year, int month, int day, int hourOfDay, int minute) {
		setDefaultDate(year, month, day);
		return setDefaultTime(hourOfDay, minute);
	}
	
	/**
	 * The parsed maximum is moved 100 seconds later. If both parses fail, the previous maximum
	 * stays and only a stack trace is printed; null or empty input changes nothing.
	 */
	public DatePickerWidget setMaxDate(String maxDate) {
		
		if (maxDate != null && !maxDate.equals("")) {
			try {
				mMaxDate = mFormat.parse(maxDate);
				mMaxDate.setTime(mMaxDate.getTime() + 100000);
			} catch (ParseException e1) {
				try{
					//若第一次转换抛出异常，说明给定的参数不含时分，此时补上 00:00 再转换。
					maxDate += "-00:00";
					mMaxDate = mFormat.parse(maxDate);
					mMaxDate.setTime(mMaxDate.getTime() + 100000);
				}catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return this;

	}

	/**
	 * Parses like setMaxDate but adds no offset, so a bare day sets the limit at that day's
	 * midnight.
	 */
	public DatePickerWidget setMinDate(String minDate) {
		if (minDate != null && !minDate.equals("")) {
			try {
				mMinDate = mFormat.parse(minDate);
			} catch (ParseException e) {
				try{
					//若第一次转换抛出异常，说明给定的参数不含时分，此时补上 00:00 再转换。
					minDate += "-00:00";
					mMinDate = mFormat.parse(minDate);
				}catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
			}
		return this;

	}
	
	/**
	 * Affects only the text of picked dates and of the bounds shown in error tips.
	 */
	public final DatePickerWidget setTimeFormat(String format) {
		mTimeForamt = format;
		return this;
	}
	
	/**
	 * Either may be null; when both are set, only startDate is enforced.
	 */
	public final DatePickerWidget setAllowDate(Date startDate, Date endDate) {
		mStartDate = startDate;
		mEndDate = endDate;
		return this;
	}
	
	/**
	 * Default cancel action: clears a TextView or InputView; any other view, and null, are left
	 * alone.
	 */
	public void onCanceled(View whichView) {
		if (whichView instanceof TextView) {
			((TextView) whichView).setText("");
		} else if (whichView instanceof InputView) {
			((InputView) whichView).setText("");
		}
	}
	
	/**
	 * Any other view type is reached through reflection; getDeclaredMethod finds only a
	 * setText(String) declared on the caller's own class, not an inherited one, and any failure is
	 * logged with the text left unchanged.
	 */
	private void execSetTextMethod(View caller, String dateString) {
		if (caller == null) return;
		
		if (caller instanceof TextView) {
			((TextView) caller).setText(dateString);
		} else if (caller instanceof InputView) {
			((InputView) caller).setText(dateString);
		} else {
			Method method;
			try {
				method = caller.getClass().getDeclaredMethod("setText", String.class);
				
				method.invoke(caller, new Object[]{dateString});
			} catch (Exception e) {
				Debug.Log(e);
			}
		}
	}
	
	
}
