/*
 * Pairs a Snackbar with a color and two flags; isShown is true only while shown is set and
 * dismissed is not.
 */
package org.lanririx.breathe.setup;

import android.support.design.widget.Snackbar;

public class SnackbarItem {
	public Snackbar snackBar;
	public int color;
	public boolean shown =false;
	public boolean dismissed =false;

	public SnackbarItem(Snackbar item, int color) {
		snackBar = item;
		this.color = color;
	}

	public boolean isShown() {
		return shown && !dismissed;
	}
}
