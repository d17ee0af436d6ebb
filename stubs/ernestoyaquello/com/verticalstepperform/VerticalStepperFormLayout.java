/*
 * Stand-in for ernestoyaquello.com.verticalstepperform.VerticalStepperFormLayout and its Builder
 * (the VerticalStepperForm library, not served by any registry). A vertical list of numbered steps,
 * built in code: each step shows its title and subtitle, and when open the view from
 * createStepContentView, its error message and a continue button that works once the step is
 * completed. After the last step a confirm button calls sendData().
 */
package ernestoyaquello.com.verticalstepperform;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ernestoyaquello.com.verticalstepperform.interfaces.VerticalStepperForm;

public class VerticalStepperFormLayout extends ScrollView {

	public static class Builder {
		private final VerticalStepperFormLayout layout;
		private final String[] steps;
		private final VerticalStepperForm form;
		private final Activity activity;
		private String[] subtitles;
		private int primaryColor = 0xFF3F51B5;
		private int primaryDarkColor = 0xFF303F9F;
		private int stepNumberTextColor = 0xFFFFFFFF;
		private int stepTitleTextColor = 0xFF212121;
		private int stepSubtitleTextColor = 0xFF757575;
		private int buttonTextColor = 0xFFFFFFFF;
		private int errorMessageTextColor = 0xFFAF1212;
		private int verticalLineColor = 0xFFBDBDBD;

		private Builder(VerticalStepperFormLayout layout, String[] steps, VerticalStepperForm form, Activity activity) {
			this.layout = layout;
			this.steps = steps;
			this.form = form;
			this.activity = activity;
		}

		public static Builder newInstance(VerticalStepperFormLayout layout, String[] steps, VerticalStepperForm form, Activity activity) {
			return new Builder(layout, steps, form, activity);
		}

		public Builder stepsSubtitles(String[] subtitles) {
			this.subtitles = subtitles;
			return this;
		}

		public Builder primaryColor(int color) {
			primaryColor = color;
			return this;
		}

		public Builder primaryDarkColor(int color) {
			primaryDarkColor = color;
			return this;
		}

		public Builder stepNumberTextColor(int color) {
			stepNumberTextColor = color;
			return this;
		}

		public Builder stepTitleTextColor(int color) {
			stepTitleTextColor = color;
			return this;
		}

		public Builder stepSubtitleTextColor(int color) {
			stepSubtitleTextColor = color;
			return this;
		}

		public Builder buttonTextColor(int color) {
			buttonTextColor = color;
			return this;
		}

		public Builder errorMessageTextColor(int color) {
			errorMessageTextColor = color;
			return this;
		}

		public Builder setVerticalLineColor(int color) {
			verticalLineColor = color;
			return this;
		}

		/** No bottom navigation is drawn: steps move on through their buttons. */
		public Builder displayBottomNavigation(boolean display) {
			// The argument is ignored, so passing true shows no bar either. The library's builder
			// uses this flag to show or hide its bottom bar of previous and next buttons.
			return this;
		}

		public void init() {
			layout.initialiseForm(this);
		}
	}

	private final LinearLayout list;
	private Builder b;
	private View[] bodies;
	private TextView[] numbers;
	private TextView[] errors;
	private Button[] buttons;
	private boolean[] completed;
	private int active;

	public VerticalStepperFormLayout(Context context) {
		super(context);
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		addView(list);
	}

	public VerticalStepperFormLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		addView(list);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** Builds all steps (asking the form for each content view) plus the confirm step, then opens step 0. */
	private void initialiseForm(Builder builder) {
		b = builder;
		list.removeAllViews();
		int n = b.steps.length;
		bodies = new View[n + 1];
		numbers = new TextView[n + 1];
		errors = new TextView[n + 1];
		buttons = new Button[n + 1];
		completed = new boolean[n + 1];
		for (int i = 0; i <= n; i++) {
			final int step = i;
			boolean confirm = i == n;

			LinearLayout header = new LinearLayout(getContext());
			header.setGravity(Gravity.CENTER_VERTICAL);
			header.setPadding(dp(8), dp(8), dp(8), dp(8));
			header.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openStep(step);
				}
			});
			numbers[i] = new TextView(getContext());
			numbers[i].setText(String.valueOf(i + 1));
			numbers[i].setGravity(Gravity.CENTER);
			numbers[i].setTextColor(b.stepNumberTextColor);
			header.addView(numbers[i], new LinearLayout.LayoutParams(dp(28), dp(28)));
			LinearLayout titles = new LinearLayout(getContext());
			titles.setOrientation(LinearLayout.VERTICAL);
			titles.setPadding(dp(12), 0, 0, 0);
			TextView title = new TextView(getContext());
			title.setText(confirm ? "Confirm" : b.steps[i]);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			title.setTextColor(b.stepTitleTextColor);
			titles.addView(title);
			if (!confirm && b.subtitles != null && i < b.subtitles.length && b.subtitles[i] != null) {
				TextView subtitle = new TextView(getContext());
				subtitle.setText(b.subtitles[i]);
				subtitle.setTextColor(b.stepSubtitleTextColor);
				titles.addView(subtitle);
			}
			header.addView(titles);
			list.addView(header);

			LinearLayout body = new LinearLayout(getContext());
			View line = new View(getContext());
			line.setBackgroundColor(b.verticalLineColor);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(2), LinearLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(dp(21), 0, dp(21), 0);
			body.addView(line, lp);
			LinearLayout column = new LinearLayout(getContext());
			column.setOrientation(LinearLayout.VERTICAL);
			column.setPadding(0, 0, dp(8), dp(8));
			if (!confirm) {
				View content = b.form.createStepContentView(i);
				if (content != null) column.addView(content);
			}
			errors[i] = new TextView(getContext());
			errors[i].setTextColor(b.errorMessageTextColor);
			errors[i].setVisibility(GONE);
			column.addView(errors[i]);
			buttons[i] = new Button(getContext());
			buttons[i].setText(confirm ? "Confirm" : "Continue");
			buttons[i].setTextColor(b.buttonTextColor);
			buttons[i].setBackgroundColor(b.primaryColor);
			buttons[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!completed[step]) return;
					hideKeyboard();
					if (step == bodies.length - 1)
						b.form.sendData();
					else
						openStep(step + 1);
				}
			});
			column.addView(buttons[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			body.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			list.addView(body);
			bodies[i] = body;
		}
		openStep(0);
	}

	/** Opens a step once every step before it is completed; the form hears onStepOpening. */
	private void openStep(int step) {
		for (int i = 0; i < step; i++)
			if (!completed[i]) return;
		active = step;
		for (int i = 0; i < bodies.length; i++) {
			bodies[i].setVisibility(i == step ? VISIBLE : GONE);
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(i == step ? b.primaryColor : completed[i] ? b.primaryDarkColor : 0xFFB0B0B0);
			numbers[i].setBackground(circle);
		}
		if (step == bodies.length - 1)
			setActiveStepAsCompleted();
		else {
			showState();
			b.form.onStepOpening(step);
		}
	}

	private void showState() {
		buttons[active].setEnabled(completed[active]);
		buttons[active].setAlpha(completed[active] ? 1f : 0.4f);
	}

	private void hideKeyboard() {
		View focus = b.activity != null ? b.activity.getCurrentFocus() : null;
		if (focus != null)
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	public void setActiveStepAsCompleted() {
		completed[active] = true;
		errors[active].setVisibility(GONE);
		showState();
	}

	public void setActiveStepAsUncompleted(String errorMessage) {
		completed[active] = false;
		errors[active].setText(errorMessage);
		errors[active].setVisibility(errorMessage != null && errorMessage.length() > 0 ? VISIBLE : GONE);
		showState();
	}
}
