/*
 * doInBackground fetches and decodes the image on a worker thread and returns the bitmap, or null.
 * onPostExecute then sets that result on the view on the main thread.
 */
package org.lanririx.breathe.at;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the image at the given URL and shows it in the ImageView. A failed load leaves the view
 * empty.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	private final ImageView imageView;

	public DownloadImageTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			// Only the first URL is used. Any exception, an empty argument list included, is
			// logged and gives null.
			InputStream in = new URL(urls[0]).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.e("DownloadImageTask", "" + e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A null result clears whatever the view showed before.
		imageView.setImageBitmap(result);
	}
}
