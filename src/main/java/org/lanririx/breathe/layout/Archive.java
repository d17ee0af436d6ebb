/*
 * Shows the community archive as a collapsing-toolbar screen whose RecyclerView lists the tips of
 * one day, with date picking, text/user search and sort filters on top. The day range lives in the
 * static fields start and end, so every Archive and the DatePickerFragment share it; each change
 * clears DataModule's archive list and starts a LoadArchiveAT task that reports back through
 * asyncCallback. A search first runs in size-query mode, and asyncCallback then either asks for
 * confirmation when the result size is 500 or more, or at once starts a second, data-loading task
 * with the same SearchConfiguration. When loading ends, the list is refreshed, a delayed toast
 * reports the count and the toolbar title is rebuilt from filter and searchMode. A finished header
 * image load triggers palette extraction, whose swatches tint the buttons, toolbar and status bar.
 */
package org.lanririx.breathe.layout;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadArchiveAT;
import org.lanririx.breathe.at.MyRefreshableView;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewTipAdapter;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.Utils;

/**
 * Of the FlippableView hooks, only activate does real work here; onRefresh from SwipeRefreshLayout
 * reloads the current day through updateList.
 */
public class Archive extends LinearLayout implements FlippableView,
		SwipeRefreshLayout.OnRefreshListener, MyRefreshableView {

	/**
	 * Only stored and returned through the MyRefreshableView getter and setter.
	 */
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Static, so the chosen day survives view recreation and is shared by all instances and by
	 * DatePickerFragment; null until onFinishInflate sets a default.
	 */
	private static Date start;
	/**
	 * Paired with start; both are replaced together in setCurrentRange.
	 */
	private static Date end;
	/**
	 * Last search built by the search dialog's OK button; null until the first search. The same
	 * object is passed to the size-query task, changed in place for the loading task, and read
	 * again to prefill the dialog and fill the result toast.
	 */
	SearchConfiguration cfg;

	/**
	 * Eine Konfiguration, wie die Volltext-Suche im Archiv angewandt werden
	 * soll.
	 * 
	 * 
	 */
	public static class SearchConfiguration {
		/** der zu suchende Text */
		public String text = "";
		/** der zu suchende User */
		public String name = "";
		/**
		 * wird true gesetzt, wenn lediglich die Größe der Suche ermittelt
		 * werden soll und dann sehr von der Anzahl abhängig vom Nutzer ein
		 * weiterer Schritt bestätigt werden soll.
		 */
		public boolean groesseAbfragen = true;
		/** Direktes Laden der Daten */
		public boolean datenladen = false;
		/** Hier wird die Größe des Suchergebnisses gespeichert */
		public int ermittelteGroesse = 0;
	}

	/**
	 * Only this constructor sets frag; the other two leave it null.
	 */
	public Archive(Context ctx, Fragment aframe) {
		super(ctx);
		this.frag = aframe;
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}

	/**
	 * Runs a reload requested through setbUpdateList(true) and then clears the flag, so each
	 * request causes at most one reload.
	 */
	public void checkAndUpdateList() {
		if (bUpdateList) {
			updateList();
			bUpdateList = false;
		}
	}

	Fragment frag;

	public Archive(Context ctx) {
		super(ctx);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}

	public Archive(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}

	/**
	 * Inflates the archive layout into this view. The progress bar gets the dark theme color and
	 * starts hidden; it is handed to every LoadArchiveAT this class starts.
	 */
	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.archive, this);
		this.findViewById(R.id.bbarsend).setVisibility(View.GONE);
		ProgressBar pb = (ProgressBar) this.findViewById(R.id.progressBar1);
		pb.getIndeterminateDrawable().setColorFilter(
				ColorUtils.getColorDark(getContext()),
				android.graphics.PorterDuff.Mode.SRC_ATOP);

		pb.setVisibility(View.GONE);
	}

	/**
	 * Sets the app bar's height, not its width, to a third of the display height, e.g. 1920 px
	 * gives 640 px. Does nothing if the layout has no app bar.
	 */
	public void setAppBarWidth() {
		View v = findViewById(R.id.appbar);
		if (v != null) {
			v.getLayoutParams().height = DataModule.getInstance()
					.getDiplayHeight() / 3;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the one-third height after a configuration change such as a rotation.
		setAppBarWidth();
	}

	@Override
	public void onFinishInflate() {
		SharedPreferences settings = this.getContext().getSharedPreferences(
				"WutPreferences", Context.MODE_PRIVATE);
		init();
		View v = findViewById(R.id.doubleheader);
		ImageView iv1 = (ImageView) v.findViewById(R.id.header);
		ImageView iv2 = (ImageView) v.findViewById(R.id.header2);
		CollapsingToolbarShadow ct = (CollapsingToolbarShadow) this
				.findViewById(R.id.collapsing_toolbar);

		// On every scroll offset change, resets the app bar's elevation to its target elevation.
		ct.setOnOffsetChangeListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
				ViewCompat.setElevation(appBarLayout,
						appBarLayout.getTargetElevation());

			}
		});

		// The second header image stays hidden, and its click listener below does nothing.
		iv2.setVisibility(View.GONE);
		ct.setBackgroundColor(ColorUtils.getColorDark(DataModule
				.getInstance().getMainActivity()));
		ct.setContentScrimColor(ColorUtils.getColorDark(DataModule
				.getInstance().getMainActivity()));
		ct.setTitle(TU.acc().text(R.string.communityarchive));
		UserData d = DataModule.getInstance().getUser();
		// Loads the current user's picture at 200 by 200 into the first header, with nousergross
		// as the fallback drawable.
		DataModule.getInstance().loadBitmap(
				DataModule.getInstance().getMainActivity(), this, d, 200, 200,
				iv1, R.drawable.nousergross);

		Bundle args = frag.getArguments();

		FloatingActionButton ab = (FloatingActionButton) this
				.findViewById(R.id.msg);

		ab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setUp must run before show, because onDateSet calls back into the Archive it
				// received there.
				DialogFragment newFragment = new DatePickerFragment();
				((DatePickerFragment) newFragment).setUp(Archive.this);
				newFragment.show(DataModule.getInstance().getMainActivity()
						.getSupportFragmentManager(), "datePicker");
			}
		});

		FloatingActionButton scroll = (FloatingActionButton) this
				.findViewById(R.id.scroll);
		scroll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps the list to the first tip and reopens the collapsed toolbar so the header
				// is visible again.
				final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);
				list.scrollToPosition(0);
				expandToolbar();
			}
		});

		FloatingActionButton search = (FloatingActionButton) this
				.findViewById(R.id.absearch);

		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchDialog(false);

			}
		});

		iv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		setAppBarWidth();

		// Default range is yesterday from 00:01 to 23:59; seconds and milliseconds keep the
		// current time's values. On the 1st of a month, day 0 rolls over in the lenient Calendar,
		// so on March 1 the range lands on the last day of February.
		if (start == null) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 1);
			start = c.getTime();
		}

		if (end == null) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 1);
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			end = c.getTime();
		}

		// filter is static, so a chosen sort label survives recreation; the chronological label is
		// only the first default.
		if (filter == null) {
			filter = TU.acc().text(R.string.filterchron);
		}

		DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
		// Title format is "<filter label> <short date of start>", the same format asyncCallback
		// and filter() rebuild.
		String title = filter + " " + format.format(start);
		ct.setTitle(title);

		ct.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
		ct.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
	}

	/**
	 * Wraps the existing background so the tint goes through DrawableCompat, then installs the
	 * wrapped drawable as the new background.
	 */
	public void tintWidget(View view, int color) {
		Drawable wrappedDrawable = DrawableCompat.wrap(view.getBackground());
		DrawableCompat.setTint(wrappedDrawable, color);
		view.setBackgroundDrawable(wrappedDrawable);
	}

	/**
	 * Hier wird der Suchdialog gezeigt.
	 * 
	 * @param restore
	 */
	private void showSearchDialog(boolean restore) {
		final CollapsingToolbarShadow ct = (CollapsingToolbarShadow) this
				.findViewById(R.id.collapsing_toolbar);

		SharedPreferences settings = DataModule.getInstance().getMainActivity()
				.getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);
		// Both counts default to 0 when the preferences do not hold them yet.
		int tipcount = settings.getInt("ttipcount", 0);
		int usercount = settings.getInt("usercount", 0);
		usercount = settings.getInt("usercount", 0);

		String strText = TU.acc().text(R.string.searchtxt);
		// Counts are inserted in bold and rendered through Html.fromHtml. "_count_" is not a
		// substring of "_count2_", so the order of the two replacements does not matter.
		strText = strText.replace("_count_", "<b>" + tipcount + "</b>");
		strText = strText.replace("_count2_", "<b>" + usercount + "</b>");

		final CDDialog dia = org.lanririx.breathe.setup.DialogMaker
				.createCustomDialog(getContext(),
						TU.acc().text(R.string.search), R.layout.searchdialog);

		final Button okButton = (Button) dia.findViewById(R.id.button1);
		final TextView searchtxt = (TextView) dia.findViewById(R.id.textView3);
		searchtxt.setText(Html.fromHtml(strText));
		final EditText edtext = (EditText) dia.findViewById(R.id.edText);
		final EditText eduser = (EditText) dia.findViewById(R.id.edName);
		tintWidget(
				edtext,
				ColorUtils.darker(ColorUtils.getColorDark(DataModule
						.getInstance().getMainActivity()), (float) 0.88));
		tintWidget(
				eduser,
				ColorUtils.darker(ColorUtils.getColorDark(DataModule
						.getInstance().getMainActivity()), (float) 0.88));
		edtext.setTextColor(ContextCompat.getColor(this.getContext(),
				R.color.veryDarkGray));
		edtext.setTextColor(ContextCompat.getColor(this.getContext(),
				R.color.veryDarkGray));

		Button help = (Button) dia.findViewById(R.id.btndelete);
		help.setTextColor(ColorUtils.darker(ColorUtils.getColorDark(DataModule
				.getInstance().getMainActivity()), (float) 0.88));

		help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search dialog is closed before the help alert opens; the alert's OK button
				// opens a new search dialog instead of restoring the old one, so text typed but
				// not submitted is lost.
				dia.close();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Archive.this.getContext());
				builder.setTitle(R.string.search);
				CharSequence text = Archive.this.getContext().getText(
						R.string.volltextsuche);
				builder.setMessage(text.toString());
				builder.setIcon(ContextCompat.getDrawable(Archive.this.getContext(),
						R.drawable.archive));

				builder.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Archive.this.showSearchDialog(false);
								dialog.dismiss();
							}
						});

				builder.setCancelable(true);
				builder.show();

			}
		});

		// Prefill comes from the last submitted search whenever cfg exists, whatever restore is.
		if (cfg != null) {
			if (cfg.text != null && !cfg.text.isEmpty()) {
				edtext.setText(cfg.text);
			}
			if (cfg.name != null && !cfg.name.isEmpty()) {
				eduser.setText(cfg.name);
			}
		}

		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without archive access no search runs; showArchiveDlg is shown instead.
				if (DataModule.getInstance().getMainActivity().hasArchive()) {
					// A new configuration per search, starting in size-query mode, so the first
					// task only measures the result size.
					cfg = new SearchConfiguration();
					cfg.datenladen = false;
					cfg.groesseAbfragen = true;

					// The empty check runs before trim, so input of only spaces passes here,
					// becomes "" after trimming, and then fails the check below, giving the error
					// toast.
					if (edtext.getText() != null
							&& !edtext.getText().toString().isEmpty())
						cfg.text = edtext.getText().toString().trim();
					if (eduser.getText() != null
							&& !eduser.getText().toString().isEmpty())
						cfg.name = eduser.getText().toString().trim();

					if ((cfg.text != null && !cfg.text.isEmpty())
							|| (cfg.name != null && !cfg.name.isEmpty())) {
						searchMode = true;
						ct.setTitle(TU.acc().text(R.string.search) + " ("
								+ filter + ")");
						// The shared list is cleared first and the adapter notified on the UI
						// queue, so old tips vanish before the search results arrive.
						DataModule.getInstance().getArchiveAdapter().clear();

						final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);

						list.post(new Runnable() {
							public void run() {
								NewTipAdapter ad = (NewTipAdapter) list
										.getAdapter();
								ad.notifyDataSetChanged();
							}
						});

						ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);

						// The task gets this cfg, and this Archive twice, as view and as callback;
						// asyncCallback then decides how the search continues.
						LoadArchiveAT task = new LoadArchiveAT(
								getContext(), Archive.this, start,
								end, pb, filter, cfg, Archive.this);
						// From Honeycomb on, the task runs on the parallel thread pool instead of
						// the default serial executor.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							task.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[0]);
						} else {
							task.execute(new String[0]);
						}

						dia.close();
					} else {
						// Shown when neither field holds text after trimming.
						Toast.makeText(
								Archive.this.getContext(),
								TU.acc().text(R.string.errorsearch2), 10000,
								v, R.color.red);
						dia.close();
					}
				} else {

					DataModule.getInstance().getMainActivity()
							.showArchiveDlg();
				}
			}
		});

		Button abort = (Button) dia.findViewById(R.id.button2);

		abort.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancel only closes the dialog; cfg and searchMode keep their previous values.
				dia.close();

			}
		});

		dia.show();
	}

	@Override
	public void doAnim() {
	}

	/**
	 * Resets the app bar behavior's offset to 0 and feeds it a one-pixel vertical pre-scroll, so
	 * the bar is laid out fully expanded. Nothing happens if the app bar has no behavior.
	 */
	public void expandToolbar() {
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) findViewById(
				R.id.appbar).getLayoutParams();
		AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params
				.getBehavior();
		if (behavior != null) {
			behavior.setTopAndBottomOffset(0);
			behavior.onNestedPreScroll(
					(CoordinatorLayout) findViewById(R.id.back),
					(AppBarLayout) findViewById(R.id.appbar), null, 0, 1,
					new int[2]);
		}
	}

	@Override
	public void activate() {
		SharedPreferences settings = this.getContext().getSharedPreferences(
				"WutPreferences", Context.MODE_PRIVATE);
		MainActivity md = null;
		if (this.getContext() instanceof MainActivity) {
			md = (MainActivity) this.getContext();
		}
		RecyclerView list = (RecyclerView) this
				.findViewById(R.id.healthListView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		list.setLayoutManager(layoutManager);
		// Each activation builds a new adapter over DataModule's shared archive list, so the data
		// outlives this view.
		NewTipAdapter adapter = new NewTipAdapter(DataModule.getInstance()
				.getArchiveAdapter(), null, 0, list);

		list.setAdapter(adapter);

		// Loads only when the shared list is empty; returning to the screen keeps the earlier
		// results and does not reload.
		if (DataModule.getInstance().getArchiveAdapter().size() == 0) {
			updateList();
		}
	}

	/**
	 * The anchor to the app bar is set only while the button is visible; hiding clears the anchor
	 * to NO_ID and uses GONE.
	 */
	public void setFloatingActionButtonVisibility2(final FloatingActionButton btn,
			int vis) {
		CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) btn
				.getLayoutParams();
		if (vis == View.VISIBLE) {
			p.setAnchorId(R.id.appbar);
			btn.setVisibility(View.VISIBLE);
		} else {
			p.setAnchorId(View.NO_ID);
			btn.setVisibility(View.GONE);
		}
	}

	@Override
	public void deactivate() {
	}

	@Override
	public void setTitle() {
	}

	@Override
	public void init() {
	}

	/**
	 * update the list view.
	 */
	public void updateList() {
		// The shared list is cleared at once, and the RecyclerView is told on its own message
		// queue so the change reaches it after this call returns.
		DataModule.getInstance().getArchiveAdapter().clear();

		final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);

		list.post(new Runnable() {
			public void run() {
				NewTipAdapter ad = (NewTipAdapter) list.getAdapter();
				ad.notifyDataSetChanged();
			}
		});

		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
		// A null configuration makes this a plain load of the start..end range; its callback takes
		// the non-search branch of asyncCallback.
		LoadArchiveAT task = new LoadArchiveAT(getContext(), this, start,
				end, pb, filter, null, this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			task.execute(new String[0]);
		}

	}

	@Override
	public void asyncCallback(AsyncTask task) {
		// After the header image has loaded, its bitmap is handed to Palette asynchronously;
		// skipped if there is no bitmap or it was recycled.
		if (task instanceof ImageLoaded) {
			Bitmap bit = getPaletteBitmap();
			if (bit != null && !bit.isRecycled()) {
				Palette.from(bit).generate(paletteListener);
			}
		}
		// load the tips
		if (task instanceof LoadArchiveAT) {
			// First phase of a search: the task only measured the result size into
			// ermittelteGroesse.
			if (((LoadArchiveAT) task).getCfg() != null && ((LoadArchiveAT) task).getCfg().groesseAbfragen) {
				// Threshold check: 499 results load at once, 500 or more first ask the user
				// through a yes/no dialog showing user, text and count.
				if (((LoadArchiveAT) task).getCfg().ermittelteGroesse >= 500) {
					String diaText = TU.acc().text(R.string.grossesuche);
					diaText = diaText.replace("_user_", ((LoadArchiveAT) task).getCfg().name);
					diaText = diaText.replace("_text_", ((LoadArchiveAT) task).getCfg().text);
					diaText = diaText.replace("_count_", "" + ((LoadArchiveAT) task).getCfg().ermittelteGroesse);
					final CDDialog dia = org.lanririx.breathe.setup.DialogMaker
							.createYesNoDialog(getContext(), diaText,
									TU.acc().text(R.string.search));

					dia.getButton1().setText(TU.acc().text(R.string.btn_ok));

					dia.setCancelable(true);

					dia.getButton1().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dia.close();
									// Confirming flips the same cfg into loading mode, so the next
									// task loads the data and its callback falls through to the
									// result branch.
									cfg.datenladen = true;
									cfg.groesseAbfragen = false;
									searchMode = true;
									ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
									final LoadArchiveAT nt = new LoadArchiveAT(
											getContext(), Archive.this,
											start, end, pb, filter, cfg,
											Archive.this);
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										nt.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												new String[0]);
									} else {
										nt.execute(new String[0]);
									}
								}
							});

					dia.getButton2().setText(TU.acc().text(R.string.btn_abort));
					dia.getButton2().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dia.close();
									// Cancelling goes back to the search dialog, which is
									// prefilled from cfg.
									showSearchDialog(true);
								}
							});

					dia.show();

				} else {
					// Small result: switch cfg to loading mode and start the second task without
					// asking.
					searchMode = true;
					cfg.groesseAbfragen = false;
					cfg.datenladen = true;
					ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
					final LoadArchiveAT nt = new LoadArchiveAT(getContext(),
							this, start, end, pb, filter, cfg, this);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						nt.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					} else {
						nt.execute(new String[0]);
					}
				}
			} else {
				// Reached by plain date loads (no cfg) and by the second, data-loading phase of a
				// search.
				final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);

				list.post(new Runnable() {
					public void run() {
						NewTipAdapter ad = (NewTipAdapter) list.getAdapter();
						ad.notifyDataSetChanged();
					}
				});

				Handler handler = new Handler();
				// The result toast is delayed by 1000 ms, after the list has been notified.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						View v = Archive.this;
						if (searchMode) {
							// Search template: _count_ gets the number of loaded archive tips and
							// _datum_ the full-format start date.
							String text = TU
									.acc()
									.text(R.string.archivsearch)
									.replace(
											"_count_",
											""
													+ DataModule
															.getInstance()
															.getArchvieTips()
															.size());
							DateFormat format = DateFormat
									.getDateInstance(DateFormat.FULL);
							text = text.replace("_datum_", format.format(start));
							// _user_ and _text_ are filled only when a configuration exists; a
							// null name or text becomes a single space.
							if (cfg != null) {
								String uuser;
								if (cfg.name != null)
									uuser = cfg.name;
								else
									uuser = " ";

								String s;
								if (cfg.text != null)
									s = cfg.text;
								else
									s = " ";
								text = text.replace("_user_", uuser).replace(
										"_text_", s);
							}
							Toast.makeText(getContext(), text, 10000, v,
									R.color.onlinegreen);
						} else {
							// Plain date load: same count and date substitution with the
							// archivdatum template.
							String text = TU
									.acc()
									.text(R.string.archivdatum)
									.replace(
											"_count_",
											""
													+ DataModule
															.getInstance()
															.getArchvieTips()
															.size());
							DateFormat format = DateFormat
									.getDateInstance(DateFormat.FULL);
							text = text.replace("_datum_", format.format(start));
							Toast.makeText(getContext(), text, 10000, v,
									R.color.onlinegreen);
						}

					}
				}, 1000);

				DateFormat format = DateFormat
						.getDateInstance(DateFormat.SHORT);
				String title = filter + " " + format.format(start);
				CollapsingToolbarLayout ct = (CollapsingToolbarLayout) this
						.findViewById(R.id.collapsing_toolbar);
				// Search mode shows "<search> (<filter>)"; otherwise the label and short start
				// date.
				if (searchMode) {
					ct.setTitle(TU.acc().text(R.string.search) + " (" + filter
							+ ")");
				} else {
					ct.setTitle(title);
				}
			}
		}
	}

	private void scrollMyListViewToBottom() {
	}

	@Override
	public 
	SwipeRefreshLayout getSwipeLayout() {
		return swipeLayout;
	}
	
	@Override
	public 
	void setSwipeLayout(SwipeRefreshLayout swipeLayout) {
		this.swipeLayout = swipeLayout;
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the current day without a search configuration.
		updateList();
	}

	/**
	 * Deferred reload flag, set by setbUpdateList and used by checkAndUpdateList.
	 */
	private boolean bUpdateList = false;

	public boolean isbUpdateList() {
		return bUpdateList;
	}

	public void setbUpdateList(boolean bUpdateList) {
		this.bUpdateList = bUpdateList;
	}

	/**
	 * Static label of the current sort order, shared by all instances; used in toolbar titles and
	 * passed to every LoadArchiveAT.
	 */
	static String filter;

	/**
	 * Maps the menu id to a sort mode of sortArchiveTips: filterown 2, filtercomments 1,
	 * filterchron 0. An unknown id leaves the label empty and sorts nothing.
	 */
	public void filter(int id) {
		filter = "";
		if (id == R.id.filterown) {
			DataModule.getInstance().sortArchiveTips(2, this);
			filter = TU.acc().text(R.string.filterown);
		} else if (id == R.id.filtercomments) {
			DataModule.getInstance().sortArchiveTips(1, this);
			filter = TU.acc().text(R.string.filtercomments);
		} else if (id == R.id.filterchron) {
			filter = TU.acc().text(R.string.filterchron);
			DataModule.getInstance().sortArchiveTips(0, this);
		}
		CollapsingToolbarLayout ct = (CollapsingToolbarLayout) this
				.findViewById(R.id.collapsing_toolbar);
		// Rebuilds the title in the same two formats asyncCallback uses, so the label follows the
		// new sort at once.
		if (!searchMode) {
			DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
			String title = filter + " " + format.format(start);
			ct.setTitle(title);
		} else {
			ct.setTitle(TU.acc().text(R.string.search) + " (" + filter + ")");
		}

		// The adapter is notified through post so it shows the re-sorted list.
		final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);
		list.post(new Runnable() {
			public void run() {
				NewTipAdapter ad = (NewTipAdapter) list.getAdapter();
				ad.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Redraws the list without reloading; the notify call is posted to the RecyclerView's queue.
	 */
	public void repaintList() {
		final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);
		list.post(new Runnable() {
			public void run() {
				NewTipAdapter ad = (NewTipAdapter) list.getAdapter();
				ad.notifyDataSetChanged();
			}
		});
	}

	/**
	 * True from the moment a search is submitted until a new day is picked in DatePickerFragment;
	 * picks the title and toast format.
	 */
	private boolean searchMode = false;

	/**
	 * Writes the static range, so every Archive sees the new day, then reloads through updateList.
	 */
	private void setCurrentRange(Date start, Date end) {
		Archive.start = start;
		Archive.end = end;
		updateList();
	}

	/**
	 * Date picker for the archive day. The Archive to update comes only from setUp, not from saved
	 * state.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		private Archive archive;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar c = Calendar.getInstance();
			// The picker opens on the day of the current start date.
			c.setTime(start);

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void setUp(Archive archive) {
			this.archive = archive;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Without archive access the range stays as it is and showArchiveDlg is shown.
			if (DataModule.getInstance().getMainActivity().hasArchive()) {

				// Month is zero-based in both DatePickerDialog and Calendar, so it passes through
				// unchanged. Picking a day gives 00:01 to 23:59 of that day, keeping the current
				// seconds and milliseconds.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, month);
				c.set(Calendar.DAY_OF_MONTH, day);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 1);

				Date start = c.getTime();

				c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, month);
				c.set(Calendar.DAY_OF_MONTH, day);
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);

				Date end = c.getTime();
				// Picking a day leaves search mode before the reload, so the results are titled as
				// a date view.
				archive.searchMode = false;
				archive.setCurrentRange(start, end);
			} else {
				DataModule.getInstance().getMainActivity()
						.showArchiveDlg();
			}
		}
	}

	/**
	 * Receives the palette generated in asyncCallback and turns it into a PPalette for
	 * adjustColors.
	 */
	Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
		public void onGenerated(Palette palette) {
			adjustColors(PPalette.createFromPalette(getContext(), palette, 0));
		}
	};

	/**
	 * Last palette applied by adjustColors; null until the first one, and then updateStatusBar
	 * uses the default color.
	 */
	private PPalette palette;

	/**
	 * Returns the first header's bitmap, or null when it has no drawable; any drawable it does
	 * have must be a BitmapDrawable.
	 */
	public Bitmap getPaletteBitmap() {
		View v = findViewById(R.id.doubleheader);
		ImageView iv1 = (ImageView) v.findViewById(R.id.header);
		Drawable d = iv1.getDrawable();
		if (d == null)
			return null;
		return ((BitmapDrawable) iv1.getDrawable()).getBitmap();
	}

	/**
	 * Adjust colors.
	 * 
	 * @param palette
	 *            the palette
	 */
	public void adjustColors(PPalette palette) {
		// Vibrant swatch tints the date button (msg), muted the scroll button and light muted,
		// darkened to 0.85, the search button; each one without its swatch falls back to the dark
		// theme color.
		FloatingActionButton abrotate = (FloatingActionButton) findViewById(R.id.absearch);
		FloatingActionButton abprefs = (FloatingActionButton) findViewById(R.id.msg);
		FloatingActionButton abinspect = (FloatingActionButton) findViewById(R.id.scroll);

		CollapsingToolbarLayout ct = (CollapsingToolbarLayout) this
				.findViewById(R.id.collapsing_toolbar);

		PPalette.Swatch swatch2 = palette.getVibrantSwatch();
		if (swatch2 != null) {
			abprefs.setBackgroundTintList(ColorStateList
					.valueOf(swatch2.getRgb()));
		} else {
			abprefs.setBackgroundTintList(ColorStateList.valueOf(ColorUtils
					.darker(ColorUtils.getColorDark(DataModule.getInstance()
							.getMainActivity()), (float) 0.88)));
		}

		// Toolbar and status bar colors are derived from the same palette by Utils.
		Utils.updateCollapsingToolbarBackground(this, palette, ct);
		Utils.updateStatusbarBackground(this, palette);
		swatch2 = palette.getMutedSwatch();
		if (swatch2 != null) {
			abinspect.setBackgroundTintList(ColorStateList.valueOf(swatch2
					.getRgb()));
		} else {
			abinspect.setBackgroundTintList(ColorStateList.valueOf(ColorUtils
					.darker(ColorUtils.getColorDark(DataModule.getInstance()
							.getMainActivity()), (float) 0.88)));
		}
		swatch2 = palette.getLightMutedSwatch();
		if (swatch2 != null) {
			abrotate.setBackgroundTintList(ColorStateList.valueOf(ColorUtils
					.darker(swatch2.getRgb(), (float) 0.85)));
		} else {
			abrotate.setBackgroundTintList(ColorStateList
					.valueOf(ColorUtils.darker(ColorUtils
							.getColorDark(DataModule.getInstance()
									.getMainActivity()), (float) 1.0)));
		}

		// Stored only after all tints are applied, for later updateStatusBar calls.
		this.palette = palette;
	}

	/**
	 * Prefers the muted swatch, then the light muted one, each darkened by factor 0.85; the first
	 * one found wins and returns.
	 */
	public void updateStatusBar() {
		if (palette != null) {
			PPalette.Swatch swatch = palette.getMutedSwatch();
			PPalette.Swatch swatch2 = palette.getLightMutedSwatch();
			if (swatch != null) {
				DataModule
						.getInstance()
						.getMainActivity()
						.setStatusBarColor(
								ColorUtils.darker(swatch.getRgb(),
										(float) 0.85));
				return;
			}
			if (swatch2 != null) {
				DataModule
						.getInstance()
						.getMainActivity()
						.setStatusBarColor(
								ColorUtils.darker(swatch2.getRgb(),
										(float) 0.85));
				return;
			}
		}
		// Reached with no palette yet or with neither swatch; MainActivity picks its default
		// status bar color.
		DataModule.getInstance().getMainActivity()
				.setStatusBarColor();
	}

}
