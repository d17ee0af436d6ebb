/*
 * Hosts the app's main screen: it sets up storage, cached data, the drawer, the toolbar and
 * background tasks, then shows sections as fragments on a back stack. Each section is an int code
 * that becomes both the fragment tag and the back-stack entry name, and the toolbar, menu and
 * title are all chosen from it. The current FlippableView is read from the top fragment, so menu
 * actions, activity results and dialogs act on whatever view is showing. Shared state sits in the
 * DataModule singleton, which holds this activity, and in the PREFS_NAME preferences file. Login
 * and intent handling run on create, new intent and every resume.
 */
package org.lanririx.breathe;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.crashlytics.android.Crashlytics;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FirebaseStorage;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.theartofdev.edmodo.cropper.CropImage;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import net.danlew.android.joda.JodaTimeAndroid;

import org.lanririx.breathe.at.AuthAT;
import org.lanririx.breathe.at.LoadCommunitySatisticsAT;
import org.lanririx.breathe.at.LoadSingleTipAT;
import org.lanririx.breathe.at.LoginAT;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.InfoData;
import org.lanririx.breathe.data.NewDialogListAdapter;
import org.lanririx.breathe.data.NotificationData;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.layout.ActionBar;
import org.lanririx.breathe.layout.AddUserDetails;
import org.lanririx.breathe.layout.Archive;
import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.layout.BottomBar;
import org.lanririx.breathe.layout.BottomBarSendControl;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.CalendarDetailView;
import org.lanririx.breathe.layout.CalendarFlippableView;
import org.lanririx.breathe.layout.GaleryContainer;
import org.lanririx.breathe.layout.GaleryView;
import org.lanririx.breathe.layout.MessageContainer;
import org.lanririx.breathe.layout.NewDetail;
import org.lanririx.breathe.layout.NewProfile;
import org.lanririx.breathe.layout.NotificationList;
import org.lanririx.breathe.layout.Snake;
import org.lanririx.breathe.layout.Summary;
import org.lanririx.breathe.layout.TrophyContainer;
import org.lanririx.breathe.layout.TrophyGenerator;
import org.lanririx.breathe.layout.UsersContainer;
import org.lanririx.breathe.layout.VeryNewComContainer;
import org.lanririx.breathe.layout.WriteMessage;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.ConsumeActivity;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableContainer;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.HelpActivity;
import org.lanririx.breathe.setup.InfoSwitcher;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.NewPreferences;
import org.lanririx.breathe.setup.TimeUtils;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.Utils;
import org.lanririx.breathe.setup.VeryNewLoginActivity;
import org.lanririx.breathe.setup.WelcomeActivity;
import org.lanririx.breathe.widget.NotificationPageAdapter;

/**
 * Also the callback target of NavigationDrawerFragment. Section code -1 means no section is
 * attached yet, and several branches treat it like section 11.
 */
public class MainActivity extends AppCompatActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * AD_ADMOB and AD_MAD are the values of the "ad" preference read in determineAdsLayout, and
	 * AD_ADMOB is the default when the preference is absent.
	 */
	public static final int AD_ADMOB = 0;
	public static final int AD_MAD = 1;
	/**
	 * Name of the private SharedPreferences file that holds nearly every setting used here:
	 * colors, home screen, send mode, counters, credentials and the rating state.
	 */
	public static final String PREFS_NAME = "WutPreferences";
	/**
	 * Delay in milliseconds before the rating dialog appears: 43,200,000 ms is twelve hours,
	 * compared against the time since the stored "startcounter" in showCounterMsg.
	 */
	public static final int waitcnt = 43200000;
	/**
	 * Used as both the name of a separate preferences file and the key inside it, so the install
	 * ID lives apart from PREFS_NAME.
	 */
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
	private static String TAG = "MainActivity";
	/**
	 * Static, so it outlives this activity instance; id() fills it once per process and returns
	 * the cached value afterwards.
	 */
	public static String uniqueID;
	/**
	 * Maps a navigation drawer page (drawer position + 1) to the section code passed to
	 * switchToFragment. createPosMap rebuilds it on every create.
	 */
	private TreeMap<Integer, Integer> posMap = new TreeMap<Integer, Integer>();
	protected ViewFlipper flipper;
	protected ActionBar actionBar;
	private BottomBar bottomBar;
	public Toolbar latestToolbar;

	private NavigationDrawerFragment mNavigationDrawerFragment;

	private CharSequence mTitle;

	private String mSubTitle;

	private Fragment mTaskFragment;
	/**
	 * mCurrentSection drives the choices made by updateToolbar and updateMenu. mOldCurrentSection
	 * is parsed from the tag of the previous fragment in onSectionAttached.
	 */
	private int mCurrentSection = -1, mOldCurrentSection = -1;
	DecimalFormat f = new DecimalFormat("#0");
	private int previousView = -1, previousNestedView = -1;
	private int MAX_IMG_SIZE = 2560000;
	private DatabaseConnector myDbHelper;
	/**
	 * Color most recently picked in the gradient dialog of showColorsDialog; -1 until a color is
	 * chosen, and only persisted when OK is pressed there.
	 */
	private int ownColor = -1;
	/**
	 * Menu kept from onCreateOptionsMenu so hideMenuUser can change it later; null until the
	 * options menu has been created.
	 */
	private Menu myMenu;
	/**
	 * Assigned at the very start of onCreate. The no-argument getSharedPreferences() returns this
	 * field, so it is null before onCreate.
	 */
	private SharedPreferences prefs;

	/**
	 * Created lazily on the background thread of registerInBackground and reused on later starts.
	 */
	private GoogleCloudMessaging gcm;
	private String regid;

	/**
	 * Opens ConsumeActivity only when no quit date is stored in CigData yet. With a date present
	 * the click does nothing. The "fromWelcome" flag is false because the call comes from the main
	 * screen.
	 */
	public void onSmokefreeClick(final View view) {

		final Date q = DataModule.getInstance().getCigData().getDate();

		if (q == null) {
			Bundle b = new Bundle();
			b.putBoolean("fromWelcome", false);

			Intent intent = new Intent(MainActivity.this, ConsumeActivity.class);
			intent.putExtras(b);

			MainActivity.this.startActivity(intent);
		}

	}

	/**
	 * Shows section 181, the calendar section that createPosMap also maps to drawer page 5.
	 */
	public void onCalClicked(final View view) {
		DataModule.getInstance().getMainActivity().switchToFragment(181);
	}

	/**
	 * Builds a notification popup at the top of the screen. A ViewPager inside it is fed by
	 * NotificationPageAdapter, and a "quit" button acknowledges every notification in the
	 * background, then refreshes the list.
	 */
	public void onNotificationsClicked(final View view) {


		final DialogPlus dialog = DialogPlus.newDialog(this).setGravity(Gravity.TOP).setPadding(0, 0, 0, 0)
				.setCancelable(true).setContentHolder(new ViewHolder(R.layout.notifications))
				.setContentBackgroundResource(R.color.defaultwindowbackground)
				.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogPlus dialog) {

					}
				}).setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT).setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT).create();


		// The adapter gets the dialog itself so its pages can work with the dialog that contains
		// them.
		final ViewPager mPager = (ViewPager) dialog.findViewById(R.id.pager);
		final NotificationPageAdapter adapter = new NotificationPageAdapter(this, dialog);
		mPager.setAdapter(adapter);

		// button bar is only visible on the first page when there are notifications
		final View buttonleiste = (View) dialog.findViewById(R.id.pagerback);

		// Shows the button bar only on page 0, and only while DataModule still holds
		// notifications. For example, with 3 notifications on page 0 it is VISIBLE, and on page 1
		// it is GONE.
		final ViewPager.OnPageChangeListener opcl = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int page) {
				if (page == 0) {
					int size = DataModule.getInstance().getNotificationData().size();
					buttonleiste.setVisibility(size != 0 ? View.VISIBLE : View.GONE);
				} else {
					buttonleiste.setVisibility(View.GONE);

				}
			}
		};

		mPager.setOnPageChangeListener(opcl);
		// ViewPager does not call onPageSelected for the page shown first, so the listener is run
		// by hand for page 0 to set the initial visibility.
		opcl.onPageSelected(0);

		final PagerTabStrip heder = (PagerTabStrip) dialog.findViewById(R.id.pager_header);

		final View baselayout = dialog.findViewById(R.id.baselayout);

		final TextView view2 = (TextView) dialog.findViewById(R.id.textView4);

		Button quittieren = (Button) dialog.findViewById(R.id.quitbutton);
		quittieren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each notification is quit on a worker thread because
				// Utils.quitNotificationSilent is called for every entry. The list is refreshed
				// only in onPostExecute, back on the UI thread.
				AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {

					@Override
					protected Void doInBackground(Void... arg0) {

						// The size is read again on every pass, so if quitting removes entries
						// from the list, the loop stops early instead of going past the end.
						for (int i = 0; i < DataModule.getInstance().getNotificationData().size(); i++) {

							Utils.quitNotificationSilent(MainActivity.this, (NotificationData) DataModule.getInstance().getNotificationData().get(i));
						}

						return null;
					}

					@Override
					protected void onProgressUpdate(Integer... values) {

					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);

						// Page 0 is taken to be the NotificationList. Its onRefresh reloads the
						// list, then Utils.refreshNotifications updates the shared state.
						NotificationList nl = (NotificationList) adapter.getCurrentView(0);
						nl.onRefresh();
						Utils.refreshNotifications();

					}

				};
				// Below API 11 execute() is the only option. From API 11 the thread pool is chosen
				// so the task does not wait behind other serial AsyncTasks.
				if (Build.VERSION.SDK_INT >= 11)
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
				else
					task.execute((Void) null);

			}

		});

		// Used as the fallback when the palette has no vibrant color: the theme's dark color,
		// passed through ColorUtils.darker with factor 1.0.
		final int color1 = ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 1.0f);

		// text color must be the same as the tab separator
		int textColor = ContextCompat.getColor(this, R.color.block);
		heder.setTabIndicatorColor(textColor);
		heder.setTextColor(textColor);

		// The button color is only set when a current view exists. With no active fragment it
		// keeps its layout color.
		if (DataModule.getInstance().getMainActivity().getCurrentView() != null) {
			try {
				FlippableView fw = DataModule.getInstance().getMainActivity().getCurrentView();
				// Looked up by reflection because only some FlippableView types have getPalette. A
				// view without it throws NoSuchMethodException, the catch runs, and the plain text
				// color is used.
				Method m = fw.getClass().getMethod("getPalette");

				Palette palette = (android.support.v7.graphics.Palette) m.invoke(fw);
				if (palette != null)
					quittieren.setTextColor(palette.getVibrantColor(color1));
				else
					quittieren.setTextColor(textColor);
			} catch (Exception e) {
				quittieren.setTextColor(textColor);
			}
		}
		// The dialog is shown only after the pager, listener and colors are set, so its first
		// frame already has the right button bar state.
		dialog.show();
	}

	public void onChallengeClicked(final View view) {
		DataModule.getInstance().getMainActivity().switchToFragment(327);
	}

	/**
	 * Offers preset colors plus a custom one. Presets only store a COLOR_STYLE name; the custom
	 * option opens a gradient picker. Every choice asks for a restart, because the style is read
	 * at startup.
	 */
	public void showColorsDialog(final Context ctx) {

		final ArrayList<Item> items = new ArrayList<Item>();

		final SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		// The first entry is the custom color, taken from the stored "owncolor". Its label is what
		// onItemClick compares against to tell it apart from the presets.
		items.add(new SelectionData(settings.getInt("owncolor", R.color.blue_LIGHT), TU.acc().text(R.string.str_color_own), R.drawable.rainbow));

		items.add(new SelectionData(getResources().getColor(R.color.gold_LIGHT), TU.acc().text(R.string.str_color_gold), R.drawable.rainbow));

		items.add(new SelectionData(getResources().getColor(R.color.blue_LIGHT), TU.acc().text(R.string.str_color_blue), R.drawable.rainbow));
		items.add(new SelectionData(getResources().getColor(R.color.green_LIGHT), TU.acc().text(R.string.str_color_green), R.drawable.rainbow));
		items.add(new SelectionData(getResources().getColor(R.color.red_LIGHT), TU.acc().text(R.string.str_color_red), R.drawable.rainbow));
		items.add(new SelectionData(getResources().getColor(R.color.pink_BASE), TU.acc().text(R.string.str_color_pink), R.drawable.rainbow));
		items.add(new SelectionData(getResources().getColor(R.color.purple_BASE), TU.acc().text(R.string.str_color_purple), R.drawable.rainbow));

		NewDialogListAdapter adapter = new NewDialogListAdapter(this, items);

		// One editor is shared by all click handlers in this dialog, so each handler's puts are
		// written by the next commit on it.
		final SharedPreferences.Editor edit = settings.edit();

		final DialogPlus dialog = DialogPlus.newDialog(ctx)
				.setHeader(R.layout.dialogheaderitem).setGravity(Gravity.BOTTOM).setAdapter(adapter)
				.setPadding(50, 25, 50, 25).setContentHeight(600).setContentBackgroundResource(R.drawable.appbackground).setExpanded(false)
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(DialogPlus dialog, Object obj, View vieww, int position) {

						SelectionData item = (SelectionData) obj;

						// Items are matched by their localized label through getDistance, not by
						// position. Reordering the list therefore needs no change here, but each
						// label must stay unique.
						if (item.getDistance().equals(TU.acc().text(R.string.str_color_own))) {
							final CDDialog dia = DialogMaker.createCustomDialog(ctx, TU.acc().text(R.string.Aboutyou), R.layout.gradientlayout);
							GradientView mTop = (GradientView) dia.findViewById(R.id.top);
							final GradientView mBottom = (GradientView) dia.findViewById(R.id.bottom);

							// Links the top hue view to the bottom brightness view so that changes
							// flow from one to the other. Only the bottom view's listener passes
							// the result on to setColor.
							mTop.setBrightnessGradientView(mBottom);

							// Each change goes into ownColor on the activity, which is read back
							// on OK. Cancelling leaves ownColor changed but nothing stored.
							mBottom.setOnColorChangedListener(new GradientView.OnColorChangedListener() {

								@Override
								public void onColorChanged(GradientView view, int color) {
									DataModule.getInstance().getMainActivity().setColor(color);
								}
							});

							// Starts the picker at the previously saved custom color. When none is
							// saved, the given default is used.
							mTop.setColor(getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getInt("owncolor", R.color.blue_BASE));

							TextView title = (TextView) dia.findViewById(R.id.title);
							title.setText(TU.acc().text(R.string.colordlg));
							Button okButton = (Button) dia.findViewById(R.id.button1);
							okButton.setText(TU.acc().text(R.string.btn_ok));

							Button abort = (Button) dia.findViewById(R.id.button2);

							Button defaultButton = (Button) dia.findViewById(R.id.button3);
							defaultButton.setVisibility(View.GONE);

							abort.setText(TU.acc().text(R.string.abbrechen));
							okButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The first commit writes "owncolor" from ownColor.
									// COLOR_STYLE "OWN" is then committed on the next line, so
									// both values end up stored.
									edit.putInt("owncolor", DataModule.getInstance().getMainActivity().getColor()).commit();
									edit.putString("COLOR_STYLE", "OWN");
									Toast.makeOldToast(ctx, TU.acc().text(R.string.restartpls), 1);
									edit.commit();
									dia.close();
									dialog.dismiss();

								}

							});

							abort.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dia.close();

								}

							});
							dia.show();

						} else {

							// Maps the label to a style name. A label that matches no branch
							// stores nothing, but the restart toast still appears and the dialog
							// still closes.
							if (item.getDistance().equals(TU.acc().text(R.string.str_color_black))) {
								edit.putString("COLOR_STYLE", "BLACK");
							}
							else if (item.getDistance().equals(TU.acc().text(R.string.str_color_gold))) {
								edit.putString("COLOR_STYLE", "GOLD");
							}
							else if (item.getDistance().equals(TU.acc().text(R.string.str_color_blue))) {
								edit.putString("COLOR_STYLE", "BLUE");
							}
							else if (item.getDistance().equals(TU.acc().text(R.string.str_color_green))) {
								edit.putString("COLOR_STYLE", "GREEN");
							}
							else if (item.getDistance().equals(TU.acc().text(R.string.str_color_red))) {
								edit.putString("COLOR_STYLE", "RED");
							}
							else if (item.getDistance().equals(TU.acc().text(R.string.str_color_pink))) {
								edit.putString("COLOR_STYLE", "PINK");
							}
							else if (item.getDistance().equals(TU.acc().text(R.string.str_color_purple))) {
								edit.putString("COLOR_STYLE", "PURPLE");
							}
							Toast.makeOldToast(ctx, TU.acc().text(R.string.restartpls), 1);
							edit.commit();
							dialog.dismiss();

						}

					}

				}).create();

		// The header layout is shared with other dialogs, so its title text is set after create().
		TextView title = (TextView) dialog.getHeaderView().findViewById(R.id.text);
		title.setText(TU.acc().text(R.string.rainbow));

		dialog.show();
	}

	/**
	 * Section 40 is the community section, and onSectionAttached gives it the community title.
	 */
	public void onCommClicked(View view) {
		DataModule.getInstance().getMainActivity().switchToFragment(40);
	}

	/**
	 * Does something only when the visible view is a NewProfile; the click is ignored on any other
	 * view.
	 */
	public void onCommProfileClicked(View view) {

		final FlippableView v = getCurrentView();
		if (v instanceof NewProfile) {
			NewProfile dv = (NewProfile) v;
			dv.onCommProfileClicked();
		}

	}

	public void onSettings(View view) {
		Intent myIntent = new Intent(this, NewPreferences.class);
		this.startActivity(myIntent);
	}

	public void onHelp(View view) {
		Intent myIntent = new Intent(this, HelpActivity.class);
		this.startActivity(myIntent);
	}

	public void onTrophyClicked(View view) {

		DataModule.getInstance().getMainActivity().switchToFragment(80);

	}

	/**
	 * With fragments on the back stack, Back pops one of them instead of leaving the activity.
	 * Only an empty stack reaches the default behaviour. Exceptions from popping, such as those
	 * after state is saved, are swallowed.
	 */
	@Override
	public void onBackPressed() {
		final int count = this.getSupportFragmentManager().getBackStackEntryCount();
		if (count == 0) {
			super.onBackPressed();
		} else {
			try {
				this.getSupportFragmentManager().popBackStack();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * After every back-stack change this listener restores the fragment that is now on top. It
	 * re-colors the status bar, reconfigures the send bar and rebuilds the toolbar from that
	 * fragment's view.
	 */
	private FragmentManager.OnBackStackChangedListener getListener() {
		FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {

				try {
					FragmentManager manager = MainActivity.this.getSupportFragmentManager();

					if (manager != null) {
						int backStackEntryCount = manager.getBackStackEntryCount();

						// Clamps the count so it can index getFragments(). For example, with 5
						// entries but 4 fragments the index becomes 3.
						if (backStackEntryCount > manager.getFragments().size()) {
							backStackEntryCount = manager.getFragments().size() - 1;
						}

						// Once the back stack is empty the activity finishes, so Back never leaves
						// an empty container on screen.
						if (backStackEntryCount == 0) {
							MainActivity.this.finish();
						}

						setStatusBarColor();

						int activefrag = backStackEntryCount;
						Fragment frag;

						try {
							// The fragment is picked by the back-stack count. If that index is out
							// of range, the fallback uses count - 1 from a fresh lookup.
							frag = manager.getFragments().get(activefrag);

						} catch (Exception e) {
							frag = MainActivity.this.getSupportFragmentManager().getFragments()
									.get(MainActivity.this.getSupportFragmentManager().getBackStackEntryCount() - 1);
						}

						// Only MyViewFragment has a view to restore. Other fragments get no
						// toolbar or send bar update here.
						if (frag instanceof MyViewFragment) {
							final FlippableView myView = ((MyViewFragment) frag).getMyView();

							((MyViewFragment) frag).restore();

							final SharedPreferences settings = DataModule.getInstance().getMainActivity()
									.getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE);

							// Send mode 0 is the only mode that uses the shared bottom send bar
							// (R.id.bbarsend), which must be reconfigured for the view now on top.
							int mode = settings.getInt("sendmode", DataModule.getInstance().getDefaultSendMode());

							if (mode == 0) {

								try {
									View v = MainActivity.this.findViewById(R.id.bbarsend);

									if (v != null) {

										BottomBarSendControl vc = (BottomBarSendControl) v;
										vc.configureByView(myView);

									}
								} catch (Exception e) {

								}

							}
							// The toolbar lives inside each view's layout, so it has to be
							// reattached after every back navigation.
							MainActivity.this.updateToolbar((View) myView);

						}

					}

				} catch (Exception e) {
					System.out.println("err");
				}

			}

		};
		return result;
	}

	/**
	 * Uses the view of the current back-stack entry. If no view is active, the cast yields null
	 * and updateToolbar throws.
	 */
	public void updateToolbar() {
		updateToolbar((View) this.getCurrentView());
	}

	public int getmCurrentSection() {
		return mCurrentSection;
	}

	/**
	 * Makes the toolbar inside the given view the support action bar. It then chooses the
	 * navigation icon and click behaviour from mCurrentSection, so the section must be set through
	 * onSectionAttached before this is called.
	 */
	public void updateToolbar(final View view) {
		Toolbar toolbar;
		final int backicon = R.drawable.abc_ic_ab_back_material;
		toolbar = (Toolbar) view.findViewById(R.id.toolbar);

		if (toolbar != null) {

			// The current action bar is hidden before the new toolbar replaces it, then shown
			// again at the end once it is configured.
			getSupportActionBar().hide();
			setSupportActionBar(toolbar);
			toolbar.setNavigationIcon(R.drawable.hamburger);
			// Section 112 covers both message and challenge detail screens (see
			// switchToFragmentMessage). Its back arrow first lets a WriteMessage clear edit mode,
			// save its draft text and hide the keyboard, then goes back.
			if (mCurrentSection == 112) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				toolbar.setNavigationIcon(backicon);
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						final FlippableView view = getCurrentView();
						if (view instanceof WriteMessage) {
							WriteMessage wm = (WriteMessage) view;
							wm.eraseEverythingIfModeIsInEdit();
							wm.trySafeText();
							wm.hideKeyboard();
						}
						onBackPressed();
					}

				});

			} else if (mCurrentSection == 41 || mCurrentSection == 42 || mCurrentSection == 43) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			} else if (mCurrentSection == 81 || mCurrentSection == 82 || mCurrentSection == 83) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			} else if (mCurrentSection == 101 || mCurrentSection == 106 || mCurrentSection == 102
					|| mCurrentSection == 103 || mCurrentSection == 105 || mCurrentSection == 104) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			} else if (mCurrentSection == 11 || mCurrentSection == -1) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			} else if (mCurrentSection == 61) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			} else if (mCurrentSection == 1) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			} else if (mCurrentSection == 500) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			} else if (mCurrentSection == 327) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			} else if (mCurrentSection == 824) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			} else if (mCurrentSection == 621) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				toolbar.setNavigationIcon(backicon);
				// Sections such as 621, 121, 346, 333, 151, 171, 191 and 70 swap the hamburger for
				// a back arrow that calls onBackPressed. The other listed sections keep the
				// hamburger set above.
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}

				});
			} else if (mCurrentSection == 121) {

				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				toolbar.setNavigationIcon(backicon);
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}

				});
			} else if (mCurrentSection == 346) {

				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				toolbar.setNavigationIcon(backicon);
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}

				});
			} else if (mCurrentSection == 333) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				toolbar.setNavigationIcon(backicon);
				// The gallery section colors its own toolbar, because it is not in the default
				// branch that calls setToolbarBackgroundColor.
				toolbar.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}

				});
			} else if (mCurrentSection == 151) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				toolbar.setNavigationIcon(backicon);
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}

				});
			} else if (mCurrentSection == 171) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				toolbar.setNavigationIcon(backicon);
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}

				});
			} else if (mCurrentSection == 181) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			} else if (mCurrentSection == 191) {
				toolbar.setNavigationIcon(backicon);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}

				});

			} else if (mCurrentSection == 70) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				toolbar.setNavigationIcon(backicon);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}

				});

			} else if (mCurrentSection == 222) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			} else {
				// Sections with no branch of their own get the theme's dark color, and their
				// navigation icon stays the hamburger.
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				setToolbarBackgroundColor(toolbar);
			}

			getSupportActionBar().show();

			toolbar.setVisibility(View.VISIBLE);
			toolbar.invalidate();

		}

		if (toolbar != null)
			Log.d("checkToolbar", "UpdateToolBar for View " + toolbar.toString());

		// Stored even when the view has no toolbar, so latestToolbar can be null afterwards.
		latestToolbar = toolbar;
	}

	public void setToolbarBackgroundColor(Toolbar toolbar) {

		toolbar.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));

	}

	/**
	 * Unlike updateToolbar, this expects the view to contain R.id.toolbar and throws
	 * NullPointerException if it does not.
	 */
	public void updateToolBarColors(View view) {

		Toolbar toolbar;

		toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));

	}

	/**
	 * Sets the action bar title and subtitle from mTitle and mSubTitle, which setMyTitle keeps.
	 * The wipe flag is not read.
	 */
	public void restoreActionBar(boolean wipe) {
		final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(mTitle);

			actionBar.setSubtitle(mSubTitle);
			Log.d("setting ab title", "title=" + mTitle + ", subtitle=" + mSubTitle);
		}

	}

	/**
	 * Collects the descendants whose content description equals the target. A matching child is
	 * not searched further. Non-matching ViewGroups are searched only while they are VISIBLE, so
	 * hidden subtrees are skipped.
	 */
	static void findViewsWithText(List<View> outViews, ViewGroup parent, String targetDescription) {
		if (parent == null || TextUtils.isEmpty(targetDescription)) {
			return;
		}
		final int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = parent.getChildAt(i);
			CharSequence desc = child.getContentDescription();
			if (!(TextUtils.isEmpty(desc)) && desc != null && targetDescription.equals(desc.toString())) {
				outViews.add(child);
			} else if (child instanceof ViewGroup && ((ViewGroup) child).getVisibility() == View.VISIBLE) {
				findViewsWithText(outViews, (ViewGroup) child, targetDescription);
			}
		}
	}

	private static void setOverflowButtonColor(final Activity activity, final PorterDuffColorFilter colorFilter) {
		final String overflowDescription = activity.getString(R.string.accessibility_overflow);
		final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
	}

	/**
	 * Sets ViewConfiguration's private sHasPermanentMenuKey to false by reflection. Devices with a
	 * hardware menu key then still show the overflow button. If the field is missing on a platform
	 * version, the exception is only printed.
	 */
	private void forceShowActionBarOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);

			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every menu group gets the same visibility, except menu_save, which is always hidden here
	 * whatever the flag is.
	 */
	private void setAllMenusVisible(Menu menu, boolean visible) {
		menu.setGroupVisible(R.id.menu_community_options, visible);
		menu.setGroupVisible(R.id.menu_rate, visible);
		menu.setGroupVisible(R.id.menu_save, false);
		menu.setGroupVisible(R.id.menu_share, visible);
		menu.setGroupVisible(R.id.menu_startseite, visible);
		menu.setGroupVisible(R.id.menu_tipp_options, visible);
		menu.setGroupVisible(R.id.menu_user_options, visible);
		menu.setGroupVisible(R.id.menu_generator, visible);
		menu.setGroupVisible(R.id.menu_grphome, visible);
		menu.setGroupVisible(R.id.menu_gold, visible);
		menu.setGroupVisible(R.id.menu_sort, visible);
		menu.setGroupVisible(R.id.menu_werbungentfernen, visible);
	}

	/**
	 * Inflates and fills the menu only while the drawer is closed. With the drawer open the menu
	 * stays empty, so drawer content is not covered by section actions.
	 */
	private boolean buildMenu(Menu menu1) {

		boolean result = false;
		if (!this.mNavigationDrawerFragment.isDrawerOpen()) {

			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main, menu1);
			updateMenu(menu1);

			restoreActionBar(false);

			result = super.onCreateOptionsMenu(menu1);
		} else {
			super.onCreateOptionsMenu(menu1);
		}
		return result;
	}

	/**
	 * Keeps the menu in myMenu first, because hideMenuUser and other later calls change it through
	 * that field.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.setMyMenu(menu);
		buildMenu(menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns only leaf views. Nested ViewGroups are walked but never added, so an empty group
	 * adds nothing.
	 */
	public List<View> getAllChildren(ViewGroup vg) {
		List<View> result = new ArrayList<View>();
		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			if (child instanceof ViewGroup) {
				result.addAll(getAllChildren((ViewGroup) child));
			} else {
				result.add(child);
			}
		}
		return result;
	}

	/**
	 * Runs on every invalidate, such as after setMyTitle, so group visibility always follows the
	 * current section.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		updateMenu(menu);
		return true;
	}

	/**
	 * Hides every group, then turns groups back on by section code. Section 0 returns right after
	 * the hide, leaving the menu empty.
	 */
	public void updateMenu(Menu menu) {
		final SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		setAllMenusVisible(menu, false);
		if (mCurrentSection == 0)
			return;
		Log.d("mCurrentSection", "updateMenu -> section: " + mCurrentSection);
		Log.d("mCurrentSection", "updateMenuOld -> section: " + mOldCurrentSection);

		// Section 171 is the detail view opened by switchToFragmentDetail, and it shares the tip
		// options with section 51.
		if (mCurrentSection == 51 || mCurrentSection == 171) {
			menu.setGroupVisible(R.id.menu_tipp_options, true);
		} else if (mCurrentSection == 41 || mCurrentSection == 42 || mCurrentSection == 43) {

			menu.setGroupVisible(R.id.menu_community_options, true);

			final MenuItem itemShowGuests = menu.findItem(R.id.settingsnoguests);
			final MenuItem itemShowOnlyFriends = menu.findItem(R.id.settingsonlyfriends);

			final boolean showguests = settings.getBoolean("showguests", true);
			final boolean onlyShowFriends = settings.getBoolean("showonlyfriends", false);

			if (itemShowGuests == null) {
				System.out.println("debugee");
			}
			// Check states are read from preferences every time, because onOptionsItemSelected
			// only writes the preference and does not change the item directly. The guests option
			// is hidden for guest users.
			if (itemShowGuests != null && itemShowOnlyFriends != null) {
				itemShowGuests.setChecked(showguests);
				itemShowGuests.setVisible(!DataModule.getInstance().getUser().isGuest());
				itemShowOnlyFriends.setChecked(onlyShowFriends);
			}

		} else if (mCurrentSection == 121) {
			menu.setGroupVisible(R.id.menu_user_options, true);
			// On the viewer's own profile the user options go away again, since the ids match. A
			// failure to read the user leaves the group visible.
			try {
				// no user options on the own profile
				final FlippableView view = getCurrentView();
				if (view instanceof NewProfile) {
					NewProfile profile = (NewProfile) view;
					if (DataModule.getInstance().getUser().getId().equals(profile.getDetailUserId())) {
						menu.setGroupVisible(R.id.menu_user_options, false);
					}
				}
			} catch (Exception e) {
			}
		}

		if (mCurrentSection == 11 || mCurrentSection == 32 || mCurrentSection == 191) {
			menu.setGroupVisible(R.id.menu_share, true);
		}

		// The home group is visible in every section except 0.
		menu.setGroupVisible(R.id.menu_grphome, true);

		// The home icon shows a notifications icon while DataModule has pending notifications, and
		// the plain home icon when it has none.
		final MenuItem hh = menu.findItem(R.id.myhomeyo);
		if (hh != null) {
			if (DataModule.getInstance().getNotificationData().size() > 0) {
				hh.setIcon(R.drawable.ic_action_notifications);
			} else {
				hh.setIcon(R.drawable.ic_action_home);
			}
		}

		// Sections that can be made the start screen. The action itself is handled under
		// R.id.startseite in onOptionsItemSelected.
		if (mCurrentSection == 11 || mCurrentSection == -1 || mCurrentSection == 1 || mCurrentSection == 41
				|| mCurrentSection == 42 || mCurrentSection == 43 || mCurrentSection == 61 || mCurrentSection == 62
				|| mCurrentSection == 81 || mCurrentSection == 83 || mCurrentSection == 82 || mCurrentSection == 31
				|| mCurrentSection == 181 || mCurrentSection == 32 || mCurrentSection == 102
				|| mCurrentSection == 103 || mCurrentSection == 101) {
			menu.setGroupVisible(R.id.menu_startseite, true);
		}

		if (mCurrentSection == 4 || mCurrentSection == 83) {
			menu.setGroupVisible(R.id.menu_generator, true);
		}

		if (mCurrentSection == 500) {
			menu.setGroupVisible(R.id.menu_sort, true);
		}

	}

	/**
	 * Needs onCreateOptionsMenu to have run first, otherwise myMenu is null.
	 */
	public void hideMenuUser() {
		myMenu.setGroupVisible(R.id.menu_user_options, false);
	}

	/**
	 * Dispatches menu actions to the current view, or to the container for the start-screen
	 * setting. Branches that finish the action return true. Items no branch handles go to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		FragmentManager fm = getSupportFragmentManager();

		boolean result = false;

		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		final SharedPreferences.Editor e = settings.edit();

		// Both can be null when no fragment is active. The instanceof checks below are then all
		// false.
		FlippableView view = (FlippableView) getCurrentView();
		FlippableContainer cont = this.getCurrentContainer();

		// Home does not return early: after switching to section 11 the id matches no later branch
		// and ends in the superclass call.
		if (id == R.id.myhomeyo) {
			switchToFragment(11);
		}

		if (id == R.id.notfall) {
			// The emergency action runs as its own task and has no view of its own here.
			final NotfallAsyncTask at = new NotfallAsyncTask(this);
			at.execute("");
			result = true;
		} else if (id == R.id.rueckfall) {

			Utils.showRelapses(this);

			result = true;
		} else if ((id == R.id.filterchron || id == R.id.filtercomments || id == R.id.filterown) && view instanceof Archive) {

			Archive archiv = (Archive) view;
			archiv.filter(id);

			result = true;
		} else {

			if (id == R.id.share) {

				if (view instanceof Summary) {
					Summary sm = (Summary) view;
					sm.showShare();

					return true;
				}

				if (view instanceof CalendarDetailView) {
					CalendarDetailView sm = (CalendarDetailView) view;
					sm.showShare();

					return true;
				}

				// Unlike Summary and CalendarDetailView, the gallery share does not return, so it
				// carries on through the remaining checks to the superclass call.
				if (view instanceof GaleryView) {
					GaleryView sm = (GaleryView) view;

					sm.showShare();

				}
			}

			// Stores the section code that becomes the home screen. Containers are checked before
			// single views, so a community container stores 40 even if the view inside it is
			// another type.
			if (id == R.id.startseite) {
				if (cont instanceof VeryNewComContainer) {
					e.putInt("homescreen", 40);
					e.commit();
					Toast.makeText(this, TU.acc().text(R.string.startseite_festgelegt), 1);

					return true;
				}

				if (view instanceof CalendarFlippableView) {
					e.putInt("homescreen", 181);
					e.commit();
					Toast.makeText(this, TU.acc().text(R.string.startseite_festgelegt), 1);

					return true;
				}

				if (cont instanceof MessageContainer) {

					e.putInt("homescreen", 60);
					e.commit();
					Toast.makeText(this, TU.acc().text(R.string.startseite_festgelegt), 1);

					return true;
				}

				if (cont instanceof TrophyContainer) {
					e.putInt("homescreen", 80);
					e.commit();
					Toast.makeText(this, TU.acc().text(R.string.startseite_festgelegt), 1);

					return true;
				}

				if (cont instanceof UsersContainer) {
					e.putInt("homescreen", 100);
					e.commit();
					Toast.makeText(this, TU.acc().text(R.string.startseite_festgelegt), 1);

					return true;
				}

				if (view instanceof Summary) {
					e.putInt("homescreen", 11);
					e.commit();
					Toast.makeText(this, TU.acc().text(R.string.startseite_festgelegt), 1);

					return true;
				}

				if (view instanceof AddUserDetails) {
					e.putInt("homescreen", 1);
					e.commit();
					Toast.makeText(this, TU.acc().text(R.string.startseite_festgelegt), 1);

					return true;
				}
			}

			// Saving is delegated to whichever editor type is visible. On any other view nothing
			// is saved, but the item still counts as handled.
			if (id == R.id.save) {

				if (view instanceof AddUserDetails) {
					AddUserDetails dv = (AddUserDetails) view;
					dv.save(false);
				} else if (view instanceof CalendarDetailView) {
					CalendarDetailView dv = (CalendarDetailView) view;
					dv.save();
				} else if (view instanceof TrophyGenerator) {
					TrophyGenerator dv = (TrophyGenerator) view;
					dv.saveTrophy();
				}

				result = true;

			} else if (id == R.id.settingsnoguests) {

				// The item's old checked state is negated and stored. updateMenu then reads the
				// preference back, so menu and preference stay in step.
				e.putBoolean("showguests", !item.isChecked());
				e.commit();

				if (view instanceof BasicListView) {
					BasicListView blv = (BasicListView) view;
					blv.onRefresh();
				}

				result = true;
			} else if (id == R.id.settingsonlyfriends) {
				e.putBoolean("showonlyfriends", !item.isChecked());
				e.commit();

				if (view instanceof BasicListView) {
					BasicListView blv = (BasicListView) view;
					blv.onRefresh();
				}

				// Only this branch invalidates the menu at once; the guests toggle shows its new
				// check state the next time the menu is prepared.
				supportInvalidateOptionsMenu();
				result = true;

			} else if (id == R.id.sprachewaehlen) {

				// Each language row stores a short code under "tiplang". Lists that are visible
				// reload right away, so tips appear in the chosen language.
				final SharedPreferences.Editor editor = settings.edit();

				final ArrayList<Item> items = new ArrayList<Item>();

				items.add(new SelectionData(TU.acc().text(R.string.langgerman), R.drawable.german));

				items.add(new SelectionData(TU.acc().text(R.string.langenglish), R.drawable.englisch));

				items.add(new SelectionData(TU.acc().text(R.string.tr), R.drawable.tr));
				items.add(new SelectionData(TU.acc().text(R.string.ko), R.drawable.ko));
				items.add(new SelectionData(TU.acc().text(R.string.ar), R.drawable.ar));
				items.add(new SelectionData(TU.acc().text(R.string.da), R.drawable.da));
				items.add(new SelectionData(TU.acc().text(R.string.hi), R.drawable.hi));

				items.add(new SelectionData(TU.acc().text(R.string.es), R.drawable.es));

				items.add(new SelectionData(TU.acc().text(R.string.fr), R.drawable.fr));

				items.add(new SelectionData(TU.acc().text(R.string.it), R.drawable.it));

				items.add(new SelectionData(TU.acc().text(R.string.ja), R.drawable.ja));
				items.add(new SelectionData(TU.acc().text(R.string.nl), R.drawable.nl));
				items.add(new SelectionData(TU.acc().text(R.string.pl), R.drawable.pl));
				items.add(new SelectionData(TU.acc().text(R.string.pt), R.drawable.pt));
				items.add(new SelectionData(TU.acc().text(R.string.ru), R.drawable.ru));
				items.add(new SelectionData(TU.acc().text(R.string.zh), R.drawable.zh));

				final NewDialogListAdapter adapter = new NewDialogListAdapter(this, items);
				final DialogPlus dialog = DialogPlus.newDialog(this).setHeader(R.layout.dialogheaderitem).setGravity(Gravity.TOP).setAdapter(adapter).setPadding(50, 25, 50, 25)
						.setContentHeight(600).setContentBackgroundResource(R.drawable.appbackground).setExpanded(false)
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(DialogPlus dialog, Object obj, View vieww, int position) {

								SelectionData item = (SelectionData) obj;

								// Matched by the localized label, as in showColorsDialog, so each
								// language label must be unique. An unmatched label stores
								// nothing.
								if (item.getDistance().equals(TU.acc().text(R.string.langgerman))) {
									editor.putString("tiplang", "de");
									editor.commit();
								}

								else if (item.getDistance().equals(TU.acc().text(R.string.langenglish))) {
									editor.putString("tiplang", "en");
									editor.commit();
								}

								else if (item.getDistance().equals(TU.acc().text(R.string.ar))) {
									editor.putString("tiplang", "ar");
									editor.commit();
								} else if (item.getDistance().equals(TU.acc().text(R.string.da))) {
									editor.putString("tiplang", "da");
									editor.commit();
								} else if (item.getDistance().equals(TU.acc().text(R.string.es))) {
									editor.putString("tiplang", "es");
									editor.commit();
								} else if (item.getDistance().equals(TU.acc().text(R.string.fr))) {
									editor.putString("tiplang", "fr");
									editor.commit();
								} else if (item.getDistance().equals(TU.acc().text(R.string.it))) {
									editor.putString("tiplang", "it");
									editor.commit();
								} else if (item.getDistance().equals(TU.acc().text(R.string.ja))) {
									editor.putString("tiplang", "ja");
									editor.commit();
								} else if (item.getDistance().equals(TU.acc().text(R.string.nl))) {
									editor.putString("tiplang", "nl");
									editor.commit();
								} else if (item.getDistance().equals(TU.acc().text(R.string.pl))) {
									editor.putString("tiplang", "pl");
									editor.commit();
								} else if (item.getDistance().equals(TU.acc().text(R.string.pt))) {
									editor.putString("tiplang", "pt");
									editor.commit();
								} else if (item.getDistance().equals(TU.acc().text(R.string.ru))) {
									editor.putString("tiplang", "ru");
									editor.commit();
								} else if (item.getDistance().equals(TU.acc().text(R.string.zh))) {
									editor.putString("tiplang", "zh");
									editor.commit();
								} else if (item.getDistance().equals(TU.acc().text(R.string.hi))) {
									editor.putString("tiplang", "hi");
									editor.commit();
								} else if (item.getDistance().equals(TU.acc().text(R.string.tr))) {
									editor.putString("tiplang", "tr");
									editor.commit();
								} else if (item.getDistance().equals(TU.acc().text(R.string.ko))) {
									editor.putString("tiplang", "ko");
									editor.commit();
								}

								// view is captured when the menu item is tapped. If the user has
								// moved on before choosing, the old view is refreshed.
								if (view instanceof BasicListView) {
									BasicListView blv = (BasicListView) view;
									blv.onRefresh();
								}

								dialog.dismiss();

							}

						}).create();

				TextView title = (TextView) dialog.getHeaderView().findViewById(R.id.text);
				title.setText(TU.acc().text(R.string.sprachewaehlen));

				dialog.show();

				result = true;
			} else if (id == R.id.listbewerten) {
				// Rating needs a logged-in user; others get the no-valid-user dialog instead of a
				// rating.
				if (!DataModule.getInstance().getUser().isLoggedIn()) {
					Utils.showNoValidUserDlg(this);

				} else {

					if (view instanceof NewDetail) {
						NewDetail dv = (NewDetail) view;
						dv.rate();

					}
				}
				result = true;
			} else if (id == R.id.listsharebeitrag) {

				if (view instanceof NewDetail) {
					NewDetail dv = (NewDetail) view;
					dv.share();

				}

				result = true;
			} else if (id == R.id.listdoignoreuser) {

				if (view instanceof NewProfile) {
					NewProfile dv = (NewProfile) view;

					dv.ignoreUser();
				}

				result = true;
			} else {
				// Items with no branch above, including the drawer toggle, go to
				// AppCompatActivity.
				result = super.onOptionsItemSelected(item);
			}
		}

		return result;
	}

	public Menu getMyMenu() {
		return myMenu;
	}

	public void setMyMenu(Menu myMenu) {
		this.myMenu = myMenu;
	}

	/**
	 * Works because every switchTo method uses the same string for the fragment tag and the
	 * back-stack name. The top entry's name therefore finds the fragment. With an empty back stack
	 * it returns null.
	 */
	public Fragment getActiveFragment() {

		final Fragment result;

		if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
			result = null;
		} else {

			String tag = this.getSupportFragmentManager().getBackStackEntryAt(this.getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
			result = getSupportFragmentManager().findFragmentByTag(tag);
		}

		return result;
	}

	/**
	 * Reads the platform dimen "status_bar_height" by name and returns 0 when the resource is not
	 * found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Returns the top fragment's view. If that view is a FlippableContainer, it returns the page
	 * the container's pager is showing instead, so callers always get the innermost view.
	 */
	public FlippableView getCurrentView() {

		FlippableView myView = null;
		Fragment frag = getActiveFragment();

		if (frag != null) {
			// Every back-stack fragment is assumed to be a GatewayFragment; any other type throws
			// ClassCastException here.
			myView = ((GatewayFragment) frag).getMyView();
		}

		// The page comes from the adapter's getItem for the current index, so MyPagerAdapter must
		// return the existing fragment there for the view to be the one on screen.
		if (myView instanceof FlippableContainer) {

			FlippableContainer vcw = (FlippableContainer) myView;

			MyPagerAdapter adapter = (MyPagerAdapter) vcw.getPager().getAdapter();
			Fragment f = adapter.getItem(vcw.getPager().getCurrentItem());
			if (f instanceof MyViewFragment) {
				myView = ((MyViewFragment) f).getMyView();
			}

		}
		return myView;
	}

	/**
	 * Returns the top-level container only. When the top view is a plain FlippableView or nothing
	 * is active, the result is null.
	 */
	public FlippableContainer getCurrentContainer() {
		Fragment frag = this.getActiveFragment();

		if (frag != null) {

			FlippableView vw = ((GatewayFragment) frag).getMyView();

			if (vw instanceof FlippableContainer) {
				return (FlippableContainer) vw;
			}
		}
		return null;

	}

	/**
	 * Queries the DATA column through the deprecated managedQuery and returns the first row. An
	 * empty cursor or a URI without that column throws.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Routes every result to the current view. Picker results (2412/2413) go on to the cropper,
	 * crop results feed the send bar or WriteMessage, and direct image results are compressed to
	 * JPEG for trophy, profile or gallery views.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		try {
			// With no active fragment this throws. The outer catch then ends the method, so no
			// request code below is handled.
			GatewayFragment myFragment = (GatewayFragment) this.getActiveFragment();
			FlippableView view = myFragment.getMyView();

			if ((requestCode == 2413 || requestCode == 2412) && resultCode == RESULT_OK) {

				if (imageReturnedIntent != null) {

					try {
						ArrayList<Image> images = (ArrayList<Image>) ImagePicker.getImages(imageReturnedIntent);

						// Only the first picked image is used, and it is passed to the cropper as
						// a file URI.
						final Image img = images.get(0);

						Uri uri = Uri.fromFile(new File(img.getPath()));

						final CropImage.ActivityBuilder builder = CropImage.activity(uri);

						// The cropper returns through this method again with
						// CROP_IMAGE_ACTIVITY_REQUEST_CODE, which the next block handles.
						builder.start(this);

					} catch (Exception e) {
					}

				}
			}

			if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
				CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
				if (resultCode == RESULT_OK) {
					Uri resultUri = result.getUri();

					String urip = result.getUri().getPath();

					// Looked up inside the current view, not the activity. A visible send bar
					// takes the cropped path first, and WriteMessage gets it only when there is no
					// visible bar. The 50 is the same quality value used for the other images
					// here.
					View barview = ((View) view).findViewById(R.id.bbarsend);

					if (barview != null && barview.getVisibility() == View.VISIBLE) {
						BottomBarSendControl ctrl = (BottomBarSendControl) barview;

						ctrl.setImgData(urip, 50);

					} else if (view instanceof WriteMessage) {
						WriteMessage msg = (WriteMessage) view;
						msg.setImgData(urip, 50);
					}

				} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
					Exception error = result.getError();
				}
			}

			// Gallery or camera results for the trophy view (444/555) are decoded by the view,
			// compressed to JPEG quality 50 and handed over as bytes.
			if (view instanceof TrophyGenerator) {

				try {
					TrophyGenerator g = (TrophyGenerator) view;

					switch (requestCode) {
					case 444:
					case 555: {
						if (resultCode == RESULT_OK) {
							Uri u = imageReturnedIntent.getData();

							String path = u.getPath();

							final Bitmap src = g.decodeUri(u);

							final ByteArrayOutputStream os = new ByteArrayOutputStream();

							src.compress(Bitmap.CompressFormat.JPEG, 50, os);

							final byte[] array = os.toByteArray();
							g.setImageData(array);

						}
					}
					}
				} catch (Exception e) {
					Log.e("imagefromfotoarchive", e.getMessage());
				}

			} else if (view instanceof AddUserDetails) {

				try {
					AddUserDetails g = (AddUserDetails) view;

					// 100/200 set both the main image and the thumbnail from the same bytes.
					// 133/233 replace only the current image.
					switch (requestCode) {
					case 100:
					case 200: {
						if (resultCode == RESULT_OK) {
							Uri u = imageReturnedIntent.getData();

							String path = u.getPath();

							final Bitmap src = g.decodeUri(u);

							final ByteArrayOutputStream os = new ByteArrayOutputStream();

							src.compress(Bitmap.CompressFormat.JPEG, 50, os);

							final byte[] array = os.toByteArray();
							g.setImageData(array);
							g.setThumbnailData(array);
						}
						break;
					}
					case 133:

					case 233: {

						if (resultCode == RESULT_OK) {
							Uri u = imageReturnedIntent.getData();

							String path = u.getPath();

							final Bitmap src = g.decodeUri(u);

							final ByteArrayOutputStream os = new ByteArrayOutputStream();

							src.compress(Bitmap.CompressFormat.JPEG, 50, os);

							final byte[] array = os.toByteArray();
							g.setCurrentImageData(array);
						}
						break;
					}
					}
				} catch (Exception ex) {
					Toast.makeText(this, ex.getMessage(), 1);
				}

			} else if (view instanceof GaleryContainer) {

				GaleryContainer cont = (GaleryContainer) view;
				GaleryView gv = cont.getCurrentGaleryView();

				switch (requestCode) {

				case 133:
				case 233: {
					if (resultCode == RESULT_OK) {
						Uri u = imageReturnedIntent.getData();

						String path = u.getPath();

						final Bitmap src = gv.decodeUri(u);

						final ByteArrayOutputStream os = new ByteArrayOutputStream();

						src.compress(Bitmap.CompressFormat.JPEG, 50, os);

						final byte[] array = os.toByteArray();
						gv.setImageData(array);

					}
				}
				}

			}

			// Result 135 reads a "result" extra. A missing intent or extra throws, and the outer
			// catch absorbs it.
			switch (requestCode) {
			case 135: {
				Log.i("LoginActivity", "LoginActivity came from START_MAINACTIVITY");
				String result = imageReturnedIntent.getExtras().getString("result");
				if (result.equals("accountcreated")) {
					System.out.println("do somethane");
				}
				break;
			}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Snake is cancelled as soon as the device goes landscape. The portrait branch does nothing.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			if (this.getCurrentView() instanceof Snake) {
				Snake s = (Snake) this.getCurrentView();
				s.cancelSnakeDueToNoLandscape();
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	/**
	 * True only when there is an active network that reports itself connected. No active network,
	 * for example in airplane mode, gives false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	public String getMarketURL() {
		return "market://details?id=";
	}

	public String getMarketURLBrowser() {
		return "http://play.google.com/store/apps/details?id=";
	}

	/**
	 * Sends the legacy C2DM register intent with a PendingIntent that identifies this app. It is
	 * separate from the GCM path in registerInBackground.
	 */
	public void register() {

		Log.w("C2DM", "start registration process");
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		intent.putExtra("sender", "sender@mail.example");
		startService(intent);
	}

	/**
	 * Shows and logs the "authentication" value from the default preferences file.
	 * storeRegistrationId writes to PREFS_NAME, so this shows "n/a" unless something else has set
	 * it.
	 */
	public void showRegistrationId(View view) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String authentication = sp.getString("authentication", "n/a");
		Toast.makeText(this, authentication, 1);
		Log.d("C2DM RegId", authentication);
	}

	/**
	 * A notification or link can bring an intent to the running activity. The activity is
	 * registered with DataModule again before the intent is handled.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		DataModule.getInstance().setMainActivity(this);
		checkIntent(intent, false);
	}

	/**
	 * Registration runs on every start, so the stored registration ID and the AuthAT call are
	 * repeated each time the activity becomes visible.
	 */
	@Override
	protected void onStart() {

		super.onStart();

		DataModule.getInstance().setMainActivity(this);

		registerInBackground();

	}

	/**
	 * Registers with GCM on a worker thread, because register() blocks. On success the ID is
	 * stored and sent on through AuthAT. The returned message is never shown.
	 */
	private void registerInBackground() {
		new AsyncTask() {

			@Override
			protected String doInBackground(Object... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
					}
					regid = gcm.register("YOUR_GCM_SENDER_ID");
					msg = "Device registered, registration ID=" + regid;

					storeRegistrationId(MainActivity.this, regid);
				} catch (Exception ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

		}.execute(null, null, null);
	}

	/**
	 * Commits the ID under "authentication" in PREFS_NAME and then starts AuthAT, so the task can
	 * read the stored ID. This runs on the background thread of registerInBackground.
	 */
	private void storeRegistrationId(Context context, String regId) {

		final SharedPreferences prefs = DataModule.getInstance().getMainActivity().getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE);
		final SharedPreferences.Editor edit = prefs.edit();

		edit.putString("authentication", regId);
		edit.commit();

		final AuthAT regAt = new AuthAT(null, null, null);
		regAt.execute("");
	}

	/**
	 * Closes the drawer, turns notification extras into navigation actions on the after-login
	 * stack and handles deep-link query parameters. It reads version and appkey, clears the intent
	 * so it is not handled twice, then starts a login unless one is already running.
	 */
	private void checkIntent(Intent intent, boolean silentLogin) {
		DataModule.getInstance().setMainActivity(this);

		// The drawer fragment is null until onCreate sets it up, so failures here are ignored.
		try {
			mNavigationDrawerFragment.getmDrawerLayout().closeDrawer(Gravity.LEFT);
			mNavigationDrawerFragment.refreshNavigator();
		} catch (Exception e) {
		}

		if (intent != null) {

			try {
				final String type = intent.getStringExtra("type");

				if (type != null) {
					if (type.length() > 0) {

						if (type.equals("msg")) {

							// Actions are pushed rather than run, so navigation waits until login
							// finishes. "msg" leads to section 60, "comment" to 171, "trophy" to
							// 621 and "challengecomment" to 346.
							DataModule.getInstance().getAfterLoginStack().push(new NavigationAction(60));

							this.quitNotification(intent);

						} else if (type.equals("comment")) {
							NavigationAction act = new NavigationAction(171);
							act.setTipid(intent.getExtras().getString("tipid"));
							act.setMetadata(intent.getExtras().getString("metadata"));

							// The tip user defaults to an empty string, so a missing extra gives
							// "" and not null.
							final String userid = intent.getExtras().getString("tipuser", "");
							act.setUserid(userid);
							DataModule.getInstance().getAfterLoginStack().push(act);

							this.quitNotification(intent);

						} else if (type.equals("trophy")) {

							NavigationAction act = new NavigationAction(621);
							DataModule.getInstance().getAfterLoginStack().push(act);

						}

						else if (type.equals("challengecomment")) {
							NavigationAction act = new NavigationAction(346);
							act.setChallengeid(intent.getExtras().getString("challengeid"));
							DataModule.getInstance().getAfterLoginStack().push(act);

							this.quitNotification(intent);
						} else if (type.equals("home")) {
							switchToFragment(11);
						}

					}

				}

				// A link with a "settings" parameter opens preferences, whatever its value.
				// Otherwise a "tipp" parameter loads that single tip. A link with neither does
				// nothing.
				try {
					Uri myURI = intent.getData();
					if (myURI != null) {
						String tipp = myURI.getQueryParameter("tipp");
						boolean showSettings = false;

						String q = myURI.getQueryParameter("settings");

						if (q != null) {
							showSettings = true;
						}

						if (showSettings) {
							Intent myIntent = new Intent(this, NewPreferences.class);
							this.startActivity(myIntent);

							Toast.makeText(this, TU.acc().text(R.string.removemailinfotodo), 1);

						} else if (tipp != null) {
							final LoadSingleTipAT lstat = new LoadSingleTipAT(this, tipp);
							lstat.execute(new String[0]);

						}
					}
				} catch (Exception e) {
				}

				// These values come from the activity's launch intent, not from the intent passed
				// in. If either extra is missing, the exception jumps to the catch below and the
				// clearing steps are skipped too.
				String version = getIntent().getExtras().get("version").toString();
				String appkey = getIntent().getExtras().get("appkey").toString();
				DataModule.getInstance().setAppKey(appkey);
				// Only the exact string "FREE" selects version 0; any other value selects 1.
				if (version.equals("FREE"))
					DataModule.version = 0;
				else
					DataModule.version = 1;

				// clear the handled intent data
				intent.replaceExtras(new Bundle());
				// Extras, action, data and flags are all reset. A later call, such as from
				// onResume, then finds no type or URI and does not navigate again.
				intent.setAction("");
				intent.setData(null);
				intent.setFlags(0);

			} catch (Exception e2) {
			}
		}

		// A login runs on every call unless one is already going. onResume passes silentLogin
		// true, while onCreate and onNewIntent pass false.
		if (!DataModule.getInstance().isLoggingIn()) {

			final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			String user = settings.getString("user", "");
			String pwd = settings.getString("pwd", "");
			// Newlines are stripped from the stored password before it is sent.
			pwd = pwd.replace("\n", "");

			// The user and password are passed as execute arguments; null marks callbacks this
			// caller does not supply.
			final LoginAT task = new LoginAT(this, null, user, silentLogin, null);
			if (Build.VERSION.SDK_INT >= 11)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user, pwd);
			else
				task.execute(user, pwd);
		}
	}

	/**
	 * Acknowledges the notification whose id came in the "notid" extra. Missing extras make
	 * getExtras() null, and the exception is ignored.
	 */
	private void quitNotification(Intent intent) {
		try {
			if (intent != null) {
				long id = intent.getExtras().getLong("notid");
				Utils.quitNotification(this, id);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * No effect below API 21. The work is posted to the UI thread, so callers such as the
	 * back-stack listener or background tasks can use it safely. The color is the theme's dark
	 * color darkened by 0.8.
	 */
	public void setStatusBarColor() {

		if (Build.VERSION.SDK_INT >= 21) {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Window window = MainActivity.this.getWindow();
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

					window.setStatusBarColor(ColorUtils.darker(ColorUtils.getColorDark(MainActivity.this), 0.8f));

				}
			});
		}
	}

	/**
	 * A color of 0 sets FLAG_DIM_BEHIND instead of the system-bar flag. Either way the given color
	 * is then applied.
	 */
	public void setStatusBarColor(final int color) {

		if (Build.VERSION.SDK_INT >= 21) {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Window window = MainActivity.this.getWindow();
					if (color != 0)
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					else
						window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					window.setStatusBarColor(color);

				}
			});
		}
	}

	/**
	 * Unlike the platform method of the same name, this one takes no arguments and returns the
	 * PREFS_NAME instance cached in onCreate.
	 */
	public SharedPreferences getSharedPreferences() {

		return prefs;
	}

	/**
	 * Crashlytics, preferences and Firebase are set up before super.onCreate so they are ready for
	 * fragments the framework restores. Then come the database and stored data, and finally either
	 * the welcome screen or the full main UI.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		Fabric.with(this, new Crashlytics());

		prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		FirebaseApp.initializeApp(this);

		DataModule.getInstance().setFirebaseStorage(FirebaseStorage.getInstance());

		super.onCreate(savedInstanceState);
		JodaTimeAndroid.init(this);

		// DataModule must hold this activity before initCache and the data loads, because other
		// classes reach the activity through it.
		DataModule.getInstance().setMainActivity(this);

		DataModule.getInstance().initCache();

		// Must come before loadCigData and the other loads, which read from this database. A
		// failure to create or open it stops the app.
		initDatabase();

		DataModule.getInstance().loadCigData(this);
		DataModule.getInstance().loadMsData();
		DataModule.getInstance().loadHealthData();

		TU.acc().setContext(this);

		// Without a quit date, and unless the user skipped ConsumeActivity, the welcome flow
		// replaces this activity. Nothing below runs and no layout is set.
		if (DataModule.getInstance().getCigData().getDate() == null && !prefs.getBoolean("consumeActivitySkipped", false)) {
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
			finish();
		} else {
			createPosMap();

			forceShowActionBarOverflowMenu();

			// Fills the static install ID before any network task might need it.
			uniqueID = this.id();

			// init sets the content view, so findViewById for the toolbar and drawer works only
			// after this call.
			init("");

			final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);

			final android.support.v7.app.ActionBar ab = getSupportActionBar();
			ab.setDisplayShowTitleEnabled(true);

			ab.setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_STANDARD);

			ab.setBackgroundDrawable(new ColorDrawable(ColorUtils.getColorDark(this)));
			ab.show();

			DataModule.getInstance().bindTrophyService(this);
			// The drawer fragment comes from the layout, so it is looked up only after
			// setContentView.
			mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

			// Set up the drawer.
			mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

			// Added before checkIntent so the first fragment switch caused by the intent already
			// runs the listener.
			getSupportFragmentManager().addOnBackStackChangedListener(getListener());

			checkIntent(getIntent(), false);
			// Fills InfoSwitcher only when it is empty. Because it is a shared singleton, a second
			// create reuses the old entries; updateInfoSwitcher refreshes them.
			createInfoSwitcher();

			// Statistics, config and message-of-day tasks run in parallel on the thread pool from
			// API 11.
			final LoadCommunitySatisticsAT comtask = new LoadCommunitySatisticsAT(this);

			if (Build.VERSION.SDK_INT >= 11)
				comtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
			else
				comtask.execute((Void) null);

			final LoadConfigAsyncTask cfgtask = new LoadConfigAsyncTask(this);
			if (Build.VERSION.SDK_INT >= 11)
				cfgtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			else
				cfgtask.execute(new String[0]);

			// prefs has already been assigned above, which showCounterMsg needs because it reads
			// it through getSharedPreferences().
			showCounterMsg();

			// The calendar and trophy prompts and the message of day appear only once a positive
			// quit date exists.
			if (DataModule.getInstance().getCigData() != null && DataModule.getInstance().getCigData().getDate() != null
					&& DataModule.getInstance().getCigData().getDate().getTime() > 0) {
				Utils.showNoCalendarDlg(this);
				Utils.showNoErfolgeDialog(this);

				final MessageOfDayAsyncTask msgtask = new MessageOfDayAsyncTask(this);
				if (Build.VERSION.SDK_INT >= 11)
					msgtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				else
					msgtask.execute(new String[0]);
			}

		}

	}

	/**
	 * Closes any open drawer first, then opens the left one; despite its name it never opens a
	 * right drawer.
	 */
	public void openDrawerRight() {
		if (mNavigationDrawerFragment.isDrawerOpen())
			mNavigationDrawerFragment.getmDrawerLayout().closeDrawers();
		mNavigationDrawerFragment.getmDrawerLayout().openDrawer(Gravity.LEFT);
	}

	/**
	 * Returning null turns off AppCompat's parent-activity Up navigation. Up is handled by the
	 * toolbar listeners set in updateToolbar.
	 */
	@Override
	public Intent getSupportParentActivityIntent() {
		return null;
	}

	/**
	 * Builds seven ticker entries at fixed indices 0 to 6: money, time, cigarettes, relapses,
	 * users, tips and comments. updateInfoSwitcher later rewrites them in place by the same
	 * indices.
	 */
	private void createInfoSwitcher() {
		final CigData cd = DataModule.getInstance().getCigData();

		final InfoData moneyInfo = new InfoData();
		moneyInfo.setInfo(TU.acc().text(R.string.moneyEarned) + " " + cd.calcSavedMoney() + " " + cd.waehrung);
		moneyInfo.setIcon(R.drawable.tipm_w);

		final InfoData timeInfo = new InfoData();
		timeInfo.setInfo(TU.acc().text(R.string.zeitGespart) + " " + TimeUtils.millisToShortDHMS((long) cd.calcSavedTimeDP()));
		timeInfo.setIcon(R.drawable.tipt_w);

		final InfoData zigInfo = new InfoData();
		final String format = "#00.00";
		final DecimalFormat f = new DecimalFormat(format);
		// Shown with the pattern "#00.00", so 3.5 prints as 03.50 and 123.456 as 123.46.
		final double dpcigs = cd.calcCigsNotSmokedDP();

		zigInfo.setInfo(TU.acc().text(R.string.zigsNichtGeraucht) + " " + f.format(dpcigs));
		zigInfo.setIcon(R.drawable.tipz_w);

		final InfoData rueckInfo = new InfoData();
		final SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		final int relapses = settings.getInt("relapses", 0);
		rueckInfo.setInfo(TU.acc().text(R.string.relapseCigs) + ": " + relapses);
		rueckInfo.setIcon(R.drawable.abemergency_w);

		final int itipcount = settings.getInt("ttipcount", 0);
		final int icommentcount = settings.getInt("ccommentcount", 0);
		int isuercount = settings.getInt("usercount", 0);

		final InfoData tipcount = new InfoData();
		tipcount.setInfo(itipcount + " " + TU.acc().text(R.string.tipcount));
		tipcount.setIcon(R.drawable.abtip_w);

		final InfoData usercount = new InfoData();
		usercount.setInfo(isuercount + " " + TU.acc().text(R.string.usercount));
		usercount.setIcon(R.drawable.user_small_w);

		final InfoData commentcount = new InfoData();
		commentcount.setInfo(icommentcount + " " + TU.acc().text(R.string.ccommentcount));
		commentcount.setIcon(R.drawable.abtip_w);

		// Entries are added only to an empty switcher. A non-empty one keeps its entries, and the
		// values just built are dropped.
		if (InfoSwitcher.acc().size() == 0) {

			InfoSwitcher.acc().addInfo(0, moneyInfo);
			InfoSwitcher.acc().addInfo(1, timeInfo);
			InfoSwitcher.acc().addInfo(2, zigInfo);

			InfoSwitcher.acc().addInfo(3, rueckInfo);

			InfoSwitcher.acc().addInfo(4, usercount);

			InfoSwitcher.acc().addInfo(5, tipcount);

			InfoSwitcher.acc().addInfo(6, commentcount);

			InfoSwitcher.acc().setContext(this);
		}
	}

	/**
	 * Rewrites the text of the existing entries 0 to 6. It needs createInfoSwitcher to have filled
	 * them, otherwise get() finds nothing.
	 */
	public void updateInfoSwitcher() {
		final CigData cd = DataModule.getInstance().getCigData();

		final InfoData moneyInfo = InfoSwitcher.acc().get(0);
		moneyInfo.setInfo(TU.acc().text(R.string.moneyEarned) + " " + cd.calcSavedMoney() + " " + cd.waehrung);

		final InfoData timeInfo = InfoSwitcher.acc().get(1);
		timeInfo.setInfo(TU.acc().text(R.string.zeitGespart) + " " + TimeUtils.millisToShortDHMS((long) cd.calcSavedTimeDP()));

		final InfoData zigInfo = InfoSwitcher.acc().get(2);
		final String format = "#00.00";
		final DecimalFormat f = new DecimalFormat(format);
		final double dpcigs = cd.calcCigsNotSmokedDP();
		zigInfo.setInfo(TU.acc().text(R.string.zigsNichtGeraucht) + " " + f.format(dpcigs));

		final InfoData rueckInfo = InfoSwitcher.acc().get(3);
		final SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		final int relapses = settings.getInt("relapses", 0);
		rueckInfo.setInfo(TU.acc().text(R.string.relapseCigs) + ": " + relapses);

		final int itipcount = settings.getInt("ttipcount", 0);
		final int icommentcount = settings.getInt("ccommentcount", 0);
		final int isuercount = settings.getInt("usercount", 0);

		// index 4 holds the user count, index 5 the tip count
		final InfoData tipcount = InfoSwitcher.acc().get(4);
		tipcount.setInfo(isuercount + " " + TU.acc().text(R.string.usercount));

		final InfoData usercount = InfoSwitcher.acc().get(5);
		usercount.setInfo(itipcount + " " + TU.acc().text(R.string.tipcount));

		final InfoData commentcount = InfoSwitcher.acc().get(6);
		commentcount.setInfo(icommentcount + " " + TU.acc().text(R.string.ccommentcount));
	}

	/**
	 * Gets the shared DatabaseConnector for the name DataModule gives, creates the file if needed,
	 * opens it and runs its update check.
	 */
	private void initDatabase() {
		final DataModule dm = DataModule.getInstance();
		String db = (dm.getDbName());
		myDbHelper = DatabaseConnector.getInstance(this, db);

		try {
			myDbHelper.createDataBase();

		} catch (IOException ioe) {
			// An IOException while creating the database becomes an Error, which ends startup
			// because onCreate cannot go on without data.
			throw new Error("Unable to create database");
		}

		try {
			myDbHelper.openDataBase();
			myDbHelper.checkUpdate();
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	/**
	 * Schedules a rating prompt 200 ms after start unless the app was rated. The prompt appears
	 * once twelve hours have passed since "startcounter", which is stored the first time so later
	 * runs can measure the gap.
	 */
	public void showCounterMsg() {

		final SharedPreferences settings = getSharedPreferences();
		final boolean apprated = settings.getBoolean("apprated", false);
		long time = new Date().getTime();
		// With no stored counter the default is now, so dif is 0 and no prompt shows on the very
		// first run.
		long counter = settings.getLong("startcounter", time);
		final long dif = time - counter;
		if (!apprated) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					try {

						// Only reaching the wait time enters the catch, where the dialogs are
						// built. For example, a counter saved 13 hours ago gives dif = 46,800,000,
						// which is at least 43,200,000, so the prompt shows. At 2 hours it is
						// skipped.
						if (dif >= waitcnt) {
							throw new Exception("just doit");
						}

					} catch (Exception e) {

						DialogMaker.createYesNoDialog(MainActivity.this, TU.acc().text(R.string.plsrateapp), TU.acc().text(R.string.app_name));

						if (dif < waitcnt) {
							return;
						}

						final Context ctx = MainActivity.this;
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

						builder.setTitle(R.string.app_name);
						String text = ctx.getText(R.string.plsrateapp).toString();
						builder.setMessage(text);
						builder.setIcon(ContextCompat.getDrawable(ctx, R.drawable.icon));
						// Set up the buttons
						builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							// OK marks the app as rated and opens its store page, so the prompt
							// does not return.
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("apprated", true);
								editor.commit();
								final Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
								startActivity(intent);
								dialog.dismiss();
							}
						});

						// "Already rated" also sets "apprated", which stops all future prompts.
						builder.setNegativeButton(R.string.appalreadyrated, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("apprated", true);
								editor.commit();
								dialog.dismiss();
							}
						});
						// "Later" resets the counter to now, so the next prompt can come no sooner
						// than another twelve hours.
						builder.setNeutralButton(R.string.ratelater, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences.Editor editor;
								editor = settings.edit();
								long newtime = new Date().getTime();
								Log.i("MainActivity", "mod date set to " + newtime);
								editor.putLong("startcounter", newtime);
								editor.commit();
								dialog.dismiss();
							}

						});

						// Not cancelable, so the user has to pick one of the three buttons.
						builder.setCancelable(false);
						builder.show();
					}

				}
			}, 200);
		}

		// getLong returns 0 only when the key is absent, so this writes the start time once. Later
		// calls keep the earlier value.
		if (settings.getLong("startcounter", 0) == 0) {
			final SharedPreferences.Editor editor;
			editor = settings.edit();
			long newtime = new Date().getTime();
			Log.i("MainActivity", "mod date set to " + newtime);
			editor.putLong("startcounter", newtime);
			editor.commit();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume. The login is silent here, and the intent was usually already
		// cleared by an earlier call.
		this.checkIntent(getIntent(), true); // silentLogin

		SELRADORApplication.activityResumed();

	}

	@Override
	public void onPause() {
		super.onPause();

		// Paired with activityResumed, so the application class can tell whether this activity is
		// in the foreground.
		SELRADORApplication.activityPaused();
	}

	public void switchToView(int i) {

	}

	public void switchToViewAndIgnoreActionBar(int next) {

	}

	public void switchToTipView(int pos) {
	}

	public RelativeLayout getMainLayout() {
		return (RelativeLayout) findViewById(R.id.top_control_bar);
	}

	public LinearLayout getBottomLayout() {
		return (LinearLayout) findViewById(R.id.bottom_control_bar);
	}

	/**
	 * Always returns activity_main, whatever value the "ad" preference holds.
	 */
	protected int determineAdsLayout() {

		int value = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getInt("ad", MainActivity.AD_ADMOB);
		int result = R.layout.activity_main; // default
		return result;
	}

	/**
	 * Sets the content view and must run before any findViewById call. The flav argument is only
	 * logged.
	 */
	private void init(String flav) {
		DataModule.getInstance().setMainActivity(this);

		setContentView(determineAdsLayout());

		Log.i(TAG, "startet as version " + flav);
	}

	public void printFacebookHash() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());

			}
		} catch (PackageManager.NameNotFoundException camtebe) {

		} catch (NoSuchAlgorithmException camtebe) {

		}
	}

	/**
	 * Synchronized so two threads cannot both see null and create different IDs. The UUID is made
	 * once per install and kept in its own preferences file.
	 */
	public synchronized String id() {
		if (uniqueID == null) {
			SharedPreferences sharedPrefs = this.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
			uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
			if (uniqueID == null) {
				uniqueID = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(PREF_UNIQUE_ID, uniqueID);
				editor.commit();

			}
		}
		return uniqueID;
	}

	public ActionBar getMyActionBar() {

		return this.actionBar;
	}

	public int getPreviousView() {
		return previousView;
	}

	public void setPreviousView(int previousView) {
		this.previousView = previousView;
	}

	public BottomBar getBottomBar() {
		return bottomBar;
	}

	public void setBottomBar(BottomBar bottomBar) {
		this.bottomBar = bottomBar;
	}

	public int getPreviousNestedView() {
		return previousNestedView;
	}

	public void setPreviousNestedView(int previousNestedView) {
		this.previousNestedView = previousNestedView;
	}

	/**
	 * Drawer positions 17, 19 and 20 open settings, the emergency task and relapses. Position 0
	 * opens login for users who are not logged in. Position 16 is ignored, and any other position
	 * is shifted by one and looked up in posMap.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {

		FragmentManager fragmentManager = getSupportFragmentManager();

		if (position == 17) {
			Intent myIntent = new Intent(this, NewPreferences.class);
			startActivity(myIntent);

		} else

			if (position == 19) {

				final NotfallAsyncTask at = new NotfallAsyncTask(this);
				at.execute("");
			}

			else if (position == 20) {

				Utils.showRelapses(this);

			}

			else if (position == 0 && !DataModule.getInstance().getUser().isLoggedIn()) {

				final Intent myIntent = new Intent(DataModule.getInstance().getMainActivity(), VeryNewLoginActivity.class);

				DataModule.getInstance().getMainActivity().startActivityForResult(myIntent, 102);
			}

			else
				if (position != 16) {

					// For example, position 4 becomes page 5, which posMap maps to section 181.
					switchToFragmentFromNavigationDrawer(position + 1);

				}
	}

	/**
	 * Called when a section is shown. It records the previous section from the tag of the fragment
	 * at index backStackEntryCount (failures are ignored), stores the new section and sets the
	 * matching title. Repeating the current section does nothing.
	 */
	public void onSectionAttached(int number) {
		if (number != this.mCurrentSection) {

			FragmentManager manager = this.getSupportFragmentManager();

			if (manager != null) {
				try {
					int backStackEntryCount = manager.getBackStackEntryCount();
					Fragment frag = manager.getFragments().get(backStackEntryCount);
					mOldCurrentSection = Integer.parseInt(frag.getTag());
				} catch (Exception e) {
				}

			}
			// Set before the title, because setMyTitle invalidates the menu and updateMenu reads
			// mCurrentSection.
			mCurrentSection = number;

			switch (number) {
			case -1:
			case 11: {
				this.setMyTitle(TU.acc().text(R.string.statistic));
				break;
			}
			case 0: {
				this.setMyTitle(TU.acc().text(R.string.app_name));
				break;
			}
			case 4: {
				this.setMyTitle(TU.acc().text(R.string.erfolgor));
				break;
			}
			case 30:
			case 31:
			case 32: {
				this.setMyTitle(TU.acc().text(R.string.tagebuch));
				break;
			}
			case 40:
			case 41:
			case 42:
			case 43: {
				this.setMyTitle(TU.acc().text(R.string.community));
				break;
			}
			case 50:
			case 51:
			case 52:
			case 53:
			case 54: {

				// The tip title has an "_id_" placeholder that is replaced with the tip id from
				// the current tip bundle. Without a bundle, "#_id_" is removed.
				Bundle e = DataModule.getInstance().getCurrentTipBundle();
				String user = TU.acc().text(R.string.tippansicht);
				if (e != null)
					user = user.replace("_id_", e.getString("tip.id"));
				else
					user = user.replace("#_id_", "");
				this.setMyTitle(user);

				break;
			}
			case 60:
			case 61:
			case 62: {
				String user = TU.acc().text(R.string.nachrichten);
				this.setMyTitle(user);

				break;
			}
			case 70: {
				this.setMyTitle(TU.acc().text(R.string.trophygen_dialogtitle));
				break;
			}
			case 80:
			case 81:
			case 82:
			case 83: {
				this.setMyTitle(TU.acc().text(R.string.erfolgor));
				break;
			}
			case 90:
			case 91:
			case 92: {
				String user = TU.acc().text(R.string.user_title);
				user = user.replace("#_id_", "");
				this.setMyTitle(user);
				break;
			}
			case 100:
			case 101:
			case 102:
			case 103: {
				this.setMyTitle(TU.acc().text(R.string.users));
				break;
			}
			case 333: {
				this.setMyTitle(TU.acc().text(R.string.galery));
				break;

			}
			case 676: {
				this.setMyTitle(TU.acc().text(R.string.willkommen));
				break;
			}

			}
		}
	}

	public NavigationDrawerFragment getmNavigationDrawerFragment() {
		return mNavigationDrawerFragment;
	}

	public void setmNavigationDrawerFragment(NavigationDrawerFragment mNavigationDrawerFragment) {
		this.mNavigationDrawerFragment = mNavigationDrawerFragment;
	}

	/**
	 * Both fields change on the UI thread, so background tasks may call this. Invalidating the
	 * menu afterwards makes onPrepareOptionsMenu apply the new section's groups.
	 */
	public void setMyTitle(final String title, final String subtitle) {

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTitle = title;
				mSubTitle = subtitle;
				restoreActionBar(false);
				supportInvalidateOptionsMenu();
			}
		});
	}

	public void setMyTitle(final String text) {
		this.setMyTitle(text, "");
	}

	/**
	 * Every section fragment is added with its section number as both tag and back-stack name,
	 * which getActiveFragment and onSectionAttached rely on. The page argument goes to
	 * GatewayFragment.newInstance, and -1 is what callers without a page pass.
	 */
	public void switchToFragment(int position, int page) {

		Fragment frag = GatewayFragment.newInstance(position, page);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		setCustomAnimations(ft);
		ft.replace(R.id.container, frag, "" + position).addToBackStack("" + position).commit();

		try {
			final DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

			// A missing drawer layout is ignored, so switching still works before the drawer
			// exists.
			mDrawerLayout.closeDrawers();
		} catch (Exception e) {
		}
	}

	/**
	 * Challenge details and messages share tag "112", so both get the back arrow and the
	 * WriteMessage save step from updateToolbar.
	 */
	public void switchToFragmentChallengeDetail(Bundle bundle, FlippableView prevView) {
		Fragment frag = GatewayFragment.newChallengeDetailInstance(bundle, prevView);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		setCustomAnimations(ft);
		ft.replace(R.id.container, frag, "112").addToBackStack("112").commit();

	}

	public void switchToFragmentMessage(Bundle bundle, FlippableView prevView) {
		Fragment frag = GatewayFragment.newMessageInstance(bundle, prevView);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		setCustomAnimations(ft);
		ft.replace(R.id.container, frag, "112").addToBackStack("112").commit();

	}

	/**
	 * Tag "333" makes updateToolbar color the toolbar and onSectionAttached show the gallery
	 * title.
	 */
	public void switchToFragmentGalery(Bundle bundle) {
		Fragment frag = GatewayFragment.newGaleryInstance(bundle);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		setCustomAnimations(ft);
		ft.replace(R.id.container, frag, "333").addToBackStack("333").commit();

	}

	private void showFilterPopup(View v) {

		PopupMenu popup = new PopupMenu(this, v);

		MenuInflater inflater = popup.getMenuInflater();

		inflater.inflate(R.menu.popup_filter, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				int id = item.getItemId();

				return false;

			}

		});

		popup.show();

	}

	public void switchToFragmentConversation(Bundle bundle) {
		Fragment frag = GatewayFragment.newConversationInstance(bundle);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		setCustomAnimations(ft);
		ft.replace(R.id.container, frag, "151").addToBackStack("151").commit();

	}

	/**
	 * Runs TrophyCalculator on the calling thread before building the fragment, so its
	 * notifications are ready for section 621.
	 */
	public void switchToFragmentNewTrophys(Bundle b) {
		final TrophyCalculator calc = new TrophyCalculator(this);
		calc.run();

		Fragment frag = GatewayFragment.newNewTrophsInstance(calc.getNotifications(), b);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		setCustomAnimations(ft);

		String tag = "";
		final SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		// Needs an active fragment. When the back stack is empty, getActiveFragment returns null
		// and getTag throws.
		tag = DataModule.getInstance().getMainActivity().getActiveFragment().getTag();

		int homescreen = settings.getInt("homescreen", -1);

		boolean fromstart = b.getBoolean("fromstart", false);

		ft.replace(R.id.container, frag, "621").addToBackStack("621").commit();

	}

	/**
	 * Ignored users are caught before any fragment is created: the ignore dialog is shown and the
	 * back stack stays as it is.
	 */
	public void switchToFragmentDetail(Bundle bundle, FlippableView view) {

		if (checkIgnore(bundle)) {
			Utils.showIgnoreDlg(this);
		}

		else {

			Fragment frag = GatewayFragment.newDetailInstance(bundle, view);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			setCustomAnimations(ft);
			ft.replace(R.id.container, frag, "171").addToBackStack("171").commit();

		}
	}

	/**
	 * True only when the bundle has a numeric "userid" that is a key in DataModule's ignore map. A
	 * missing, empty or non-numeric id, or a missing map, gives false.
	 */
	public boolean checkIgnore(Bundle bundle) {

		try {

			if (bundle != null) {

				String userid = bundle.getString("userid", "");

				if (!TextUtils.isEmpty(userid)) {

					if (DataModule.getInstance().getIngoreMap() != null && DataModule.getInstance().getIngoreMap().containsKey(Integer.parseInt(userid)))

					{
						return true;
					}

				}
			}

		} catch (Exception e) {

		}
		return false;
	}

	public void switchToFragmentProfile(Bundle bundle) {

		if (checkIgnore(bundle)) {
			Utils.showIgnoreDlg(this);
		}

		else {
			Fragment frag = GatewayFragment.newProfileInstance(bundle);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			setCustomAnimations(ft);
			ft.replace(R.id.container, frag, "121").addToBackStack("121").commit();
		}
	}

	/**
	 * Replaces without setCustomAnimations, unlike the other profile switch, and does not run the
	 * ignore check.
	 */
	public void switchToFragmentProfileSharedTrans(Bundle bundle, View sharedView) {

		Fragment frag = GatewayFragment.newProfileInstance(bundle);

		String transitionName = this.getString(R.string.usericon_transition).toString();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		ft.replace(R.id.container, frag, "121").addToBackStack("121").commit();

	}

	public void switchToFragmentCalendarEntry(Bundle bundle, CalendarDay day, CalendarFlippableView calendarFlippableView) {
		Fragment frag = GatewayFragment.newCalendarEntryInstance(bundle, day, calendarFlippableView);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		setCustomAnimations(ft);
		ft.replace(R.id.container, frag, "191").addToBackStack("191").commit();

	}

	/**
	 * Fade in and out both for the change and for popping it off the back stack.
	 */
	private void setCustomAnimations(FragmentTransaction ft) {
		ft.setCustomAnimations(R.anim.myfadein, R.anim.myfadeout, R.anim.myfadein, R.anim.myfadeout);
	}

	/**
	 * Defines which section each drawer page opens. Drawer position p arrives as page p + 1, so
	 * page 1 (position 0) opens section 11.
	 */
	private void createPosMap() {

		posMap.clear();
		posMap.put(0, 0);
		posMap.put(1, 11);
		posMap.put(2, 124621);
		posMap.put(3, 327);
		posMap.put(4, 500);

		posMap.put(5, 181);

		posMap.put(6, 100);

		posMap.put(7, 80);

	}

	public void switchToFragment(int position) {

		switchToFragment(position, -1);
	}

	/**
	 * Unknown pages are only logged, so a drawer row without a posMap entry does nothing.
	 */
	public void switchToFragmentFromNavigationDrawer(int page) {

		// page is the navigation drawer position, mapped to a section via posMap

		if (posMap.containsKey(page)) {

			int layout = posMap.get(page);

			// Section 333 needs a logged-in user and opens that user's own gallery by id. Every
			// other section goes through switchToFragment with no page.
			if (layout == 333) {

				if (!DataModule.getInstance().getUser().isLoggedIn()) {
					Utils.showNoValidUserDlg(this);
				} else {
					Bundle data = new Bundle();
					data.putString("userid", DataModule.getInstance().getUser().getId());
					this.switchToFragmentGalery(data);
				}

			} else
				switchToFragment(layout, -1);
		} else
			Log.e("switchToFragmentFromNavigationDrawer", "lookup for " + page + " not found");
	}

	public TreeMap<Integer, Integer> getPosMap() {
		return posMap;
	}

	public void setPosMap(TreeMap<Integer, Integer> posMap) {
		this.posMap = posMap;
	}

	public boolean checkGalerySlot() {

		return false;
	}

	public void showGalerySlotDlg(int pos) {

	}

	public void showArchiveDlg() {

	}

	public boolean isGaleryItemPurchased(int pos) {

		return true;
	}

	public boolean hasArchive() {
		return true;
	}

	/**
	 * Returns the color picked in the gradient dialog, or -1 if none was picked; showColorsDialog
	 * saves it as "owncolor" when OK is pressed.
	 */
	public int getColor() {
		return ownColor;
	}

	public void setColor(int color) {

		ownColor = color;

	}

	/**
	 * Only acts while AddUserDetails is the current view. The drawable must be a BitmapDrawable,
	 * and it is stored as JPEG at quality 100, unlike the quality-50 images in onActivityResult.
	 */
	public void setAvatarImageDuringAddUserDetails(Drawable d) {
		FlippableView vw = (FlippableView) this.getCurrentView();
		if (vw != null) {
			if (vw instanceof AddUserDetails) {

				AddUserDetails adv = (AddUserDetails) vw;

				Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

				byte[] bitmapdata = stream.toByteArray();
				adv.setImageData(bitmapdata);
			}
		}

	}

}
