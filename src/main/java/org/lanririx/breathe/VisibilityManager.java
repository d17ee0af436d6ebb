/*
 * Holds one process-wide visible flag in a static field, false until setVisible is called, with no
 * synchronization.
 */
package org.lanririx.breathe;

public class VisibilityManager {

	private static boolean mIsVisible = false;

	public static void setVisible(boolean isVisible) {
		mIsVisible = isVisible;
	}

	public static boolean isVisible() {
		return mIsVisible;
	}
}
