/*
 * Fetches the current user's diary days from the server and hands the response to the data
 * module's createDiary, optionally behind a progress dialog. When silent is false, onPreExecute
 * shows the dialog and onPostExecute closes it. The view's asyncCallback is called only when the
 * result code is OK.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;

public class LoadDiaryAT extends AsyncTask<String, Integer, Integer> {

	public void publish(int i) {

	}

	final int				OK				= 0;
	final int				LOGIN_ERROR		= -1;
	final int				NETWORK_ERROR	= -2;
	String					user;
	String					pwd;
	boolean					storePwd;
	FlippableView			view;
	String					networkerrormsg;
	Button					btn;
	String					response;
	CDDialog					pd;
	private boolean				silent;
	private Context				context;


	public LoadDiaryAT(Context ctx, FlippableView view, boolean silent) {
		this.context = ctx;
		this.view = view;
		this.silent = silent;
	}


	@Override
	protected void onPreExecute() {

		if (!silent) {
			// pd is created only when not silent, and onPostExecute checks the same flag before
			// touching it.
			pd = DialogMaker.createProgressDialog(context, TU.acc().text(
			      R.string.load_diary), "");
			pd.show();
		}
	}



	@Override
	protected void onPostExecute(Integer success) {
		if (!silent) {

			if (pd.isShowing())
				pd.close();
		}

		// Only OK has a branch; NETWORK_ERROR ends with the dialog closed and no callback.
		switch (success) {
		case OK:
			try {
				view.asyncCallback(this);
			} catch (Exception ex) {
			}
			break;

		}
	}


	@Override
	protected Integer doInBackground(String... arg0) {

		Integer success = 0;
		try {
			success = loadTips();

		} catch (Exception e) {
			networkerrormsg = (e.getMessage() != null ? e.getMessage() : e
			      .toString());
			success = NETWORK_ERROR;
		}
		return success;
	}


	public Integer loadTips() throws Exception {
		try {
			RestClient client = new RestClient(DataModule.getInstance()
			      .getServerUrl(context));
			client.AddParam("tagefueruser", "tagefueruser");
			client.AddParam("userid", DataModule.getInstance().getUser().getId());
			client.Execute(RequestMethod.GET);
			String response = client.getResponse();
			// Any failure in the request or in createDiary becomes NETWORK_ERROR here, so the task
			// reports a code rather than throwing.
			DataModule.getInstance().createDiary(response);
		} catch (Exception e) {
			return NETWORK_ERROR;
		}
		return OK;
	}

}
