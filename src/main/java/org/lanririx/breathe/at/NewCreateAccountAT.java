/*
 * Creates a user account in the background and reports the outcome on the UI thread.
 * doInBackground takes the user name, the mail address and an optional foreign id. checkUser
 * validates the name and the mail locally, asks the server whether either is taken, then sends the
 * create request and returns an integer code. onPostExecute uses that code to pick a red toast, or
 * on success stores the credentials and shows a non-cancelable dialog. The server's success reply,
 * kept in accokmsg, is split on ';' again by showAskPinnwandBild and end; end logs in through
 * LoginAT before the main activity is started.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

import org.lanririx.breathe.R;
import org.lanririx.breathe.StartMainActivityIF;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.EmailValidator;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.UserValidator;

public class NewCreateAccountAT extends AsyncTask<String, String, Integer> {

	private Context context;
	private CDDialog dialog;
	private String msg = "";
	private String user = "";
	private ImageView ok;
	private ImageView fail;
	/**
	 * Raw server reply of a failed create request; it is the toast text for ACC_FAILED and
	 * DEVICE_BANNED.
	 */
	private String accfailedmsg ;
	/**
	 * Raw success reply, semicolon-separated: token 1 is the user name, token 2 the password, and
	 * the optional token 3 the user id.
	 */
	private String accokmsg;
	/**
	 * User id parsed from token 3 by showAskPinnwandBild, or "-2" when the reply has no fourth
	 * token; it is the cache key for the adopted image.
	 */
	private String mUserid;
	private String foreignid;
	int cnt;
	int cnt2;

	private String mail = "user@mail.example";
	/**
	 * Result codes passed from doInBackground to onPostExecute: 0 for success, negative values for
	 * errors.
	 */
	final int OK = 0;
	final int REGEX_ERROR_USER = -1;
	final int USER_EXSTS = -2;
	final int NETWORK_ERROR = -3;
	final int REGEX_ERROR_MAIL = -4;
	final int NO_GPS = -5;
	final int MAIL_EXISTS = -6;
	final int ADDRESS_PARSE_FAILURE = -7;
	final int ACC_FAILED = -8;
	final int DEVICE_BANNED = -952;

	public NewCreateAccountAT(Context context) {
		this.context = context;

		// The progress dialog is built when the task is constructed but only shown in
		// onPreExecute.
		dialog = DialogMaker.createProgressDialog(context, TU.acc()
				.text(R.string.dlg_load), "");
	}

	@Override
	protected void onPreExecute() {

		// A failure to show the dialog is swallowed so that the request still runs.
		try {

			if (dialog != null)
				dialog.show();

		} catch (Exception e) {
		}
	}

	@Override
	protected void onPostExecute(Integer success) {

		if ((dialog != null) && (dialog.isShowing())) {

			dialog.close();
		}
		String msg = "";
		switch (success) {
		case ACC_FAILED:
			msg = accfailedmsg;
			Toast.makeTextOld(context, msg, 1, Color.RED);
			break;
		case ADDRESS_PARSE_FAILURE:
			msg = TU.acc().text(R.string.addressfailure);
			Toast.makeTextOld(context, msg, 1, Color.RED);
			break;
		case MAIL_EXISTS:
			msg = TU.acc().text(R.string.mailexists);
			Toast.makeTextOld(context, msg, 1, Color.RED);
			break;
		case REGEX_ERROR_MAIL:
			msg = TU.acc().text(R.string.noemail);
			// "_user_" in the resource text is replaced by the name as it was entered.
			msg = msg.replace("_user_", user);
			Toast.makeTextOld(context, msg, 1, Color.RED);
			break;
		case NETWORK_ERROR:
			// The field msg holds the exception text stored by doInBackground; the local msg
			// shadows it.
			msg = this.msg;
			Toast.makeTextOld(context, msg, 1, Color.RED);
			break;
		case USER_EXSTS:
			if ((ok != null) && (fail != null))
				fail.setVisibility(View.VISIBLE);
			msg = TU.acc().text(R.string.userexists);
			msg = msg.replace("_user_", user);
			Toast.makeTextOld(context, msg, 1, Color.RED);
			break;
		case REGEX_ERROR_USER:
			if ((ok != null) && (fail != null))
				fail.setVisibility(View.VISIBLE);
			msg = TU.acc().text(R.string.regexuserfail);
			Toast.makeTextOld(context, msg, 1, Color.RED);
			break;
		case DEVICE_BANNED:
			msg = accfailedmsg;
			Toast.makeTextOld(context, msg, 1, Color.RED);
			break;
		case OK:

			if ((ok != null) && (fail != null))
				ok.setVisibility(View.VISIBLE);

			// For a reply "OK;anna;x7;42", split gives ["OK","anna","x7","42"], so gottenuser is
			// "anna" and pwd is "x7", with newlines stripped from each.
			String[] tokens = accokmsg.split(";");
			String gottenuser = tokens[1].replace("\n", "");
			String pwd = tokens[2].replace("\n", "");

			// save to prefs
			SharedPreferences settings = context.getSharedPreferences(
					"WutPreferences", 0);
			SharedPreferences.Editor edit = settings.edit();
			edit.putString("user", gottenuser);
			edit.putString("pwd", pwd);
			edit.commit();

			Intent in = new Intent();
			in.putExtra("result", "created");

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.acccreatedtitle);

			// _pwd_ comes from the server reply, while _user_ and _mail_ are the arguments passed
			// to execute, not trimmed.
			msg = context.getText(R.string.acccreatedtext).toString();
			msg = msg.replace("_pwd_", pwd);
			msg = msg.replace("_user_", user);
			msg = msg.replace("_mail_", mail);
			builder.setMessage(msg);
			builder.setIcon(ContextCompat.getDrawable(context, R.drawable.icon));
			// The OK button, and with it every later step (image question, login and main
			// activity), is added only when the current user is not pro.
			if (!DataModule.getInstance().getUser().isPro()) {
				builder.setPositiveButton(R.string.okok,
						new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The bitmap is looked up under the key "" at 400x400. If it is
								// found, the user is asked whether to adopt it; otherwise the
								// login starts right away.
								Bitmap b = DataModule.getInstance().getBitmapFromMemCache("", 400, 400);
								if (b != null) {
									showAskPinnwandBild(b);
								} else {
									end();
									if (context instanceof StartMainActivityIF) {
										((StartMainActivityIF) context).startMainActivity();
									}
								}
							}
						});
			}
			builder.setCancelable(false);
			builder.show();

		}
	}

	/**
	 * Asks whether the cached bitmap should become the new account's picture. Both buttons end by
	 * calling end and then startMainActivity, and only "yes" stores the image.
	 */
	private void showAskPinnwandBild(final Bitmap b) {
		Intent in = new Intent();
		in.putExtra("result", "created");

        String[] tokens = accokmsg.split(";");
        String gottenuser = tokens[1].replace("\n", "");
        String pwd = tokens[2].replace("\n", "");
        // The catch below covers a reply with fewer than four tokens, which leaves the default
        // "-2".
        String userid="-2";
        try
        {
        userid = tokens[3].replace("\n", "");
        } catch (Exception ex) {}

		mUserid=userid;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.bilduebernehmen);
		String msg = context.getText(R.string.bilduebernehmentext).toString();
		builder.setMessage(msg);
		builder.setIcon(ContextCompat.getDrawable(context, R.drawable.photo));
		if (!DataModule.getInstance().getUser().isPro()) {
			builder.setPositiveButton(R.string.okok,
					new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// The bitmap is encoded as PNG and the bytes are cached under the
							// parsed user id, so the image stays tied to the new account.
							b.compress(Bitmap.CompressFormat.PNG, 100, stream);
							byte[] image = stream.toByteArray();
							DataModule.getInstance().addBitmapToMemoryCache(mUserid, image);
							end();
							if (context instanceof StartMainActivityIF) {
								((StartMainActivityIF) context).startMainActivity();
							}
						}
					});
			builder.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							end();
							if (context instanceof StartMainActivityIF) {
								((StartMainActivityIF) context).startMainActivity();
							}
						}
					});
		}

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Logs in with the name and password from the server reply, which are re-parsed from accokmsg;
	 * the name is also passed as the third LoginAT constructor argument.
	 */
	private void end()
	{
		String[] tokens = accokmsg.split(";");
		String gottenuser = tokens[1].replace("\n", "");
		String pwd = tokens[2].replace("\n", "");
		LoginAT login = new LoginAT(context,null, gottenuser, true,null);
	login.execute(gottenuser, pwd);
	}


	@Override
	protected Integer doInBackground(String... args) {

		try {
			user = args[0];
			mail = args[1];
			// The foreign id is optional: with only two arguments it stays null and checkUser
			// leaves out the "foreignid" parameter.
			try
			{
            foreignid = args[2];
			} catch (Exception ex) {}

			Log.i("SE_CreateAccountAT", "creating account...");

			return  checkUser();

		} catch (Exception e) {
			// Any exception from checkUser, including a failed request, becomes NETWORK_ERROR, and
			// its message is the toast text.
			msg = e.getMessage() != null ? e.getMessage() : e.toString();
			return NETWORK_ERROR;
		}

	}

	/**
	 * The steps run in this order: name pattern, mail pattern, name check on the server, mail
	 * check on the server, then create. Each early return skips every later request. The name is
	 * validated trimmed but sent as given.
	 */
	public Integer checkUser() throws Exception {

		UserValidator v = new UserValidator();
		if (v.validate(user.trim())) {

			EmailValidator ev = new EmailValidator();
			String mailt = this.mail.trim();
			if (!ev.validate(mailt)) {

				return REGEX_ERROR_MAIL;
			} else {
				String mail = mailt;

				RestClient checkClient = new RestClient(DataModule.getInstance()
						.getServerUrl(context));
				checkClient.AddParam("checkuser", "checkuser");
				checkClient.AddParam("username", user);
				checkClient.Execute(RequestMethod.GET);

				String checkResult = checkClient.getResponse();
				Log.i("SE_CreateAccountAT", "result = " + checkResult);
				// The substring "USERBELEGT" anywhere in the reply means the name is already
				// taken.
				if (checkResult.contains("USERBELEGT")) {
					return USER_EXSTS;
				}

				RestClient mailClient = new RestClient(DataModule.getInstance()
						.getServerUrl(context));
				mailClient.AddParam("ueberpruefenachr", "ueberpruefenachr");
				mailClient.AddParam("debug", "debug");
				mailClient.AddParam("nachaddr", mail);
				mailClient.Execute(RequestMethod.GET);

				if (mailClient.getResponse().contains("MAILBELEGT")) {
					return MAIL_EXISTS;
				}

				Log.i("SE_CreateAccountAT", "GPS Signal retrieved!");
				Log.i("SE_CreateAccountAT", "Creating account now...");

				RestClient client = new RestClient(DataModule.getInstance()
						.getServerUrl(context));
				String method="createaccount";
				// When the "accountverify" preference is 1, the create request is sent under the
				// parameter name "acccreatelink" instead of "createaccount"; the location fields
				// are always sent empty.
				if (DataModule.getInstance().getMainActivity().getSharedPreferences().getInt("accountverify",0) == 1) {
				method="acccreatelink";
				}
				client.AddParam(method,method);
				client.AddParam("username", user);
				client.AddParam("email", mail);
				client.AddParam("lng", "");
				client.AddParam("lat", "");
				client.AddParam("url", "");
				client.AddParam("zip", "");
				client.AddParam("city", "" );
				String lang = DataModule.getInstance().getCurrentLang();
				client.AddParam("lang", lang);
				client.AddParam("countrycode", "");
                client.AddParam("country","");
				if (foreignid!=null) {
				client.AddParam("foreignid", foreignid);
				}

				client.Execute(RequestMethod.GET);

			String result = client.getResponse();
			// Any reply that contains "OK" counts as success, and its text is kept for later
			// parsing.
			if (result.contains("OK"))
			{
				accokmsg = result;
				return OK;
			} else
			{
				accfailedmsg = result;
				return ACC_FAILED;
			}


			}

		}else {

			return REGEX_ERROR_USER;
		}

	}

	@Override
	protected void onProgressUpdate(String... prog) {
	}

	// publishes progress info to trigger onProgressUpdate
	public void newProgress(int i) {
		publishProgress(i + "");
	}
}
