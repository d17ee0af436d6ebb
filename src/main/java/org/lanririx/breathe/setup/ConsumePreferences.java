/*
 * Shows a settings screen for a quit date and time, a price, a count, a daily consumption and a
 * time per cigarette. It fills each summary from the shared CigData and, when the screen stops,
 * writes the values back into that object and into a database row. The change listeners return
 * false, so the preference framework never stores what the user typed. The summaries therefore
 * hold the working values, and onStop parses them back. Only the price is also written to
 * SharedPreferences.
 */
package org.lanririx.breathe.setup;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.method.DigitsKeyListener;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.R;
import org.lanririx.breathe.at.CigDataAT;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.DataModule;

public class ConsumePreferences extends PreferenceActivity {

	/**
	 * Gives at least one integer digit and exactly two decimals, using the default locale's
	 * separator, so 4.8 shows as 4.80 (4,80 in German).
	 */
	DecimalFormat twoDForm = new DecimalFormat("#0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.konsumpref);
		// registerListeners assigns the preference fields that loadFromDatabase writes to, so
		// swapping these calls would dereference null fields.
		registerListeners();
		loadFromDatabase();
	}

	private void registerListeners() {

		time = (TimePickerPreference) findPreference("timeOfQuit");
		time.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pref, Object val) {

				pref.setSummary(val.toString());
				// Returning false rejects the value for storage, so only the summary records the
				// choice, and onStop reads it from there.
				return false;
			}
		});

		date = (DatePickerPreference) findPreference("dateOfQuit");
		date.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pref, Object val) {
				pref.setSummary(val.toString());
				return false;
			}
		});

		pricePref = (EditTextPreference) findPreference("pricePerSchachtel");
		pricePref.getEditText().setKeyListener(
				DigitsKeyListener.getInstance(false, true));
		pricePref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference pref,
							Object val) {
						// Empty input is ignored and the previous summary stays.
						if (val.toString().length() > 0) {

							SharedPreferences settings = getSharedPreferences(
									"WutPreferences", 0);
							SharedPreferences.Editor editor = settings.edit();
							float parsed;
							try {
								parsed = Float.parseFloat(val.toString());
							} catch (NumberFormatException e) {
								// Unparsable text exits before anything is saved or shown.
								return false;
							}
							// The price is the only value persisted here, and onStop reads it back
							// from this key rather than from the summary.
							editor.putFloat("pricePerSchachtel", parsed);
							editor.commit();

							pref.setSummary(twoDForm.format(Float
									.parseFloat(val.toString())));
						}
						return false;
					}
				});

		countPref = (EditTextPreference) findPreference("cigsPerSchachtel");
		countPref.getEditText().setKeyListener(
				DigitsKeyListener.getInstance(false, false));
		countPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference pref,
							Object val) {
						if (val.toString().length() > 0) {
							pref.setSummary(val.toString());
						}
						return false;
					}
				});

		consumPref = (EditTextPreference) findPreference("cigsPerDay");
		consumPref.getEditText().setKeyListener(
				DigitsKeyListener.getInstance(false, true));
		consumPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference pref,
							Object val) {
						if (val.toString().length() > 0) {
							pref.setSummary(val.toString());
						}
						return false;
					}
				});

		
		timepercig = (EditTextPreference) findPreference("timePerCig");
		timepercig.getEditText().setKeyListener(
				DigitsKeyListener.getInstance(false, true));
		timepercig
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference pref,
							Object val) {
						if (val.toString().length() > 0) {
							pref.setSummary(val.toString());
						}
						return false;
					}
				});
	}

	private void loadFromDatabase() {
		CigData cd = DataModule.getInstance().getCigData();
		if (cd.getDate() != null) {
			try {

				// Expects the formatted text to be the date, then the time, separated by spaces.
				// If the time token is missing, the index fails and the catch below logs it,
				// leaving the summaries unset.
				String str = Evaluator.df().format(cd.getDate());

				String[] strd = str.trim().split(" ");

				date.setSummary(strd[0]);

				time.setSummary(strd[1]);

				// outside German locales, append a trailing AM/PM token to the time
				Locale l = Locale.getDefault();
				// For languages other than German, a third token such as PM is appended to the
				// time summary when present.
				if (!l.getLanguage().equals("de")) {
					if (!strd[1].contains("AM") || !strd[1].contains("PM")) {
						if (strd.length > 2) {
							time.setSummary(time.getSummary() + " " + strd[2]);
						}
					}
				}
			} catch (Exception e) {
				Log.e("prefs", e.toString());
			}
		}

		// Summaries carry the values that onStop later parses, so they must stay plain numbers.
		consumPref.setSummary("" + cd.getConsumption());

		pricePref.setSummary("" + twoDForm.format(cd.getPrice()));

		countPref.setSummary("" + cd.getCigCount());

		timepercig.setSummary("" + cd.timepercig);
	}

	@Override
	public void onStop() {
		super.onStop();

		try {

			SharedPreferences settings = getSharedPreferences(
					"WutPreferences", 0);
			// Falls back to 4.8 when no price was ever saved.
			float price = settings.getFloat("pricePerSchachtel", 4.8F);

			CigData cigData = DataModule.getInstance().getCigData();

			// A non-integer summary throws here, and the catch below skips every later step,
			// including the database update.
			cigData.setCigCount(Integer.parseInt(countPref.getSummary()
					.toString()));

			cigData.setConsumption(Integer.parseInt(consumPref.getSummary()
					.toString()));

			cigData.setPrice(price);

			// Joins the two summaries with a space, mirroring the split in loadFromDatabase.
			Date d = DataModule.getInstance().stringToDate(
					date.getSummary() + " " + time.getSummary());
			cigData.setDate(d);

			ContentValues iv = new ContentValues();
			if (cigData.getCigCount() == 0) {
				Log.e("", "");
			}
			iv.put("cigcount", Integer.valueOf(cigData.getCigCount()));
			iv.put("cigperday", Integer.valueOf(cigData.getConsumption()));

			iv.put("price", Double.valueOf(cigData.getPrice()));
			iv.put("pricepercig", Double.valueOf(0.25));
			String strd = date.getSummary() + " " + time.getSummary();
			iv.put("pricecreate", strd);

			iv.put("timepercig", "" + this.timepercig.getSummary()); 
			DatabaseConnector d2 = DatabaseConnector.getInstance(this,
					DataModule.getInstance().getDbName());
			// Updates only the cigp row whose cigid is "app".
			d2.getDb().update("cigp", iv,
					"cigid = ?",
					new String[] { "app" });
			// After the update, the task is run with the main activity so the new values are
			// picked up.
			new CigDataAT(DataModule.getInstance().getMainActivity(), "", null)
					.execute(new String[] { "" });
			Log.i("STRDATE", "strd");
			// Stores the current time under quitset, reached only if every earlier step succeeded.
			settings.edit().putLong("quitset", new Date().getTime()).commit();
		} catch (Exception e) {
			Log.e("errorupdatecigp", e.getMessage());
		}
	}

	private EditTextPreference consumPref;
	private EditTextPreference countPref;
	private TimePickerPreference time;
	private DatePickerPreference date;
 
	private EditTextPreference pricePref;
	private EditTextPreference timepercig;

	Preference facebookPref;
	String amazonMail;
}
