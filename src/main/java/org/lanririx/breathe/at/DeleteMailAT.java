/*
 * Asks the server in the background to delete a mail address and reports the outcome in a toast.
 * The progress dialog opened in onPreExecute is closed in onPostExecute, which then toasts
 * whatever string doInBackground returned.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.Toast;

public class DeleteMailAT extends AsyncTask<Void, Void, String> {

	Context context;
	private CDDialog pd;
	private String mail;

	public DeleteMailAT(Context ctx, String mail) {
		this.context = ctx;
		this.mail = mail;
	}

	@Override
	public void onPreExecute() {
		pd = DialogMaker.createProgressDialog(context,
				TU.acc().text(R.string.dlgdeletemail), "");
		pd.show();
	}

	@Override
	protected void onPostExecute(String result) {
		// Any exception while closing the dialog or toasting is swallowed, so the user may see
		// nothing.
		try {
			if (pd.isShowing()) {
				pd.close();
			}
			Toast.makeText(context, result, 1);
		} catch (Exception e) {
		}
	}

	@Override
	protected String doInBackground(Void... mArgs) {
		String s;
		try {
			RestClient client = new RestClient(DataModule.getInstance()
					.getServerUrl(context));
			client.AddParam("deletemail", "deletemail");
			client.AddParam("mailaddy", mail);

			client.Execute(RequestMethod.GET);
			// The reply is read but ignored, and success always shows the same localized text.
			client.getResponse();
			s = TU.acc().text(R.string.countdeletedmail);
		} catch (Exception ex) {
			// A null exception message yields the text "errornull".
			s = "error" + ex.getMessage();
		}
		return s;
	}
}
