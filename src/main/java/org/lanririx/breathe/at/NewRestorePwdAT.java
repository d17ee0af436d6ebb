/*
 * Requests the password for a mail address from the server. doInBackground stores args[0] in mail,
 * and checkUser sends one GET request whose reply is mapped to an integer code. onPostExecute
 * closes the progress dialog opened in onPreExecute and shows a green or red toast for that code.
 * Exceptions become NETWORK_ERROR, and their message is kept in networkerrormsg for the toast.
 */
package org.lanririx.breathe.at;

import android.content.Context;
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

public class NewRestorePwdAT extends AsyncTask<String, String, Integer> {

	private Context context;
	private CDProgressDialog dialog;

	private ProgressBar pb;


    String networkerrormsg;
    boolean storePwd;
    String mail;

	final int OK = 0;
    final int NO_PWD_FOUND = -1;
    final int NETWORK_ERROR = -2;

	public NewRestorePwdAT(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {

		// "_name_" in the loading text is replaced by an empty string.
		dialog = DialogMaker.createProgressDialog(context, TU.acc().text(R.string.dlg_load).replace("_name_", ""), "");
		dialog.show();
	}

	@Override
	protected void onPostExecute(Integer success) {

		// dialog is not null here because onPreExecute always runs before this method and creates
		// it.
		if (dialog.isShowing())
			dialog.close();

		String msg = "";

		switch (success) {
		case OK:
			// An exception while showing the toast is only logged, under the tag "LoginAT".
			try
			{
				msg = TU.acc().text(R.string.pwdfound);
										Toast.makeTextOld(context, msg,
						1, ContextCompat.getColor(context,R.color.onlinegreen));

			} catch (Exception ex) {
				String msg2 = "login ok but failed to start new intent with ";
				msg2+=ex.getMessage()!=null?ex.getMessage():ex.toString();

				Log.e("LoginAT", msg2);
			}

			break;
            case NO_PWD_FOUND:
            {
                msg=TU.acc().text(R.string.nopwdfound);
                Toast.makeTextOld(context, msg,1, ContextCompat.getColor(context,R.color.red_BASE));
                break;
            }
            case NETWORK_ERROR:
            {
                Toast.makeTextOld(context, networkerrormsg,1, ContextCompat.getColor(context,R.color.red_BASE));
                break;
            }

		}
	}

	@Override
	protected Integer doInBackground(String... args) {

		try {
			mail=args[0];

			return checkUser();

		} catch (Exception e) {
            networkerrormsg = e.getMessage() != null ? e.getMessage() : e.toString();
			return NETWORK_ERROR;
		}

	}

	public Integer checkUser() throws Exception {
		RestClient client = new RestClient(DataModule.getInstance()
				.getServerUrl(context));
		client.AddParam("passwordByEmailAdress", "passwordByEmailAdress");
		client.AddParam("lang", DataModule.getInstance().getCurrentLang());
		// the mail address is sent as the "password" parameter
		client.AddParam("password",mail);

		client.Execute(RequestMethod.GET);

		String result = client.getResponse();
		// Only a reply containing "NOPWDFOUND" counts as a miss; any other reply counts as
		// success.
		if (!result.contains("NOPWDFOUND")){
		    return OK;
        } else {

            return NO_PWD_FOUND;
		}

	}

}
