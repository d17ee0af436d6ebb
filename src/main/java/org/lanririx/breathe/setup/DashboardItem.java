/*
 * Contract for dashboard cards: a position read and written with a Context, a layout type code and
 * an image drawable.
 */
package org.lanririx.breathe.setup;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A reorderable dashboard card. Its position is stored per card; getItemType picks its layout.
 */
public interface DashboardItem {

	void setPos(Context ctx, int pos);

	int getPos(Context ctx);

	int getItemType();

	void setImageDrawable(Drawable drw);

	Drawable getImageDrawable();
}
