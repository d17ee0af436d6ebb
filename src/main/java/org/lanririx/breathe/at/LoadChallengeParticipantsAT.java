/*
 * Loads, in the background, the current user's ignore list and then the participants of one
 * challenge. Each server response goes to DataModule, through createIgnoreList and
 * loadChallengeParticipants. On success, onPostExecute stops the refresh indicator of a
 * ChallengeParticipants view and starts LoadAllUserImagesAT over DataModule's participant list
 * when mode is LOAD_IMAGES. It then calls the view's asyncCallback. On NETWORK_ERROR it stops the
 * indicator and shows the stored error message as a long toast.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.ChallengeParticipants;
import org.lanririx.breathe.setup.FlippableView;

public class LoadChallengeParticipantsAT extends AsyncTask<String, Integer, Integer>
{

	final int OK = 0;
	final int LOGIN_ERROR = -1;
	final int NETWORK_ERROR = -2;

	Button btn;
	CDDialog pd;
	String user, pwd;
	String response;
	String networkerrormsg;
	boolean storePwd;

	public static int LOAD_IMAGES = 1;
	public static int DONT_LOAD_IMAGES = 0;
	/**
	 * The default is overwritten by the constructor argument.
	 */
	private int mode = LOAD_IMAGES;
	private Context context;

	FlippableView view;
	private String challengeid;

	public LoadChallengeParticipantsAT(Context ctx, FlippableView view, int mode, String challengeid)
	{
		this.context = ctx;
		this.mode = mode;
		this.view = view;
		this.challengeid = challengeid;
	}

	protected void onPreExecute()
	{
		if (view != null && view instanceof ChallengeParticipants)
			((BasicListView) view).setRefreshing(getClass(), true);
	}

	@Override
	protected void onPostExecute(Integer success)
	{
		switch (success)
		{
			case OK:
				try
				{
					if (view != null && view instanceof ChallengeParticipants)
						((BasicListView) view).setRefreshing(getClass(), false);
					// Passing DONT_LOAD_IMAGES skips the image task but still calls the view back.
					if (mode == LOAD_IMAGES)
					{
						LoadAllUserImagesAT imgTask = new LoadAllUserImagesAT(
								DataModule.getInstance().getMainActivity(), view, DataModule.getInstance().getChallengeParticipants());
						// From API 11 the thread pool executor keeps the image task from waiting
						// behind other tasks on the serial default executor.
						if (Build.VERSION.SDK_INT >= 11)
							imgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
						else
							imgTask.execute((Void) null);
					}
					view.asyncCallback(this);

				} catch (Exception e)
				{
				}
				break;
			case NETWORK_ERROR:
				if (view != null && view instanceof ChallengeParticipants)
					((BasicListView) view).setRefreshing(getClass(), false);
				// The toast is shown only when both a context and a message exist.
				if (context != null && networkerrormsg != null)
					Toast.makeText(context, networkerrormsg, Toast.LENGTH_LONG).show();
				break;
		}
	}

	@Override
	protected Integer doInBackground(String... params)
	{
		Integer integer = OK;
		try
		{
			integer = loadTips();
		} catch (Exception e)
		{
			this.networkerrormsg = e.getMessage() != null ? e.getMessage() : e.toString();
			integer = NETWORK_ERROR;
		}
		return integer;
	}

	public Integer loadTips() throws Exception
	{
		Integer i = OK;
		try
		{

			// first load ignore list

			RestClient ignoreClient = new RestClient(DataModule.getInstance().getServerUrl(context));
			ignoreClient.AddParam("loadignorelist", "loadignorelist");
			ignoreClient.AddParam("meuser", DataModule.getInstance().getUser().getId());
			// A failed ignore-list request is only logged; the participant load still runs, and
			// createIgnoreList receives whatever getResponse holds.
			try
			{
				ignoreClient.Execute(RequestMethod.GET);
			} catch (Exception ex)
			{
				Log.e("rest", ex.getMessage());
			}
			String ignoreResponse = ignoreClient.getResponse();
			// This runs before the participant response is parsed, so DataModule's ignore list is
			// already refreshed when loadChallengeParticipants runs.
			DataModule.getInstance().createIgnoreList(ignoreResponse);

			RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
			client.AddParam("challusers", "challusers");
			// userid is added only for a non-empty current user id; challengeid is always sent.
			if (!TextUtils.isEmpty(DataModule.getInstance().getUser().getId()))
				client.AddParam("userid", DataModule.getInstance().getUser().getId());
			client.AddParam("challengeid", this.challengeid);
			client.Execute(RequestMethod.GET);
			String response = client.getResponse();

			DataModule.getInstance().loadChallengeParticipants(response, this);
			i = OK;
		} catch (Exception e)
		{
			// Any failure, including parsing inside DataModule, records a message for the toast
			// and returns NETWORK_ERROR.
			this.networkerrormsg = e.getMessage() != null ? e.getMessage() : e.toString();
			i = NETWORK_ERROR;
		}
		return i;
	}

	public void publish(int i)
	{
	}
}
