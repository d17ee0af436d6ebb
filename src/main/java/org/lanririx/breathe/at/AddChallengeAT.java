/*
 * Runs in the background to sign the current user up for a challenge and then post a participation
 * comment to it, as two separate RestClient requests built from DataModule's server URL and user
 * data. Exceptions from both requests are swallowed, so onPostExecute runs the same way whatever
 * happened. On the UI thread it shows a toast unless setSilent(true) was called first, then calls
 * back the view if one was given.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;

public class AddChallengeAT extends AsyncTask<Void, Void, String> {

	Context context;
	FlippableView view;
	String challengeid;
	/**
	 * When true, onPostExecute skips the toast; set it before the task finishes.
	 */
	private boolean silent = false;

	/**
	 * view may be null, in which case no callback is made.
	 */
	public AddChallengeAT(Context ctx, FlippableView view, String challengeid) {
		context = ctx;
		this.view = view;
		this.challengeid = challengeid;
		
	}

	public void onPreExecute() {

	}
	@Override
	protected void onPostExecute(String result) {
		try {
			if(!silent){
			Toast.makeText(context, TU.acc().text(R.string.dunimmstanchallengeteil), 1);
			}
			if(view != null)
			view.asyncCallback(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected String doInBackground(Void... params) {

		try {
			RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
			client.AddParam("challteilnahme", "challteilnahme");
			client.AddParam("userid", DataModule.getInstance().getUser().getId());
			client.AddParam("challengeid", challengeid);
			client.Execute(RequestMethod.GET);
			// The response is not used, so the comment is posted whatever the first request
			// returned.
			client.getResponse();
			System.out.println("test");
			
			// post the participation message to the challenge comments
			client = new RestClient(DataModule.getInstance().getServerUrl(context));
			client.AddParam("writechallcomment", "writechallcomment");

			client.AddParam("username", DataModule.getInstance().getUser().getName());
			client.AddParam("challengeid", challengeid);
			client.AddParam("userid", DataModule.getInstance().getUser().getId());
			// The user's stored password value is sent as the token.
			client.AddParam("token", DataModule.getInstance().getUser().getPwd());
			String status = "participating";
			client.AddParam("usermessage", URLEncoder.encode(TU.acc().text(R.string.iamparticipating) + " \uD83D\uDC4D\uD83D\uDC4D\uD83D\uDC4D"));
			client.AddParam("metadata", status);
			client.AddParam("lang", DataModule.getInstance().getCurrentLang());
			try {
				client.Execute(RequestMethod.POST);
			} catch (Exception e) {
				
			}
		} catch (Exception ex) {

		}
		// Constant result, so onPostExecute gets "OK" even when a request failed.
		return "OK";
	}
	public boolean isSilent() {
		return silent;
	}
	public void setSilent(boolean silent) {
		this.silent = silent;
	}
	
	
}
