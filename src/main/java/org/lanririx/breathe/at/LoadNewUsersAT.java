/*
 * Fetches the current user's ignore list and then the server's "newusers" list in the background.
 * In loadTips the ignore list is requested first and handed to createIgnoreList, while the
 * newusers reply is kept raw in response. So the ignore list is in place before onPostExecute
 * parses that reply with loadNewUsers. onPostExecute then updates a NewUsers view's subtitle with
 * the adapter size, starts LoadAllUserImagesAT for the loaded users when the mode asks for it, and
 * calls the view back.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Button;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.NewUsers;
import org.lanririx.breathe.layout.UsersOnline;
import org.lanririx.breathe.setup.FlippableView;

public class LoadNewUsersAT extends AsyncTask<String, Integer, Integer> {

	/**
	 * Values for the mode argument. Only LOAD_IMAGES is tested, so any other value skips the image
	 * loader.
	 */
	public static int LOAD_IMAGES = 1;
	public static int DONT_LOAD_IMAGES = 0;

	CDDialog pd;
	String response;
	boolean storePwd;
	String pwd;
	String user;
	final int OK = 0;
	final int LOGIN_ERROR = -1;
	final int NETWORK_ERROR = -2;
	String networkerrormsg;
	private Context context;
	Button btn;
	FlippableView view;
	private int mode = this.LOAD_IMAGES;

	public LoadNewUsersAT(Context ctx, FlippableView v, int mode) {
		this.context = ctx;
		this.mode = mode;

		this.view = v;
	}

	public void onPreExecute() {

		if (view != null) {
			if (view instanceof UsersOnline) {
				((BasicListView) view).setRefreshing(this.getClass(), true);
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		switch (result) {
		case OK:

			try {
				// parsed here on the main thread: the list shown by the adapter must not change under a layout
				DataModule.getInstance().loadNewUsers(response, this);

				if (view != null) {
					if (view instanceof NewUsers) {
						NewUsers o = (NewUsers) view;
						o.setRefreshing(this.getClass(), false);
						String text = TU.acc().text(R.string.newusers);

						if (DataModule.getInstance().getNewUsersAdapter() != null) {
							// Appends the adapter's entry count to the title text, e.g. " (12)"
							// when twelve users are listed.
							text += " ("
									+ DataModule.getInstance()
											.getNewUsersAdapter().size() + ")";
						}
						o.setSubtitle(text);
					}
				}

				if (mode == this.LOAD_IMAGES) {

					// Loads pictures for the users just parsed. From Honeycomb on it uses the
					// thread pool, so it does not wait behind serially queued tasks.
					LoadAllUserImagesAT t = new LoadAllUserImagesAT(
							DataModule.getInstance().getMainActivity(), view,
							DataModule.getInstance().getNewUsers());

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								(Void) null);
					} else {
						t.execute((Void) null);
					}
				}

				view.asyncCallback(this);

				
			} catch (Exception ex) {

			}

			break;
		}
	}

	public void publish(int v) {
	}

	@Override
	protected Integer doInBackground(String... params) {
		Integer returnvalue = OK;

		try {

			returnvalue = loadTips();

		} catch (Exception ex) {
			networkerrormsg = ex.getMessage() != null ? ex.getMessage() : ex
					.toString();

			returnvalue = NETWORK_ERROR;
		}
		return returnvalue;
	}

	public Integer loadTips() throws Exception {

		try {
		// 1. get the users that are ignored by me. this list of users will not
		// appear in any ui
		RestClient clientignore = new RestClient(DataModule.getInstance()
				.getServerUrl(context));
		clientignore.AddParam("loadignorelist", "loadignorelist");
		clientignore.AddParam("meuser", DataModule.getInstance().getUser()
				.getId());

		try {

			clientignore.Execute(RequestMethod.GET);

		} catch (Exception ex) {

			// A failed ignore-list request is only logged; its response is still read and passed
			// to createIgnoreList.
			Log.e("rest", ex.getMessage());
		}

		String livornotliv = clientignore.getResponse();

		DataModule.getInstance().createIgnoreList(livornotliv);

		RestClient client = new RestClient(DataModule.getInstance()
				.getServerUrl(context));

		client.AddParam("newusers", "newusers");
		client.AddParam("userid", DataModule.getInstance().getUser().getId());

		// delay in milliseconds (10 minutes)
		client.AddParam("delay", "600000");
		
		
			client.Execute(RequestMethod.GET);

			response = client.getResponse();

		} catch (Exception ex) {
			// A failure in either request, or while building the ignore list, yields
			// NETWORK_ERROR, and onPostExecute then does nothing.
			return NETWORK_ERROR;
		}

		return OK;
	}

}
