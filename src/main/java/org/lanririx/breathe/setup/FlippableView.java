package org.lanririx.breathe.setup;

import android.os.AsyncTask;

/**
 * a view that can be shown, activated and deactivated inside a flippable
 * container.
 * 
 */
public interface FlippableView {

	public void activate();

	public void deactivate();

	public void setTitle();

	public void init();

	public void doAnim();

	public void onFinishInflate();

	/**
	 * Called back with the async task started for this view.
	 */
	public void asyncCallback(AsyncTask driver);

}
