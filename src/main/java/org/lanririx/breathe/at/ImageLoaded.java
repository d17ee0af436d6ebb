package org.lanririx.breathe.at;

import android.os.AsyncTask;

/**
 * A task whose background step does nothing and returns null. It only carries imageKey.
 */
public class ImageLoaded extends AsyncTask {

	public String imageKey;
	
	
	public ImageLoaded(String imagKey){
		this.imageKey = imagKey;
	}
	@Override
	protected Object doInBackground(Object[] params) {
		return null;
	}

}
