/*
 * Resolves a Facebook or Google sign-in against existing accounts. doInBackground first asks
 * whether the foreign id is known. If it is not, the method derives a name candidate and requests
 * a username from the server. Otherwise it splits the reply into username, mail and password. The
 * outcome is stored in result, and onPostExecute closes the progress dialog and acts on that
 * value.
 */
package org.lanririx.breathe.at;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.SmartFacebookUser;
import org.lanririx.breathe.data.SmartGoogleUser;
import org.lanririx.breathe.data.SmartUser;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.Toast;

/**
 * AsyncTask checking whether a foreign (Facebook/Google) account is already
 * linked to a user, and then either creating a new account or logging in
 */
public class CheckOtherUserAccountAT extends AsyncTask<Void, Void, Void> {

	private CDDialog pd;
	Context context;
	private String err = "";
	private String finalUsername;
	private String finalMail;
	private String finalPwd;
	private String response;
	private SmartUser otherUser;
	private String pwd;
	/**
	 * Holds one of the Result codes. It starts at -1 (ERROR) and is written by doInBackground
	 * before onPostExecute reads it.
	 */
	public int result = -1;

	// constructor
	public CheckOtherUserAccountAT(Activity act, SmartUser user) {
		context = act;
		this.otherUser = user;
	}

	@Override
	public void onPreExecute() {
		pd = DialogMaker.createProgressDialog(context, TU.acc().text(
				R.string.dlg_load), "");
		pd.show();
	}

	@Override
	protected void onPostExecute(Void result) {

		try {
			if (pd.isShowing())
				pd.close();

			switch (this.result) {
			case Result.CREATE_ACCOUNT:
				NewCreateAccountAT task = new NewCreateAccountAT(context);
				task.execute(new String[] { finalUsername, finalMail,
						otherUser.getUserId() });
				break;
			case Result.LOGIN:
				new LoginAccountFromMailAT(context).execute(new String[] {
						finalMail, finalPwd });
				break;
			case Result.ERROR:
				Toast.makeTextOld(context,  context.getText(R.string.accerror).toString(),
						1,
						ContextCompat.getColor(context, R.color.red_BASE));
				break;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			String foreignId = otherUser.getUserId();
			// create REST client
			RestClient client = new RestClient(DataModule.getInstance()
					.getServerUrl(context));

			// add REST params
			client.AddParam("checkforeignaccount", "checkforeignaccount");
			client.AddParam("foreignid", foreignId);

			// execute client
			client.Execute(RequestMethod.GET);

			// get response from server
			String serverResult = client.getResponse();

			// Any reply without THERE_IS_NO_USER, including null, goes to the login branch. A null
			// reply then throws there and ends as ERROR.
			if (serverResult != null
					&& serverResult.contains("THERE_IS_NO_USER")) {

				// The name candidate starts as the username. A Facebook profile name, or the first
				// name when that is empty, replaces it, and so does a Google display name. The
				// email is used only when the result is still empty.
				String usernameMoreInfo = otherUser.getUsername();
				if (otherUser instanceof SmartFacebookUser) {
					usernameMoreInfo = ((SmartFacebookUser) otherUser)
							.getProfileName();
					if(TextUtils.isEmpty(usernameMoreInfo)){
						usernameMoreInfo = otherUser.getFirstName();
					}
				}
				if (otherUser instanceof SmartGoogleUser) {
					usernameMoreInfo = ((SmartGoogleUser) otherUser)
							.getDisplayName();
				}
				if (TextUtils.isEmpty(usernameMoreInfo)) {
					usernameMoreInfo = otherUser.getEmail();
				}

				// All whitespace and non-breaking spaces are removed, so " big blue " becomes
				// "bigblue".
				usernameMoreInfo = usernameMoreInfo.trim()
						.replaceAll("\u00a0", "")
						.replaceAll("\\s", "");
				try {
					// A candidate containing @ is replaced by the email's local part, cut at the
					// first dot, else hyphen, else underscore; first.last@host gives "first". The
					// index of @ comes from the cleaned candidate, so it lines up with the email
					// only when the candidate is the email itself.
					if (usernameMoreInfo.contains("@")) {
						usernameMoreInfo = otherUser.getEmail().substring(0,
								usernameMoreInfo.indexOf("@"));
						if (usernameMoreInfo.contains(".")) {
							usernameMoreInfo = usernameMoreInfo.substring(0,
									usernameMoreInfo.indexOf("."));
						} else if (usernameMoreInfo.contains("-")) {
							usernameMoreInfo = usernameMoreInfo.substring(0,
									usernameMoreInfo.indexOf("-"));
						} else if (usernameMoreInfo.contains("_")) {
							usernameMoreInfo = usernameMoreInfo.substring(0,
									usernameMoreInfo.indexOf("_"));
						}

					}
					client = new RestClient(DataModule.getInstance()
							.getServerUrl(context));
					client.AddParam("createnewusername", "createnewusername");
					client.AddParam("username", usernameMoreInfo);
					client.Execute(RequestMethod.GET);
					// The server's reply, with newlines removed, becomes the username that
					// onPostExecute passes to NewCreateAccountAT.
					finalUsername = client.getResponse().replace("\n", "");
					finalMail = otherUser.getEmail();
					result = CheckOtherUserAccountAT.Result.CREATE_ACCOUNT;
				} catch (Exception ex) {

					Toast.makeTextOld(context,  context.getText(R.string.error).toString() + " "
					+ ex.getMessage(), 1,
					ContextCompat.getColor(context, R.color.red_BASE));
					// A failure while deriving or requesting the username sets ERROR. The outer
					// catch does the same for the lookup request.
					result = CheckOtherUserAccountAT.Result.ERROR;
				}
			}
			else {// THE FULL USER EXISTS
				String returnXml = serverResult;
				// The reply is read as username;mail;password. Fewer than three fields throw and
				// end in the ERROR branch below.
				finalUsername = returnXml.split(";")[0].replace("\n", "");
				finalMail = returnXml.split(";")[1].replace("\n", "");
				finalPwd = returnXml.split(";")[2].replace("\n", "");
				result = CheckOtherUserAccountAT.Result.LOGIN;

			}
		} catch (Exception e) {

			Toast.makeTextOld(context,  context.getText(R.string.error).toString() + " "
					+ e.getMessage(), 1,
					ContextCompat.getColor(context, R.color.red_BASE));
			result = CheckOtherUserAccountAT.Result.ERROR;
		}
		return null;
	}

	/**
	 * These are the codes stored in result and read by the switch in onPostExecute. ERROR shares
	 * -1 with the field's starting value.
	 */
	public static class Result {
		public final static int CREATE_ACCOUNT = 0;
		public final static int LOGIN = 1;
		public final static int ERROR = -1;
	}
}
