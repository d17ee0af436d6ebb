/*
 * Fetches one gallery slot of a user, an image and its caption, for a GaleryView. onPreExecute
 * marks the view as loading. doInBackground reads the slot's timestamp and caption, downloads and
 * unzips the image only when that timestamp is newer than the one kept in shared preferences, and
 * puts the bytes in the memory cache. onPostExecute passes the image, caption and time to the
 * view, starts LoadBitmapIntoCache under the same key, clears loading and calls the view back. The
 * view must be a GaleryView, since each callback casts it.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;

import org.apache.commons.io.IOUtils;
import org.lanririx.breathe.R;
import org.lanririx.breathe.StreamClient;
import org.lanririx.breathe.ZipUtil;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.AddUserDetails;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.GaleryView;
import org.lanririx.breathe.setup.FlippableView;

/**
 * Loads a single gallery image and its text for a user into a GaleryView.
 */
public class LoadGaleryAT extends AsyncTask<Void, Void, String> {
	private CDDialog pd;
	private String response;
	Context context;
	private byte[] img;
	private AddUserDetails details;
	private String about;
	private FlippableView view;
	private Long loadedImageTime = 0L;
	private int index;
	private String userid;

	public LoadGaleryAT(Context ctx, FlippableView v, String userid, int i) {
		this.context = ctx;
		this.view = v;
		this.index = i;
		this.userid = userid;

	}

	public void onPreExecute() {
		((GaleryView) view).setLoading(true);

	}

	protected void onPostExecute(String msg) {
		try {

			// img stays null when the server timestamp was not newer or the download failed; in
			// that case only the caption is set.
			if (img != null && img.length > 0) {

				((GaleryView) view).setImageData(img);
				((GaleryView) view).setImageText(about);
				
				((GaleryView) view).setLoadTime(loadedImageTime);
				((GaleryView) view).setChangeTime(loadedImageTime);

				// Uses the same "userid_index" key as the memory cache entry, e.g. user "42" slot
				// 3 gives "42_3".
				LoadBitmapIntoCache task = new LoadBitmapIntoCache(
						DataModule.getInstance().getMainActivity(),
						DataModule.getInstance().getMainActivity()
								.getCurrentView(), userid + "_" + index, img,
						false);

				// From Honeycomb on, execute() queues tasks on a serial executor; the thread pool
				// lets this task run beside other loaders.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							(Void) null);
				} else {
					task.execute((Void) null);
				}

			}
			else
			{
				((GaleryView) view).setImageText(about);
			}

			((GaleryView) view).setLoading(false);

			view.asyncCallback(this);

		} catch (Exception ex) {
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String retval = "";

		try {
			loadImage();
			// cached before onPostExecute, whose callback shows the image from the cache
			if (img != null && img.length > 0)
				DataModule.getInstance().addBitmapToMemoryCache(userid + "_" + index, img);

		} catch (Exception ex) {

			retval = "error" + ex.getMessage();

		}

		return retval;
	}

	private void loadImage() throws Exception {

		RestClient client = new RestClient(DataModule.getInstance()
				.getServerUrl(context));

		client.AddParam("getgaleryimagetime", "getgaleryimagetime");
		client.AddParam("userid", userid);
		client.AddParam("index", "" + index);

		client.Execute(RequestMethod.GET);

		response = client.getResponse();

		// The reply is read as "timestamp;caption", e.g. "1500;Hi%20there" gives 1500 and the
		// caption "Hi there". A non-numeric first field throws, and doInBackground then returns an
		// error string.
		Long imgtime = Long.parseLong(response.split(";")[0]);

		try {

			about = URLDecoder.decode(response.split(";")[1], "UTF-8");
		} catch (Exception ex) {
		}
		SharedPreferences settings = DataModule.getInstance().getMainActivity()
				.getSharedPreferences("WutPreferences", 0);
		// Per-slot key such as "user_42_3_details_loaded". A slot never loaded before reads 0, so
		// any positive server timestamp triggers a download.
		Long refreshTime = settings.getLong("user_" + userid + "_" + index
				+ "_details_loaded", 0L);

		// only download the image when the server has a newer one
		if (imgtime > refreshTime) {
			// With 1500 stored and 1500 on the server nothing is fetched, and img stays null.
			StreamClient sClient = new StreamClient(DataModule.getInstance()
					.getServerUrl(context));
			sClient.closeThaStream = false;
			sClient.AddParam("holegaleriebild", "holegaleriebild");
			sClient.AddParam("userid", userid);
			sClient.AddParam("index", "" + index);
			sClient.Execute(RequestMethod.GET);

			try {

				byte[] imgbytes = IOUtils.toByteArray(sClient.getIs());

				img = ZipUtil.decompress2(imgbytes);

				if (img.length > 0) {
					// The timestamp is kept even for an empty image, so an empty slot is not
					// fetched again until the server time grows.
					settings.edit()
							.putLong(
									"user_" + userid + "_" + index
											+ "_details_loaded", imgtime)
							.commit();
					loadedImageTime = imgtime;
				} else {
					settings.edit()
							.putLong(
									"user_" + userid + "_" + index
											+ "_details_loaded", imgtime)
							.commit();
					loadedImageTime = imgtime;

					// no image on the server: use the placeholder image
					try {
						// The placeholder is re-encoded as JPEG at quality 100 so that img holds
						// encoded image bytes like a download; if this fails, img stays the empty
						// array.
						Drawable drawable = context.getDrawable(R.drawable.nousergross);
						Bitmap bitmap = ((BitmapDrawable) drawable)
								.getBitmap();

						ByteArrayOutputStream stream = new ByteArrayOutputStream();

						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						byte[] bitmapdata = stream.toByteArray();
						
						img = bitmapdata;
					
					} catch (Exception e) {
						System.out.println("gndarf");
					}

				}
			} catch (Exception ex) {

				if (ex != null) {
					Log.e("checkUser", "unzipping failed with: "
							+ (ex.getMessage() != null ? ex.getMessage() : ex
							.toString()));
				}
				// A failed read or unzip leaves the stored timestamp unchanged, so the next run
				// tries the download again.
				response = "Error";
			}

		}
	}

}
