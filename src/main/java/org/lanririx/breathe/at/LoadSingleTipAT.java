/*
 * Loads one complete tip by id and opens it in the detail screen. onPreExecute shows a progress
 * dialog. doInBackground requests "listsingletipcomplete", parses the reply with loadReallySingle
 * and copies the tip's fields into a Bundle. onPostExecute closes the dialog and, on OK, sets the
 * author's name on the user helper data, stores the bundle as the current tip bundle and switches
 * the main activity to the detail fragment.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.TipData;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;

public class LoadSingleTipAT extends AsyncTask<String, String, Integer> {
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
	Bundle bundle;
	String tipid;

	private TipData tip;

	public LoadSingleTipAT(Context ctx, String tipid) {
		this.context = ctx;
		this.tipid = tipid;

	}

	public void onPreExecute() {
		pd = DialogMaker.createProgressDialog(context,
				TU.acc().text(R.string.dlg_load), "");
		pd.show();
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (pd.isShowing()) {
			pd.close();
		}
		switch (result) {
		case OK:

			try {

				// Any exception in this block is swallowed, and the detail screen is then not
				// opened.
				UserData ud = DataModule.getInstance().getUserHelperUser(
						context, tip.userid + "");

				ud.setName(tip.getUserName());

				DataModule.getInstance().setCurrentTipBundle(bundle);
				DataModule.getInstance().getMainActivity()
						.switchToFragmentDetail(bundle, view);

			} catch (Exception ex) {

			}

			break;
		}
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
		RestClient client = new RestClient(DataModule.getInstance()
				.getServerUrl(context));

		client.AddParam("listsingletipcomplete", "listsingletipcomplete");
		client.AddParam("tipid", tipid);

			client.Execute(RequestMethod.GET);

			String response = client.getResponse();

			tip = DataModule.getInstance().loadReallySingle(response);

			bundle = new Bundle();
			bundle.putString("userid", tip.userid + "");
			bundle.putString("usertyp", tip.usertype + "");
			bundle.putString("singleName", tip.singleName);
			bundle.putString("metadata", tip.getMetadata());
			bundle.putString("name", tip.getUserName());

			bundle.putFloat("val", (float) tip.getBewertung());

			try {
				// URLDecoder throws on malformed escapes. For example, content "100%" fails here;
				// the fallback encodes it to "100%25" and decodes it back to "100%", so the raw
				// text is kept. Only if that also fails is the error text stored.
				bundle.putString("text",
						URLDecoder.decode(tip.content, "UTF-8"));
			} catch (Exception ex) {
				try

				{

					bundle.putString("text", URLDecoder.decode(
							URLEncoder.encode(tip.content, "UTF-8"), "UTF-8"));

				} catch (Exception exc) {

					bundle.putString("text",
							TU.acc().text(R.string.errorloadingtext));
				}
			}

			// "bew" is always put as an empty string, whatever the tip holds.
			bundle.putString("bew", "");

			bundle.putString("id", tip.key);

			bundle.putString("commentcount", tip.commentcount + "");
			bundle.putString("version", tip.version);

		} catch (Exception ex) {
			// A failure at any step, including parsing or filling the bundle, is reported as
			// NETWORK_ERROR, so onPostExecute only closes the dialog.
			return NETWORK_ERROR;
		}

		return OK;
	}

}
