/*
 * Pairs an integer icon value with a view in two public fields.
 */
package org.lanririx.breathe;

import android.view.View;

public class IconData {
    public int icon;
    public View view;
}
