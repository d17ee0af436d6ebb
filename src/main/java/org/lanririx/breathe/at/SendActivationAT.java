/*
 * Asks the app server to resend the account activation link for the current user and tells the
 * user which address it went to. doInBackground returns "NOVALIDUSER" for an invalid id or a user
 * who is not logged in, "error…" for an unexpected exception, and otherwise the server's response.
 * onPostExecute shows the confirmation toast only when the result is non-null and is neither of
 * those markers.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.Utils;

public class SendActivationAT extends AsyncTask<Void, Void, String> {

    Context context;
    private CDDialog pd;
    private String response;

    public SendActivationAT(Context context) {
        this.context = context;
    }

    @Override
    public void onPreExecute() {
        pd = DialogMaker.createProgressDialog(context, TU.acc().text(R.string.aktivierungslinkwirderneutgesendet), "");
        pd.show();
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (pd.isShowing())
                pd.close();
            // The toast text has its "_email_" placeholder replaced with the current user's mail
            // address.
            if (result != null && !result.equals("NOVALIDUSER") && !result.startsWith("error"))
                Toast.makeTextOld(context,
                        TU.acc().text(R.string.aktivierungslinkwurdeerneutgesendet)
                                .replace("_email_", DataModule.getInstance().getUser().getMail()),
                        1,context.getColor(R.color.gold_BASE));
        } catch(Exception e) { }
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            response = "";
            // The id check runs before the login check, and both give the same "NOVALIDUSER"
            // marker, so the caller cannot tell them apart.
            if (!Utils.isValidUserId(DataModule.getInstance().getUser().getId())) {
                response = "NOVALIDUSER";
                return response;
            }
            if (DataModule.getInstance().getUser().isLoggedIn()) {
                RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
                client.AddParam("sendactivationcode", "sendactivationcode");
                client.AddParam("lang", DataModule.getInstance().getCurrentLang());
                client.AddParam("userid", DataModule.getInstance().getUser().getId());

                try {
                    // A failed request is only logged; the response read afterwards from the
                    // client is returned either way, and a null value suppresses the toast.
                    client.Execute(RequestMethod.GET);
                } catch (Exception e) {
                    Log.e("rest", e.getMessage());
                }
                this.response = client.getResponse();
            } else {
                this.response = "NOVALIDUSER";
                return response;
            }
        } catch (Exception ex) {
            response = "error" + ex.getMessage();
        }
        return response;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

}
