/*
 * Renders a list of Item objects either as section headers or as data entries held in MsData.
 * getView picks a layout by item kind and reuses convertView only when it is of the matching kind.
 * Entries are filled from MsData fields, string resources through TU, date and percentage
 * formatting from Evaluator, and relapse values from the "WutPreferences" shared preferences. The
 * mode chosen at construction decides whether an entry shows a percentage, a progress bar and a
 * remaining-time line, or only its name. convertName turns raw names into display text for both
 * modes.
 */
package org.lanririx.breathe.setup;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.MsData;

public class EntryAdapter extends ArrayAdapter<Item> {
	private LayoutInflater vi;
	/**
	 * Two decimals with at least one integer digit: 7.5 becomes "7.50" and 0.333 becomes "0.33".
	 */
	private DecimalFormat moneyFormat = new DecimalFormat("#0.00");
	private ArrayList<Item> items;

	// 0 shows progress and remaining text, other values only the name
	private int mode = 0;

	private Context context;

	public EntryAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		mode = 0;
	}

	public EntryAdapter(Context context, ArrayList<Item> items, int mode) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		this.mode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// Items that are not sections are cast to MsData below, so each item must be either a
		// SectionItem or an MsData, or a ClassCastException follows.
		final Item i = getItem(position);
		if (i.isSection()) {

			// A recycled row is reused for a header only if it is a SectionLayout, which keeps
			// header and entry views apart; otherwise tipsection is inflated.
			if (convertView != null && convertView instanceof SectionLayout) {
				v = convertView;

			} else {

				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.tipsection, null);
			}

			final SectionItem si = (SectionItem) i;
			// Setting a listener makes the header view clickable, so taps on it are handled by
			// this listener.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String title = si.getTitle();
				}

			});
			v.setLongClickable(false);

			TextView tipsectionTitle = (TextView) v
					.findViewById(R.id.tipsectionTitle);

			tipsectionTitle.setText(si.getTitle());

			ImageView imgView = (ImageView) v.findViewById(R.id.tipsectionicon);
			imgView.setImageResource(((SectionItem) i).getIcon());

			// The inner section layout is tinted with the dark color and then hidden; layouts
			// without it are skipped.
			View sectionLayout = v.findViewById(R.id.sectionLayout);
			if (sectionLayout != null) {
				sectionLayout.setBackgroundColor(
						ColorUtils.getColorDark(getContext()));
				sectionLayout.setVisibility(View.GONE);
			}

		} else {
			MsData ms = (MsData) i;
			// Entry rows reuse any recycled view that is not a SectionLayout and otherwise inflate
			// trophyitem.
			if (convertView != null && !(convertView instanceof SectionLayout)) {
				v = convertView;
			} else {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.trophyitem, null);

			}

			View f = v.findViewById(R.id.trophyBackground);
			if (f != null) {
				f.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.tipborder));
			}

			((ProgressBar) v.findViewById(R.id.progressBar))
					.getProgressDrawable().setColorFilter(
							ColorUtils.getColorDark(getContext()),
							PorterDuff.Mode.SRC_IN);

			((TextView) v.findViewById(R.id.setupItemName))
					.setText(convertName(ms));

			// In mode 0, a perc of 42.5 shows "42.50%" and sets the bar to 42, because the cast
			// truncates.
			if (mode == 0) {
				((TextView) v.findViewById(R.id.setupItemText))
						.setText(moneyFormat.format(ms.getPerc()) + "%");
				((ProgressBar) v.findViewById(R.id.progressBar))
						.setProgress((int) ms.getPerc());
			} else {
				// Other modes hide the text and the bar. For names containing the
				// contains_durchatmen_seit text, they append Evaluator's nearest percentage
				// through the ssperc template.
				String name = convertName(ms);
				if (name.contains(TU.acc().text(
						R.string.contains_durchatmen_seit))) {
					Evaluator.getEvaluator();
					String ssperc = Evaluator.nearestPercentage(ms.getPerc())
							+ "%";
					name += (TU.acc().text(R.string.ssperc).replace("_ssperc_",
							ssperc));
				}

				((TextView) v.findViewById(R.id.setupItemName)).setText(name);
				((TextView) v.findViewById(R.id.setupItemText))
						.setVisibility(View.GONE);
				((ProgressBar) v.findViewById(R.id.progressBar))
						.setVisibility(View.GONE);
			}

			ImageView imgView = (ImageView) v.findViewById(R.id.trophyImg);

			// Stored image bytes take priority. Otherwise type 1 picks an icon by keyword in val,
			// compared in upper case so case does not matter; types 6, 7 and 8 get tip icons, and
			// any other type keeps health.
			if (ms.imgData != null) {
				imgView.setImageBitmap(BitmapFactory.decodeByteArray(ms.imgData,
						0, ms.imgData.length));
			} else {
				int res = R.drawable.health;
				if (ms.type == 1) {
					if (ms.getVal().toUpperCase().contains("CIGSNOTSMOKED")) {
						res = R.drawable.erfolgz;
					} else if (ms.getVal().toUpperCase()
							.contains("MONEYSAVED")) {
						res = R.drawable.erfolgm;
					} else if (ms.getVal().toUpperCase().contains("TIMESAVED")) {
						res = R.drawable.erfolgt;
					} else {
						res = R.drawable.trophy;
					}

				} else if (ms.type == 6) {
					res = R.drawable.tipr;
				} else if (ms.type == 7) {
					res = R.drawable.tipn;
				} else if (ms.type == 8) {
					res = R.drawable.tip;
				}

				imgView.setImageResource(res);
			}

			try {
				// The remaining-time line is hidden for types 6, 7 and 8. Any exception here, such
				// as from a layout without setupItemRemaining, is ignored.
				if (ms.type != 6 && ms.type != 7 && ms.type != 8)
					v.findViewById(R.id.setupItemRemaining).setVisibility(
							View.VISIBLE);
				else
					v.findViewById(R.id.setupItemRemaining).setVisibility(
							View.GONE);
			} catch (Exception e) {
			}

			if (mode == 0) {

				DecimalFormat format = new DecimalFormat("00");
				SimpleDateFormat gmtFrmt = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");

				if (ms.start != null) {
					try {
						String text = TU.acc().text(R.string.adaptermode0)
								.replace("_date_", Evaluator.df().format(ms.start));
					} catch (Exception e) {
						Log.e("EntryAdapter->list",
								"unable to parse amazon trophy start date: + "
										+ ms.start);
					}
				}

				// A perc strictly between 0 and 100 shows the date from neededms, read as epoch
				// milliseconds, filling both "_date_" and "_DATE_". A perc of 100 or more shows
				// the done text, and 0 or below leaves the line empty.
				String text = "";
				if (ms.getPerc() < 100 && ms.getPerc() > 0) {
					((TextView) v.findViewById(R.id.setupItemRemaining))
							.setTextColor(context.getResources().getColor(
									R.color.darkGray));
					text = TU.acc().text(R.string.wirdfrei).replace("_date_", Evaluator.df().format(new Date(ms.neededms))).replace("_DATE_" ,Evaluator.df().format(new Date(ms.neededms)));

					// The relapse count defaults to 0 when absent, and relapse notes are appended
					// only when it is positive.
					int relapses = DataModule
							.getInstance()
							.getMainActivity()
							.getSharedPreferences("WutPreferences",
									Context.MODE_PRIVATE)
							.getInt("relapses", 0);
					if (relapses > 0) {
						try {
							// relapsedate defaults to 0, the epoch, when it was never stored. An
							// exception while building either note is swallowed and the base text
							// stays.
							Date date = new Date(DataModule
									.getInstance()
									.getMainActivity()
									.getSharedPreferences("WutPreferences",
											Context.MODE_PRIVATE)
									.getLong("relapsedate", 0));
							// Type 3 adds the relapse count and timepercig. Type 1 adds the reset
							// note only when val contains TIMESAVED; this check is case-sensitive,
							// unlike the icon check.
							if (ms.type == 3) {
								text += (" " + TU
										.acc()
										.text(R.string.countrueckfall)
										.replace("_count_", relapses + "")
										.replace(
												"_time_",
												""
														+ DataModule
																.getInstance()
																.getCigData().timepercig));
							} else if (ms.type == 1
									&& ms.val.contains("TIMESAVED")) {
								text += (" " + TU.acc()
										.text(R.string.resetbyrueckfall)
										.replace("_date_", Evaluator.df().format(date)));
							}

						} catch (Exception e) {

						}
					}

				} else if (ms.getPerc() >= 100) {
					((TextView) v.findViewById(R.id.setupItemRemaining))
							.setTextColor(context.getResources().getColor(
									R.color.darkGray));
					text = TU.acc().text(R.string.adapterdone);
				}

				((TextView) v.findViewById(R.id.setupItemRemaining))
						.setText(text);

			} else {
				((TextView) v.findViewById(R.id.setupItemRemaining))
						.setVisibility(View.GONE);
			}
		}
		return v;

	}

	/**
	 * Produces the display name: the currency replaces "_curr_", and a "format(minutes)" name may
	 * be swapped for a fixed string.
	 */
	public String convertName(MsData ns) {
		String name = ns.getName();

		String convert = name.replace("_curr_",
				DataModule.getInstance().getCigData().waehrung);

		if (convert.contains("format(")) {
			// Reads the number between the first "(" and the first ")", so "format(480)" yields
			// 480. A non-integer there makes parseInt throw NumberFormatException.
			int minutes = Integer.parseInt(convert.substring(
					convert.indexOf("(") + 1, convert.indexOf(")")));
			// Only 60, 480, 10080, 40320 and 525600 are replaced by their durchatmen strings. Any
			// other count returns the text with "format(...)" still in it.
			if (minutes == 60) {
				convert = TU.acc().text(R.string.durchatmen1h);
			} else if (minutes == 480) {
				convert = TU.acc().text(R.string.durchatmen8h);
			} else if (minutes == 10080) {
				convert = TU.acc().text(R.string.durchatmen1w);
			} else if (minutes == 40320) {
				convert = TU.acc().text(R.string.durchatmen1m);
			} else if (minutes == 525600) {
				convert = TU.acc().text(R.string.durchatmen1y);
			}
		}

		return convert;
	}

}
