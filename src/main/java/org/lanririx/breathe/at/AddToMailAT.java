/*
 * Adds or removes a mail subscription for a tip, as chosen by the MailConfiguration passed in.
 * onPreExecute shows a progress dialog, doInBackground sends one request built from cfg, and
 * onPostExecute closes the dialog and calls the view back. The dialog therefore stays up for the
 * whole request.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.MailConfiguration;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;

public class AddToMailAT extends AsyncTask<Void, Void, String> {

	Context context;
	private FlippableView view;
	private CDDialog pd;
	private MailConfiguration cfg;
	private String response;
	
	public AddToMailAT(Context ctx, FlippableView view, MailConfiguration cfg) {
		context = ctx;
		this.cfg = cfg;
		this.view = view;
		
	}

	public void onPreExecute() {
		pd = DialogMaker.createProgressDialog(context, TU.acc().text(R.string.dlg_load), "");
		pd.show();

	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (pd.isShowing())
				pd.close();
			view.asyncCallback(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected String doInBackground(Void... params) {

		try {
			
				RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
				// cfg.add picks the action: true sends addtipmail and false sends removemail. All
				// other parameters are the same in both cases.
				if(cfg.add)
					client.AddParam("addtipmail", "addtipmail");
				else
					client.AddParam("removemail", "removemail");
				client.AddParam("password", cfg.user);
				client.AddParam("tipuser", cfg.tipuser);
				client.AddParam("tipid", cfg.tipid);
				client.AddParam("lang", cfg.lang);
				client.AddParam("mailaddy", cfg.mail);
				// The static MainActivity.uniqueID is read here on the worker thread and sent as
				// guid.
				client.AddParam("guid", MainActivity.uniqueID);

				try {

					client.Execute(RequestMethod.GET);
				} catch (Exception e) {
					Log.e("rest", e.getMessage());
				}
				// This local hides the response field, so getResponse returns only what
				// setResponse stored, never this reply.
				String response = client.getResponse();
				Log.i("UpdateBewertung", "result " + response);
			
			return TU.acc().text(R.string.tipp_uebermittelt);
		} catch (Exception ex) {
			return "error" + ex.getMessage();
		}
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
