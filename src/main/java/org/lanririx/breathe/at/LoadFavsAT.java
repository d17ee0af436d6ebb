/*
 * Sends the tofav request for the current user and the given tip id in the background, then calls
 * the view's asyncCallback on the main thread.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;

import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.FlippableView;

public class LoadFavsAT extends AsyncTask<Void, Void, String> {


	Context				context;
	FlippableView		view;
	String				tipid;

	String				userid;


	public LoadFavsAT(Context ctx, FlippableView view, String tipid) {
		this.context = ctx;
		this.view = view;
		this.tipid = tipid;
	}


	@Override
	public void onPreExecute() {
	}


	@Override
	protected void onPostExecute(String result) {
		// An exception from the callback, including one caused by a null view, is ignored.
		try {
			view.asyncCallback(this);
		} catch (Exception ex) {
		}

	}


	@Override
	protected String doInBackground(Void... params) {
		try {
			RestClient client = new RestClient(DataModule.getInstance()
			      .getServerUrl(context));
			client.AddParam("tofav", "tofav");
			client.AddParam("userid", DataModule.getInstance().getUser().getId());
			client.AddParam("tipid", tipid);

			client.Execute(RequestMethod.GET);
			// The response is read but not used, and errors are swallowed, so OK is returned and
			// the view is called back whether or not the request succeeded.
			client.getResponse();

		} catch (Exception e) {

		}
		return "OK";
	}

}
