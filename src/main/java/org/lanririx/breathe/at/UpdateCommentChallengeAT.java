/*
 * Sends an edited comment on a challenge to the server off the UI thread and shows the result. The
 * steps run in AsyncTask order. onPreExecute opens a progress dialog, and doInBackground issues a
 * GET from the Bundle values and stores the reply in response. onPostExecute then closes the
 * dialog, shows the no-valid-user dialog on a NOVALIDUSER reply, calls back the view with this
 * task and sets the tips reload flag. Readers get the outcome through getResponse.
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

public class UpdateCommentChallengeAT extends AsyncTask<Void, Void, String> {

	private String response;
	private CDDialog pd;
	Context context;
	private FlippableView view;
	private Bundle data;
	
	public UpdateCommentChallengeAT(Activity act, FlippableView view, Bundle data) {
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
			if (pd.isShowing()) {
				pd.close();
			}
			// Reads the field set in doInBackground; both of its branches return getResponse, so
			// after a completed run this holds the same text as result.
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
		
			String metadata = (data.getString("editmeta")!=null?data.getString("editmeta"):"");
			metadata = URLEncoder.encode(metadata, "UTF-8");
			RestClient client = new RestClient( DataModule.getInstance().getServerUrl(context));
			client.AddParam("challcomrefresh", "challcomrefresh");
			client.AddParam("challengeid", data.getString("challengeidedit"));
			// The comment position comes from compos and the challenge from challengeidedit; a
			// missing edittext makes encode throw and ends in an error response.
			client.AddParam("pos", data.getString("compos"));
			client.AddParam("usermessage", URLEncoder.encode(data.getString("edittext"), "UTF-8"));
			client.AddParam("debug", "debug");
			try {
				// A failed request is logged and passed on to the outer catch.
				client.Execute(RequestMethod.GET);

			} catch (Exception e) {
				Log.e("rest", e.getMessage());
				throw e;
			}

			String result = client.getResponse();
			setResponse(result);

			Log.i("UpdateBewertung", "result " + result);

			if (!result.contains("NOVALIDUSER")) {
				setResponse(TU.acc().text(R.string.tipp_uebermittelt));
			}
			return getResponse();
		} catch (Exception e) {
			// A failure becomes error followed by the exception message, which holds NOVALIDUSER
			// only if that message does, so normally no user dialog follows.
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
