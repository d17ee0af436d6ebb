/*
 * Stand-in for com.getkeepsafe.taptargetview.TapTargetSequence (TapTargetView; the served versions
 * are AndroidX). Shows the targets one after another, each as a small dialog with its icon, title
 * and description; OK goes on to the next (onSequenceStep), cancelling stops (onSequenceCanceled),
 * and after the last onSequenceFinish is called.
 */
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TapTargetSequence {

	public interface Listener {
		void onSequenceFinish();

		void onSequenceStep(TapTarget lastTarget, boolean targetClicked);

		void onSequenceCanceled(TapTarget lastTarget);
	}

	private final Activity activity;
	private final List<TapTarget> targets = new ArrayList<>();
	private Listener listener;

	public TapTargetSequence(Activity activity) {
		this.activity = activity;
	}

	public TapTargetSequence targets(TapTarget... targets) {
		this.targets.addAll(Arrays.asList(targets));
		return this;
	}

	public TapTargetSequence listener(Listener listener) {
		this.listener = listener;
		return this;
	}

	public void start() {
		show(0);
	}

	private void show(final int index) {
		if (index >= targets.size()) {
			if (listener != null) listener.onSequenceFinish();
			return;
		}
		final TapTarget t = targets.get(index);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
		LinearLayout view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setPadding(pad, pad, pad, pad);
		view.setBackgroundColor(Color.argb(Math.round(t.outerCircleAlpha * 255), Color.red(t.outerCircleColor),
				Color.green(t.outerCircleColor), Color.blue(t.outerCircleColor)));
		if (t.icon != null) {
			ImageView icon = new ImageView(activity);
			icon.setImageDrawable(t.icon);
			view.addView(icon, new LinearLayout.LayoutParams(pad * 3, pad * 3));
		}
		TextView title = new TextView(activity);
		title.setText(t.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, t.titleTextSize);
		title.setTextColor(t.titleTextColor);
		if (t.typeface != null) title.setTypeface(t.typeface);
		view.addView(title);
		TextView description = new TextView(activity);
		description.setText(t.description);
		description.setTextSize(TypedValue.COMPLEX_UNIT_SP, t.descriptionTextSize);
		description.setTextColor(t.descriptionTextColor);
		if (t.typeface != null) description.setTypeface(t.typeface);
		view.addView(description);

		new AlertDialog.Builder(activity)
				.setView(view)
				.setCancelable(t.cancelable)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// targetClicked is always true here; the library passes false when a step
						// ends by a tap outside the target and the sequence goes on.
						if (listener != null) listener.onSequenceStep(t, true);
						show(index + 1);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (listener != null) listener.onSequenceCanceled(t);
					}
				})
				.show();
	}
}
