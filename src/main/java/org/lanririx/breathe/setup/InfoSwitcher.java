/*
 * Rotates short info entries through the summary text and icon of the main activity's bottom bar
 * on a repeating timer. Entries sit in a key-sorted map filled by addInfo, and setContext must
 * supply a Context before showNext loads its animations. start posts a Runnable that calls
 * showNext every frequency milliseconds and also shows an entry at once. Each switch slides the
 * old text and icon out. When the text's out-animation ends, it writes the next entry, slides it
 * in and moves the shown flag from the old entry to the new one.
 */
package org.lanririx.breathe.setup;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.InfoData;

public class InfoSwitcher {
	/**
	 * Delay between switches in milliseconds. The running Runnable reads this field each time, so
	 * restartCheduler's new value applies to every later switch.
	 */
	private int frequency = 15000;
	private Handler handler;
	private Runnable scheduler;
	/**
	 * Single instance, created lazily by acc without any locking.
	 */
	private static InfoSwitcher infoSwitcher;
	/**
	 * The TreeMap keeps keys in ascending order, so getInfoIndex returns the lowest index marked
	 * as shown.
	 */
	private Map<Integer, InfoData> infoMap = Collections.synchronizedMap(new TreeMap<Integer, InfoData>());
	private Object synchronizer = new Object();
	private Context context;

	private InfoSwitcher() {

	}

	/**
	 * Calling start again first removes the previous Runnable from the old handler, so only one
	 * loop keeps running. The new Handler is bound to the looper of the calling thread.
	 */
	public void start() {

		if (handler != null)
			handler.removeCallbacks(scheduler);
		this.scheduler = new Runnable() {
			@Override
			public void run() {
				showNext();
				// Re-posts itself, so the loop continues until stop or another start removes it.
				handler.postDelayed(this, frequency);
			}
		};
		handler = new Handler();
		handler.removeCallbacks(scheduler);
		handler.postDelayed(scheduler, (long) frequency);
		showNext();
	}

	public static final InfoSwitcher acc() {
		if (infoSwitcher == null) {
			infoSwitcher = new InfoSwitcher();
		}
		return infoSwitcher;
	}

	/**
	 * Requires start to have run, because handler and scheduler are created there.
	 */
	public void restartCheduler(int frequency) {
		handler.removeCallbacks(scheduler);
		this.frequency = frequency;
		handler.postDelayed(scheduler, (long) frequency);
	}

	public void stop() {

		try {
			handler.removeCallbacks(scheduler);
		} catch (Exception ex) {
			Log.e("InfoSwitcher", "unable to stop: " + (ex.getMessage() != null ? ex.getMessage() : ex.toString()));
		}
	}

	/**
	 * Returns the first key whose entry reports isShown, or -1 when none does, as before the first
	 * switch completes.
	 */
	public Integer getInfoIndex() {
		synchronized (synchronizer) {
			for (Integer i : infoMap.keySet()) {
				InfoData data = infoMap.get(i);
				if (data.isShown())
					return i;
			}
		}
		return -1;
	}

	public int random() {
		int rand = new Random().nextInt(infoMap.size());
		return rand;
	}

	/**
	 * Wraps to 0 after the last index and turns -1 into 0, which assumes the keys run from 0 to
	 * size-1. With 3 entries, 2 goes to 0 and 1 goes to 2.
	 */
	public int getNextInfoIndex(int currentlyShown) {

		if (currentlyShown == infoMap.size() - 1)
			return 0;
		return currentlyShown + 1;
	}

	public InfoData get(int index) {
		return infoMap.get(index);
	}

	public void addInfo(int index, InfoData data) {
		// replaces any entry already stored at this index
		synchronized (synchronizer) {
			infoMap.put(index, data);
		}
	}

	/**
	 * Shown flags change only in onAnimationEnd, so getInfoIndex keeps reporting the old entry
	 * until the text's out-animation finishes.
	 */
	public void showNext() {
		final int currentlyShown = getInfoIndex();

		final int nextShown = getNextInfoIndex(currentlyShown);
		InfoData nextInfo;
		synchronized (synchronizer) {
			nextInfo = infoMap.get(nextShown);
		}
		try {
			MainActivity act = DataModule.getInstance().getMainActivity();
			View view = act.getBottomBar().getFlipper().getCurrentView();
			final TextView tw = (TextView) view.findViewById(R.id.ctrl_summary);
			final ImageView icon = (ImageView) view.findViewById(R.id.icon);
			// Returns without switching when the flipper's current page lacks the summary or icon
			// view.
			if (tw == null || icon == null)
				return;
			Animation out = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
			out.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					tw.setText(nextInfo.getInfo());
					Animation in = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
					tw.setAnimation(in);
					nextInfo.setShowing(true);
					if (currentlyShown != -1) {
						InfoData currentInfo;
						synchronized (synchronizer) {
							currentInfo = infoMap.get(currentlyShown);
						}
						if (currentInfo != null)
							currentInfo.setShowing(false);
					}
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}
			});
			tw.startAnimation(out);

			Animation outIcon = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
			outIcon.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {

					icon.setImageDrawable(context.getResources().getDrawable(nextInfo.getIcon()));
					Animation in = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
					icon.setAnimation(in);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}
			});

			long duration = out.getDuration();

			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					tw.clearAnimation();
				}
			}, duration);

			duration = outIcon.getDuration();
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					icon.clearAnimation();
				}
			}, duration);

			icon.startAnimation(outIcon);
		} catch (Exception ex) {
			Log.e("InfoSwitcher", "unable to switch next : " + (ex.getMessage() != null ? ex.getMessage() : ex.toString()));
		}
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int size() {
		return infoMap.size();
	}
}
