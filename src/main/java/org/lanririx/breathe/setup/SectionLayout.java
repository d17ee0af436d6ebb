/*
 * A LinearLayout subclass with only the constructor used when inflating from XML, so layouts can
 * name it.
 */
package org.lanririx.breathe.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SectionLayout extends LinearLayout {

	public SectionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


}
