/*
 * Loads the message list between the current user and the user whose id is stored in the given
 * bundle, then keeps the parsed list and notifies the view. doInBackground calls loadConversation,
 * which gives null on a LISTERROR response and whose exceptions are turned into null.
 * onPostExecute hides the view's progress bar, and only when a list arrived does it store the list
 * through setAdapter and call asyncCallback. A caller of getAdapter therefore sees a list only
 * after a successful load.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.lanririx.breathe.R;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.MessageData;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.FlippableView;

public class LoadConversationAT extends AsyncTask<Void, String, ArrayList<MessageData>> {

	private String					response;

	private ArrayList<MessageData>	adapter;

	private CDDialog						pd;

	private Bundle					data;
	private FlippableView				view;
	private Context					context;


	public LoadConversationAT(Context ctx, FlippableView view, Bundle data) {
		this.view = view;
		this.data = data;
		this.context = ctx;
	}


	@Override
	protected void onPreExecute() {

	}


	@Override
	protected void onPostExecute(ArrayList<MessageData> adapter) {

		if (view != null) {
			View v = (View) view;
			ProgressBar pb = (ProgressBar) v.findViewById(R.id.progressBar1);
			if (pb != null) {
				pb.setVisibility(View.GONE);
			}
		}
		if (adapter != null) {
			setAdapter(adapter);
			// The callback is skipped for a null list, so the view is not notified after a failed
			// load.
			view.asyncCallback(this);
		}

	}


	@Override
	protected ArrayList<MessageData> doInBackground(Void... arg0) {
		// This local list shadows the bundle field of the same name; it stays null when
		// loadConversation throws.
		ArrayList<MessageData> data = null;
		try {
			data = loadConversation();
		} catch (Exception e) {
		}

		return data;
	}


	public ArrayList<MessageData> loadConversation() throws Exception {

		RestClient client = new RestClient(DataModule.getInstance()
		      .getServerUrl(context));
		client.AddParam("newlistcommunication", "newlistcommunication");

		client.AddParam("useridme", DataModule.getInstance().getUser().getId());
		// The other user's id comes from the bundle key userid; the current user's id comes from
		// the data module.
		client.AddParam("useridhim", data.getString("userid"));

		client.Execute(RequestMethod.GET);
		response = client.getResponse();
		// An error marker yields null here rather than an exception, and onPostExecute treats both
		// cases the same way.
		if (response.contains("LISTERROR"))
			return null;
		return DataModule.getInstance().createConversationData2(response);
	}


	public ArrayList<MessageData> getAdapter() {
		return adapter;
	}

	public void setAdapter(ArrayList<MessageData> adapter) {
		this.adapter = adapter;
	}

}
