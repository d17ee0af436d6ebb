/*
 * Asks the server to issue a new password for a given username in the background, and reports the
 * outcome on the login screen. execute takes the username as its first argument. doInBackground
 * maps the server reply, or any exception, to one of three result codes. onPostExecute hides the
 * optional progress bar, switches the LoginActivity back to its login form and shows a toast that
 * matches the code.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import org.lanririx.breathe.LoginActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.Toast;

public class RestorePwdAT extends AsyncTask<String, String, Integer> {
    /**
     * Result codes passed from doInBackground to onPostExecute; because they are constant values,
     * they can serve as switch case labels.
     */
    final int OK = 0;
    final int NO_PWD_FOUND = -1;
    final int NETWORK_ERROR = -2;
    private Context context;
    String user;
    /**
     * Text of the exception that led to NETWORK_ERROR, set on the background thread and shown by
     * onPostExecute.
     */
    String networkerrormsg;
    private ProgressBar pb;
    boolean storePwd;

    public RestorePwdAT(Context context, ProgressBar pb) {
        this.context = context;
        this.pb = pb;
    }

    public RestorePwdAT(Context context, ProgressBar pb, boolean aStorePwd) {
        this.context = context;
        this.pb = pb;
        this.storePwd = aStorePwd;
    }

    @Override
    protected void onPreExecute() {
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (pb != null) {
            pb.setVisibility(View.GONE);
        }

        // The context must be a LoginActivity, or this cast throws.
        LoginActivity pi = (LoginActivity)context;
        String msg;
        // The Integer is unboxed here, and only the three codes doInBackground can return are
        // handled.
        switch (result) {
            case OK:
                try {

                    pi.transformToLoginForm(true);
                    msg = TU.acc().text(R.string.pwdfound);
                    Toast.makeTextOld(context, msg, android.widget.Toast.LENGTH_LONG, ColorUtils.darker(
                            ColorUtils.getColorDark(context), 1.2f));

                } catch (Exception ex) {
                    Log.e("LoginAT", "login ok but failed to start new intent with " + (ex.getMessage() != null ? ex
                            .getMessage() : ex.toString()));
                }
                break;
            case NETWORK_ERROR:
                pi.transformToLoginForm(true);
                Toast.makeTextOld(context, networkerrormsg, android.widget.Toast.LENGTH_LONG, Color.RED);
                break;
            case NO_PWD_FOUND:
                pi.transformToLoginForm(true);
                msg = TU.acc().text(R.string.nopwdfound);
                Toast.makeTextOld(context, msg, android.widget.Toast.LENGTH_LONG, Color.RED);
                break;
        }
    }

    @Override
    protected Integer doInBackground(String... arg0) {

        int result;

        try {
            // The username is the first execute argument; calling execute with none throws here
            // and ends as NETWORK_ERROR.
            this.user = arg0[0];
            result = checkUser();
        } catch (Exception ex) {
            // Falls back to toString when the exception has no message, so the toast still has
            // text.
            networkerrormsg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            result = NETWORK_ERROR;
        }
        return result;
    }

    public Integer checkUser() throws Exception {

        RestClient test = new RestClient(DataModule.getInstance().getServerUrl(context));
        test.AddParam("getnewpw", "getnewpw");
        test.AddParam("lang", DataModule.getInstance().getCurrentLang());

        test.AddParam("username", this.user);
        test.Execute(RequestMethod.GET);

        String strReturn = test.getResponse();

        // check server response
        if (strReturn.contains("NOPWDFOUND"))
            return NO_PWD_FOUND;
        else
            return OK;

    }

}
