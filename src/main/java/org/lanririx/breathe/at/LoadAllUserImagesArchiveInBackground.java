/*
 * Runs in the background over DataModule's archive tip list. For each tip author whose image time
 * is newer than a per-user marker in shared preferences, it fetches fresh profile details and the
 * large profile image from the server. When the "wlan" setting is 1, the work runs only while WLAN
 * is connected; otherwise the result is "NO". Only the result "OK" makes onPostExecute call the
 * view's asyncCallback and repaint a BasicListView; any exception becomes a localized error text
 * and skips the callback. The swipe refresh indicator of a BasicListView is switched on before the
 * run and off after it.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URLDecoder;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.lanririx.breathe.StreamClient;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.TipData;
import org.lanririx.breathe.ZipUtil;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.Detail;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.NetworkUtil;

public class LoadAllUserImagesArchiveInBackground extends AsyncTask<Void, String, String>
{
	private FlippableView view;

	private CDDialog pd;

	/**
	 * Shared preferences of the main activity, holding the "wlan" switch and one
	 * "user_<id>_details_loaded" timestamp per user.
	 */
	final SharedPreferences settings;

	private String response;
	private Detail detail;

	public static final int MODE_OWN = 0;
	public static final int MODE_OTHER_DETAIL = 1;
	public static final int MODE_LIST = 2;

	private Context context;

	public LoadAllUserImagesArchiveInBackground(Context ctx, FlippableView view)
	{
		this.settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
		this.context = ctx;
		this.view = view;
	}

	protected void onPreExecute()
	{
		if (view != null && view instanceof BasicListView)
			((BasicListView) view).getSwipeLayout().setRefreshing(true);
	}

	protected void onPostExecute(String msg)
	{
		if (view != null && view instanceof BasicListView)
			((BasicListView) view).getSwipeLayout().setRefreshing(false);

		if (msg.equals("OK"))
		{
			view.asyncCallback(this);
			if (view instanceof BasicListView)
				((BasicListView) view).repaintList();
		}
	}

	@Override
	protected String doInBackground(Void... params)
	{
		String s = "";
		try
		{
			// Defaults to 0, so with no stored value the fetch runs on any connection.
			int wlan = settings.getInt("wlan", 0);
			if (wlan == 1)
			{
				if (NetworkUtil.isWLANConnected(context))
				{
					s = searchUsers();
				} else
					s = "NO";// service not availiable
			} else
			{
				s = searchUsers();
			}
		} catch (Exception e)
		{
			s = TU.acc().text(org.lanririx.breathe.R.string.invalidrequest);
		}
		return s;
	}

	public String searchUsers() throws Exception
	{
		// The list size is read from DataModule again on every pass, and entries are taken by
		// index.
		for (int i = 0; i < DataModule.getInstance().getArchvieTips().size(); i++)
		{
			TipData t = DataModule.getInstance().getArchvieTips().get(i);
			// Tips whose author is not in getAllUserData are skipped without a request.
			UserData userData = DataModule.getInstance().getAllUserData().get(t.userid);

			if (userData == null)
				continue;
			// A user never loaded before has marker 0, so any positive image time triggers a
			// fetch; with image time 1500 and marker 1200 the details are requested, with marker
			// 1500 they are not.
			Long refreshTime = settings.getLong("user_" + userData.getId() + "_details_loaded", 0);

			if (userData.getImgTime().getTime() > refreshTime)
			{

				RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
				client.AddParam("getnewuserdetails", "getnewuserdetails");
				client.AddParam("userid", userData.getId());
				client.Execute(RequestMethod.GET);
				this.response = client.getResponse();

				// At least eleven semicolon-separated fields are expected; a shorter or
				// non-numeric response throws, which ends the whole loop and turns the result into
				// the error text.
				String[] data = response.split(";");
				int age = Integer.parseInt(data[0]);
				String sex = data[1];
				String about = URLDecoder.decode(data[2], "UTF-8");
				Long creationTime = Long.parseLong(data[3]);
				Long imgtime = Long.parseLong(data[4]);
				int tipps = Integer.parseInt(data[5]);
				int ratings = Integer.parseInt(data[6]);
				int comments = Integer.parseInt(data[7]);

				int notfiymsg = Integer.parseInt(data[8]);
				int notfiytip = Integer.parseInt(data[9]);
				// The last field may carry the response's trailing newline, which would make
				// parseInt fail.
				int notfiycom = Integer.parseInt(data[10].replace("\n", ""));

				// loadImage runs before setImgTime, so the marker it writes is the image time
				// known before this update; if the server then reports 1600 over a stored 1500,
				// the user is fetched again on the next run.
				loadImage(userData, false);
				userData.setAboutText(about);
				userData.setGender(sex);
				userData.setImgTime(new Date(imgtime));
				userData.setAge(age);
				userData.setTipCount(tipps);
				userData.setRateCount(ratings);
				userData.setCommentCount(comments);
				userData.setNotfiymsg(notfiymsg);
				userData.setNotfiycom(notfiycom);
				userData.setNotfiytip(notfiytip);
			}
		}

		return "OK";
	}

	/**
	 * Reads the whole response stream into bytes, decompresses them with ZipUtil.decompress2 and
	 * caches the result under the user id before moving the marker.
	 */
	private void loadImage(UserData userData, boolean repaint) throws Exception
	{
		StreamClient sClient = new StreamClient(DataModule.getInstance().getServerUrl(context));
		sClient.closeThaStream = false;
		sClient.AddParam("getbigimageforuser", "getbigimageforuser");
		sClient.AddParam("userid", userData.getId());
		sClient.Execute(RequestMethod.GET);

		byte[] bigImage = null;
		try
		{
			byte[] imgbytes = IOUtils.toByteArray(sClient.getIs());
			bigImage = ZipUtil.decompress2(imgbytes);

		} catch (Exception ex)
		{
			if (ex != null)
				Log.e("checkUser", "unzipping failed with: " + (ex.getMessage() != null ? ex.getMessage()
						: ex.toString()));

			// A failure is only logged; the method returns normally, so searchUsers still copies
			// the parsed details into userData.
			this.response = "Error";
			return;
		}
		if (userData.getId().equals("24708"))
			System.out.println("test?");
		// Not reached after a failed read or decompression, so the image is fetched again on the
		// next pass.
		DataModule.getInstance().addBitmapToMemoryCache(userData.getId(), bigImage);
		// commit writes synchronously, which is acceptable here because this runs on the
		// background thread.
		settings.edit().putLong("user_" + userData.getId() + "_details_loaded", userData.getImgTime().getTime())
				.commit();

	}
}
