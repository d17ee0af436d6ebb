/*
 * Fetches the main tip list for the current user on a background thread and, on success, hands it
 * to DataModule on the main thread. The request names the device, the user, the current language
 * and a numeric limit. After parsing, onPostExecute starts two follow-up tasks, the online users
 * list without images and the background image loader, then calls the view back. Every background
 * failure becomes NETWORK_ERROR, and any result other than OK makes onPostExecute do nothing.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Button;

import java.util.Locale;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.FlippableView;

public class LoadTipsAT extends AsyncTask<String, Integer, Integer> {
	String response, user, pwd, networkerrormsg;
	Button btn;
	boolean storePwd;
	CDDialog pd;
	final int OK = 0, LOGIN_ERROR = -1, NETWORK_ERROR = -2;
	private Context context;
	FlippableView view;

	public LoadTipsAT(Context context, FlippableView view) {
		this.context = context;
		this.view = view;
	}

	@Override
	protected void onPreExecute() {
		// Only BasicListView views have a refresh indicator; other views pass through without one.
		if (view != null && view instanceof BasicListView) {
			((BasicListView) view).setRefreshing(getClass(), true);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int p = values[0];
	}

	@Override
	protected void onPostExecute(Integer success) {
		switch (success) {
		case OK:
			try {
				// parsed here on the main thread: the lists shown must not change under a layout.
				// A parse failure ends up in the catch below and leaves the view untouched.
				DataModule.getInstance().loadUserList(response, this);
				if (view != null && view instanceof BasicListView) {
					((BasicListView) view).setRefreshing(getClass(), false);
				}
				new LoadUsersOnlineAT(
						DataModule.getInstance().getMainActivity(), view,
						LoadUsersOnlineAT.DONT_LOAD_IMAGES)
						.execute(new String[] { "" });
				LoadAllUserImagesInBackground imgTask = new LoadAllUserImagesInBackground(
						DataModule.getInstance().getMainActivity(), view);
				// From API 11 on, execute runs tasks one after another, so the image loader is put
				// on the thread pool to run alongside the online-users task.
				if (Build.VERSION.SDK_INT >= 11)
					imgTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							(Void) null);
				else
					imgTask.execute((Void) null);
				// Reached only after both tasks have started; an exception earlier in the block
				// skips the callback and is logged instead.
				view.asyncCallback(this);
			} catch (Exception ex) {
				Log.e("LoadTipsAT",
						"login ok but failed to start new intent with "
								+ (ex.getMessage() != null ? ex.getMessage()
						: ex.toString()));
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
			RestClient client = new RestClient(DataModule.getInstance()
					.getServerUrl(context));

			client.AddParam("randombewertungfavs", "randombewertungfavs");
			client.AddParam("uid", MainActivity.uniqueID);
			client.AddParam("userid", DataModule.getInstance().getUser().getId());

			client.AddParam("lang", DataModule.getInstance().getCurrentLang());
			String language = Locale.getDefault().getLanguage();

			String limit = DataModule.getInstance().getTipLimit();

			// The limit must parse as an integer after trimming: " 50 " sends "50", while "abc" or
			// a null limit sends "1000".
			try {
				client.AddParam("limit", "" + Integer.parseInt(limit.trim()));
			} catch (Exception ex) {
				client.AddParam("limit", "1000");
			}
			client.Execute(RequestMethod.GET);
			response = client.getResponse();
			// response is kept in the field for onPostExecute to parse; no parsing happens on this
			// thread.
			return OK;
		} catch (Exception ex) {
		}
		return NETWORK_ERROR;
	}

	public void publish(int userid) {
	}

}
