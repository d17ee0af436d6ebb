/*
 * Stand-in for com.roger.catloadinglibrary.CatLoadingView (the CatLoadingView library, not served
 * by any registry): a support DialogFragment that shows a spinning progress bar and a progress
 * text, in the given colour.
 */
package com.roger.catloadinglibrary;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CatLoadingView extends DialogFragment {

	private String text = "";
	private int color = Color.WHITE;
	private TextView textView;

	public void setText(String text) {
		this.text = text;
		if (textView != null) textView.setText(text);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isShowing() {
		return getDialog() != null && getDialog().isShowing();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
		LinearLayout view = new LinearLayout(getActivity());
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER);
		view.setPadding(pad, pad, pad, pad);
		// A plain indeterminate ProgressBar stands in for the library's animated cat drawing.
		ProgressBar bar = new ProgressBar(getActivity());
		bar.setIndeterminateTintList(ColorStateList.valueOf(color));
		view.addView(bar);
		textView = new TextView(getActivity());
		textView.setText(text);
		textView.setTextColor(color);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(0, pad / 2, 0, 0);
		view.addView(textView);
		dialog.setContentView(view);
		if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public void onDestroyView() {
		textView = null;
		super.onDestroyView();
	}
}
