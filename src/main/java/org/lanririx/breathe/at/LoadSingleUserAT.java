/*
 * Shows progress on a view, runs a background step and reports back. Only when a view is given,
 * onPreExecute makes its progressBar1 visible and shows a TransparentProgressDialog built from the
 * pb layout. On an "OK" result, onPostExecute hides both and calls the view back; any other string
 * is passed to Toast.makeText.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.layout.TransparentProgressDialog;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;

public class LoadSingleUserAT extends AsyncTask<Void, String, String> {

	private TransparentProgressDialog pd;
	private Context context;
	private String response;
	private FlippableView view;
	private Bundle data;

	public LoadSingleUserAT(Context context, FlippableView view, Bundle data) {
		this.context = context;
		this.view = view;
		this.data = data;
	}

	public void onPreExecute() {

		if (view != null) {
			ProgressBar bar = (ProgressBar) ((View) view)
					.findViewById(R.id.progressBar1);
			if (bar != null) {
				bar.setVisibility(View.VISIBLE);
			}

			pd = new TransparentProgressDialog(
					context,
					((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.pb, null, false), (View) view,
					100, 100, true);

			pd.show();

		}

	}

	protected void onPostExecute(String msg) {

		if (msg.equals("OK")) {

			if (view != null) {
				ProgressBar bar = (ProgressBar) ((View) view)
						.findViewById(R.id.progressBar1);
				if (bar != null) {
					bar.setVisibility(View.GONE);
				}
			}

			// pd is null when no view was given, because onPreExecute creates it only for a
			// non-null view.
			if (pd != null) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
			if (view != null) {
				view.asyncCallback(this);
			}

		} else {

			Toast.makeText(context, msg, 1);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String retval;
		try {

			// searchUsers returns the constant "OK" without using data or response, so
			// onPostExecute takes its success branch.
			retval = searchUsers();

		} catch (Exception ex) {
			retval = TU.acc().text(R.string.invalidrequest);

		}
		return retval;
	}

	public String searchUsers() throws Exception {

		return "OK";
	}

	
}
