/*
 * Preference whose dialog is a TimePicker seeded from the date in DataModule's getCigData(), or
 * from the current time when that is null. Picker changes keep h and m current, and onClick
 * records the pressed button. onDialogClosed turns h and m into locale-dependent text, which is
 * persisted and passed to the change listener only after a positive click. onCreateDialogView
 * clears the recorded button, so each opening starts with none.
 */
package org.lanririx.breathe.setup;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TimePicker;

import java.util.Date;
import java.util.Locale;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.data.DataModule;

public class TimePickerPreference extends DialogPreference implements
		TimePicker.OnTimeChangedListener,
		TimePickerDialog.OnTimeSetListener {
	private final static String VALIDATION_EXPRESSION = "[0-2]*[0-9]:[0-5]*[0-9]";
	private TimePicker tp;
	private int h;
	private int m;
	private String defaultValue;

	public TimePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public TimePickerPreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}

	private void initialize() {
		
		setPersistent(true);
	}

	@Override
	protected View onCreateDialogView() {
		
		buttonPress = -999;
		tp = new TimePicker(new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		tp.setIs24HourView(DateFormat.is24HourFormat(getContext()));
		tp.setOnTimeChangedListener(this);

		Date d = new Date();
		if (DataModule.getInstance().getCigData().getDate() != null) {
			d = DataModule.getInstance().getCigData().getDate();
		}
		// the time part follows the first space of the formatted date
		String[] strd = Evaluator.df().format(d).trim().split(" ");
		// Needs a second space-separated token that starts with hour:minute, so a time part of
		// "14:05" gives h 14 and m 5; any other shape throws while the dialog view is built.
		h = Integer.parseInt(strd[1].split(":")[0]);
		m = Integer.parseInt(strd[1].split(":")[1]);

		if (h >= 0 && m >= 0) {
			// Records the loaded time as soon as the dialog opens, before any button is pressed.
			onTimeChanged(tp, h, m);

			tp.setCurrentHour(h);
			tp.setCurrentMinute(m);
		}
		return tp;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hour, int minute) {
		h = hour;
		m = minute;
	}

	
	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		onTimeChanged(view, hour, minute);
	}

	
	/**
	 * super always gets the value, but the field keeps only strings matching
	 * VALIDATION_EXPRESSION, so "23:05" is kept and "7:75" is not.
	 */
	@Override
	public void setDefaultValue(Object defaultValue) {
		super.setDefaultValue(defaultValue);

		if (!(defaultValue instanceof String))
			return;

		if (!((String) defaultValue).matches(VALIDATION_EXPRESSION))
			return;

		this.defaultValue = (String) defaultValue;
	}
	/**
	 * Button code from onClick; -999 means no button yet, so closing without a click never
	 * persists.
	 */
	int buttonPress = -999;
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		buttonPress = which;
	}

	/**
	 * On close, h and m become display text: "de" gives 24-hour "15:07", other languages 12-hour
	 * "3:07 PM". It is persisted only after a positive click.
	 */
	@Override
	public void onDialogClosed(boolean positiveResult) {
		
		// Clearing focus lets a value still being typed in the picker reach onTimeChanged before h
		// and m are read.
		tp.clearFocus();
		
		String add = "";
		Locale l = Locale.getDefault();
		String la = l.getLanguage();
	
		int disph = h;
		String strm;
		{
			if (la.equals("de")) {
				if (m < 10)
					strm= "0" + m;
				else
					strm = "" + m;
			} else {
				// Midnight and noon both show as 12: hour 0 with minute 5 gives "12:05 AM", and
				// hour 12 gives "12:05 PM".
				add = " AM";
				if (disph >= 12) {
					add = " PM";
					disph -= 12;
				}
				if (disph == 0)
					disph = 12;
				if (m < 10)
					strm= "0" + m;
				else
					strm = "" + m;

			}
		}
		String result = disph + ":" + strm + add;
	
		// Uses the recorded button rather than positiveResult, and persists before calling the
		// listener, whatever the listener returns.
		if (buttonPress == DialogInterface.BUTTON_POSITIVE) {
			persistString(result);

			callChangeListener(result);
		}
	}

}
