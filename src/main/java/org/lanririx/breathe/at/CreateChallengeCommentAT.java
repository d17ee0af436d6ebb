/*
 * Posts a user's comment on a challenge to the server off the UI thread. onPreExecute shows a
 * progress dialog, doInBackground sends the request and keeps the raw server reply in response,
 * and onPostExecute closes the dialog, calls back the view, shows a login error dialog on a
 * NOVALIDUSER reply, toasts the result and re-enables the send control if one was set.
 */
package org.lanririx.breathe.at;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.net.URLEncoder;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.BottomBarSendControl;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.Utils;

public class CreateChallengeCommentAT extends AsyncTask<Void, Void, String> {

	Context context;
	private String response;
	private FlippableView view;
	private CDDialog pd;
	private Bundle data;
	private BottomBarSendControl bottomBarSendCtrl;


	private boolean silent = false;

	/**
	 * The Bundle must hold "challengeid" and "msg"; a missing msg makes the encode step throw,
	 * which turns into an "error" result.
	 */
	public CreateChallengeCommentAT(Activity act, FlippableView view, Bundle data) {
		this.context = act;
		this.view = view;
		this.data = data;
	}

	@Override
	public void onPreExecute() {
		pd = DialogMaker.createProgressDialog(context, TU.acc().text(R.string.dlg_load_tip), "");
		pd.show();
	}

	protected void onPostExecute(String result) {
		try {
			if (pd.isShowing())
				pd.close();
			view.asyncCallback(this);
			if (response.contains("NOVALIDUSER")) {

				Utils.showLoginErrorDlg(context, (View) view);

			}
			Toast.makeText(context, result, 0);

			if (bottomBarSendCtrl != null) {
				bottomBarSendCtrl.setSendButtonEnabled(true);

			}
		} catch (Exception ex) {
		}

	}

	@Override
	protected String doInBackground(Void... params) {

		try {

			RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
			client.AddParam("writechallcomment", "writechallcomment");
			client.AddParam("username", DataModule.getInstance().getUser().getName());
			client.AddParam("challengeid", data.getString("challengeid"));
			client.AddParam("userid", DataModule.getInstance().getUser().getId());
			client.AddParam("token", DataModule.getInstance().getUser().getPwd());
			// The message is URL-encoded as UTF-8 before being added as a parameter.
			client.AddParam("usermessage", URLEncoder.encode(data.getString("msg"), "UTF-8"));
			client.AddParam("lang", DataModule.getInstance().getCurrentLang());

			try {
				client.Execute(RequestMethod.POST);
			} catch (Exception e) {
				Log.e("rest", e.getMessage());
				// Failed requests yield "error" followed by the exception message, which is also
				// what gets toasted.
				response = "error" + e.getMessage();
				return response;
			}

			response = client.getResponse();
			Log.i("UpdateBewertung", "result " + response);

			// Only a non-null reply without NOVALIDUSER is replaced by the localized success text;
			// otherwise the raw reply is returned.
			if (response != null && !response.contains("NOVALIDUSER"))
				return TU.acc().text(R.string.commentsent);

			return response;
		} catch (Exception ex) {
			response = "error" + ex.getMessage();
			return response;
		}

	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public boolean isSilent() {
		return silent;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/**
	 * Optional; when set, its send button is enabled again after the request finishes.
	 */
	public void setBottomBarSendCtrl(BottomBarSendControl bottomBarSendCtrl) {
		this.bottomBarSendCtrl = bottomBarSendCtrl;
	}


}
