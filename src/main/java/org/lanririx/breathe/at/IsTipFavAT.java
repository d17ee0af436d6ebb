/*
 * Asks the server whether a tip is a favourite of the current user, then passes the task to the
 * view, which reads the raw reply through getResponse. The status string is always "OK", so the
 * callback always runs.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;

import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.FlippableView;

public class IsTipFavAT extends AsyncTask<Void, Void, String> {

	Context context;
	String userid;
	String tipid;
	String response;
	FlippableView view;

	public IsTipFavAT(Context ctx, FlippableView view, String tipid) {
		context = ctx;
		this.view = view;
		this.tipid = tipid;
	}

	@Override
	public void onPreExecute() {

	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// Exceptions from the view callback are swallowed.
			view.asyncCallback(this);

		} catch (Exception e) {
		}
	}

	@Override
	protected String doInBackground(Void... mArgs) {
		String s;
		try {
			RestClient client = new RestClient(DataModule.getInstance()
					.getServerUrl(context));
			client.AddParam("isfav", "isfav");
			client.AddParam("userid", DataModule.getInstance().getUser()
					.getId());

			client.AddParam("tipid", tipid);

			client.Execute(RequestMethod.GET);
			response = client.getResponse();
			s = "OK";

		} catch (Exception ex) {
			// On failure the result is still "OK", but response is never assigned, so getResponse
			// returns null.
			s = "OK";
		}

		return s;
	}

	public String getResponse() {
		return response;
	}
}
