/*
 * Background task behind CreateAccountActivity that registers a new account. onPreExecute shows a
 * progress dialog and disables the activity's user, mail and login controls. doInBackground runs
 * checkUser, which validates the typed name and mail locally and then makes three sequential GET
 * requests: name taken, mail taken, then create. onPostExecute re-enables the controls and turns
 * the result code into a red toast, or on OK stores the credentials and shows confirmation
 * dialogs. On success the server reply is kept in accokmsg, and later steps split it on ';' to
 * read name, password and user ID at positions 1, 2 and 3.
 */
package org.lanririx.breathe.at;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;

import org.lanririx.breathe.CreateAccountActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.EmailValidator;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.UserValidator;

public class CreateAccountAT extends AsyncTask<String, String, Integer> {
    /**
     * Result codes passed from doInBackground to the switch in onPostExecute.
     */
    final int OK = 0;
    final int REGEX_ERROR_USER = -1;
    final int USER_EXSTS = -2;
    final int NETWORK_ERROR = -3;
    private String mail = "someone@mail.example";
    final int REGEX_ERROR_MAIL = -4;
    final int NO_GPS = -5;
    final int MAIL_EXISTS = -6;
    final int ADDRESS_PARSE_FAILURE = -7;
    final int ACC_FAILED = -8;
    final int DEVICE_BANNED = -952;
    /**
     * Written by checkUser on the worker thread and read on the UI thread; AsyncTask runs
     * onPostExecute only after doInBackground has returned.
     */
    String accfailedmsg = "";
    String accokmsg = "";
    private ProgressBar pb;
    private CreateAccountActivity context;
    private ImageView ok, fail;
    private String mUserid;
    private CDDialog dialog;
    /**
     * msg holds the exception text shown for NETWORK_ERROR; user holds args[0] and fills the
     * "_user_" placeholders.
     */
    private String msg = "", user = "";
    String country, countryCode;
    Button gps, create;
    int cnt, cnt2;

    /**
     * This constructor leaves the progress bar, result icons, buttons and country fields null. The
     * null checks in onPreExecute and onPostExecute skip those views, and country and countryCode
     * are sent as null.
     */
    public CreateAccountAT(CreateAccountActivity context) {
        this.context = context;
        this.dialog = DialogMaker.createProgressDialog(context, TU.acc().text(R.string.dlg_load), "");
    }

    public CreateAccountAT(CreateAccountActivity context, ProgressBar pb,
                           ImageView ok, ImageView fail, String mail, Button gps, Button create, String country, String countryCode) {
        this.context = context;
        this.pb = pb;
        this.ok = ok;
        this.fail = fail;
        this.gps = gps;
        this.create = create;
        this.country = country;
        this.countryCode = countryCode;
        this.dialog = DialogMaker.createProgressDialog(context, TU.acc().text(R.string.dlg_load), "");
    }

    @Override
    protected void onPreExecute() {
        // A failure to show the dialog is swallowed so the task still runs, just without visible
        // progress.
        try {
            if (dialog != null)
                dialog.show();
        } catch (Exception ex) {
        }
        if (pb != null) {
            pb.setVisibility(View.GONE);
        }
        // The activity's user, mail and tologin views must exist; unlike the optional views they
        // are not null-checked.
        context.user.setEnabled(false);
        context.mail.setEnabled(false);
        context.tologin.setEnabled(false);
        if (ok != null && fail != null) {
            ok.setVisibility(View.GONE);
            fail.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostExecute(Integer success) {
        if (dialog != null && dialog.isShowing())
            dialog.close();
        if (gps != null) {
            gps.setEnabled(true);
        }
        if (create != null) {
            create.setEnabled(true);
        }

        if (pb != null) {
            pb.setVisibility(View.GONE);

        }
        context.user.setEnabled(true);
        context.mail.setEnabled(true);
        context.tologin.setEnabled(true);

        String txt;
        // Each error code shows a red toast; NO_GPS shows nothing and only the re-enabled controls
        // remain.
        switch (success) {
            case DEVICE_BANNED:
                Toast.makeTextOld(context, accfailedmsg, 1, Color.RED);
                break;
            case ACC_FAILED:
                txt = accfailedmsg;
                Toast.makeTextOld(context, txt, 1, Color.RED);
                break;

            case ADDRESS_PARSE_FAILURE:
                txt = TU.acc().text(R.string.addressfailure);
                Toast.makeTextOld(context, txt, 1, Color.RED);
                break;
            case MAIL_EXISTS:
                txt = TU.acc().text(R.string.mailexists);
                Toast.makeTextOld(context, txt, 1, Color.RED);
                break;
            case REGEX_ERROR_MAIL:
                txt = TU.acc().text(R.string.noemail);
                txt = txt.replace("_user_", user);
                Toast.makeTextOld(context, txt, 1, Color.RED);
                break;
            case NETWORK_ERROR:
                txt = msg;
                Toast.makeTextOld(context, txt, 1, Color.RED);
                break;
            case USER_EXSTS:
                if (ok != null && fail != null)
                    fail.setVisibility(View.VISIBLE);
                txt = TU.acc().text(R.string.userexists);
                // This message uses the name currently in the text field rather than args[0].
                txt = txt.replace("_user_", context.user.getText().toString());
                Toast.makeTextOld(context, txt, 1, Color.RED);
                break;
            case REGEX_ERROR_USER:
                if (ok != null && fail != null)
                    fail.setVisibility(View.VISIBLE);

                txt = TU.acc().text(R.string.regexuserfail);
                Toast.makeTextOld(context, txt, 1, Color.RED);
                break;
            case NO_GPS:

                break;
            case OK:
                if (ok != null && fail != null)
                    ok.setVisibility(View.VISIBLE);

                // Example: reply "OK;u;p;42" gives data[1] "u" and data[2] "p". A reply with fewer
                // than three fields throws here.
                String[] data = accokmsg.split(";");

                String username = data[1].replace("\n", "");
                String password = data[2].replace("\n", "");
                // The credentials are committed to "WutPreferences" before any dialog appears, so
                // they persist even if the flow stops at a dialog.
                SharedPreferences settings = context.getSharedPreferences("WutPreferences", 0);
                SharedPreferences.Editor edit = settings.edit();
                edit.putString("user", username);
                edit.putString("pwd", password);
                edit.commit();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", "created");

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.acccreatedtitle);

                String text = (context.getText(R.string.acccreatedtext).toString().replace("_pwd_",
                        password).replace("_user_", user).replace("_mail_", context.mail.getText()));
                builder.setMessage(text);
                builder.setIcon(ContextCompat.getDrawable(context,R.drawable.icon));
                // Only non-pro users get the OK button that continues to the picture question or
                // to login.
                if (DataModule.getInstance().getUser().isPro()) {

                } else
                    builder.setPositiveButton(R.string.okok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            final Bitmap b = DataModule.getInstance().getBitmapFromMemCache("", 400, 400);

                            // With a cached bitmap the user is asked about the picture; otherwise
                            // login starts and the activity finishes with result code 101 and
                            // extra result=created.
                            if (b != null) {
                                showAskPinnwandBild(b);
                            } else {
                                end();
                                context.setResult(101, returnIntent);
                                context.finish();
                            }
                        }
                    });

                builder.setCancelable(false);
                builder.show();
                break;

        }


    }

    /**
     * Asks whether to take over the cached picture, then always ends with login and the same
     * finish as the OK path. The user ID comes from the fourth reply field; it stays "-2" when the
     * reply has no such field.
     */
    private void showAskPinnwandBild(final Bitmap b) {



        final Intent returnIntent = new Intent();
        returnIntent.putExtra("result", "created");
        String[] d = accokmsg.split(";");
        String username = d[1].replace("\n", "");
        String password = d[2].replace("\n", "");
        String userID = "-2";
        try {
            userID = d[3].replace("\n", "");
        } catch (Exception ex) {

        }
        // Stored in a field so the button listener below can key the picture cache by the new
        // user's ID.
        mUserid = userID;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.bilduebernehmen);
        String text = (context.getText(R.string.bilduebernehmentext).toString());
        builder.setMessage(text);
        builder.setIcon(ContextCompat.getDrawable(context,R.drawable.photo));
        if (DataModule.getInstance().getUser().isPro()) {

        } else {
            builder.setPositiveButton(R.string.okok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                    final ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                    // Compressed as PNG, which is lossless, so the quality of 100 has no effect on
                    // the stored bytes.
                    b.compress(
                            Bitmap.CompressFormat.PNG,
                            100, byteArrayBitmapStream);
                    byte[] byteArray = byteArrayBitmapStream.toByteArray();
                    DataModule.getInstance().addBitmapToMemoryCache(mUserid, byteArray);
                    // Both buttons start login before finishing, so the new account is logged in
                    // whichever answer is chosen.
                    end();

                    context.setResult(101, returnIntent);
                    context.finish();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    end();

                    context.setResult(101, returnIntent);
                    context.finish();


                }
            });
        }
        builder.setCancelable(false);

        builder.show();


    }

    /**
     * Re-parses accokmsg and starts a LoginAT with the new name and password, passing username and
     * true to its constructor.
     */
    private void end() {
        String[] data = accokmsg.split(";");
        String username = data[1].replace("\n", "");
        String password = data[2].replace("\n", "");
        new LoginAT(context, null, username, true, null).execute(username, password);
    }

    @Override
    protected Integer doInBackground(String... args) {
        Integer res = null;
        try {
            // args[0] is required; calling execute with no arguments throws here and ends as
            // NETWORK_ERROR with that exception's text.
            user = args[0];
            Log.i("SE_CreateAccountAT", "creating account...");

            res = checkUser();
            return res;
        } catch (Exception e) {
            // Falls back to toString when the exception has no message, so the toast still has
            // text.
            msg = e.getMessage() != null ? e.getMessage() : e.toString();

            return NETWORK_ERROR;
        }
    }

    // validates the input, checks that user name and mail are free and creates the account
    public Integer checkUser() throws Exception {

        UserValidator uv = new UserValidator();
        // The mail is only validated when the name passes, so a bad name is reported before a bad
        // mail.
        if (!uv.validate(context.user.getText().toString().trim())) {
            return REGEX_ERROR_USER;
        } else {
            EmailValidator ev = new EmailValidator();
            String mail = context.mail.getText().toString().trim();
            if (!ev.validate(mail)) {
                return REGEX_ERROR_MAIL;
            }
        }

        RestClient client = null;
        String user = context.user.getText().toString().trim();
        String mail = context.mail.getText().toString().trim();


        client = new RestClient(DataModule.getInstance().getServerUrl(context));
        client.AddParam("checkuser", "checkuser");
        client.AddParam("username", user);
        client.Execute(RequestMethod.GET);


        String response = client.getResponse();
        Log.i("SE_CreateAccountAT", "result = " + response);
        // Any reply containing USERBELEGT counts as taken; the mail check and account creation are
        // then skipped.
        if (response.contains("USERBELEGT"))
            return USER_EXSTS;

        client = new RestClient(DataModule.getInstance().getServerUrl(context));
        client.AddParam("ueberpruefenachr", "ueberpruefenachr");
        client.AddParam("debug", "debug");
        client.AddParam("nachaddr", mail);
        client.Execute(RequestMethod.GET);
        response = client.getResponse();

        if (response.contains("MAILBELEGT"))
            return MAIL_EXISTS;


        Log.i("SE_CreateAccountAT", "GPS Signal retrieved!");
        Log.i("SE_CreateAccountAT", "Creating account now...");
        client = new RestClient(DataModule.getInstance().getServerUrl(context));
        String accCreateParam;
        // A stored accountverify of 1 selects the "acccreatelink" command; any other value,
        // including the default 0, selects "createaccount".
        if (DataModule.getInstance().getMainActivity().getSharedPreferences().getInt("accountverify", 0) == 1) {
            accCreateParam = "acccreatelink";
        } else {
            accCreateParam = "createaccount";
        }
        client.AddParam(accCreateParam, accCreateParam);

        client.AddParam("username", user);
        client.AddParam("email", mail);
        // The location and url fields are always sent empty.
        client.AddParam("lng", "");
        client.AddParam("lat", "");
        client.AddParam("url", "");
        client.AddParam("zip", "");

        client.AddParam("city", "");
        client.AddParam("lang", DataModule.getInstance().getCurrentLang());
        client.AddParam("countrycode", countryCode);
        client.AddParam("country", country);

        client.Execute(RequestMethod.GET);
        response = client.getResponse();

        // Success means the reply contains "OK" anywhere; the whole reply is kept for parsing or
        // for the failure toast.
        if (!response.contains("OK")) {
            accfailedmsg = response;
            return ACC_FAILED;
        } else {
            accokmsg = response;
            return OK;
        }


    }

    protected void onProgressUpdate(String... progress) {

    }

    /**
     * Publishes the number as text; onProgressUpdate ignores it.
     */
    public void newProgress(int prog) {
        publishProgress("" + prog);
    }


}
