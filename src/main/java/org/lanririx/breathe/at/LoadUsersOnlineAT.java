/*
 * Loads the current user's ignore list and then the list of users online, on a background thread.
 * The ignore list is built into DataModule straight away in the background, while the online list
 * is kept in the response field and parsed in onPostExecute. On success, a UsersOnline view gets
 * its refresh indicator cleared and its subtitle set to the online label with the adapter's count.
 * In LOAD_IMAGES mode a task to load those users' images is started. The view is called back only
 * when the online-users request got through.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.UsersOnline;
import org.lanririx.breathe.setup.FlippableView;

public class LoadUsersOnlineAT extends AsyncTask<String, Integer, Integer> {
	/**
	 * Mode values for the constructor; LoadTipsAT passes DONT_LOAD_IMAGES to skip the image task.
	 */
	public static int LOAD_IMAGES = 1;
	public static int DONT_LOAD_IMAGES = 0;
	String response, user, pwd, networkerrormsg;
	Button btn;
	boolean storePwd;
	CDDialog pd;
	final int OK = 0, LOGIN_ERROR = -1, NETWORK_ERROR = -2;
	private Context context;
	private int mode = LOAD_IMAGES;
	FlippableView view;

	public LoadUsersOnlineAT(Context context, FlippableView view, int mode) {
		this.context = context;
		this.mode = mode;
		this.view = view;
	}

	@Override
	protected void onPreExecute() {
		// Only UsersOnline views get the refresh indicator; other views, or null, skip it.
		if (view != null && view instanceof UsersOnline) {
			((BasicListView) view).setRefreshing(getClass(), true);
		}
	}

	@Override
	protected void onPostExecute(Integer success) {
		switch (success) {
		case OK:
			try {
				// parsed here on the main thread: the list shown by the adapter must not change under a layout
				DataModule.getInstance().loadUsersOnlineList(response, this);
				if (view != null && view instanceof UsersOnline) {
					((BasicListView) view).setRefreshing(getClass(), false);
					UsersOnline newUsers = (UsersOnline) view;
					newUsers.setRefreshing(getClass(), false);
					// Example: with an adapter holding 7 users the subtitle becomes the online
					// label followed by " (7)"; with no adapter it is the bare label.
					String name = TU.acc().text(R.string.online);
					if (DataModule.getInstance().getUsersOnlineAdapter() != null)
						name = name
								+ " ("
								+ DataModule.getInstance()
										.getUsersOnlineAdapter().size() + ")";
					if (newUsers.getUserContainer() != null) {
						newUsers.getUserContainer().setSubTitle(name);
					}
				}
				if (mode == LOAD_IMAGES) {
					LoadAllUserImagesAT imgTask = new LoadAllUserImagesAT(
							DataModule.getInstance().getMainActivity(), view,
							DataModule.getInstance().getUsersOnline());
					// From API 11 on the image task is put on the thread pool, so it does not wait
					// behind other tasks on the serial executor.
					if (Build.VERSION.SDK_INT >= 11)
						imgTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								(Void) null);
					else
						imgTask.execute((Void) null);
				}
				// Not reached if parsing or the UI updates above throw; those exceptions are
				// swallowed.
				view.asyncCallback(this);
			} catch (Exception ex) {
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		try {
			return loadTips();
		} catch (Exception ex) {
			networkerrormsg = ex.getMessage() != null ? ex.getMessage() : ex
					.toString();
		}
		return NETWORK_ERROR;
	}

	public Integer loadTips() throws Exception {
		try {
			RestClient client;

			// get ignore list
			client = new RestClient(DataModule.getInstance().getServerUrl(
					context));

			client.AddParam("loadignorelist", "loadignorelist");
			client.AddParam("meuser", DataModule.getInstance().getUser()
					.getId());

			// A failed ignore-list request is only logged, so the online list is still requested
			// and whatever the client returned is passed to createIgnoreList.
			try {
				client.Execute(RequestMethod.GET);
			} catch (Exception ex) {
				Log.e("rest", ex.getMessage());
			}
			// The ignore-list answer stays in a local variable; only the online list goes into the
			// field read by onPostExecute.
			String response = client.getResponse();
			DataModule.getInstance().createIgnoreList(response);

			// get users online
			client = new RestClient(DataModule.getInstance().getServerUrl(
					context));

			client.AddParam("onlineusers", "onlineusers");
			
			if (!TextUtils.isEmpty(DataModule.getInstance().getUser()
					.getId())) {
				client.AddParam("userid", DataModule.getInstance().getUser()
						.getId());
			}

			// The delay value is sent as given; the server decides what it means.
			client.AddParam("delay", "600000");

			// Unlike the first request, a failure here is not caught on its own and yields
			// NETWORK_ERROR.
			client.Execute(RequestMethod.GET);
			this.response = client.getResponse();
			return OK;
		} catch (Exception ex) {
		}
		return NETWORK_ERROR;
	}

	public void publish(int userid) {
	}

}
