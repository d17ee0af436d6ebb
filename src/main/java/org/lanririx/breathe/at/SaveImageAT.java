/*
 * Uploads the user's profile details, plus an optional profile picture, to the app server as one
 * multipart POST on a background thread, then refreshes the UI. onPreExecute shows a progress
 * dialog. doInBackground calls saveProfilePictureLarge and turns any exception into a string
 * starting with "error". onPostExecute closes the dialog, calls back the originating
 * FlippableView, may start a one-time detail reload and redraws the navigation drawer. The "error"
 * prefix is the only signal between the two phases: it decides whether the "saved" toast appears.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NavigationDrawerAdapterNew;
import org.lanririx.breathe.data.UserDetailDataConfiguration;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;

public class SaveImageAT extends AsyncTask<Void, Void, String> {

    Context context;
    private String response;
    private CDDialog pd;
    private String userid;
    UserDetailDataConfiguration cfg;
    private FlippableView view;

    public SaveImageAT(Context context, FlippableView view, String userid, UserDetailDataConfiguration cfg) {
        // When cfg.saveFromBack is set, the main activity held by DataModule replaces the passed
        // context for the dialog, preferences and toast below.
        if (cfg.saveFromBack) this.context = DataModule.getInstance().getMainActivity();
        else this.context = context;
        this.view = view;
        this.userid = userid;
        this.cfg = cfg;
    }

    @Override
    public void onPreExecute() {
        pd = DialogMaker.createProgressDialog(context, TU.acc().text(R.string.profilwirdgespeichert), "");
        pd.show();
    }

    @Override
    protected void onPostExecute(String result) {
        // One catch-all wraps every step, so an exception at any point silently skips all later
        // steps, including the drawer refresh and the toast.
        try {
            if (pd.isShowing())
                pd.close();

        // Refresh the view that called/instantiated me:
        view.asyncCallback(this);

        // Only a save that is not from back, made while the "detailonceloadedafterlogin2" flag is
        // unset, starts LoadDetailDataForUser; the flag is then set, so later saves skip the
        // reload.
        SharedPreferences settings = context.getSharedPreferences("WutPreferences", 0);
        boolean loaded = settings.getBoolean("detailonceloadedafterlogin2", false);
        if (!loaded && !cfg.saveFromBack) {
            new LoadDetailDataForUser(context, null, DataModule.getInstance().getUser(), 2).execute();
            settings.edit().putBoolean("detailonceloadedafterlogin2", true).commit();
        }

            // Make nav drawr fragment reload and show user details from data coming from server:
            NavigationDrawerAdapterNew adapter = ((NavigationDrawerAdapterNew) DataModule.getInstance().getMainActivity().getmNavigationDrawerFragment().getmDrawerListView().getAdapter());
            // notifyDataSetChanged makes the drawer list rebind its rows so they show the updated
            // user details.
            adapter.notifyDataSetChanged();

            // Finished show a "Saved!" message, friendly:
            if (result != null && !result.startsWith("error"))
                Toast.makeText(context, TU.acc().text(R.string.saved), 0);

        } catch(Exception e) { }
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "";
        try {
            // Any exception, including a network failure, becomes "error" plus its message, which
            // onPostExecute uses to suppress the success toast.
            result = saveProfilePictureLarge();
        } catch (Exception ex) {
            result = "error" + ex.getMessage();
        }
        return result;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Builds the request from cfg and userid and returns the server's raw response body, or ""
     * when the response has no entity; encoding and HTTP exceptions propagate to doInBackground.
     */
    private String saveProfilePictureLarge() throws UnsupportedEncodingException, IOException {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(DataModule.getInstance().getServerUrl(context));

        StringBody method = new StringBody("adddetailinformation");
        StringBody bodyUserId = new StringBody(userid);

        StringBody debug = new StringBody("debug");
        // Numeric fields are sent as their decimal strings, e.g. an age of 34 becomes the part
        // "34".
        StringBody age = new StringBody("" + cfg.age);
        StringBody sex = new StringBody(cfg.sex);
        // town and about are URL-encoded into their parts, so the server receives them
        // percent-encoded (a space as "+"), while sex is sent unchanged.
        StringBody town = new StringBody(URLEncoder.encode(cfg.town, "UTF-8"));
        StringBody notifymsg = new StringBody("" + cfg.notifymsg);
        StringBody notifytip = new StringBody("" + cfg.notifytip);
        StringBody notifycom = new StringBody("" + cfg.notifycom);
        StringBody about = new StringBody(URLEncoder.encode(cfg.about, "UTF-8"));

        MultipartEntity mpEntity = new MultipartEntity();

        mpEntity.addPart("adddetailinformation", method);
        mpEntity.addPart("userid", bodyUserId);

        // The picture part is optional; when present it is named userid + ".png", e.g. "42.png"
        // for userid "42".
        if (cfg.profilePictureByteArray != null) {
            ByteArrayBody imgData = new ByteArrayBody(cfg.profilePictureByteArray, userid + ".png");
            mpEntity.addPart("imagedata", imgData);
            // The local user's large image is replaced before the request is sent, so it holds the
            // new picture even if the upload then fails.
            DataModule.getInstance().getUser().setBigImageData(cfg.profilePictureByteArray, false);
        }

        mpEntity.addPart("age", age);
        mpEntity.addPart("sex", sex);
        mpEntity.addPart("town", town);
        mpEntity.addPart("about", about);
        mpEntity.addPart("debug", debug);
        mpEntity.addPart("notifymsg", notifymsg);
        mpEntity.addPart("notifycom", notifycom);
        mpEntity.addPart("notifytip", notifytip);

        httppost.setEntity(mpEntity);
        HttpResponse response = httpclient.execute(httppost);
        HttpEntity resEntity = response.getEntity();
        String sresp = "";

        if (resEntity != null) {
            InputStream instream = resEntity.getContent();
            sresp = convertStreamToString(instream);
            instream.close();
        }

        Log.i("UserImages", "Save Response=" + sresp);
        return sresp;
    }

    /**
     * Reads the stream as UTF-8 line by line and appends each line with a trailing "\n"; the
     * stream is closed in finally in every case.
     */
    private static String convertStreamToString(InputStream is) {
        String line = "";
        StringBuilder total = new StringBuilder();
        BufferedReader rd;
        try {
            rd = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
        } catch (UnsupportedEncodingException e1) {
            return line;
        }
        try {
            while ((line = new String(rd.readLine().getBytes(),"UTF-8")) != null) {
                String s = new String(line.getBytes(),"UTF-8");
                total.append(s + "\n");
            }
        } catch (Exception e) {
            // A read error is only printed; the lines appended before it are still returned.
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }

        return total.toString();
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
