/*
 * Looks up an account by e-mail and password, then hands the result to LoginAT for the real login.
 * doInBackground keeps mail and password and calls checkUser, which posts them with the current
 * language. A response containing NOACC maps to NO_PWD_FOUND, and anything else to OK with the
 * response holding the username. onPostExecute closes the progress dialog and shows a red toast on
 * failure, or on OK saves the credentials and starts a non-silent LoginAT.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ProgressBar;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDProgressDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.Toast;

public class LoginAccountFromMailAT  extends AsyncTask<String, String, Integer> {

	private Context context;
	private ProgressBar pb;



	final int OK = 0;
	final int NO_PWD_FOUND = -1;
	final int NETWORK_ERROR = -2;

	String response,networkerrormsg;
	String mail;
	String password;
	
	boolean storePwd;
	private CDProgressDialog dialog;
	public LoginAccountFromMailAT( Context applicationContext
			) {

		this.context = applicationContext;
	}
	
	
	protected void onPreExecute() {
		dialog = DialogMaker.createProgressDialog(context,
				TU.acc().text(R.string.dlg_load).replace("_name_", ""),""
				);
		dialog.show();		
	}

	protected void onPostExecute(final Integer success) {
		// dialog is always created in onPreExecute, so no null check is needed here.
		if (dialog.isShowing()) {
			dialog.close();
		}

		switch (success) {
		case NO_PWD_FOUND:
			final String txt = TU.acc().text(R.string.noaccbitch);

			Toast.makeTextOld(context, txt,1,ContextCompat.getColor(context, R.color.red_BASE));
			break;
		case NETWORK_ERROR:
			Toast.makeTextOld(context, 
					networkerrormsg, 1,ContextCompat.getColor(context, R.color.red_BASE));

			break;

		case OK:


			try {
				// The server reply, stripped of newlines and trimmed, is the username; for example
				// "name\n" becomes "name".
				String username = response.replaceAll("\n", "").trim();

				SharedPreferences settings = context.getSharedPreferences(
						"WutPreferences", 0);

				SharedPreferences.Editor edit = settings.edit();
				edit.putString("user", username);
				edit.putString("pwd", password);
				edit.commit();
				// silent is false and view is null; storePwd defaults to true in LoginAT, so it
				// saves the credentials again.
				LoginAT t = new LoginAT(
						context,
						null,
						username,
						false,
						null);
				// The order, username then password, matches args[0] and args[1] in
				// LoginAT.doInBackground.
				t.execute(username, password);
			}

			catch (Exception ex) {
				Log.e("LoginAT",
						"login ok but failed to start new intent with " + (ex.getMessage() != null ? ex
								.getMessage() : ex.toString()));
			}

			break;

		}
	}

	@Override
	protected Integer doInBackground(String... args) {
		try {
			mail = args[0];
			password = args[1];
			return checkUser();
		} catch (Exception e) {
			// Any exception, including too few args, becomes NETWORK_ERROR at once, with no retry.
			networkerrormsg = e.getMessage() != null ? e.getMessage()
					: e.toString();
			return NETWORK_ERROR;

		}
	}

	public Integer checkUser() throws Exception {
		RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
		client.AddParam("loginWithEmail", "loginWithEmail");
		client.AddParam("lang", DataModule.getInstance().getCurrentLang());
		client.AddParam("password", password);
		// The mail address is trimmed, but the password is sent exactly as given.
		client.AddParam("mail", mail.trim());

		client.Execute(RequestMethod.POST);

		response = client.getResponse();
		if(response.contains("NOACC"))
			return NO_PWD_FOUND;
		else
			return OK;

	}
}
