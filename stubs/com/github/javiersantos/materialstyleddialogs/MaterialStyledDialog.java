/*
 * Stand-in for com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog (the
 * MaterialStyledDialogs library, not served by any registry). Its Builder puts a header picture,
 * title and description into a view and hands the dialog, its two buttons and their callbacks to
 * the served material-dialogs MaterialDialog.
 */
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

public class MaterialStyledDialog {

	public static class Builder {
		private final Context context;
		private final MaterialDialog.Builder dialog;
		private int title;
		private int description;
		private int headerDrawable;
		private boolean darkerOverlay;
		private boolean scrollable;
		private int maxLines;

		public Builder(Context context) {
			this.context = context;
			dialog = new MaterialDialog.Builder(context);
		}

		public Builder setTitle(int title) {
			this.title = title;
			return this;
		}

		public Builder setDescription(int description) {
			this.description = description;
			return this;
		}

		public Builder setHeaderDrawable(int drawable) {
			headerDrawable = drawable;
			return this;
		}

		public Builder withDarkerOverlay(boolean darker) {
			darkerOverlay = darker;
			return this;
		}

		public Builder setScrollable(boolean scrollable, int maxLines) {
			this.scrollable = scrollable;
			this.maxLines = maxLines;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			dialog.cancelable(cancelable);
			return this;
		}

		public Builder setPositiveText(int text) {
			dialog.positiveText(text);
			return this;
		}

		public Builder setNegativeText(int text) {
			dialog.negativeText(text);
			return this;
		}

		public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
			dialog.onPositive(callback);
			return this;
		}

		public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
			dialog.onNegative(callback);
			return this;
		}

		private int dp(int value) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
		}

		public MaterialDialog show() {
			LinearLayout view = new LinearLayout(context);
			view.setOrientation(LinearLayout.VERTICAL);
			if (headerDrawable != 0) {
				ImageView header = new ImageView(context);
				header.setImageResource(headerDrawable);
				header.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (darkerOverlay) header.setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
				view.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(136)));
			}
			if (title != 0) {
				TextView t = new TextView(context);
				t.setText(title);
				t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				t.setTypeface(Typeface.DEFAULT_BOLD);
				t.setPadding(dp(16), dp(16), dp(16), 0);
				view.addView(t);
			}
			if (description != 0) {
				TextView d = new TextView(context);
				d.setText(description);
				d.setPadding(dp(16), dp(8), dp(16), dp(8));
				if (scrollable) d.setMaxLines(maxLines);
				view.addView(d);
			}
			return dialog.customView(view, scrollable).show();
		}
	}
}
