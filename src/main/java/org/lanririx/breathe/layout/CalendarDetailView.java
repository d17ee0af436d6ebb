/*
 * Shows and edits the diary entry of one day inside the diary page's flip view. The constructor
 * inflates the layout into the view itself and wires the save button. onFinishInflate fills the
 * date heading and both text fields from the entry stored under the day's local Julian day. save
 * builds a CalendarConfiguration from the fields and runs SaveCalendarEntryAT with this view as
 * its callback; asyncCallback then sets the parent's reload flag and goes back. showShare formats
 * the unsaved text through the parent and offers two share targets in a bottom dialog.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.SaveCalendarEntryAT;
import org.lanririx.breathe.data.CalendarConfiguration;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.DayData;
import org.lanririx.breathe.data.NewDialogListAdapter;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.Utils;

/**
 * Section 191: the diary entry of one day, how the user feels and a free text. It starts from the
 * loaded diary and is saved with blaaa (SaveCalendarEntryAT); the diary page reloads when it shows
 * again.
 */
public class CalendarDetailView extends LinearLayout implements FlippableView {

	/**
	 * The day shown: its date gives the heading, the diary lookup key and the day of the saved
	 * entry.
	 */
	private CalendarDay day;
	/**
	 * The diary page this view was opened from; it formats the share text and takes the reload
	 * flag.
	 */
	private CalendarFlippableView parent;

	public CalendarDetailView(Context ctx, Fragment frag, CalendarDay day, CalendarFlippableView parent) {
		super(ctx);
		this.day = day;
		this.parent = parent;
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		setOrientation(VERTICAL);
		initLayout();
	}

	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this view as root, so the layout's views become its children and
		// findViewById on this view finds them.
		inflater.inflate(R.layout.calendardetailview, this);

		((Toolbar) findViewById(R.id.toolbar)).setTitle(TU.acc().text(R.string.tagebuch));

		findViewById(R.id.cdsave).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	public void onFinishInflate() {
		doAnim();

		((TextView) findViewById(R.id.cddate)).setText(DateFormat.getDateInstance(DateFormat.FULL).format(day.getDate()));

		// The diary is keyed by the local Julian day, as in CalendarFlippableView.
		long jdCal = Time.getJulianDay(day.getDate().getTime(),
				TimeUnit.MILLISECONDS.toSeconds(TimeZone.getDefault().getOffset(day.getDate().getTime())));
		// When nothing is stored under this key the lookup gives null, and the fields keep what
		// the layout gives them.
		DayData wday = DataModule.getInstance().getDiary().get(jdCal);
		if (wday != null) {
			((EditText) findViewById(R.id.cdfuehle)).setText(wday.fuehle);
			((EditText) findViewById(R.id.cdabout)).setText(wday.about);
		}
	}

	public void save() {
		// Without a logged-in user nothing is sent; the dialog explains why, and the typed text
		// stays in the fields.
		if (!DataModule.getInstance().getUser().isLoggedIn()) {
			Utils.showNoValidUserDlg(getContext());
			return;
		}
		CalendarConfiguration cfg = new CalendarConfiguration();
		cfg.day = day;
		cfg.fuehle = ((EditText) findViewById(R.id.cdfuehle)).getText().toString();
		cfg.about = ((EditText) findViewById(R.id.cdabout)).getText().toString();
		// This view is handed to the task as its callback. The thread-pool executor lets the task
		// run alongside other tasks instead of queueing behind them.
		new SaveCalendarEntryAT(getContext(), this, DataModule.getInstance().getUser().getId(), cfg)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	/**
	 * Shares the text as entered, in the same form as the diary page.
	 */
	public void showShare() {
		DayData wday = new DayData();
		wday.fuehle = ((EditText) findViewById(R.id.cdfuehle)).getText().toString();
		wday.about = ((EditText) findViewById(R.id.cdabout)).getText().toString();
		final String shareStr = parent.showShare(wday);
		// The cast requires this view to live in MainActivity, which supplies the store link for
		// the other-apps text.
		final MainActivity m = (MainActivity) getContext();

		ArrayList<Item> items = new ArrayList<Item>();
		items.add(new SelectionData(TU.acc().text(R.string.community), R.drawable.abtip));
		items.add(new SelectionData(TU.acc().text(R.string.andere), R.drawable.share));

		DialogPlus dialog = DialogPlus.newDialog(getContext()).setHeader(R.layout.dialogheaderitem)
				.setGravity(Gravity.BOTTOM).setAdapter(new NewDialogListAdapter(getContext(), items))
				.setPadding(50, 25, 50, 25).setContentHeight(600)
				.setContentBackgroundResource(R.drawable.appbackground).setExpanded(false)
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
						SelectionData o = (SelectionData) item;
						// The tapped row is told apart by its label, compared with the same
						// localized strings used to build the list.
						if (o.getDistance().equals(TU.acc().text(R.string.andere))) {
							// Other apps get the text, a separator, the promotion string and a
							// store link made of the browser market URL and this app's package
							// name.
							Utils.showShareOtherButFacebookInfoBefore(shareStr + "\n\n\n--\n"
									+ TU.acc().text(R.string.werbung_teilen) + "\n" + m.getMarketURLBrowser()
									+ m.getPackageName(), m);
						} else if (o.getDistance().equals(TU.acc().text(R.string.community))) {
							Utils.showShareCalendarCommunity(shareStr);
						}
						// The dialog closes after either choice, and also when a row matches
						// neither label.
						dialog.dismiss();
					}
				}).create();
		TextView title = (TextView) dialog.getHeaderView().findViewById(R.id.text);
		title.setText(TU.acc().text(R.string.status_teilen));
		dialog.show();
	}

	/**
	 * After saving, the diary page reloads and is shown again.
	 */
	@Override
	public void asyncCallback(AsyncTask task) {
		// Other task types are ignored here.
		if (task instanceof SaveCalendarEntryAT) {
			// The flag is set before onBackPressed, so it is already in place when the diary page
			// becomes visible.
			parent.setReload(true);
			DataModule.getInstance().getMainActivity().onBackPressed();
		}
	}

	@Override
	public void activate() {
		// Activation only sets the activity title; the fields are not read again.
		setTitle();
	}

	@Override
	public void setTitle() {
		DataModule.getInstance().getMainActivity().setMyTitle(TU.acc().text(R.string.tagebuch));
	}

	/**
	 * The remaining FlippableView hooks need no work for this page.
	 */
	@Override
	public void init() {
	}

	@Override
	public void doAnim() {
	}

	@Override
	public void deactivate() {
	}
}
