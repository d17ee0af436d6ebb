/*
 * Sends the rating shown on a RatingBar for one tip to the server in the background. On the UI
 * thread it then either shows the login error dialog, or raises a stored rating counter, flags
 * tips for reload and hands the task back to the view. onPreExecute marks the view as rated before
 * the request goes out, so the view must be a NewDetail. The response field is shared by both
 * threads: onPostExecute branches on it rather than on its argument, and the view reads it through
 * getResponse.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.TipData;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.NewDetail;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

public class RateTipAT extends AsyncTask<Void, Void, String> {

	/**
	 * Holds the raw server reply, or the markers "NOVALIDUSER" or "error..." set in
	 * doInBackground.
	 */
	private String response;
	Context context;
	private RatingBar bar;
	private TipData tip;
	private FlippableView view;
	private CDDialog pd;

	public RateTipAT(Context c,RatingBar bar,TipData data,FlippableView view) {
		context = c;
		this.bar = bar;
		this.tip = data;
		this.view = view;
	}

	/**
	 * Runs on the UI thread before the request and casts the view to NewDetail, so any other
	 * FlippableView throws ClassCastException here.
	 */
	@Override
	public void onPreExecute() {

		((NewDetail) view).setHasRated("1");
	}

	@Override
	protected void onPostExecute(String result) {

		try {
			// Any reply containing "NOVALIDUSER", whether set locally or sent by the server, takes
			// the login-error path.
			if (response.contains("NOVALIDUSER")) {
				Utils.showLoginErrorDlg(context, (View) view);
			} else {
				SharedPreferences settings = context.getSharedPreferences(
						"WutPreferences", 0);
				// Starts at 0 when the key is absent, so the first rating stores 1.
				int cnt = settings.getInt("RATECOUNT", 0);
				SharedPreferences.Editor edit = settings.edit();
				cnt++;
				edit.putInt("RATECOUNT", cnt);
				edit.commit();

				// Requests a reload so tip lists pick up the new rating, then lets the view read
				// getResponse.
				DataModule.getInstance().setReloadTips(true);
				view.asyncCallback(this);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected String doInBackground(Void... arg0) {

		try {
			response = "";

			// An invalid user id stops here, before any network call.
			if (!Utils.isValidUserId(DataModule.getInstance().getUser().getId())) {
				response = "NOVALIDUSER";
				return response;}

			if (DataModule.getInstance().getUser().isLoggedIn()) {
				RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
				client.AddParam("bewertetipp", "bewertetipp");
				client.AddParam("username", tip.index);
				client.AddParam("userid", DataModule.getInstance().getUser().getId());
				client.AddParam("namy", DataModule.getInstance().getUser().getName());
				client.AddParam("token", DataModule.getInstance().getUser().getPwd());
				client.AddParam("lang", DataModule.getInstance().getCurrentLang());
				client.AddParam("usermessage", "");
				client.AddParam("bewertung", "" + bar.getRating());
				client.AddParam("uid", MainActivity.uniqueID);
				// Failures of Execute are only logged, so the reply is still read below.
				try {
					client.Execute(RequestMethod.POST);
				} catch (Exception e) {
					Log.e("rest", e.getMessage());
				}
				response = client.getResponse();
				Log.i("UpdateBewertung", response);
				// A reply containing "already" marks an earlier rating: the tip's guid stays
				// unchanged and the raw reply is returned instead of the confirmation text.
				if (!response.contains("already")) {
					tip.guid = "1";
				}

				return response.contains("already") ? response : TU.acc().text(R.string.bew_uebermittelt);
			} else {
				response = "NOVALIDUSER";
				return response;
			}
		} catch (Exception ex) {
			response = "error" + ex.getMessage();
			return response;
		}
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

}
