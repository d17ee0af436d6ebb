/*
 * Only the code and XML constructors are declared, so it can be created in code or inflated from a
 * layout without a style argument.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView of the profile's "about" text. The code uses no more than TextView offers.
 */
public class TypeWriter extends TextView {

	public TypeWriter(Context context) {
		super(context);
	}

	public TypeWriter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
