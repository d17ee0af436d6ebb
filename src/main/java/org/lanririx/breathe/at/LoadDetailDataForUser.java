/*
 * Loads a user's profile details from the server, fills the given UserData with them, downloads
 * the user's large image when allowed, and then fetches that user's latest tip. The mode chooses
 * the feedback: MODE_OWN shows a blocking progress dialog and a toast on failure, while the other
 * modes show a transparent progress overlay on the view. doInBackground runs searchUsers and
 * returns OK, or a localized invalid-request text if anything throws. onPostExecute hides the
 * indicators, shows the not-activated dialog once per preference flag and calls the view's
 * asyncCallback on success.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.net.URLDecoder;
import java.util.Date;

import org.apache.commons.io.IOUtils;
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
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.NetworkUtil;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.Utils;

public class LoadDetailDataForUser extends
      AsyncTask<Void, String, String> {

	public static final int			MODE_OWN			= 0;
	public static final int			MODE_OTHER_DETAIL	= 1;
	public static final int			MODE_LIST			= 2;

	/**
	 * The preferences are opened during construction through the main activity held by the data
	 * module, not through the passed context; they hold the per-user image timestamp and the wlan
	 * flag.
	 */
	final SharedPreferences			settings			= DataModule
																  .getInstance()
																				.getMainActivity()
																				.getSharedPreferences(
																					  "WutPreferences",
																					  Context.MODE_PRIVATE);
	private int						mode				= MODE_OWN;

	private CDDialog						pd;
	private String						response;

	private Context					context;
	private FlippableView				view;

	private UserData					userData;

	private TransparentProgressDialog	tpd;


	public LoadDetailDataForUser(Context ctx, FlippableView view,
	      UserData userData, int mode) {
		context = ctx;
		this.view = view;
		this.userData = userData;
		this.mode = mode;
	}


	@Override
	protected void onPreExecute() {
		if (mode == MODE_OWN) {
			pd = DialogMaker.createProgressDialog(context, TU.acc().text(
			      R.string.dlg_load_detail), "");

			pd.show();
		}

		if (view != null) {
			if (view instanceof Detail) {
				((Detail) view).getSwipeLayout().setRefreshing(true);
			}
			if (mode != MODE_OWN) {
				final View content = ((LayoutInflater) context
				      .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				      .inflate(R.layout.pb,
				            null, false);

				tpd = new TransparentProgressDialog(context, content,
				      (View) view, 100, 100, true);
				tpd.show();
			}
		}
	}


	@Override
	protected void onPostExecute(String success) {

		// pd is created only in MODE_OWN, so the mode check must come first to avoid calling
		// isShowing on a null dialog.
		if (mode == MODE_OWN && pd.isShowing())
			pd.close();
		if (view != null && view instanceof Detail) {
			((Detail) view).getSwipeLayout().setRefreshing(false);
		}
		// tpd exists only for non-own modes with a view, hence the null check.
		if (tpd != null && tpd.isShowing()) {
			tpd.dismiss();
		}
		// success is either OK or the error text produced by doInBackground.
		if (success.equals("OK")) {
			SharedPreferences settings = context
			      .getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);
			boolean notactivatedshown = settings.getBoolean("notactivatedshown",
			      false);

			// The flag limits this dialog to a single showing; note that it checks the current
			// user from the data module, not the userData just loaded.
			if (!notactivatedshown
			      && !DataModule.getInstance().getUser().isActivated()) {
				Utils.showNotActivatedDlg(DataModule.getInstance()
				      .getMainActivity());
				settings.edit().putBoolean("notactivatedshown", true).commit();
			}

			if (view != null) {
				view.asyncCallback(this);
			}

		} else if (mode == MODE_OWN) {
			// Errors are shown only for the own profile; the other modes end silently without a
			// callback.
			Toast.makeText(context, success, 1);
		}

	}


	@Override
	protected String doInBackground(Void... arg) {
		String data = null;
		try {
			data = searchUsers();
		} catch (Exception e) {
			data = TU.acc().text(R.string.invalidrequest);
		}
		return data;
	}


	public String searchUsers() throws Exception {
		// With null userData no request is made and OK is returned, so the view is still called
		// back.
		if (userData != null) {
			RestClient client = new RestClient(DataModule.getInstance()
			      .getServerUrl(context));
			client.AddParam("getnewuserdetails", "getnewuserdetails");
			client.AddParam("userid", userData.getId());
			client.Execute(RequestMethod.GET);
			response = client.getResponse();

			// The record is read by position: 0 age, 1 gender, 2 URL-encoded about text, 3
			// creation time and 4 image time in milliseconds, 5 to 7 tip, rating and comment
			// counts, 8 to 10 notification values, 11 to 15 the fields set further down, 16 town,
			// 17 and 18 count strings, 20 activation and 21 an optional pro marker.
			String[] data = response.split(";");
			int age = Integer.parseInt(data[0]);
			String sex = data[1];
			String about = URLDecoder.decode(data[2], "UTF-8");
			// The town is optional: a short record or a bad encoding leaves the town already
			// stored on userData unchanged.
			try {
				String town = URLDecoder.decode(data[16], "UTF-8");
				userData.setTown(town);
			} catch (Exception ex2) {
			}
			Long usertime = Long.parseLong(data[3]);
			Long imgtime = Long.parseLong(data[4]);
			int tipps = Integer.parseInt(data[5]);
			int ratings = Integer.parseInt(data[6]);
			int comments = Integer.parseInt(data[7]);
			int notfiymsg = Integer.parseInt(data[8]);
			int notfiytip = Integer.parseInt(data[9]);
			int notfiycom = Integer.parseInt(data[10].replace("\n", ""));
			// Index 20 is read outside any inner try, so a record with fewer than 21 fields fails
			// the whole load with the invalid-request text.
			int activated = Integer.parseInt(data[20].replace("\n", ""));
			boolean proUser = false;
			// If field 21 is missing, proUser stays false; any value containing pro sets it true.
			try {
				if (data[21].replace("\n", "").contains("pro")) {
					proUser = true;
				} else {
					proUser = false;
				}

			} catch (Exception ex) {
			}
			userData.setPro(proUser);

			// This holds the image time last downloaded for this user, or 0 if none was; a server
			// image time of 1500 against a stored 1000 triggers a new download.
			Long refreshTime = settings.getLong("user_" + userData.getId()
			      + "_details_loaded", 0);
			int wlan = settings.getInt("wlan", 0);
			// with the wlan setting enabled, the image is only loaded over WLAN
			boolean loadImage = true;
			if (wlan == 1) {
				if (NetworkUtil.isWLANConnected(context)) {
					loadImage = true;
				} else {
					loadImage = false;
				}
			}

			// A network failure inside loadImage propagates and fails the whole load, while a
			// failed decompress only sets response to Error, which leaves the stored time
			// unchanged so the next load tries again.
			if (imgtime > refreshTime && loadImage) {
				loadImage();
				// Saved only if the image was read and decompressed.
				if (!"Error".equals(response))
					settings.edit()
					      .putLong("user_" + userData.getId() + "_details_loaded",
					            imgtime).commit();
			} else {
				restoreImage();
			}
			Date cigDate = null;
			// An empty or unparsable field 11 leaves the date null.
			if (data[11] != null && data[11].length() > 0) {
				try {
					cigDate = new Date(Long.parseLong(data[11]));
				} catch (Exception ex) {
				}
			}

			userData.setCigDate(cigDate);
			userData.setCigsperschachtel(Integer.parseInt(data[12]));
			userData.setPriceperschachtel(Float.parseFloat(data[13]));
			userData.setCigsperday(Integer.parseInt(data[14]));
			userData.setTimepercig(Integer.parseInt(data[15]));
			userData.setStipCount(data[17]);
			userData.setScommentCount(data[18]);
			// The rating count string is rebuilt from the parsed number, whereas the tip and
			// comment count strings are taken unchanged from fields 17 and 18.
			userData.setSrateCount(ratings + "");
			userData.setAboutText(about);
			userData.setGender(sex);
			userData.setImgTime(new Date(imgtime));
			userData.setAge(age);
			userData.setTipCount(tipps);
			userData.setRateCount(ratings);
			userData.setErstellDatum(new Date(usertime));
			userData.setCommentCount(comments);
			userData.setNotfiymsg(notfiymsg);
			userData.setNotfiycom(notfiycom);
			userData.setNotfiytip(notfiytip);
			userData.setActivated(activated == 1);

			// The latest tip needs a second request; a failure there is only reported by a toast
			// and does not change the OK result.
			try {
				RestClient client2 = new RestClient(DataModule.getInstance()
				      .getServerUrl(context));
				client2.AddParam("latestusertip", "latestusertip");
				client2.AddParam("userid", userData.getId());
				client2.Execute(RequestMethod.GET);
				String response2 = client2.getResponse();
				DataModule.getInstance().loadTipDataForUser(response2, userData);
			} catch (Exception ex) {
				Toast.makeText(context,
				      "Error loading latest community advice for password",
				      1);
			}
		}
		return "OK";
	}


	private void loadImage() throws Exception {
		StreamClient sClient = new StreamClient(DataModule.getInstance()
		      .getServerUrl(context));
		sClient.closeThaStream = false;
		sClient.AddParam("getbigimageforuser", "getbigimageforuser");
		sClient.AddParam("userid", userData.getId());
		sClient.Execute(RequestMethod.GET);

		byte[] bigImage = null;

		try {
			byte[] imgbytes = IOUtils.toByteArray(sClient.getIs());

			// If reading or decompressing fails, bigImage stays null and that null is still passed
			// to setBigImageData.
			bigImage = ZipUtil.decompress2(imgbytes);
		} catch (Exception ex) {
			if (ex != null) {
				Log.e("checkUser",
				      "unzipping failed with: " + (ex.getMessage() != null ? ex
				            .getMessage() : ex.toString()));
			}
			response = "Error";

		}
		userData.setBigImageData(bigImage, false);
	}


	private void restoreImage() {

	}

}
