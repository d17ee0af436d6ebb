/*
 * Puts another user on the current user's ignore list and drops them as a friend. onPreExecute
 * starts the refresh spinner when the view supports one. doInBackground sends the ignore request
 * and reloads the ignore list into DataModule. onPostExecute stops the spinner and starts
 * RemoveFriendAT if the user is in the friend map. It also reloads online users without images,
 * schedules a delayed toast and calls the view back.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.MailConfiguration;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;

public class AddIgnoreAT extends AsyncTask<Void, Void, String> {

	Context context;
	private FlippableView view;
	private int userid;
	private String username;
	private int usertyp;
	private MailConfiguration cfg;
	private CDDialog pd;
	private String response;

	public AddIgnoreAT(Context ctx, FlippableView view, int userid, int usertyp, String username) {
		context = ctx;
		this.view = view;
		this.username = username;
		this.userid = userid;
		this.usertyp = usertyp;

	}

	public void onPreExecute() {

		// Only a MyRefreshableView with a swipe layout gets a spinner; other views get no progress
		// indicator. onPostExecute turns it off under the same checks.
		if (view != null && view instanceof MyRefreshableView)
			if (((MyRefreshableView) view).getSwipeLayout() != null)
				((MyRefreshableView) view).getSwipeLayout().setRefreshing(true);

	}

	@Override
	protected void onPostExecute(String result) {
		try {

			if (view != null && view instanceof MyRefreshableView)
				if (((MyRefreshableView) view).getSwipeLayout() != null)
					((MyRefreshableView) view).getSwipeLayout().setRefreshing(false);

			// an ignored user is no longer a friend
			boolean isFriend = DataModule.getInstance().getFriendMap().containsKey(userid);
			if (isFriend) {
				new RemoveFriendAT(DataModule.getInstance().getMainActivity(), view, userid, -1, username).execute();
			}
			LoadUsersOnlineAT usersOnlineAT = new LoadUsersOnlineAT(context, view,
					LoadUsersOnlineAT.DONT_LOAD_IMAGES);
			usersOnlineAT.execute("");

			// The Handler is created in onPostExecute on the UI thread, so the Runnable runs there
			// 5000 ms later, after the view callback has returned. It shows a toast, passing
			// 90000, the view and the gold colour.
			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, TU.acc().text(R.string.banremoved), 90000, (View) view, R.color.gold_BASE);
				}
			}, 5000);
			view.asyncCallback(this);

			if (userid == -1) {
				Toast.makeText(context, TU.acc().text(R.string.altuser), 1);
			}

		} catch (Exception e) {
		}
	}

	@Override
	protected String doInBackground(Void... params) {

		try {
			// This is the same self-check as for friends: an id equal to the current user's skips
			// both requests but still returns the success text.
			if (userid != Integer.parseInt(DataModule.getInstance().getUser().getId())) {
				RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
				client.AddParam("toignore", "toginore");
				client.AddParam("ignoreuser", "" + userid);
				client.AddParam("meuser", DataModule.getInstance().getUser().getId());
				try {
					client.Execute(RequestMethod.GET);
				} catch (Exception e) {
					Log.e("rest", e.getMessage());
				}
				String response = client.getResponse();
				Log.i("UpdateBewertung", "result " + response);

				// reload the ignore list
				client = new RestClient(DataModule.getInstance().getServerUrl(context));
				client.AddParam("loadignorelist", "loadignorelist");
				client.AddParam("meuser", DataModule.getInstance().getUser().getId());
				try {
					client.Execute(RequestMethod.GET);
				} catch (Exception e) {
					Log.e("rest", e.getMessage());
				}
				 response = client.getResponse();
				// The ignore map in DataModule is rebuilt from this reply, and onPostExecute only
				// runs afterwards.
				DataModule.getInstance().createIgnoreList(response);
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
