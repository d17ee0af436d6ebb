/*
 * Fetches the challenge list for the year given at construction and the device's current week,
 * then hands the raw response to the shared data module and notifies the owning view. onPreExecute
 * shows the view's progress bar and refresh state, and doInBackground fills the response field.
 * onPostExecute parses the response on the main thread, clears the indicators and calls the view's
 * asyncCallback with this task. The response field is the only state passed from the background
 * phase to the main-thread phase.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.util.Calendar;

import org.lanririx.breathe.R;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.FlippableView;

public class LoadChallengesAT extends AsyncTask<Void, Void, Void> {
	public int	mode;

	CDDialog		  pd;
	private Context				context;
	FlippableView		view;
	int					year;
	private String				response;

	private ProgressBar			pb;


	public LoadChallengesAT(Context ctx, FlippableView view, int year) {
		this.context = ctx;
		this.view = view;
		this.year = year;
		// The progress bar is looked up inside the passed view; findViewById gives null when the
		// layout lacks it, which is why every later use checks for null.
		pb = (ProgressBar) (((View) view).findViewById(R.id.progressBar1));
	}


	@Override
	protected void onPreExecute() {
		if (pb != null) {
			pb.setVisibility(View.VISIBLE);
		}
		// Only BasicListView views get the refresh flag, keyed by this task's class so that the
		// matching call in onPostExecute clears the same entry.
		if (view != null && view instanceof BasicListView) {
			((BasicListView) view).setRefreshing(getClass(), true);
		}
	}


	@Override
	protected void onPostExecute(Void success) {

		// parsed here on the main thread, as the list shown must not change during a layout
		try {
			// A parse failure is swallowed so the indicators below are still cleared and the
			// callback still fires; a failed request leaves response null, and that null arrives
			// here too.
			DataModule.getInstance().loadChallenges(response, this);
		} catch (Exception e) {
		}
		try {
			if (pb != null) {
				pb.setVisibility(View.GONE);
			}
			if (view != null && view instanceof BasicListView) {
				((BasicListView) view).setRefreshing(getClass(), false);
			}
			// The callback runs after the indicators are hidden; an exception from it or from the
			// lines above is only logged.
			view.asyncCallback(this);
		} catch (Exception ex) {
			Log.e("LoadChallengesAT",
			      "login ok but failed to start new intent with "
			            + (ex.getMessage() != null ? ex.getMessage() : ex
			            .toString()));
		}
	}


	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			RestClient client = new RestClient(DataModule.getInstance()
			      .getServerUrl(context));
			client.AddParam("getchallenges", "getchallenges");
			client.AddParam("year", year + "");
			// The week is read from the device calendar when the request is built, independently
			// of the year field, so near a year boundary the two may belong to different years.
			client.AddParam("week", Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) + "");
			client.AddParam("lang", DataModule.getInstance().getCurrentLang());
			String userid = DataModule.getInstance().getUser().getId();
			// An empty user id is replaced by -1, so the userid parameter is never sent empty.
			if (userid.length() == 0)
				userid = "-1";
			client.AddParam("userid", userid);

			client.Execute(RequestMethod.GET);
			// On any exception response stays null, and onPostExecute still runs with it.
			response = client.getResponse();

		} catch (Exception e) {

		}
		return null;
	}

}
