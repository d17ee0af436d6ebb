/*
 * Sends a request asking the server to mail a tip, and records from the answer whether the mail
 * goes out automatically. The request carries the tip id, the tip's user, the device id, the mail
 * address and the language from the given MailConfiguration. onPostExecute calls the view back
 * with this task whatever the result string is, so the caller reads isAutoMail from the task
 * itself.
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
import org.lanririx.breathe.setup.FlippableView;

public class LoadTipMailAT extends AsyncTask<Void, Void, String> {
	private String response;
	private boolean isAutoMail = false;
	Context context;
	private FlippableView view;
	private CDDialog pd;
	private MailConfiguration cfg;

	public LoadTipMailAT(Context ctx, FlippableView view, MailConfiguration cfg) {
		this.context = ctx;
		this.cfg = cfg;
		this.view = view;
	}

	@Override
	public void onPreExecute() {

	}

	@Override
	protected void onPostExecute(String result) {
		// Exceptions thrown by the callback are swallowed.
		try {
			view.asyncCallback(this);
		} catch (Exception ex) {
		}
	}

	@Override
	protected String doInBackground(Void... params) {
        RestClient client;
		try {
			client = new RestClient(DataModule.getInstance().getServerUrl(
					context));

			client.AddParam("gettipmail", "gettipmail");
			client.AddParam("tipid",cfg.tipid);
			client.AddParam("tipuser", cfg.tipuser);
			client.AddParam("guid", MainActivity.uniqueID);
			client.AddParam("mailaddy", cfg.mail);
			client.AddParam("lang", cfg.lang);
			// A failed request is only logged; the answer is still read, and if reading or
			// checking it throws, the result becomes an "error" string.
			try {
				client.Execute(RequestMethod.GET);
			} catch (Exception ex) {
				Log.e("rest", ex.getMessage());
			}
			String response = client.getResponse();

			Log.i("UpdateBewertung", "result " + response);

			// An answer that contains "true" anywhere sets the flag, for example "true\n".
			if (response.toString().contains("true")) {
				isAutoMail = true;
			} else {
				isAutoMail = false;
			}

			// On success the result is a fixed localized message that does not depend on the
			// answer.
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

	public boolean isAutoMail() {
		return isAutoMail;
	}

	public void setAutoMail(boolean isAutoMail) {
		this.isAutoMail = isAutoMail;
	}

}
