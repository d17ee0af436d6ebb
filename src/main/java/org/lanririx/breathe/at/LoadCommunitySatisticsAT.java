/*
 * Downloads three community counters from the server in the background and stores them in the
 * WutPreferences shared preferences, then asks the main activity on the main thread to refresh its
 * info switcher.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;

public class LoadCommunitySatisticsAT extends AsyncTask<Void, Void, String> {

	private MainActivity act;


	public LoadCommunitySatisticsAT(MainActivity activity) {
		act = activity;
	}


	@Override
	public void onPreExecute() {
	}


	@Override
	protected void onPostExecute(String result) {
		try {
			act.updateInfoSwitcher();
		} catch (Exception ex) {
		}

	}


	@Override
	protected String doInBackground(Void... params) {

		try {
			SharedPreferences settings = DataModule.getInstance()
			      .getMainActivity()
			      .getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();

			RestClient client = new RestClient(DataModule.getInstance()
			      .getServerUrl(act));
			client.AddParam("showmeinfos", "showmeinfos");
			client.Execute(RequestMethod.GET);
			String response = client.getResponse();

			// response format: tipcount;commentcount;usercount
			String[] res = response.split(";");
			edit.putInt("ttipcount", Integer.parseInt(res[0]));
			edit.putInt("ccommentcount", Integer.parseInt(res[1]));
			edit.putInt("usercount", Integer.parseInt(res[2].replace("\n", "")));
			edit.commit();
		} catch (Exception e) {
		}
		// OK is returned even after a failure, so the info switcher is refreshed from whatever the
		// preferences already hold.
		return "OK";
	}

}
