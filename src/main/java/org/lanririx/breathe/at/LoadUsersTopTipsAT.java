/*
 * Loads the top-tips list on a background thread and builds it into DataModule there, before
 * onPostExecute runs. The request sends the current language and the user id, once as meuser and,
 * when the id is non-empty, again as userid. On success the refresh indicator is cleared, an image
 * task for the online users list starts in LOAD_IMAGES mode, and the view is called back.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.FlippableView;

public class LoadUsersTopTipsAT extends AsyncTask<String, Integer, Integer> {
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

	public LoadUsersTopTipsAT(Context context, FlippableView view, int mode) {
		this.context = context;
		this.mode = mode;
		this.view = view;
	}

	@Override
	protected void onPreExecute() {
		// Any non-null view is cast to BasicListView, so callers must pass a BasicListView or
		// null.
		if (view != null ) {
			((BasicListView) view).setRefreshing(getClass(), true);
		}
	}

	@Override
	protected void onPostExecute(Integer success) {
		switch (success) {
		case OK:
			try {
				if (view != null ) {
					((BasicListView) view).setRefreshing(getClass(), false);
				}
				if (mode == LOAD_IMAGES) {
					// Uses plain execute, so on API 11 and later this image task waits on the
					// serial executor behind other tasks started the same way.
					new LoadAllUserImagesAT(
							DataModule.getInstance().getMainActivity(), view,
							DataModule.getInstance().getUsersOnline())
							.execute();
				}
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
			// get top tips
			client = new RestClient(DataModule.getInstance().getServerUrl(
					context));

			client.AddParam("toptips", "toptips");
			client.AddParam("lang", DataModule.getInstance().getCurrentLang());
			client.AddParam("meuser", DataModule.getInstance().getUser()
					.getId());
			
			if (!TextUtils.isEmpty(DataModule.getInstance().getUser()
					.getId())) {
				client.AddParam("userid", DataModule.getInstance().getUser()
						.getId());
			}

			// A failed request is only logged; the client's response is still passed to
			// createTopTipList, and OK is returned unless that parsing throws.
			try {
				client.Execute(RequestMethod.GET);
			} catch (Exception ex) {
				Log.e("rest", ex.getMessage());
			}
			String response = client.getResponse();
			DataModule.getInstance().createTopTipList(response);
			return OK;
		} catch (Exception ex) {
		}
		return NETWORK_ERROR;
	}

	public void publish(int userid) {
	}

}
