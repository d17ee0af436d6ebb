/*
 * Removes one user from the current user's ignore list on the server in a background task, then
 * fetches the updated list. doInBackground sends the remove request and then the load request, and
 * keeps the raw list text in ignoreList. onPostExecute, on the main thread, rebuilds the shared
 * list in DataModule from that text, repaints the optional list view and starts a users-online
 * reload. When the view has a pull-to-refresh spinner, the spinner runs from onPreExecute until
 * onPostExecute.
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
import org.lanririx.breathe.data.MailConfiguration;
import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;

public class RemoveIgnoreAT extends AsyncTask<Void, Void, String> {

    private CDDialog pd;
    private String response;
    /**
     * Raw ignore-list response, written by doInBackground and read by onPostExecute; AsyncTask
     * runs the second only after the first has returned.
     */
    private String ignoreList;
    Context context;
    private FlippableView view;
    private String username;
    private int userid;
    private int usertyp;
    /**
     * Optional list to repaint after the update; only the six-argument constructor sets it, so
     * with the shorter one no repaint happens.
     */
    BasicListView bview;
    private MailConfiguration cfg;

    public RemoveIgnoreAT(Context ctx, FlippableView view, int userid, int usertyp, String username) {
        this.context = ctx;
        this.view = view;
        this.username = username;
        this.userid = userid;
        this.usertyp = usertyp;
    }

    public RemoveIgnoreAT(Context ctx, FlippableView view, int userid, int usertyp, String username,
            BasicListView bview) {
        this.context = ctx;
        this.view = view;
        this.username = username;
        this.userid = userid;
        this.usertyp = usertyp;
        this.bview = bview;
    }


    @Override
    public void onPreExecute() {
        // The spinner is used only when the view is a MyRefreshableView whose swipe layout exists;
        // any other view runs the task with no progress indicator.
        if (view != null && view instanceof MyRefreshableView) {
            if ((((MyRefreshableView)view).getSwipeLayout()) != null) {
                ((MyRefreshableView)view).getSwipeLayout().setRefreshing(true);
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (view != null && view instanceof MyRefreshableView) {
            if ((((MyRefreshableView)view).getSwipeLayout()) != null) {
                ((MyRefreshableView)view).getSwipeLayout().setRefreshing(false);
            }
        }
        // Any exception here is logged, and a failing repaint also skips the users-online reload
        // below.
        try {
            // A null result, or one starting with "error", shows no message; the list rebuild and
            // the reload below still run.
            if (result != null && !result.startsWith("error")) {
                Toast.makeText(context, TU.acc().text(R.string.banremoved2), android.widget.Toast.LENGTH_LONG);
            }
            // The shown list changes only here, on the main thread, so no layout meets it half
            // rebuilt.
            if (ignoreList != null) {
                DataModule.getInstance().createIgnoreList(ignoreList);
            }
            if (bview != null) {
                bview.repaintList();
            }
            // The reload goes to the same view and leaves images unloaded.
            new LoadUsersOnlineAT(context, view, LoadUsersOnlineAT.DONT_LOAD_IMAGES).execute("");
        } catch (Exception ex) {
            Log.e("RemoveIgnoreAT", "onPostExecute failed", ex);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        try {

            // ignorelist
            RestClient ign = new RestClient(DataModule.getInstance().getServerUrl(context));

            ign.AddParam("removeignore", "removeginore");
            ign.AddParam("ignoreuser", "" + userid);
            // The requesting user's id comes from the logged-in user held by DataModule; if
            // getUser() returns null, the exception lands in the outer catch.
            ign.AddParam("meuser", DataModule.getInstance().getUser().getId());
            ign.AddParam("debug", "debug");

            // A failed request is logged. The response is still read and the reload still
            // runs.
            String removeError = null;
            try {
                ign.Execute(RequestMethod.GET);
            } catch (Exception e) {
                Log.e("rest", e.getMessage());
                removeError = "error" + e.getMessage();
            }
            String result = "";
            result = ign.getResponse();

            Log.i("UpdateBewertung", "result " + result);

            // The list is fetched only after the remove call has returned, so the server answers
            // with the list as it stands after the removal.
            RestClient ignList = new RestClient(DataModule.getInstance().getServerUrl(context));

            ignList.AddParam("loadignorelist", "loadignorelist");
            ignList.AddParam("meuser", DataModule.getInstance().getUser().getId());

            try {
                ignList.Execute(RequestMethod.GET);
            } catch (Exception e) {
                Log.e("rest", e.getMessage());
            }
            String resultignore = "";
            resultignore = ignList.getResponse();

            // onPostExecute rebuilds the local list from whatever the server returned, including
            // an empty response.
            ignoreList = resultignore;

            // onPostExecute shows the success message only when this value does not start with "error".
            if (removeError != null) {
                return removeError;
            }
            // On success the task returns a fixed localized text rather than the server's answer,
            // which only reaches the log.
            return TU.acc().text(R.string.tipp_uebermittelt);
        } catch (Exception e) {
            // Failures before the list request leave ignoreList null, so onPostExecute keeps the
            // current local list.
            return "error" + e.getMessage();
        }


    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
