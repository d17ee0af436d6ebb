/*
 * Sends a user's new status for a challenge to the server in the background, then posts a matching
 * comment on that challenge, while a progress dialog stays open. onPreExecute shows the dialog,
 * doInBackground makes a GET request carrying the status and then a POST carrying a localized
 * message and a metadata tag, and onPostExecute closes the dialog, shows a toast unless silent,
 * and hands the task back to the calling view.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import java.net.URLEncoder;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.Challenge;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDProgressDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;

public class UpdateChallengeStatusAT extends AsyncTask<Void, Void, String> {

    /**
     * Sent as the "status" parameter; any other value still sends the comment request, but with an
     * empty message and empty metadata.
     */
    public static final int STATUS_PARTICIPATING = 1;
    public static final int STATUS_FULFILLED = 2;
    public static final int STATUS_FAILED = 3;

    Challenge challenge;
    int status;
    Context context;
    FlippableView view;
    private CDProgressDialog pd;
    /**
     * Suppresses only the toasts; the dialog is still shown and closed, and the view callback
     * still runs.
     */
    private boolean silent = false;

    public UpdateChallengeStatusAT(Context context, FlippableView view, Challenge challenge, int status) {
        this.context = context;
        this.view = view;
        this.challenge = challenge;
        this.status = status;
    }

    @Override
    public void onPreExecute() {
        // Created on the UI thread before the background work starts, so pd is set by the time
        // onPostExecute reads it.
        pd = DialogMaker.createProgressDialog(context, TU.acc().text(R.string.dlg_load_tip), "");
        pd.show();
    }

    @Override
    protected void onPostExecute(String result2) {
        try {
            if (pd.isShowing())
                pd.close();

            // STATUS_PARTICIPATING has no toast, so that status only refreshes the view.
            if (!silent) {
                if (status == UpdateChallengeStatusAT.STATUS_FULFILLED)
                    Toast.makeText(context, TU.acc().text(R.string.challengebestandenmeldung), 1);
                else if (status == UpdateChallengeStatusAT.STATUS_FAILED)
                    Toast.makeText(context, TU.acc().text(R.string.challengefailedmeldung), 1, (View) view, R.color.red_BASE);
            }
            // Refresh the view that called/instantiated me:
            if (view != null) view.asyncCallback(this);
        } catch (Exception e) { }
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // First request: a GET that records the status for this user and challenge; its
            // response is fetched but not used.
            RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
            client.AddParam("challstatus", "challstatus");
            client.AddParam("status", "" + status);
            client.AddParam("userid", DataModule.getInstance().getUser().getId());
            client.AddParam("challengeid", challenge.id);
            client.AddParam("debug", "debug");
            client.Execute(RequestMethod.GET);
            client.getResponse();
            System.out.println("test");

            // A new client is built so the parameters of the status request are not carried into
            // the comment request.
            client = new RestClient(DataModule.getInstance().getServerUrl(context));
            client.AddParam("writechallcomment", "writechallcomment");
            client.AddParam("username", DataModule.getInstance().getUser().getName());
            client.AddParam("challengeid", challenge.id);
            client.AddParam("userid", DataModule.getInstance().getUser().getId());
            client.AddParam("token", DataModule.getInstance().getUser().getPwd());

            String commentMessage = "";
            String metadata = "";

            // Picks the localized text and tag, e.g. STATUS_FAILED (3) gives the not-made-it
            // message with emoji and metadata "failed".
            if (status == UpdateChallengeStatusAT.STATUS_FAILED) {
                commentMessage = TU.acc().text(R.string.ichhabeesnichtgeschafft) + " 😟😟😟";
                metadata = "failed";
            }
            else if (status == UpdateChallengeStatusAT.STATUS_FULFILLED) {
                commentMessage = TU.acc().text(R.string.ichhabeesgeschafft) + " \uD83C\uDFC6\uD83C\uDFC6\uD83C\uDFC6";
                metadata = "fulfilled";
            } else if (status == UpdateChallengeStatusAT.STATUS_PARTICIPATING) {
                metadata = "participating";
                commentMessage = TU.acc().text(R.string.iamparticipating) + " 🙌🙌🙌";
            }

            // Only the message is URL-encoded, using the platform default charset of the
            // one-argument encode; metadata and lang are added as they are.
            client.AddParam("usermessage", URLEncoder.encode(commentMessage));
            client.AddParam("metadata", metadata);
            client.AddParam("lang", DataModule.getInstance().getCurrentLang());
            client.Execute(RequestMethod.POST);
        } catch (Exception ex) {
        }
        // Any exception from either request is caught above, so this value is returned whether or
        // not the requests succeeded.
        return "OK";
    }

    public boolean isSilent() {
        return silent;
    }

    /**
     * Has an effect only if called before onPostExecute runs, since that is where the flag is
     * read.
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

}
