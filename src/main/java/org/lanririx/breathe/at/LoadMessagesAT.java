/*
 * Loads the current user's chat list in the background and turns it into inbox or outbox data.
 * doInBackground sends a "chats" request with the user id, the same request for either command.
 * Only on OK, onPostExecute stops the refresh indicator of an Inbox or Outbox view. It then parses
 * the reply with createOutboxData when the command is "showoutbox" and with createChat otherwise,
 * and calls the view back.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.Inbox;
import org.lanririx.breathe.layout.Outbox;
import org.lanririx.breathe.setup.FlippableView;

/**
 * Loads the chats of the current user for the inbox or outbox.
 */
public class LoadMessagesAT extends AsyncTask<String, String, Integer> {
	CDDialog pd;
	String response;
	boolean storePwd;
	String pwd;
	String user;
	/**
	 * Result codes shared by checkUser and doInBackground. Only OK is handled in onPostExecute;
	 * other codes fall through the switch with no action.
	 */
	final int OK = 0;
	final int LOGIN_ERROR = -1;
	final int NETWORK_ERROR = -2;
	String networkerrormsg;
	private Context context;
	String command;
	Button btn;
	FlippableView view;

	public LoadMessagesAT(Context ctx, String command, FlippableView v) {
		this.context = ctx;
		this.command = command;
		this.view = v;
	}

	public void onPreExecute() {
		if (view != null) {
			if (view instanceof Inbox) {
				((Inbox) view).setRefreshing(true);
			} else if (view instanceof Outbox) {
				((Outbox) view).setRefreshing(true);
			}
		}
	}

	protected void onPostExecute(Integer result) {
		switch (result) {
		case OK:

			try {

				if (view != null) {

					if (view instanceof Inbox) {
						((Inbox) view).setRefreshing(false);
					} else if (view instanceof Outbox) {
						((Outbox) view).setRefreshing(false);
					}
				}

				if (command.equals("showoutbox")) {
					DataModule.getInstance().createOutboxData(response);
				} else {
					DataModule.getInstance().createChat(response);
				}

				// fire the AsyncCallback:

				view.asyncCallback(this);

			} catch (Exception ex) {

				Log.e("LoginAT",
						"login ok but failed to start new intent with "
								+ (ex.getMessage() != null ? ex.getMessage() : ex
								.toString()));

			}

			break;
		}
	}

	protected Integer doInBackground(String... params) {
		Integer returnvalue = OK;

		try {

			returnvalue = checkUser();

		} catch (Exception ex) {
			// Falls back to toString() because getMessage() can be null.
			networkerrormsg = ex.getMessage() != null ? ex.getMessage() : ex
					.toString();

			returnvalue = NETWORK_ERROR;
		}
		return returnvalue;
	}

	public Integer checkUser() throws Exception {

		RestClient client = new RestClient(DataModule.getInstance()
				.getServerUrl(context));

		client.AddParam("chats", "chats");
		client.AddParam("userid", DataModule.getInstance().getUser().getId());

			client.Execute(RequestMethod.GET);

			response = client.getResponse();

			// A reply containing "LISTERROR" anywhere counts as a failed list and is reported as
			// LOGIN_ERROR.
			if (response.contains("LISTERROR")) {
				return LOGIN_ERROR;
			}

		return OK;
	}

}
