/*
 * Lazily created singleton that keeps a Context given through setContext and loads string
 * resources through it, with a fallback when that lookup fails.
 */
package org.lanririx.breathe;

import android.content.Context;

import org.lanririx.breathe.data.DataModule;

public class TU {
	private TU() {

	}

	private static TU	ref	= null;

	public static TU acc() {
		if (TU.ref == null)
			TU.ref = new TU();
		return TU.ref;
	}

	// -------------------------------------------------------------------------
	//
	// variables

	private Context	ctx	= null;

	// -------------------------------------------------------------------------
	//
	// methods

	public void setContext(final Context ctx) {
		this.ctx = ctx;
	}

	public Context getContext() {
		return this.ctx;
	}

	/**
	 * Returns the string for resource id. A ctx that was never set, or an id it cannot resolve,
	 * makes the first lookup throw, which triggers the fallback. Every path ends with worked set
	 * to true, so the loop body runs once.
	 */
	public String text(final int id) {
		String str = "";
		boolean worked = true;
		// falls back to the main activity, then to an empty string
		do {
			try {
				str = this.ctx.getString(id);
				worked = true;
			}
			catch (final Exception e) {
				worked = false;
			}
			try {
				if (!worked) {
					str = DataModule.getInstance().getMainActivity().getString(id);
					worked = true;
				}
			}
			catch (final Exception e) {
				str = "";
				worked = true;
			}
		}
		while (!worked);
		return str;
	}

}
