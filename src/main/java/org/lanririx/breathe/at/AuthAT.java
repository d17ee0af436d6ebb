/*
 * Sends an auth check for the current user in the background. checkUser builds a request from the
 * user id and the stored authentication preference and executes it. The reply is read but not
 * used, checkUser returns 0 whenever it completes, and onPostExecute does nothing, so callers get
 * no outcome. If checkUser throws, doInBackground returns NETWORK_ERROR, which is -2.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.FlippableView;

public class AuthAT extends AsyncTask<String, String, Integer> {
	final int OK = 0;
	final int LOGIN_ERROR = -1;
	final int NETWORK_ERROR = -2;

	private Context context;
	String response,networkerrormsg;
	Button btn;
	CDDialog pd;
	boolean storePwd;
	String user, pwd,command;
	FlippableView view;

	protected void onPreExecute() {

	}

	public AuthAT(Context context, String command, FlippableView view) {
		this.context = context;
		this.command=command;
		this.view=view;
	}

	/**
	 * The system calls this to perform work in a worker thread and delivers it
	 * the parameters given to AsyncTask.execute()
	 */
	protected Integer doInBackground(String... urls) {
		// NETWORK_ERROR is the default, so only a checkUser call that finishes without throwing
		// yields OK (0).
		Integer result = NETWORK_ERROR;
		try {

				result = checkUser();
			
		} catch (Exception e) {
			result = NETWORK_ERROR;

		}
		return result;
	}

	/**
	 * The system calls this to perform work in the UI thread and delivers the
	 * result from doInBackground()
	 */
	protected void onPostExecute(Integer result) {
	}

	public Integer checkUser() throws Exception {
		RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));

		client.AddParam("authuser", "authuser");
		client.AddParam("userid", DataModule.getInstance().getUser().getId());
	
		
		// The literal notauthenticated is sent when no authentication preference has been stored.
		String auth = DataModule.getInstance().getMainActivity().getSharedPreferences()
				.getString("authentication", "notauthenticated");
		
		client.AddParam("auth", auth);
		try {
			client.Execute(RequestMethod.GET);
		} catch (Exception e) {
			Log.e("rest", e.getMessage());
		}
		
		client.getResponse();
		return 0;
	}

}
