/*
 * Makes another user a friend of the current user and keeps the friend and ignore lists apart.
 * doInBackground sends the friend request and then reloads the friend list into DataModule.
 * onPostExecute calls the view back and starts RemoveIgnoreAT if that user is in the ignore map.
 * It then shows a toast and starts LoadFriendIgnoreListAT to refresh both lists.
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
import org.lanririx.breathe.data.MailConfiguration;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;

public class AddFriendAT extends AsyncTask<Void, Void, String> {

	Context context;
	private FlippableView view;
	private int userid;
	private String username;
	private int usertyp;
	private MailConfiguration cfg;
	private CDDialog pd;
	private String response;

	public AddFriendAT(Context ctx, FlippableView view, int userid, int usertyp, String username) {
		context = ctx;
		this.view = view;
		this.username = username;
		this.userid = userid;
		this.usertyp = usertyp;

	}

	public void onPreExecute() {

	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// This call runs first. If it throws, the catch below skips every later step,
			// including the unignore, the toasts and the list reload.
			view.asyncCallback(this);
			// a new friend is no longer ignored
			boolean isIgnored = DataModule.getInstance().getIngoreMap().containsKey(userid);
			if (isIgnored) {
				new RemoveIgnoreAT(DataModule.getInstance().getMainActivity(), view, userid, -1, username).execute();
			}
			Toast.makeText(context, TU.acc().text(R.string.newfriend), 1);
			new LoadFriendIgnoreListAT(view, context, true).execute("", "");
			if (userid == -1) {
				Toast.makeText(context, TU.acc().text(R.string.altuser), 1);
			}

		} catch (Exception e) {
		}
	}

	@Override
	protected String doInBackground(Void... params) {

		try {
			// Befriending oneself sends nothing: with equal ids no request is made, yet the
			// success text is still returned. A non-numeric own id makes parseInt throw, and the
			// method then returns the "error" string.
			if (userid != Integer.parseInt(DataModule.getInstance().getUser().getId())) {
				RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
				client.AddParam("tofriend", "tofriend");
				client.AddParam("ignoreuser", "" + userid);
				client.AddParam("meuser", DataModule.getInstance().getUser().getId());
				try {
					client.Execute(RequestMethod.GET);
				} catch (Exception e) {
					Log.e("rest", e.getMessage());
				}
				// The response is read even when Execute failed, because that failure is only
				// logged.
				String response = client.getResponse();
				Log.i("UpdateBewertung", "result " + response);

				// reload the friend list
				client = new RestClient(DataModule.getInstance().getServerUrl(context));
				client.AddParam("loadfriendlist", "loadfriendlist");
				client.AddParam("meuser", DataModule.getInstance().getUser().getId());
				try {
					client.Execute(RequestMethod.GET);
				} catch (Exception e) {
					Log.e("rest", e.getMessage());
				}
				 response = client.getResponse();
				// The friend map in DataModule is rebuilt from this reply before onPostExecute
				// runs.
				DataModule.getInstance().createFriendList(response);
			}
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
