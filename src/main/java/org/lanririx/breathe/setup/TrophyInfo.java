/*
 * Shows the listed trophy records from DataModule in a list and lets the user share one of them. A
 * tap or a long press on a row opens the same share menu. onContextItemSelected builds a message
 * from the row's MsData and sends it through an Android share chooser. For the Facebook and
 * Twitter entries, it first checks for a stored token or flag and otherwise offers to open
 * NewPreferences. After the adapter is set, onCreate asks Evaluator to refresh the trophy data.
 */
package org.lanririx.breathe.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.DecimalFormat;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.Notification;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.MsData;

public class TrophyInfo extends Activity {

	private ListView list;
	/**
	 * Always at least one integer digit and exactly two decimals, e.g. 7.5 becomes "7.50" and 0.4
	 * becomes "0.40"; used for the percentage placed in the share text.
	 */
	private DecimalFormat moneyFormat = new DecimalFormat("#0.00");

	/**
	 * All four entries get the same item id (v.getId()), so onContextItemSelected can tell them
	 * apart only by their title text.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(TU.acc().text(R.string.status_teilen));
		menu.add(0, v.getId(), 0, TU.acc().text(R.string.fb_pin));
		menu.add(0, v.getId(), 0, TU.acc().text(R.string.twittertweet));
		menu.add(0, v.getId(), 0, TU.acc().text(R.string.kalendar));
		menu.add(0, v.getId(), 0, TU.acc().text(R.string.andere));

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The position refers to the adapter set in onCreate; the cast relies on the menu having
		// been opened for a row of the registered list.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		final MsData ms = (MsData) list.getAdapter().getItem(
				menuInfo.position);

		final CigData cd = DataModule.getInstance().getCigData();

		// The message stays empty for any record type other than 1 and 2, and is still used by the
		// branches below.
		String msg = "";
		switch (ms.type) {
		// Type 1 fills the _name_ and _perc_ placeholders of the success text.
		case 1: {

			msg = TU.acc().text(R.string.msgerfolg)
					.replace("_name_", DataModule.convertName(ms.getName()))
					.replace("_perc_", moneyFormat.format(ms.getPerc()));

			break;
		}

		// If val has no '=', lastIndexOf returns -1 and the whole trimmed value becomes the price;
		// e.g. "item = 4.50" gives "4.50", and the currency in waehrung is appended with no space.
		case 2: {
			// the price follows the last '=' of the value
			String price = ms.val
					.substring(ms.val.lastIndexOf("=") + 1).trim();
			msg = TU.acc().text(R.string.msgartikel)
					.replace("_name_", DataModule.convertName(ms.getName()))
					.replace("_price_", price + cd.waehrung)
					.replace("_perc_", moneyFormat.format(ms.getPerc()));

			break;
		}

		}

		// The action is chosen by comparing the item's title with the same texts used in
		// onCreateContextMenu.
		if (item.getTitle() == TU.acc().text(R.string.fb_pin)) {

			// With a Facebook token present, a Notification carrying the message is created;
			// without one, a setup dialog is shown instead.
			if (cd.fbToken != null) {
				final Notification no = new Notification();
				no.msg = msg;

			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						TrophyInfo.this);
				// setCancelable(false) stops the back key from closing the dialog, so the user
				// must pick a button: the positive one opens NewPreferences and the negative one
				// only closes the dialog.
				builder.setTitle(TU.acc().text(R.string.fb_reg))
						.setMessage(TU.acc().text(R.string.fb_noreg))
						.setIcon(R.drawable.icon)

						.setCancelable(false)
						.setPositiveButton(
								TU.acc().text(R.string.bt_einrichten),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Intent myIntent = new Intent(
												TrophyInfo.this,
												NewPreferences.class);
										TrophyInfo.this.startActivity(myIntent);
									}
								})
						.setNegativeButton(
								TU.acc().text(R.string.spaeaeter),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				builder.setIcon(R.drawable.icon);
				AlertDialog diag = builder.create();
				diag.show();

			}

		} else if (item.getTitle() == TU.acc().text(R.string.andere)) {

			// A plain-text ACTION_SEND wrapped in a chooser, with the message followed by a
			// separator and a promotional line.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");

			sharingIntent.putExtra(Intent.EXTRA_TEXT,
					msg
							+ "\n\n\n--\n"
							+ TU.acc().text(R.string.werbung_teilen)
							+ "\nhttp://www.app-maker.example");
			startActivity(Intent.createChooser(sharingIntent,
					TU.acc().text(R.string.teilen_mit)));

		} else if (item.getTitle() == TU.acc().text(R.string.twittertweet)) {

			// Twitter readiness is a boolean in the private (mode 0) "WutPreferences" store; when
			// the key is absent, the default false leads to the setup dialog.
			final SharedPreferences prefs = getSharedPreferences(
					"WutPreferences", 0);

			boolean hasToken = prefs.getBoolean("twitterstatus", false);

			if (hasToken) {

				final Notification no = new Notification();
				no.msg = msg;

			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						TrophyInfo.this);
				builder.setTitle(TU.acc().text(R.string.tw_reg))
						.setMessage(TU.acc().text(R.string.tw_noreg))
						.setIcon(R.drawable.icon)

						.setCancelable(false)
						.setPositiveButton(
								TU.acc().text(R.string.bt_einrichten),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Intent myIntent = new Intent(
												TrophyInfo.this,
												NewPreferences.class);
										TrophyInfo.this.startActivity(myIntent);
									}
								})
						.setNegativeButton(
								TU.acc().text(R.string.bt_spaeter),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				builder.setIcon(R.drawable.icon);
				AlertDialog diag = builder.create();
				diag.show();

			}

		} else if (item.getTitle() == TU.acc().text(R.string.kalendar)) {

		} else {
			// An unrecognised title returns false so the framework can pass the item on; every
			// matched title, including the calendar one, returns true.
			return false;
		}

		return true;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trophylist);

		list = (ListView) findViewById(R.id.setupListView);
		list.setDivider(null);
		list.setDividerHeight(0);
		// Makes a plain tap open the same context menu that registerForContextMenu gives on long
		// press.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				list.showContextMenuForChild(view);

			}

		});

		EntryAdapter adapter = null;

		adapter = new EntryAdapter(this,
				DataModule.getInstance().getListedMsData());

		list.setAdapter(adapter);
		registerForContextMenu(list);

		Evaluator.getEvaluator().updateTrophyData();

	}

	/**
	 * Splits a millisecond count into hours, minutes, seconds and leftover milliseconds, e.g.
	 * 3723456 gives 1 h, 2 min, 3 s and 456, so "01:02:03.456"; the millisecond part is not
	 * padded, so 5 ms prints as ".5".
	 */
	public final String getDiffInString(int input) {

		long lRuntime = input;

		final long lRuntimeHrs = lRuntime / (1000 * 60 * 60);
		lRuntime -= lRuntimeHrs * (1000 * 60 * 60);

		final long lRuntimeMin = lRuntime / (1000 * 60);
		lRuntime -= lRuntimeMin * (1000 * 60);

		final long lRuntimeSec = lRuntime / (1000);
		lRuntime -= lRuntimeSec * 1000;

		return String.format("%02d", lRuntimeHrs) + ":"
				+ String.format("%02d", lRuntimeMin) + ":"
				+ String.format("%02d", lRuntimeSec) + "." + lRuntime;

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	/**
	 * onContextItemSelected reads the row data from this list's adapter, so replacing the list
	 * changes where selections are looked up.
	 */
	public ListView getList() {
		return list;
	}

	public void setList(ListView list) {
		this.list = list;
	}

}
