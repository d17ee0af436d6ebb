/*
 * Lets the user pick a date in a preference dialog and stores it as a "dd.MM.yyyy" string. Each
 * time the dialog opens, a spinner-only DatePicker is built and seeded from the date in
 * DataModule's cig data, or from today. Every picker change rewrites pendingDate through
 * onDateChanged. onClick records the pressed button, and onDialogClosed persists pendingDate only
 * after the positive button. It then reads the stored string back through getDay, getMonth and
 * getYear to build a summary that depends on the locale.
 */
package org.lanririx.breathe.setup;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.lanririx.breathe.data.DataModule;

public class DatePickerPreference extends DialogPreference implements
		DatePicker.OnDateChangedListener,
		DatePickerDialog.OnDateSetListener {

	/**
	 * Returned by getPersistedString when nothing is stored. The parsers read fixed character
	 * positions, so any replacement set through setDefaultValue must keep the "dd.MM.yyyy" shape.
	 */
	private String defaultValue = "00.00.1900";
	private static final String VALIDATION_EXPRESSION = "[0-9]*[0-9]*[0-9]*[0-9].[0-1]*[0-9].[0-3]*[0-9]";
	private DatePicker tp;
	/**
	 * The date string onDateChanged builds for the current opening. It is null until the picker
	 * reports a date and is cleared each time the dialog view is created.
	 */
	private String pendingDate;

	public DatePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public DatePickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		setPersistent(true);
	}

	@Override
	protected View onCreateDialogView() {
		// Resets the per-opening state so that a button press or date left over from an earlier
		// opening cannot be persisted by this one.
		buttonPress = -999;
		pendingDate = null;
		// Prefers the date held in DataModule's cig data; when that is null the picker starts on
		// the current date.
		Date date = new Date();
		if (DataModule.getInstance().getCigData().getDate() != null)
			date = DataModule.getInstance().getCigData().getDate();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int m = cal.get(Calendar.MONTH);
		int d = cal.get(Calendar.DAY_OF_MONTH);
		int y = cal.get(Calendar.YEAR);

		// The ContextThemeWrapper gives the picker the Holo light dialog theme whatever the
		// hosting context's theme is.
		tp = new DatePicker(new ContextThemeWrapper(getContext(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar));

		// setCalendarViewShown exists only from API 11. On older versions the call is skipped and
		// the picker keeps its default layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			tp.setCalendarViewShown(false);

		if (y == -1)
			tp.init(1990, 1, 1, this);
		else {
			// Records the opening date before any change, so that confirming without touching the
			// picker still stores a value.
			onDateChanged(tp, y, m, d);
			tp.init(y, m, d, this);
		}
		return (tp);
	}

	@Override
	public void setDefaultValue(Object obj) {
		super.setDefaultValue(obj);
		// Only String defaults replace the fallback date; other types still reach the superclass
		// but leave defaultValue unchanged.
		if (obj instanceof String)
			defaultValue = (String) obj;

	}

	private int getYear() {
		String date = getPersistedString(defaultValue);
		// The year is everything from index 6, so "05.03.2024" gives 2024. A non-numeric part
		// makes Integer.valueOf throw NumberFormatException.
		return date == null ? -1 : Integer.valueOf(date.substring(6));
	}

	private int getMonth() {
		String date = getPersistedString(defaultValue);
		// Characters 3 and 4 hold the month as stored, so "05.03.2024" gives 3.
		return date == null ? -1 : Integer.valueOf(date.substring(3, 5));
	}

	private int getDay() {
		String date = getPersistedString(defaultValue);
		// Characters 0 and 1 hold the day, so "05.03.2024" gives 5.
		return date == null ? -1 : Integer.valueOf(date.substring(0, 2));
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		String strday;
		if (dayOfMonth < 10) {
			strday = "0" + dayOfMonth;
		} else {
			strday = dayOfMonth + "";
		}
		// Builds "dd.MM.yyyy" with the month shifted from 0-based to 1-based, e.g. (2024, 2, 5)
		// becomes "05.03.2024"; it is stored when the dialog is confirmed.
		pendingDate = (strday
				+ "."
				+ (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : ""
						+ (monthOfYear + 1)) + "." + year);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The dialog callback reuses the same formatting, so both listeners produce identical
		// pendingDate strings.
		onDateChanged(view, year, monthOfYear, dayOfMonth);
	}

	/**
	 * Holds the last button passed to onClick. The value -999 matches no DialogInterface button
	 * constant, so onDialogClosed treats it as not confirmed.
	 */
	int buttonPress = -999;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Overrides DialogPreference's handler, so the button is only recorded here and
		// onDialogClosed decides from it rather than from positiveResult.
		buttonPress = which;
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		tp.clearFocus();

		// Only a positive-button press stores the date. Back, an outside tap or the negative
		// button leave the persisted value as it was.
		if (buttonPress == DialogInterface.BUTTON_POSITIVE) {
			if (pendingDate != null)
				persistString(pendingDate);
			setTitle(getTitle());

			String strday;
			// Rebuilds the summary from the persisted string rather than from pendingDate, so a
			// confirmed opening with no pending date still shows the stored value.
			if (getDay() < 10) {
				strday = "0" + getDay();
			} else {
				strday = "" + getDay();
			}
			String strmon;
			if (getMonth() + 1 < 10) {
				strmon = "0" + (getMonth() + 1);
			} else {
				strmon = "" + (getMonth() + 1);
			}
			String strmon2;
			if (getMonth() < 10) {
				strmon2 = "0" + getMonth();
			} else {
				strmon2 = "" + getMonth();
			}

			String dispv = strday + "." + strmon + "." + getYear();
			// A German locale shows day.month.year and any other locale year-month-day. For
			// example, stored "05.03.2024" shows as "05.03.2024" or "2024-03-05".
			Locale l = Locale.getDefault();
			if (l.getLanguage().equals("de")) {
				dispv = strday + "." + strmon2 + "." + getYear();
			} else {
				dispv = getYear() + "-" + strmon2 + "-" + strday;

			}
			setSummary(dispv);
			// Listeners receive the display string, not the stored "dd.MM.yyyy" value, and their
			// boolean result is ignored.
			callChangeListener(dispv);
		}

		// Parsing errors from a malformed stored string are caught here, so this block cannot
		// throw out of onDialogClosed.
		try {
			String strday;
			if (getDay() < 10) {
				strday = "0" + getDay();
			} else {
				strday = "" + getDay();
			}
			String strmon;
			if (getMonth() + 1 < 10) {
				strmon = "0" + (getMonth() + 1);
			} else {
				strmon = "" + (getMonth() + 1);
			}
			String strmon2;
			if (getMonth() < 10) {
				strmon2 = "0" + getMonth();
			} else {
				strmon2 = "" + getMonth();
			}
			String dispv = strday + "." + strmon + "." + getYear();
			Locale l = Locale.getDefault();
			if (l.getLanguage().equals("de")) {
				dispv = strday + "." + strmon2 + "." + getYear();
			} else {
				dispv = getYear() + "-" + strmon2 + "-" + strday;

			}

		} catch (Exception e) {
		}

	}

}
