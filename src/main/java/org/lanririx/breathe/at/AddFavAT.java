/*
 * Adds a tip to the current user's favourites in the background. doInBackground sends one request
 * with the user id from DataModule and the given tipid. onPostExecute shows a confirmation toast
 * unless silent is set, then passes the task to the view's asyncCallback when a view was given.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;

public class AddFavAT extends AsyncTask<Void, Void, String> {

	Context context;
	FlippableView view;
	String tipid;
	private boolean silent = false;
	String userid;

	public AddFavAT(Context ctx, FlippableView view, String tipid) {
		context = ctx;
		this.view = view;
		this.tipid = tipid;

	}

	public void onPreExecute() {

	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// Calling setSilent(true) before execute suppresses only this toast; the view callback
			// still runs.
			if (!silent) {
				Toast.makeText(context, TU.acc().text(R.string.favadded), 1);
			}
			if (view != null)
				view.asyncCallback(this);
		} catch (Exception e) {

		}
	}

	@Override
	protected String doInBackground(Void... params) {

		// Failures are caught here, so the returned result is always "OK" whatever the request
		// did.
		try {
			RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
			client.AddParam("addfav", "addfav");
			client.AddParam("userid", DataModule.getInstance().getUser().getId());
			client.AddParam("tipid", tipid);
			client.Execute(RequestMethod.GET);
			client.getResponse();
			System.out.println("test");
		} catch (Exception ex) {

		}
		return "OK";
	}

	public boolean isSilent() {
		return silent;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

}
