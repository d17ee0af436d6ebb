/*
 * Removes a tip from the user's favourites with one GET request that carries the user id and the
 * tip id. doInBackground returns "OK" whenever the request completes without an exception, and
 * null otherwise. onPostExecute shows a toast only for "OK" but calls view.asyncCallback in both
 * cases.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;

public class RemoveFavAT extends AsyncTask<Void, Void, String> {


	String userid;
	Context context;
    FlippableView view;
	String tipid;

	public RemoveFavAT(Context c,FlippableView view,String tipid) {
		context = c;
        this.view = view;
		this.tipid = tipid;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	protected void onPostExecute(String result) {

		try {


			if ("OK".equals(result))
					Toast.makeText(context,
							TU.acc().text(R.string.favremoved),
							1);
			view.asyncCallback(this);
		} catch (Exception ex) {
		}
	}

	@Override
	protected String doInBackground(Void... arg0) {

		try {

            RestClient client = new RestClient(DataModule.getInstance()
                    .getServerUrl(context));
            client.AddParam("removefav", "removefav");
            client.AddParam("userid",
                    DataModule.getInstance().getUser().getId());
            client.AddParam("tipid", tipid);

            client.Execute(RequestMethod.GET);

            // The reply is read but its content has no effect on the result.
            client.getResponse();


        } catch (Exception ex) {
			return null;
		}

		return "OK";
	}

}
