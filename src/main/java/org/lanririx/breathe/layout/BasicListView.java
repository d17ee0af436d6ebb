/*
 * Base LinearLayout for the tip and user list screens. Construction inflates the list layout,
 * registers the view as DataModule's current flippable view, and tints the swipe-to-refresh
 * spinner from the user's palette. After inflation the healthListView is wired so that tapping an
 * MsData row opens a single-choice share dialog, whose chosen label picks the share action. Scroll
 * state is saved to and restored from DataModule in one slot per concrete list type. Adapter
 * refreshes are posted to the hosting MainActivity's UI thread, and many of the hooks here have
 * empty bodies.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.TipData;
import org.lanririx.breathe.at.MyRefreshableView;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.MsData;
import org.lanririx.breathe.data.SelectionAdapter;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.TipAdapter;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.Utils;

/**
 * base view for the tip and user lists with swipe to refresh
 * 
 */
public class BasicListView extends LinearLayout implements FlippableView, SwipeRefreshLayout.OnRefreshListener,
		MyRefreshableView {
	/**
	 * the list view of this layout
	 */
	ListView list;

	/**
	 * True while a repaint Runnable is queued. repaintList checks it so that only one notify is
	 * pending at a time, and the Runnable clears it on the UI thread once it has run.
	 */
	protected boolean repainting;

	/**
	 * Constructor
	 * 
	 * @param ctx
	 */
	public BasicListView(Context ctx) {
		super(ctx);
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		initLayout();
	}

	/**
	 * Constructor
	 * 
	 * @param ctx
	 * @param attrs
	 */
	public BasicListView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		initLayout();
	}

	/**
	 * Pending-reload flag, set through setbUpdateList and consumed by checkAndUpdateList.
	 */
	private boolean bUpdateList = false;

	/**
	 * reload runs before the flag is cleared, so if reload throws, the flag stays set and the next
	 * call tries again.
	 */
	public void checkAndUpdateList() {
		if (bUpdateList) {
			this.reload();
			bUpdateList = false;
		}
	}

	@Override
	public void deactivate() {

	}

	public void reload() {

	}

	@Override
	public void setTitle() {
		((MainActivity) this.getContext()).setMyTitle(""); //$NON-NLS-1$
	}

	/**
	 * loads the needed view for the listview
	 */
	private void initLayout() {
		// Runs during construction, so DataModule holds the most recently constructed list view.
		DataModule.getInstance().setCurrentFlippableView(this);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the children, which the findViewById lookups below
		// rely on.
		inflater.inflate(R.layout.list, this);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.scrollView1);
		swipeLayout.setOnRefreshListener(this);

		// refresh colors come from the user's palette, with fallbacks per swatch
		Palette palette = DataModule.getInstance().getUser().getPalette();
		int color1, color2, color3, color4;
		// setColorScheme takes color resource IDs, while setColorSchemeColors below takes resolved
		// ARGB ints.
		if (palette == null) {
			swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
					android.R.color.holo_orange_light, android.R.color.holo_red_light);
		} else {
			// Each swatch may be absent and is checked on its own. For example, a palette with no
			// muted swatch gives color2 from the resource Utils.COLORS[1], resolved through
			// ContextCompat.getColor.
			if (palette != null && palette.getVibrantSwatch() != null) {
				color1 = palette.getVibrantSwatch().getRgb();
			} else {
				color1 = ContextCompat.getColor(getContext(), Utils.COLORS[0]);
			}

			if (palette != null && palette.getMutedSwatch() != null) {
				color2 = palette.getMutedSwatch().getRgb();
			} else {
				color2 = ContextCompat.getColor(getContext(), Utils.COLORS[1]);
			}

			if (palette != null && palette.getLightMutedSwatch() != null) {
				color3 = palette.getLightMutedSwatch().getRgb();
			} else {
				color3 = ContextCompat.getColor(getContext(), Utils.COLORS[2]);
			}

			// The fourth color takes the vibrant swatch again, and falls back to Utils.COLORS[3]
			// only when that swatch is missing.
			if (palette != null && palette.getVibrantSwatch() != null) {
				color4 = palette.getVibrantSwatch().getRgb();
			} else {
				color4 = ContextCompat.getColor(getContext(), Utils.COLORS[3]);
			}
			swipeLayout.setColorSchemeColors(color1, color2, color3, color4);
		}

		// The shadow view is tinted with the dark theme color and then hidden. Any exception here
		// is caught, so construction finishes anyway.
		try {
			// den shadow zeugf um die populars, frends, ignorelisten
			View v = findViewById(R.id.shadow);
			v.setBackgroundDrawable(new ColorDrawable(ColorUtils.getColorDark(getContext())));
			v.setVisibility(View.GONE);
		} catch (Exception ex) {

		}

	}

	/**
	 * Does nothing while list is null, which it stays until installListPopup runs after inflation.
	 * It also does nothing when the slot for this view's type holds no saved state.
	 */
	public void restoreListState() {
		if (list != null) {
			if (this instanceof TipNewest && DataModule.getInstance().getTipNewestState() != null) {
				this.list.onRestoreInstanceState(DataModule.getInstance().getTipNewestState());
			} else if (this instanceof TipBest && DataModule.getInstance().getTipBestState() != null) {
				this.list.onRestoreInstanceState(DataModule.getInstance().getTipBestState());
			} else if (this instanceof TipFavs && DataModule.getInstance().getTipFavState() != null) {
				this.list.onRestoreInstanceState(DataModule.getInstance().getTipFavState());
			} else if (this instanceof UsersOnline && DataModule.getInstance().getOnlineUsersState() != null) {
				this.list.onRestoreInstanceState(DataModule.getInstance().getOnlineUsersState());
			} else if (this instanceof UsersFriendlist && DataModule.getInstance().getFriendlistState() != null) {
				this.list.onRestoreInstanceState(DataModule.getInstance().getFriendlistState());
			} else if (this instanceof UsersIgnoreList && DataModule.getInstance().getIgnoreListState() != null) {
				this.list.onRestoreInstanceState(DataModule.getInstance().getIgnoreListState());
			}
		}
	}

	public void restoreAsyncTaskState() {

	}

	/**
	 * Saves the ListView's own instance state into the DataModule slot that matches the first
	 * instanceof check that passes. A type that matches none of them saves nothing.
	 */
	public void saveListState() {
		if (list != null) {
			Parcelable state = list.onSaveInstanceState();
			if (this instanceof TipNewest) {
				DataModule.getInstance().setTipNewestState(state);
			} else if (this instanceof TipBest) {
				DataModule.getInstance().setTipBestState(state);
			} else if (this instanceof TipFavs) {
				DataModule.getInstance().setTipFavState(state);
			} else if (this instanceof UsersOnline) {
				DataModule.getInstance().setOnlineUsersState(state);
			} else if (this instanceof UsersFriendlist) {
				DataModule.getInstance().setFriendlistState(state);
			} else if (this instanceof UsersIgnoreList) {
				DataModule.getInstance().setIgnoreListState(state);
			}
		}
	}

	/* for refreshing swipes */
	@Override
	public void onRefresh() {

	}

	@Override
	public void doAnim() {

	}

	/**
	 * Only reads the DataModule flag and resets it. No reload is triggered here.
	 */
	public void checkForReloadTips() {
		boolean reloadTips = DataModule.getInstance().isReloadTips();
		if (reloadTips) {
			DataModule.getInstance().setReloadTips(false); // do it only once
		}
	}

	/**
	 * doAnim runs before installListPopup, which is where the list field is first assigned.
	 */
	@Override
	public void onFinishInflate() {
		this.doAnim();
		installListPopup();
	}

	/**
	 * Performs only the lookup and divider removal of installListPopup, without a click listener.
	 */
	public void installListPopupTip() {
		// listview
		list = (ListView) this.findViewById(R.id.healthListView);

		list.setDivider(null); // entfernt die linie
		list.setDividerHeight(0); // entfernt ein padding unten
	}

	public void showDetail(View view, TipData tip, MainActivity activity) {

	}

	/**
	 * installs the share dialog for milestone entries of the list
	 */
	public void installListPopup() {

		// listview
		list = (ListView) this.findViewById(R.id.healthListView);

		list.setDivider(null); // entfernt die linie
		list.setDividerHeight(0); // entfernt ein padding unten

		// Only rows whose item is an MsData open the share dialog; a tap on any other row does
		// nothing.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

				final Item o = (Item) list.getItemAtPosition(position);

				if (o instanceof MsData) {

					final MsData ms = (MsData) o;
					final MainActivity activity = (MainActivity) getContext();

					final ArrayList<Item> items = new ArrayList<Item>();
					// Build.VERSION.SDK is a string and is parsed here. On SDK "8" the dialog
					// offers calendar, community and other; below 7 the calendar entry is left
					// out.
					if (Integer.parseInt(Build.VERSION.SDK) >= 7) {
						items.add(new SelectionData(TU.acc().text(R.string.kalendar), R.drawable.calendar));
					}
					items.add(new SelectionData(TU.acc().text(R.string.community), R.drawable.abtip));
					items.add(new SelectionData(TU.acc().text(R.string.andere), R.drawable.share));

					SelectionAdapter adapter = new SelectionAdapter(getContext(), items);
					// The dialog owns its own ListView. Its click listener is set below, before
					// show.
					final CDSingleChoiceDialog dia = DialogMaker.createSingleChoiceDialog(getContext(), adapter,
							TU.acc().text(R.string.status_teilen));

					dia.getList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

							// The chosen option is matched by comparing its getDistance() text
							// with localized strings from TU, so each option's label and its
							// branch must use the same string resource.
							SelectionData item = (SelectionData) (dia.getList().getItemAtPosition(pos));

							if (item.getDistance().equals(TU.acc().text(R.string.fb_pin))) {
								Utils.shareFacebook(ms, activity);
							} else if (item.getDistance().equals(TU.acc().text(R.string.twittertweet))) {
								Utils.shareTwitter(ms, activity);
							} else if (item.getDistance().equals(TU.acc().text(R.string.kalendar))) {

								// If the calendar entry fails, the exception message goes to
								// Toast.makeText and the dialog still closes below.
								try {
									DataModule.getInstance().makeCalendarEntry(activity, ms, BasicListView.this);
								} catch (Exception ex) {
									Toast.makeText(activity, ex.getMessage(), 1);
								}

							} else if (item.getDistance().equals(TU.acc().text(R.string.andere))) {
								Utils.showShareOtherButFacebookInfoBefore(Utils.createTrophyString(ms, activity),
										activity);
							} else if (item.getDistance().equals(TU.acc().text(R.string.community))) {
								Utils.shareOtherCommunity(ms, activity, BasicListView.this);
							}
							// Reached after every branch, including a label that matches none of
							// them.
							dia.close();
						}
					});

					dia.show();
					dia.setCancelable(true);
				}

			}

		});

	}

	@Override
	public void activate() {
		// Prints an empty line to standard output.
		System.out.println("");
	}

	@Override
	public void init() {
	}

	public void refresh() {

	}

	@Override
	public void asyncCallback(AsyncTask task) {
	}

	/**
	 * The list is looked up again on the calling thread. The notify runs later on the UI thread
	 * and requires the adapter to be a TipAdapter.
	 */
	public void updateDataset() {

		final MainActivity act = (MainActivity) getContext();
		list = (ListView) this.findViewById(R.id.healthListView);
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TipAdapter adapter = (TipAdapter) BasicListView.this.list.getAdapter();
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Synchronized, so checking and setting repainting happen together. For example, three calls
	 * before the UI thread runs post one Runnable, and the other two return without doing
	 * anything.
	 */
	public synchronized void repaintList() {

		final MainActivity act = (MainActivity) getContext();
		list = (ListView) this.findViewById(R.id.healthListView);
		if (!repainting) {
			repainting = true;
			act.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					TipAdapter adapter = (TipAdapter) BasicListView.this.list.getAdapter();
					adapter.notifyDataSetChanged();
					repainting = false;
				}
			});
		}
	}

	public boolean isbUpdateList() {
		return bUpdateList;
	}

	public void setbUpdateList(boolean bUpdateList) {
		this.bUpdateList = bUpdateList;
	}

	/**
	 * update the list
	 */
	public void updateList() {
		// Unlike updateDataset, this notifies on the calling thread and needs an ArrayAdapter.
		this.list = (ListView) this.findViewById(R.id.healthListView);
		ArrayAdapter adapter = (ArrayAdapter) this.list.getAdapter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * returns the list view of this layout
	 * 
	 * @return
	 */
	public ListView getList() {
		// Looks the view up again on every call instead of returning the list field.
		return (ListView) this.findViewById(R.id.healthListView);
	}

	/**
	 * Refreshes whichever of DataModule's three tip views exist, not this view.
	 */
	public void refreshArrays() {
		if (DataModule.getInstance().newTipInfo != null) {
			DataModule.getInstance().newTipInfo.updateDataset();
		}

		if (DataModule.getInstance().bestTipInfo != null) {
			DataModule.getInstance().bestTipInfo.updateDataset();
		}

		if (DataModule.getInstance().ownTipInfo != null) {
			DataModule.getInstance().ownTipInfo.updateDataset();
		}

	}

	/**
	 * Assigned in initLayout and can be replaced through setSwipeLayout.
	 */
	private SwipeRefreshLayout swipeLayout;

	@Override
	public SwipeRefreshLayout getSwipeLayout() {
		return swipeLayout;
	}

	@Override
	public void setSwipeLayout(SwipeRefreshLayout swipeLayout) {
		this.swipeLayout = swipeLayout;
	}

	/**
	 * The spinner change is posted to the swipe layout's queue and runs later on the UI thread.
	 * The DataModule running flag, keyed by the task class, is set right away on the caller's
	 * thread.
	 */
	public void setRefreshing(final Class task, final boolean b) {
		this.getSwipeLayout().post(new Runnable() {

			@Override
			public void run() {
				getSwipeLayout().setRefreshing(b);
			}
		});
		DataModule.getInstance().setAsyncTaskRunning(task, b);
	}
}
