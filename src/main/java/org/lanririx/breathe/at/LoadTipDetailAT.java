/*
 * Loads the details of one tip on a background thread and fills the shared UserData object for the
 * view that asked for them. doInBackground runs four server requests in a fixed order: the ignore
 * check, the tip itself, the user's profile fields, then the favorite flag. The first step that
 * does not answer "OK" decides the status string. onPreExecute shows a refresh spinner, a progress
 * bar and an overlay dialog; onPostExecute hides them again and calls the view back only on "OK".
 * The profile step also uses stored preferences to decide whether the user's big image must be
 * downloaded again.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.net.URLDecoder;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.StreamClient;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.ZipUtil;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.Detail;
import org.lanririx.breathe.layout.TransparentProgressDialog;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.NetworkUtil;
import org.lanririx.breathe.setup.Utils;

public class LoadTipDetailAT extends AsyncTask<Void, String, String> {
	TransparentProgressDialog tpd;
	/**
	 * Read when the task object is built, so DataModule must already hold the main activity at
	 * construction; the same preferences store the per-user image timestamps.
	 */
	final SharedPreferences settings = DataModule.getInstance()
			.getMainActivity()
			.getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);
	private Context context;
	/**
	 * Holds the raw text of whichever request ran last, since each step overwrites it; loadImage
	 * sets it to "Error" so loadUserData can tell that the image download failed.
	 */
	private String response;
	private FlippableView view;
	private UserData userData;
	private CDDialog pd;
	private String tipid;

	public LoadTipDetailAT(Context context, FlippableView view,
			UserData userData, String tipid) {
		this.context = context;
		this.view = view;
		this.userData = userData;
		this.tipid = tipid;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPreExecute() {
		if (view instanceof Detail) {
			((Detail) view).getSwipeLayout().setRefreshing(true);
		}
		if (view != null) {
			View v = (View) view;
			ProgressBar pb = (ProgressBar) v.findViewById(R.id.progressBar1);
			if (pb != null)
				pb.setVisibility(View.VISIBLE);

			// The overlay is built from the pb layout over the given view at 100 by 100; it is
			// only created when a view exists, which is why onPostExecute checks tpd for null.
			tpd = new TransparentProgressDialog(
					context,
					((LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.pb, null, false),
					(View) view, 100, 100, true);
			tpd.show();
		}
	}

	@Override
	protected void onPostExecute(String msg) {
		// For "IGNORED" the screen is closed through the main activity's back handling after the
		// ignore dialog is shown, and the progress cleanup below still runs.
		if (msg.equals("IGNORED")) {
			Utils.showIgnoreDlg(context);
			DataModule.getInstance().getMainActivity().onBackPressed();
		}

		if (view instanceof Detail) {
			((Detail) view).getSwipeLayout().setRefreshing(false);
		}

		if (view != null) {
			View v = (View) view;
			ProgressBar pb = (ProgressBar) v.findViewById(R.id.progressBar1);
			if (pb != null)
				pb.setVisibility(View.GONE);
		}
		if (tpd != null && tpd.isShowing()) {
			tpd.dismiss();
		}

		// Error results such as "ERRORNOFAV" or the localized invalid-request text only stop the
		// spinners; the view is not called back.
		if (msg.equals("OK"))
			view.asyncCallback(this);
	}

	@Override
	protected String doInBackground(Void... args) {
		try {
			// Any answer other than exactly "OK", including an "error..." string from a failed
			// step, counts as an ignored tip and stops the chain before the tip is loaded.
			if (!assertIgnore().equals("OK")) {
				return "IGNORED";
			}
			if (!loadSingleTip().equals("OK")) {
				return "ERRORNOSINGLETIPLOADED";
			}
			if (!loadUserData().equals("OK")) {
				return "ERRORLOADUSERDATA";
			}
			if (!loadIsFav().equals("OK")) {
				return "ERRORNOFAV";
			}
			return "OK";
		} catch (Exception e) {
			// Exceptions that escape a step, mostly parse failures in loadUserData, end here as a
			// localized message, which never equals "OK" or "IGNORED".
			return TU.acc().text(R.string.invalidrequest);
		}
	}

	private String loadIsFav() {
		try {
			if (userData != null) {
				RestClient client;
				// check if already favorite
				client = new RestClient(DataModule.getInstance().getServerUrl(
						context));

				client.AddParam("isfav", "isfav");
				client.AddParam("userid", DataModule.getInstance().getUser()
						.getId());
				client.AddParam("tipid", tipid);
				client.Execute(RequestMethod.GET);
				response = client.getResponse();
				// The server answer is stored as it comes; how it is read as a flag is left to
				// UserData.
				userData.setIsFavStr(response);

			} else {
				return "ERRORNOFAV";
			}
			return "OK";
		} catch (Exception ex) {
			// A failed favorite lookup is still reported as "OK", so the tip is shown even without
			// the flag.
			return "OK";
		}
	}

	private String assertIgnore() {
		String result;
		try {

			if (userData != null) {
				RestClient client;
				// check if the tip is ignored
				client = new RestClient(DataModule.getInstance().getServerUrl(
						context));

				client.AddParam("checkignoretip", "checkignoretip");
				client.AddParam("tipid", tipid);

				// userid is only sent when the current user has a non-empty id.
				if (!TextUtils.isEmpty(DataModule.getInstance().getUser()
						.getId())) {
					client.AddParam("userid", DataModule.getInstance().getUser()
							.getId());
				}

				// A failed request is only logged, and the code then reads whatever response the
				// client holds.
				try {
					client.Execute(RequestMethod.GET);
				} catch (Exception ex) {
					Log.e("rest", ex.getMessage());
				}
				response = client.getResponse();
				try {
					// Newlines are stripped so that "OK" followed by a line break still passes the
					// exact comparison in doInBackground.
					response = response.replaceAll("\n", "");
				} catch (Exception ex) {
				}

			} else {
				return "IGNORED";
			}

			// checkignoretip
			result = response;
			return result;
		} catch (Exception ex) {
			return "error" + ex.getMessage();
		}
	}

	private String loadSingleTip() {
		String result;
		try {

			if (userData != null) {
				RestClient client;
				// reload the single tip
				client = new RestClient(DataModule.getInstance().getServerUrl(
						context));

				client.AddParam("einzeltiprefresh", "einzeltiprefresh");
				client.AddParam("tipid", tipid);
				// The tip request identifies the device by MainActivity.uniqueID rather than by
				// the user id.
				client.AddParam("uid", MainActivity.uniqueID);

				try {
					client.Execute(RequestMethod.GET);
				} catch (Exception ex) {
					Log.e("rest", ex.getMessage());
				}
				response = client.getResponse();
				userData.setSingleTipStr(response);
			} else {
				return "ERRORNOSINGLETIPLOADED";
			}

			result = "OK";
			return result;
		} catch (Exception ex) {
			return "error" + ex.getMessage();
		}
	}

	private String loadUserData() throws Exception {
		if (userData != null) {
			RestClient client = new RestClient(DataModule.getInstance()
					.getServerUrl(context));

			client.AddParam("getnewuserdetails", "getnewuserdetails");
			client.AddParam("userid", userData.getId());

			client.Execute(RequestMethod.GET);

			response = client.getResponse();
			// The reply is a semicolon-separated record in which fields 0 to 10 are required; a
			// short or non-numeric record throws out of this method to the catch in
			// doInBackground.
			String[] data = response.split(";");

			int age = Integer.parseInt(data[0]);
			String sex = data[1];
			String about = URLDecoder.decode(data[2], "UTF-8");
			Long usertime = Long.parseLong(data[3]);
			Long imgtime = Long.parseLong(data[4]);
			int tipps = Integer.parseInt(data[5]);
			int ratings = Integer.parseInt(data[6]);
			int comments = Integer.parseInt(data[7]);
			int notfiymsg = Integer.parseInt(data[8]);
			int notfiytip = Integer.parseInt(data[9]);
			// Field 10 is the last required field, so its line break is removed before parsing.
			int notfiycom = Integer.parseInt(data[10].replace("\n", ""));

			// pro flag is optional; missing field means no pro user
			boolean proUser = false;
			// Index 21 is optional: on a shorter record the out-of-bounds exception is swallowed
			// and proUser stays false.
			try {
				if (data[21].replace("\n", "").contains("pro")) {
					proUser = true;
				} else {
					proUser = false;
				}
			} catch (Exception ex) {
			}

			userData.setPro(proUser);

			// check image download settings
			int cfg = settings.getInt("wlan", 0);
			boolean loadImage = false;
			if (cfg == 1) {
				if (NetworkUtil.isWLANConnected(context))
					loadImage = true;
			} else
				loadImage = true;
			// The stored value is the image timestamp of this user's last successful download.
			// Example: with 1000 stored and a server imgtime of 1500 the image is downloaded and
			// 1500 is stored; the next run tests 1500 > 1500, which is false, and skips the
			// download.
			Long refreshTime = settings.getLong(
					"user_" + userData.getId() + "_details_loaded", 0);
			if (imgtime > refreshTime && loadImage) {
				loadImage();
				// response still holds the profile record unless loadImage replaced it with
				// "Error", so only a successful decompress advances the stored timestamp.
				if (!"Error".equals(response))
					settings.edit()
						.putLong(
								"user_" + userData.getId() + "_details_loaded",
								imgtime).commit();
			} else {
				restoreImage();
			}
			userData.setAboutText(about);
			userData.setGender(sex);
			// usertime and imgtime are used as millisecond values for Date.
			userData.setImgTime(new Date(imgtime));
			userData.setAge(age);
			userData.setTipCount(tipps);
			userData.setRateCount(ratings);
			userData.setErstellDatum(new Date(usertime));
			userData.setCommentCount(comments);
			userData.setNotfiymsg(notfiymsg);
			userData.setNotfiycom(notfiycom);
			userData.setNotfiytip(notfiytip);

		}
		return "OK";
	}

	private void loadImage() throws Exception {
		StreamClient sClient = new StreamClient(DataModule.getInstance()
				.getServerUrl(context));
		// The stream is kept open so IOUtils can read it fully below.
		sClient.closeThaStream = false;
		sClient.AddParam("getbigimageforuser", "getbigimageforuser");
		sClient.AddParam("userid", userData.getId());
		sClient.Execute(RequestMethod.GET);

		byte[] bigImage = null;
		// A failed decompress is caught here, so null image data is stored and the caller does not
		// record imgtime.
		try {
			byte imgbytes[] = IOUtils.toByteArray(sClient.getIs());
			bigImage = ZipUtil.decompress2(imgbytes);
		} catch (Exception ex) {
			if (ex != null)
				Log.e("checkUser",
						"unzipping failed with: " + (ex.getMessage() != null ? ex
								.getMessage() : ex.toString()));
			response = "Error";
		}
		userData.setBigImageData(bigImage, false);
	}

	public UserData getUserData() {
		return userData;
	}

	private void restoreImage() {
	}

}
