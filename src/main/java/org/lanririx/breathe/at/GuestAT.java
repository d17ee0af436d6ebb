/*
 * Creates a guest account on the server for the requested name, then logs in with it and closes
 * the account-creation screen. doInBackground stores the raw reply in the response field, and
 * onPostExecute reads that field rather than its result parameter. A reply containing "FEHLER"
 * means failure. Otherwise the second semicolon-separated field is the assigned name, which is
 * saved to preferences with the fixed guest password before LoginAT is started.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.lanririx.breathe.CreateAccountActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.Toast;

public class GuestAT extends AsyncTask<Void, Void, String> {

    CreateAccountActivity context;
    private CDDialog pd;
    String username = "";
    private String response;


    public GuestAT(CreateAccountActivity ctx, String username) {
        this.context = ctx;
        this.username = username;
    }

    @Override
    public void onPreExecute() {
        pd = DialogMaker.createProgressDialog(context,
                TU.acc().text(R.string.dlg_load), "");
        pd.show();
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (pd.isShowing()) {
                pd.close();
            }
            // If the request threw, response is still null and this call throws, so the catch
            // below shows the guest-error toast.
            if (response.contains("FEHLER")) {
                Toast.makeText(context, TU.acc().text(R.string.guesterror),
                        1);
            } else {
                // For a reply "x;guest7\n" the name is "guest7". A reply without a semicolon
                // throws here and is caught below.
                String newusername = response.split(";")[1].replace("\n", "");

                Toast.makeText(context, TU.acc().text(R.string.guestnameis).replace("_user_", newusername),
                        1);
                SharedPreferences settings = context.getSharedPreferences(
                        "WutPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = settings.edit();
                // The new name goes under the key "password" and the fixed guest password under
                // "pwd".
                edit.putString("password", newusername);
                edit.putString("pwd", "guestuser");
                // commit writes synchronously, so both values are stored before the login task
                // starts.
                edit.commit();
                new LoginAT(context, null, true, newusername, true).execute(newusername, "guestuser");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result","created");
                // Result code 101 with the extra result=created is returned to the calling
                // activity, and finish closes this screen.
                context.setResult(101,returnIntent);
                context.finish();

            }
        } catch (Exception e) {
            Toast.makeText(context, TU.acc().text(R.string.guesterror),
                    1);
        }
    }

    @Override
    protected String doInBackground(Void... mArgs) {
        String s;
        try {
            RestClient client = new RestClient(DataModule.getInstance()
                    .getServerUrl(context));
            client.AddParam("guest", "guest");
            client.AddParam("guestname", username);
            client.Execute(RequestMethod.GET);
            response = client.getResponse();
            s = response;
        } catch (Exception ex) {
            s = "error" + ex.getMessage();

        }
        return s;
    }

    /**
     * Returns the raw server reply, or null before the request finished or if it failed.
     */
    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

}
