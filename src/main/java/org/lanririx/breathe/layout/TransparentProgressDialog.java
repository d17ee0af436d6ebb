/*
 * A PopupWindow that shows dialogView at the given width, height and focusability, with its
 * progress spinner tinted in the theme's dark colour from ColorUtils.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import org.lanririx.breathe.R;
import org.lanririx.breathe.setup.ColorUtils;

public class TransparentProgressDialog extends PopupWindow {

	private Context context;
	private ImageView iv;
	private ProgressBar pb;
	private View view;
	private View dialogView;

	public TransparentProgressDialog(Context context, View dialogView, View view, int width, int height, boolean focusable) {
		super(dialogView, width, height, focusable);
		this.view = view;
		this.context = context;
		this.dialogView = dialogView;

		// tint the spinner with the theme's dark color
		ProgressBar pb = (ProgressBar) dialogView.findViewById(R.id.progressBar1);
		// SRC_ATOP keeps the spinner drawable's alpha shape and paints its visible pixels in the
		// tint colour. dialogView must contain progressBar1, or this line dereferences null.
		pb.getIndeterminateDrawable().setColorFilter(ColorUtils.getColorDark(context), PorterDuff.Mode.SRC_ATOP);
	}

	public void show() {

	}

	@Override
	public void dismiss() {

	}

}
