/*
 * Removes a friend and rebuilds the cached friend list. doInBackground first sends "removefriend",
 * with the friend's id as "ignoreuser" and the own id as "meuser". It then loads the friend list
 * and hands the reply to DataModule.createFriendList. onPostExecute shows a toast and starts
 * LoadFriendIgnoreListAT for a non-error result, then always calls view.asyncCallback.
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

public class RemoveFriendAT extends AsyncTask<Void, Void, String> {

	private String response;
	private MailConfiguration cfg;
	Context context;
	private CDDialog pd;
	private String username;
    private FlippableView view;
	private int userid;
	private int usertyp;
	
	public RemoveFriendAT(Context c,FlippableView view, int userid,int usertyp,String username) {
		context = c;
        this.view = view;
        this.username = username;
		this.userid = userid;
		this.usertyp = usertyp;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	protected void onPostExecute(String result) {

		try {


				// Success is any non-null result that does not start with "error"; exceptions in
				// doInBackground produce that prefix.
				if (result != null && !result.startsWith("error")) {
					Toast.makeText(context,
							TU.acc().text(R.string.friendremoved),
							1);
				
					
					// Starts a separate task that reloads the friend and ignore lists for the
					// view.
					LoadFriendIgnoreListAT reloadfriends = new LoadFriendIgnoreListAT(view,context,true);
					reloadfriends.execute("","");
				} else {
					Log.e("RemoveFriendAT", "remove friend failed: " + result);
				}
					
			view.asyncCallback(this);
		} catch (Exception ex) {
		}
	}

	@Override
	protected String doInBackground(Void... arg0) {

		try {

			
			                 RestClient client = new RestClient(DataModule.getInstance()
								.getServerUrl(context));
								client.AddParam("removefriend", "removefriend");
								client.AddParam("ignoreuser", "" + userid);
								client.AddParam("meuser",
										DataModule.getInstance().getUser().getId());
								client.AddParam("debug", "debug");

								// A failed removal is only logged, so the list reload below still
								// runs.
								try {
									client.Execute(RequestMethod.GET);
								} catch (Exception e) {
									Log.e("rest", e.getMessage());
								}
								// This local response shadows the field of the same name.
								String response = client.getResponse();
								Log.i("UpdateBewertung", "result " + response);


								// The friend list is fetched again right after the removal so that
								// DataModule's copy reflects it.
								RestClient client2 = new RestClient(DataModule
										.getInstance().getServerUrl(context));
								client2.AddParam("loadfriendlist",
										"loadfriendlist");
								client2.AddParam("meuser", DataModule
										.getInstance().getUser().getId());

								try {
									client2.Execute(RequestMethod.GET);
								} catch (Exception e) {
									Log.e("rest", e.getMessage());
								}
								String response2 = client2.getResponse();


								DataModule.getInstance().createFriendList(response2);

					// A localized text is returned on every path without an exception, whatever
					// the server replied.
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
