/*
 * Downloads a user's small profile image and stores it as the thumbnail in that user's UserData.
 * onPreExecute shows a progress dialog. searchUsers streams the zipped image for
 * "getsmallimageforuser", unzips it with ZipUtil.decompress2, and sets it only when getAllUserData
 * already holds the user id. onPostExecute closes the dialog, calls the view back on "OK" and
 * passes any other text to Toast.makeText.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.commons.io.IOUtils;
import org.lanririx.breathe.R;
import org.lanririx.breathe.StreamClient;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.ZipUtil;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;

public class LoadThumbnailImageForUser extends AsyncTask<Void, String, String> {

	private CDDialog pd;
	private Context context;
	private String response;
	private FlippableView view;

	private String userid;

	public LoadThumbnailImageForUser(Context context, FlippableView view,
			String userid) {
		this.context = context;
		this.view = view;
		this.userid = userid;
	}

	public void onPreExecute() {

		pd = DialogMaker.createProgressDialog(context,
				TU.acc().text(R.string.dlg_load_detail), "");
		pd.show();

	}

	protected void onPostExecute(String msg) {

		if (pd.isShowing()) {
			pd.close();
		}

		if (msg.equals("OK")) {

			view.asyncCallback(this);

		}

		else {

			Toast.makeText(context, msg, 1);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String retval;
		try {

			retval = searchUsers();

		} catch (Exception ex) {
			retval = TU.acc().text(R.string.invalidrequest);

		}
		return retval;
	}

	public String searchUsers() throws Exception {

		StreamClient sClient = new StreamClient(DataModule
				.getInstance().getServerUrl(context));

		sClient.closeThaStream = false;

		sClient.AddParam("getsmallimageforuser", "getsmallimageforuser");
		sClient.AddParam("userid", userid);

		sClient.Execute(RequestMethod.GET);
		
		byte[] bigImage = null;
		
		try {
			bigImage = ZipUtil.decompress2(IOUtils
					.toByteArray(sClient.getIs()));

		} catch (Exception ex) {

			if (ex != null) {
				Log.e("checkUser", "unzipping failed with: "
						+ (ex.getMessage() != null ? ex.getMessage() : ex
						.toString()));
			}
			// response starts null and is set only here, so further down it serves as the success
			// flag. An AsyncTask runs only once, so a task never sees a value from an earlier run.
			response = "Error";
		}

		Log.i("UserImages", "ProficePictureByteArraySize(Load)="
				+ bigImage.length);

		if (response == null) {

			// A user id not yet in getAllUserData is skipped without error, and "OK" is still
			// returned.
			if (DataModule.getInstance().getAllUserData().containsKey(userid)) {
				UserData d = (UserData) DataModule.getInstance().getAllUserData().get(userid);

				d.setThumbnail(bigImage);
			}

			return "OK";
		} else
			return "Fehler Suchen von anderen Benutzern";
	}

}
