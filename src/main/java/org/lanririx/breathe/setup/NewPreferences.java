/*
 * Hosts a PreferenceFragment that reads and writes the shared preferences file WutPreferences. The
 * fragment loads the XML preferences and then adjusts them: three check boxes are bound to int
 * values through bindInt, and two lists get their choices and a summary showing the current value.
 * Three entries open other screens or dialogs. Once the activity is created, the fragment scrolls
 * the list to the row whose key came in the "scroll" extra.
 */
package org.lanririx.breathe.setup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.lanririx.breathe.R;
import org.lanririx.breathe.data.DataModule;

/**
 * The settings screen. It edits the "WutPreferences" values the app reads and no other screen
 * writes, and leads to the colour theme, the smoking data and the account deletion. Strings and
 * booleans are stored by the preferences themselves; sendmode, imageDesign2 and wlan are ints and
 * are written here. An extra "scroll" names the preference to scroll to.
 */
public class NewPreferences extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An AppCompatActivity, as the account deletion's progress dialog needs one as its context.
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().add(android.R.id.content, new Settings()).commit();
	}

	/** The preferences themselves; the activity stays the context of what they open. */
	public static class Settings extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must come before addPreferencesFromResource, which reads the stored values.
			getPreferenceManager().setSharedPreferencesName("WutPreferences");
			addPreferencesFromResource(R.xml.newpreferences);

			// The same file the manager was told to use, opened in private mode 0, so bindInt
			// reads and writes the values the screen shows.
			final SharedPreferences settings = getActivity().getSharedPreferences("WutPreferences", 0);

			// 1 = compose on the WriteMessage page, 0 = the send bar below the lists.
			bindInt(settings, "sendmode", DataModule.getInstance().getDefaultSendMode());
			// 0 = the new tip and comment rows, 1 = the older ones.
			bindInt(settings, "imageDesign2", 0);
			// 1 = profile pictures only over WLAN.
			bindInt(settings, "wlan", 0);

			// The free version offers no more than its own default of 50 posts.
			CharSequence[] counts = DataModule.version == 0 ? new CharSequence[] { "25", "50" }
					: new CharSequence[] { "25", "50", "100" };
			// Entries and values are the same strings, so the stored value is the label itself;
			// the summary falls back to 50 or 100 when nothing is stored.
			ListPreference tipcount = (ListPreference) findPreference("tipcount");
			tipcount.setEntries(counts);
			tipcount.setEntryValues(counts);
			tipcount.setSummary(settings.getString("tipcount", DataModule.version == 0 ? "50" : "100"));
			tipcount.setOnPreferenceChangeListener(showValue);

			// WishlistAsyncTask takes the site from the text after the last space, e.g. " DE" ->
			// amazon-de.properties.
			ListPreference website = (ListPreference) findPreference("amazonwebsite");
			website.setEntries(new CharSequence[] { "amazon.de", "amazon.co.uk", "amazon.com" });
			website.setEntryValues(new CharSequence[] { " DE", " UK", " COM" });
			// The summary shows the stored value without its leading space, so " UK" becomes "UK".
			website.setSummary(settings.getString("amazonwebsite", " DE").trim());
			website.setOnPreferenceChangeListener(showValue);

			Preference mail = findPreference("amazonmail");
			mail.setSummary(settings.getString("amazonmail", ""));
			mail.setOnPreferenceChangeListener(showValue);

			findPreference("colors").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// MainActivity runs the colour dialog, but it is shown over this activity.
					DataModule.getInstance().getMainActivity().showColorsDialog(getActivity());
					return true;
				}
			});

			findPreference("quitdata").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// ConsumeActivity needs the extras; outside the first run it returns here.
					Bundle b = new Bundle();
					b.putBoolean("fromWelcome", false);
					Intent intent = new Intent(getActivity(), ConsumeActivity.class);
					intent.putExtras(b);
					startActivity(intent);
					return true;
				}
			});

			findPreference("deleteaccount").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Utils.showDeleteAccountDlg(getActivity());
					return true;
				}
			});
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// The list is filled here, after the view is made.
			super.onActivityCreated(savedInstanceState);
			String scroll = getActivity().getIntent().getStringExtra("scroll");
			if (scroll != null) {
				// Rows are matched by identity in the root adapter. Its flat list includes
				// category headers, so its index is also the ListView row. An unknown key gives
				// null and matches no row, so nothing scrolls.
				Preference target = findPreference(scroll);
				ListAdapter rows = getPreferenceScreen().getRootAdapter();
				for (int i = 0; i < rows.getCount(); i++) {
					if (rows.getItem(i) == target) {
						((ListView) getView().findViewById(android.R.id.list)).setSelection(i);
					}
				}
			}
		}

		/**
		 * Shared by the two lists and the mail entry: the summary shows the new value trimmed, and
		 * returning true lets the preference store it.
		 */
		private final Preference.OnPreferenceChangeListener showValue = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pref, Object val) {
				pref.setSummary(val.toString().trim());
				return true;
			}
		};

		/**
		 * A check box for an int preference: checked stores 1, unchecked 0.
		 */
		private void bindInt(final SharedPreferences settings, final String key, int defValue) {
			CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);
			// Any stored value other than 1, such as 2, shows as unchecked; defValue is used only
			// when the key is absent.
			pref.setChecked(settings.getInt(key, defValue) == 1);
			pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference p, Object val) {
					// commit writes synchronously before the box changes; returning true accepts
					// the change.
					settings.edit().putInt(key, ((Boolean) val) ? 1 : 0).commit();
					return true;
				}
			});
		}
	}
}
