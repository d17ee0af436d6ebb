/*
 * Reloads the current user's ignore list and then the friend list from the server in the
 * background, storing each through the data module. On the main thread it toggles the swipe
 * refresh of a BasicListView. It then starts LoadAllUserImagesAT for either the friends or the
 * ignores, chosen by the refreshFriend flag given to the constructor.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.FlippableView;

public class LoadFriendIgnoreListAT extends AsyncTask<String, String, Integer> {
	final int							OK				= 0;
	final int							LOGIN_ERROR		= -1;
	final int							NETWORK_ERROR	= -2;
	final int							GUEST_USER		= -4;
	final int							NO_USER			= -5;

	String								user;
	String								pwd;
	boolean								storePwd		= true;
	FlippableView						view;
	String								networkerrormsg;

	String								response;
	CDDialog									dialog;

	private ProgressBar					pb;
	private boolean						silent			= false;

	private boolean						refreshFriend	= true;

	private Context						 context;


	public LoadFriendIgnoreListAT(FlippableView view, Context ctx,
	      boolean refrehsFriend) {
		refreshFriend = refrehsFriend;
		this.context = ctx;
		this.view = view;

	}


	@Override
	protected void onPreExecute() {
		if (view != null && view instanceof BasicListView) {
			// The swipe layout can be null, so it is checked both here and in onPostExecute before
			// use.
			if (((BasicListView) view).getSwipeLayout() != null) {
				((BasicListView) view).getSwipeLayout().setRefreshing(true);
			}
		}
	}


	@Override
	protected void onPostExecute(Integer success) {
		if (view != null) {
			if (view instanceof BasicListView) {
				if (((BasicListView) view).getSwipeLayout() != null) {
					((BasicListView) view).getSwipeLayout().setRefreshing(false);
				}
			}
			// True loads images for the friend list, false for the ignore list; both lists were
			// reloaded either way, and nothing starts when view is null.
			if (refreshFriend) {

				new LoadAllUserImagesAT(DataModule.getInstance()
				      .getMainActivity(), view,
				      DataModule.getInstance().getFriends()).execute();

			} else {
				new LoadAllUserImagesAT(DataModule.getInstance()
				      .getMainActivity(), view,
				      DataModule.getInstance().getIgnores()).execute();
			}
		}

	}


	@Override
	protected Integer doInBackground(String... arg0) {

		// The result code is not read in onPostExecute, so a failed load still starts the image
		// task.
		Integer success = OK;
		try {
			success = checkUser();
		} catch (Exception e) {

		}
		return success;
	}


	public Integer checkUser() throws Exception {

		RestClient client2 = new RestClient(DataModule.getInstance()
		      .getServerUrl(context));
		client2.AddParam("loadignorelist", "loadignorelist");
		client2.AddParam("meuser", DataModule.getInstance().getUser().getId());
		// A failed Execute is only logged; getResponse is still read and handed to
		// createIgnoreList, so the friend request below runs even after the ignore request fails.
		try {
			client2.Execute(RequestMethod.GET);
		} catch (Exception e) {
			Log.e("rest", e.getMessage());
		}
		String response2 = client2.getResponse();
		DataModule.getInstance().createIgnoreList(response2);

		RestClient client3 = new RestClient(DataModule.getInstance()
		      .getServerUrl(context));
		client3.AddParam("loadfriendlist", "loadfriendlist");
		client3.AddParam("meuser", DataModule.getInstance().getUser().getId());
		try {
			client3.Execute(RequestMethod.GET);
		} catch (Exception e) {
			Log.e("rest", e.getMessage());
		}
		String response3 = client3.getResponse();
		// Friends are loaded after ignores, so an exception thrown by createIgnoreList skips the
		// friend request entirely.
		DataModule.getInstance().createFriendList(response3);

		return OK;
	}

}
