/*
 * Requests deletion of the current user's account on the server and then logs the user out
 * locally. doInBackground sends the request only when the user is logged in, marking "accdeleted"
 * in preferences first. It ignores the reply and any exception, and always returns "OK".
 * onPostExecute then closes the progress dialog, removes the stored user and pwd, resets the
 * in-memory user, shows a red toast and finishes the calling activity, whatever happened in the
 * background.
 */
package org.lanririx.breathe.at;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.Settings;

import java.util.UUID;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;

public class DeleteAccountAT extends AsyncTask<Void, Void, String> {

    Context context;
    CDDialog dialog;
    private boolean silent = false;
    String userid;
    String tipid;
    FlippableView view;

    public DeleteAccountAT(Context ctx, FlippableView view) {
        this.context = ctx;
        this.view = view;
    }

    @Override
    public void onPreExecute() {
        // The "_name_" placeholder in the title text is replaced with an empty string.
        dialog = DialogMaker.createProgressDialog(context, TU.acc()
                .text(R.string.deleteaccounttitle).replace("_name_", ""), "");
        dialog.show();
    }

    @Override
    protected void onPostExecute(final String result) {
        try {

            if (dialog.isShowing()) {
                dialog.close();
            }

            // These preferences come from the main activity held by DataModule, not from the
            // context passed to the constructor.
            SharedPreferences settings = DataModule.getInstance().getMainActivity()
                    .getSharedPreferences("WutPreferences",
                            DataModule.getInstance().getMainActivity().MODE_PRIVATE);

            // Both entries are removed whether or not the request was sent or succeeded.
            settings.edit().remove("user").commit();
            settings.edit().remove("pwd").commit();

            // This resets the shared user object, so other screens see the user as logged out even
            // if deletion never reached the server.
            DataModule.getInstance().getUser().setLoggedIn(false);
            DataModule.getInstance().getUser().setName("");

            Toast.makeTextOld(DataModule.getInstance().getMainActivity(), TU.acc()
                    .text(R.string.loschungbeantragt), 1, Color.RED);
            // Only an Activity context is finished; any other context just gets the toast.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected String doInBackground(Void... params) {
        try {


            // When the user is logged out nothing is sent, but onPostExecute still clears the
            // stored credentials, because this method returns "OK" anyway.
            if (DataModule.getInstance().getUser().isLoggedIn()) {
                SharedPreferences settings = context.getSharedPreferences(
                        "WutPreferences", context.MODE_PRIVATE);

                String pwd = settings.getString("password", "");
                // The value sent is the stored "pwd" entry with line breaks removed, for example
                // "abc\n" becomes "abc". A missing entry gives an empty string.
                pwd = settings.getString("pwd", "");
                pwd = pwd.replace("\n", "");

                RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
                client.AddParam("deleteuser", "deleteuser");
                client.AddParam("userid", DataModule.getInstance().getUser().getId());
                client.AddParam("pwd", pwd);
                String androidId;
                try {
                    androidId = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    // If ANDROID_ID is null or empty, or its lookup throws, the stored "deviceid"
                    // is used instead. Without a stored value a fresh random UUID is sent, and it
                    // is not saved.
                    if (androidId != null && androidId.length() > 0) {
                    } else {
                        settings = context.getSharedPreferences("WutPreferences", context.MODE_PRIVATE);
                        androidId = settings.getString("deviceid", UUID.randomUUID().toString());
                    }
                } catch (Exception e) {
                    settings = context.getSharedPreferences("WutPreferences", context.MODE_PRIVATE);
                    androidId = settings.getString("deviceid", UUID.randomUUID().toString());
                }

                client.AddParam("deviceid", androidId);
                client.AddParam("debug", "debug");
                client.AddParam("lang", DataModule.getInstance().getCurrentLang());

                // The flag is committed before the request runs, so it stays set even when the
                // request throws.
                settings.edit().putBoolean("accdeleted", true).commit();
                client.Execute(RequestMethod.POST);
                // The reply is read but never used; the task reports "OK" regardless of what the
                // server answers.
                client.getResponse();
                System.out.println("test");
            }
        } catch (Exception e) {

        }
        // This is reached on every path, because all exceptions above are swallowed.
        return "OK";
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
