/*
 * Saves one calendar entry for a user on the server in a background task, behind a progress
 * dialog. onPreExecute opens the dialog. doInBackground sends the entry's day as a Julian day
 * number plus two URL-encoded text fields, and returns the server reply or an "error" text.
 * onPostExecute closes the dialog, hands the task back to the view and shows a saved notice.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.CalendarConfiguration;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;

public class SaveCalendarEntryAT extends AsyncTask<Void, Void, String> {

    private CDDialog pd;
    private String response;
    Context context;
    private FlippableView view;
    private String userid;
    /**
     * Entry to save; its day, fuehle and about values are read on the background thread while the
     * task runs.
     */
    CalendarConfiguration cfg;

    public SaveCalendarEntryAT(Context ctx, FlippableView view, String userid, CalendarConfiguration cfg) {
        this.context = ctx;
        this.view = view;
        this.userid = userid;
        this.cfg = cfg;
    }

    @Override
    public void onPreExecute() {
        // The dialog is made here on the main thread before doInBackground starts, and
        // onPostExecute relies on it when it calls pd.isShowing().
        pd = DialogMaker.createProgressDialog(context, TU.acc().text(R.string.dlg_load), "");
        pd.show();
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (pd.isShowing()) {
                pd.close();
            }

            // A null view throws here, and the catch below then also skips the saved notice.
            view.asyncCallback(this);

            // Shown whatever the server returned, unless the request itself failed.
            if (result == null || !result.startsWith("error")) {
                Toast.makeText(context, TU.acc().text(R.string.saved), android.widget.Toast.LENGTH_SHORT);
            }

        } catch (Exception ex) {
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        try {

            // saveProfilePictureLarge catches its own exceptions and returns "error" followed by
            // the message on failure.
            return saveProfilePictureLarge();

        } catch (Exception e) {
            return "error" + e.getMessage();
        }
    }

    private String saveProfilePictureLarge() throws UnsupportedEncodingException, IOException {

        String result = "";
        try {

            RestClient comm = new RestClient(DataModule.getInstance().getServerUrl(context));

            comm.AddParam("blaaa", "blaaa");
            comm.AddParam("userid", userid);
            comm.AddParam("debug", "debug");

            // convert cfg.day to a Julian day

            long utcValue = TimeUnit.MILLISECONDS.toSeconds(TimeZone.getDefault().getOffset(cfg.day.getDate().getTime()));

            // getJulianDay counts the day in local time using that offset, so an entry at 00:30
            // local time in a UTC+2 zone stays on its local date instead of falling on the
            // previous UTC day.
            long julianDay = Time.getJulianDay(cfg.day.getDate().getTime(), utcValue);

            comm.AddParam("day", "" + julianDay);

            // Concatenating with "" turns a null value into the text "null" before it is encoded.
            comm.AddParam("fuehle", URLEncoder.encode(cfg.fuehle + "", "UTF-8"));
            comm.AddParam("about", URLEncoder.encode(cfg.about + "", "UTF-8"));

            comm.Execute(RequestMethod.GET);

            // The raw reply becomes the task result, and onPostExecute looks only at whether it
            // starts with "error".
            result = comm.getResponse();

        } catch (Exception ex) {
            result = "error" + ex.getMessage();
        }

        return result;
    }

    /**
     * Reads the stream as UTF-8 lines and adds a newline after each one. Reading stops at the
     * first exception and returns the text gathered so far, and the stream is closed in the
     * finally block. If the UTF-8 reader cannot be made, it returns an empty string.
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
