/*
 * Extends the platform NumberPicker and sets its range in both constructors. setCurrent and
 * getCurrent pass straight through to setValue and getValue.
 */
package org.lanririx.breathe;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Number spinner of the relapse dialog, from 0 to 99.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context) {
		super(context);
		init();
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setMinValue(0);
		setMaxValue(99);
	}

	public void setCurrent(int current) {
		setValue(current);
	}

	public int getCurrent() {
		return getValue();
	}
}
