/*
 * Uploads each gallery image held by a GaleryContainer to the server in a background task, one
 * multipart POST per slot, behind a progress dialog. Each slot that has image data is sent on
 * every run, and no load time is recorded. onPostExecute closes the dialog, calls back a view if
 * one is set, and shows a saved notice only for a non-null result that does not start with
 * "error".
 */
package org.lanririx.breathe.at;

import android.content.Context;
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
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.GaleryContainer;
import org.lanririx.breathe.layout.GaleryView;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;

public class SaveGaleryFromContainerAT extends AsyncTask<Void, Void, String> {

    private CDDialog pd;
    private String response;
    Context context;
    private FlippableView view;
    private String userid;
    private GaleryContainer container;

    /**
     * Takes no view; onPostExecute checks view for null before the callback.
     */
    public SaveGaleryFromContainerAT(Context ctx, String userid, GaleryContainer container) {
        this.context = ctx;
        this.container = container;
        this.userid = userid;
    }

    @Override
    public void onPreExecute() {
        // The dialog is made here before the background work starts, and onPostExecute calls
        // pd.isShowing() on it.
        pd = DialogMaker.createProgressDialog(context, TU.acc().text(R.string.dlg_load), "");
        pd.show();
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (pd.isShowing()) {
                pd.close();
            }

            if (this.view != null) {
                view.asyncCallback(this);
            }

            // Here a null result shows no notice; the upload method returns "" once all slots are
            // done, which counts as success.
            if (result != null && !result.startsWith("error")) {
                Toast.makeText(context, TU.acc().text(R.string.saved), android.widget.Toast.LENGTH_SHORT);
            }

        } catch (Exception ex) {
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        try {

            return saveProfilePictureLarge();

        } catch (Exception e) {
            return "error" + e.getMessage();
        }
    }

    private String saveProfilePictureLarge() throws UnsupportedEncodingException, IOException {

        for (int i=0; i < container.getGalerySize(); i++) {
            
            GaleryView gv = container.getCurrentGaleryView(i);
            if (gv == null) {
                continue; 
            }
            byte[] arr = gv.getImageData();
            String about = gv.getAbout();
            
            // Only slots with image data are posted; a slot with text but no image is left out.
            if (arr == null) {
                continue; 
            }
            
            // A new client is made for each slot, so each image goes in its own request.
            HttpClient httpclient = new DefaultHttpClient();


            HttpPost httppost = new HttpPost(DataModule.getInstance().getServerUrl(context));

            StringBody breathe = new StringBody("bilder");

            StringBody userData = new StringBody(userid);
            // Sent 1-based: slot 0 is posted with index "1".
            StringBody index = new StringBody("" + (i+1));

            StringBody debug = new StringBody("debug");
            // A null about text throws from encode and ends the loop, leaving later slots unsent;
            // doInBackground then returns "error" followed by the message.
            StringBody aboutd = new StringBody(URLEncoder.encode(about, "UTF-8"));

            // binary image body.

            MultipartEntity mpEntity = new MultipartEntity();

            mpEntity.addPart("bilder", breathe);
            mpEntity.addPart("debug", debug);
            mpEntity.addPart("about", aboutd);

            mpEntity.addPart(("userid"), userData);
            mpEntity.addPart(("index"), index);

            if (arr != null) {
                // String concatenation makes the file name from the user id, "_", the slot number
                // and a literal 1: user "42" at slot 2 gives "42_21.png".
                ByteArrayBody fd = new ByteArrayBody(arr, userid + "_" + (i) + 1 + ".png");

                mpEntity.addPart("imagedata", fd);
            }

            httppost.setEntity(mpEntity);
            // Any failure here stops the loop. Slots before it are already on the server and are
            // sent again on the next run, since nothing here records them.
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity resEntity = response.getEntity();

            String sresp = "";

            if (resEntity != null) {
                InputStream in = resEntity.getContent();

                sresp = convertStreamToString(in);
                in.close();

            }

            // The reply is only logged and does not change the task result.
            Log.i("UserImages", "Save Response=" + sresp);
        }

        return "";

    }

    /**
     * Reads the stream as UTF-8 lines with a newline after each, and closes the stream in the
     * finally block. Reading stops at the first exception and returns the text gathered so far; if
     * the UTF-8 reader cannot be made, it returns "".
     */
    private static String convertStreamToString(InputStream is) {

        String line = "";

        StringBuilder total = new StringBuilder();

        // Wrap a BufferedReader around the InputStream
        BufferedReader rd;
        try {
            rd = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
        } catch (UnsupportedEncodingException e1) {
            return line;
        }

        // Read response until the end
        try {

            while (true) {
                try {
                    String nline = rd.readLine();
                    line = new String(nline.getBytes(), "UTF-8");
                    if (line == null)
                        break;

                    if (line != null) {
                        line = new String(line.getBytes(), "UTF-8");
                        total.append(line + "\n");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }
            }
            return total.toString();
        } finally {

            // Close InputStream
            try {
                is.close();
            } catch (IOException e) {
            }

        }

    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

}
