/*
 * Sends an edited tip with its metadata to the server in the background and shows the result.
 * onPreExecute opens a progress dialog. doInBackground URL-encodes the metadata and message,
 * issues a GET and keeps the reply in response. onPostExecute closes the dialog and shows the
 * no-valid-user dialog when the reply holds NOVALIDUSER. It then hands the task to the view, shows
 * result as a toast and flags tips for reloading.
 */
package org.lanririx.breathe.at;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.net.URLEncoder;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.Utils;

public class UpdateTipAT extends AsyncTask<Void, Void, String> {

	private String response;
	private CDDialog pd;
	Context context;
	private FlippableView view;
	private Bundle data;
	
	public UpdateTipAT(Activity act, FlippableView view, Bundle data) {
		this.context = act;
		this.view = view;
		this.data = data;
	}

	@Override
	public void onPreExecute() {

    	pd = DialogMaker.createProgressDialog( context,TU.acc().text(R.string.dlg_load_tip), "" );
		pd.show();
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// The dialog opened in onPreExecute is closed first, as AsyncTask runs onPreExecute
			// before the background work.
			if (pd.isShowing()) {
				pd.close();
			}
			if (response.contains("NOVALIDUSER")){
				Utils.showNoValidUserDlg(context);
			}
		    context.getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);

			view.asyncCallback(this);
			Toast.makeText(this.context, result, 0);
			
			DataModule.getInstance().setReloadTips(true);

		} catch (Exception e) {

		}
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
		
			// A missing editmeta entry becomes an empty string, so the metadata parameter is
			// always sent, encoded as UTF-8.
			String metadata = (data.getString("editmeta")!=null?data.getString("editmeta"):"");
			metadata = URLEncoder.encode(metadata, "UTF-8");
			RestClient client = new RestClient( DataModule.getInstance().getServerUrl(context));
			client.AddParam("updatetipp", "updatetipp");
			client.AddParam("metadata", metadata);
			client.AddParam("tipid", data.getString("tipidedit"));
			client.AddParam("usermessage", URLEncoder.encode(data.getString("edittext"), "UTF-8"));
			client.AddParam("debug", "debug");
			try {
				// Request failures are logged and passed on to the outer catch.
				client.Execute(RequestMethod.GET);

			} catch (Exception e) {
				Log.e("rest", e.getMessage());
				throw e;
			}

			String result = client.getResponse();
			setResponse(result);

			Log.i("UpdateBewertung", "result " + result);

			// Example: a reply of NOVALIDUSER stays the response and triggers the dialog later;
			// any other reply becomes the submitted message.
			if (!result.contains("NOVALIDUSER")) {
				setResponse(TU.acc().text(R.string.tipp_uebermittelt));
			}
			return getResponse();
		} catch (Exception e) {
			this.setResponse("error" + e.getMessage());
			return getResponse();
		}
	}

	public String getResponse() {
		return response;
	}
	public void setResponse(String response) {
		this.response = response;
	}


}
