/*
 * Loads the comment list of one tip off the UI thread. When the Bundle lacks its text, metadata or
 * bewcnt, it first loads the tip itself. onPreExecute empties the shared comment store and, when a
 * view is given, shows a progress dialog over it. doInBackground makes one or two GET requests
 * through RestClient and fills the Bundle and DataModule. onPostExecute redraws the adapter,
 * scrolls a NewDetail view, dismisses the dialog and starts two follow-up tasks. The caller's
 * Bundle must hold "id" and is changed in place.
 */
package org.lanririx.breathe;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import org.lanririx.breathe.at.LoadAllCommentImagesInBackground;
import org.lanririx.breathe.at.LoadUsersOnlineAT;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.CommentData;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewTipAdapter;
import org.lanririx.breathe.layout.Comments;
import org.lanririx.breathe.layout.NewDetail;
import org.lanririx.breathe.layout.TransparentProgressDialog;
import org.lanririx.breathe.setup.FlippableView;

/**
 * doInBackground returns "OK" on success or an empty string after any exception, and onPostExecute
 * runs the same way for both values.
 */
public class CommentAsyncTask extends AsyncTask<String, CommentData, String> {

    private Context context;
    private NewTipAdapter adapter;


    public FlippableView getInfo() {
        return info;
    }

    public void setInfo(Comments info) {
        this.info = info;
    }

    private FlippableView info;
    private Bundle data;
    private TransparentProgressDialog tpd;

    private ProgressBar pb;


    public CommentAsyncTask(Context context, FlippableView info, NewTipAdapter adapter, Bundle data) {

        this.info = info;
        this.context = context;
        this.data = data;
        this.adapter = adapter;
    }

    @Override
    protected void onPreExecute() {


        DataModule.getInstance().clearComments();
        DataModule.getInstance().getListedCommentsAdapter().clear();
        adapter.notifyDataSetChanged();

        // The dialog is built only when there is a view to anchor it to; otherwise tpd stays null,
        // which onPostExecute checks before dismissing.
        if (info != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vPB = inflater.inflate(R.layout.pb, null, false);
            tpd = new TransparentProgressDialog(context, vPB,(View) info,100,100,true);
            tpd.show();

        }

    }

    @Override
    protected String doInBackground(String... urls) {
        String result = "";

        try {

            boolean mustLoad = false;

            // A missing value under any one of the three keys forces the tip reload, so a caller
            // that passes all three skips the first request.
            if (data.getString("text") == null || data.getString("metadata") == null || data.getString("bewcnt") == null  )
            {
                mustLoad = true;
            }

            if (mustLoad) {

                RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
                client.AddParam("listsingletipcomplete", "listsingletipcomplete");
                client.AddParam("tipid", data.getString("id"));

                client.Execute(RequestMethod.GET);

                String response = client.getResponse();

                // This local named data hides the Bundle field, which is why the Bundle is written
                // through this.data in the lines that follow.
                TipData data = DataModule.getInstance().loadReallySingle(response);

                this.data.putString("metadata",data.getMetadata());

                if (!TextUtils.isEmpty(DataModule.getInstance().getUser().getId())) {
                    client.AddParam("userid", DataModule.getInstance().getUser().getId());
                }

                this.data.putString("text",data.getContent());
                // The date is kept as epoch milliseconds so that it fits in the Bundle as a long.
                this.data.putLong("date",data.getDate().getTime());
                this.data.putInt("bewcnt",data.bewcnt);
            }

                String userid = data.getString("userid");
                // Outside the reload block, data refers to the Bundle field again.
                String id = data.getString("id");

                RestClient restClient = new RestClient(DataModule.getInstance().getServerUrl(context));
                // This second request lists the comments of the tip with the given id, for the
                // logged-in user when there is one.
                restClient.AddParam("listcomments", "listcomments");
                restClient.AddParam("id", id);

                if (!TextUtils.isEmpty(DataModule.getInstance().getUser().getId())) {
                    restClient.AddParam("userid",DataModule.getInstance().getUser().getId());
                }

                restClient.Execute(RequestMethod.GET);

                String response = restClient.getResponse();

                // The text, val and metadata passed here come either from the caller or from the
                // reload above; getFloat yields 0 when val is absent.
                DataModule.getInstance().loadCommentsList(response,data.getString("text"),data.getFloat("val"),data.getString("metadata"),data);


            result = "OK";
        }
        catch (Exception e) {
            // A failure in either request or in parsing ends the work here with an empty result;
            // the Bundle keeps whatever was already written.
            Log.e("comments", "Error Loading Comments doInbackground");
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {



        adapter.notifyDataSetChanged();

        if (info instanceof  NewDetail ) {
            ((NewDetail)info).scrollListToPosition();

        }

        if (tpd != null && tpd.isShowing()) {
            tpd.dismiss();
        }

        // Both follow-up tasks start even when loading failed. The online-users task is created
        // with LoadUsersOnlineAT.DONT_LOAD_IMAGES, and a separate task loads the comment images.
        new LoadUsersOnlineAT(DataModule.getInstance().getMainActivity(), info, LoadUsersOnlineAT.DONT_LOAD_IMAGES).execute("");

        new LoadAllCommentImagesInBackground(DataModule.getInstance().getMainActivity(), info).execute();

    }
}
