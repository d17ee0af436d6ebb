/*
 * Requests the top-comments list from the REST server in the background and hands the raw response
 * to the data module, showing a refresh indicator on a users-online view while it runs. On success
 * it may start loading all user images, depending on mode, and then calls back into the view with
 * this task.
 */
package org.lanririx.breathe;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import org.lanririx.breathe.at.LoadAllUserImagesAT;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.UsersOnline;
import org.lanririx.breathe.setup.FlippableView;

public class LoadUsersTopCommentsAT extends
AsyncTask<String, Integer, Integer> {

public static int LOAD_IMAGES = 1;
public static int DONT_LOAD_IMAGES = 0;

Button btn;
boolean storePwd;
String user;
String pwd;

final int OK = 0;
final int LOGIN_ERROR = -1;
final int NETWORK_ERROR = -2;
/**
 * The constructor always overwrites this, so callers choose LOAD_IMAGES or DONT_LOAD_IMAGES.
 */
private int mode = LOAD_IMAGES;
CDDialog pd;
String response;
private Context context;
FlippableView view;

public LoadUsersTopCommentsAT(Context context, FlippableView view, int mode) {
	this.context = context;
	this.mode = mode;
	this.view = view;
}

/*
 * (non-Javadoc)
 * 
 * @see android.os.AsyncTask#onPreExecute()
 */
@Override
protected void onPreExecute() {

	// Only a UsersOnline view gets the refresh indicator; other views are left as they are.
	if (view!=null && view instanceof UsersOnline) ((BasicListView)view).setRefreshing(getClass(), true);
	

}

/*
 * (non-Javadoc)
 * 
 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
 */
String networkerrormsg;
@Override
protected void onPostExecute(Integer success) {
	switch (success) {
	case LOGIN_ERROR:
		if (view!=null && view instanceof UsersOnline) ((BasicListView)view).setRefreshing(getClass(), false);
		break;
	case NETWORK_ERROR:
		if (view!=null && view instanceof UsersOnline) ((BasicListView)view).setRefreshing(getClass(), false);
		break;
	case OK:
		try {
			// In the OK branch any non-null view is cast, and any exception here, including from
			// the callback, is absorbed by the empty catch.
			if (this.view!=null) ((BasicListView)this.view).setRefreshing(getClass(), false);
			if (mode == LOAD_IMAGES) {
				new LoadAllUserImagesAT(DataModule.getInstance().getMainActivity(), this.view, DataModule.getInstance().getUsersOnline()).execute();
			}
			this.view.asyncCallback(this);
			
		} catch (Exception ex) {
			
		}
		break;
	}

}

public void publish(int userid) {
}

@Override
protected Integer doInBackground(String... args) {

	try {
		return this.loadTips();
	} catch (Exception ex) {
		// Falls back to toString when the exception has no message.
		networkerrormsg = ex.getMessage()!=null?ex.getMessage():ex.toString();
		return NETWORK_ERROR;

	}

}

public Integer loadTips() throws Exception {

	try {

		RestClient client2 = new RestClient(DataModule.getInstance().getServerUrl(context));
		
		client2.AddParam("topcomments", "topcomments");
		client2.AddParam("lang", DataModule.getInstance().getCurrentLang());
		client2.AddParam("meuser", DataModule.getInstance().getUser().getId());
		// "userid" is sent only for a non-empty id, while "meuser" is always sent.
		if (TextUtils.isEmpty(DataModule.getInstance().getUser().getId())==false) {
			client2.AddParam("userid", DataModule.getInstance().getUser().getId());
		}
		
		
		// A failed request is only logged; the response read below is still passed on, so the
		// result can still be 0.
		try {
			client2.Execute(RequestMethod.GET);
		} catch (Exception ex) {
			Log.e("rest", ex.getMessage());
		}
	
		String response = client2.getResponse();
		DataModule.getInstance().createTopCommentList(response);
		return 0;
	} catch (Exception ex) {

	}
	// Reached when building the request, reading the response or creating the list throws.
	return -2;
}
}
