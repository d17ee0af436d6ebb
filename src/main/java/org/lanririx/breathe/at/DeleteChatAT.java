/*
 * Deletes the whole chat with another user on the server in the background while a progress dialog
 * is shown. onPreExecute opens the dialog on the UI thread, doInBackground runs sendMessage, and
 * onPostExecute closes the dialog and hands the task back to the owning view through
 * asyncCallback.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.MessageData;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;

public class DeleteChatAT extends AsyncTask<Void, String, String> {

	private Context context;
	private FlippableView view;

	private MessageData message;
	private CDDialog pd;
	private String response;

	public DeleteChatAT(Context context, FlippableView view, MessageData message) {
		super();
		this.context = context;
		this.view = view;
		this.message = message;
	}

	@Override
	protected void onPreExecute() {
		pd = DialogMaker.createProgressDialog(context,
				TU.acc().text(R.string.deletechatwait), "");
		pd.show();
	}

	@Override
	protected void onPostExecute(String msg) {
		if (pd.isShowing()) {
			pd.close();
		}
		// The callback runs for every result string, including error text, so the view must
		// inspect the task itself if it needs to know the outcome.
		view.asyncCallback(this);
	}

	@Override
	protected String doInBackground(Void... mArgs) {
		String s;
		try {
			s = sendMessage();
		} catch (Exception e) {
			// Exceptions thrown outside the request, such as from checkEncodings or a missing
			// current user, become the localized invalid-request text.
			s = TU.acc().text(R.string.invalidrequest);
		}
		return s;
	}

	public String sendMessage() throws Exception {
		message.checkEncodings();

		RestClient client = new RestClient(DataModule.getInstance()
				.getServerUrl(context));
		client.AddParam("deletechat", "deletechat");
		client.AddParam("userid", DataModule.getInstance().getUser().getId());

		client.AddParam("otheruserid", message.chatUserid);

		client.AddParam("debug", "debug");

		try {
			client.Execute(RequestMethod.GET);
		} catch (Exception ee) {
			// A failed request is reported by its exception message, falling back to toString when
			// the message is null, so the result is never null here.
			return ee.getMessage() != null ? ee.getMessage() : ee.toString();
		}
		String response = client.getResponse();
		Log.i("NewMessageAT", "result " + response);
		// Any response body counts as success; the body is only logged.
		return "OK";
	}
}
