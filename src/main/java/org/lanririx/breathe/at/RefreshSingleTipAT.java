/*
 * Fetches one tip by id with a GET request, disabling the detail button while it runs and enabling
 * it again afterwards. The reply is kept in response, and the view gets the task through
 * asyncCallback and reads the reply via getResponse. An exception in the request yields a string
 * starting with "error", which skips the callback.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

public class RefreshSingleTipAT extends AsyncTask<Void, Void, String> {

	String response;
	Context context;
	FlippableView view;
	String tipid;

	public RefreshSingleTipAT(Context c,FlippableView view,String tipid) {
		context = c;
		this.tipid = tipid;
		this.view = view;
	}

	@Override
	protected void onPreExecute() {
		// Paired with enableDetailButton in onPostExecute.
		Utils.disableDetailButton(context);
	}

	@Override
	protected String doInBackground(Void... arg0) {

		try {
			RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
			client.AddParam("einzeltiprefresh", "einzeltiprefresh");
			client.AddParam("tipid", tipid);

			client.AddParam("uid", MainActivity.uniqueID);
			try {
				// Failures are only logged, and the reply is read anyway.
				client.Execute(RequestMethod.GET);
			} catch (Exception e) {
				Log.e("rest", e.getMessage());
			}
			response = client.getResponse();
			Log.i("UpdateBewertung", response);
			return response;
		} catch (Exception ex) {
			// onPostExecute checks for this "error" prefix to skip the callback.
			response = "error" + ex.getMessage();
			return response;
		}
	}

	@Override
	protected void onPostExecute(String result) {

		// Any reply containing "error", including server text with that word, skips the callback.
		if (!result.contains("error")) {
			try {
				view.asyncCallback(this);

			} catch (Exception ex) {
				Log.e("Refresh Single Tip", "failed to refresh initial tip..."
						+ ex.getMessage());

			}
		}
		// Sits outside the if and the try, so the button is enabled again on every path.
		Utils.enableDetailButton(context);
	}

	public String getResponse() {
		return response;
	}
}
