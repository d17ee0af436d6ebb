/*
 * Reloads one challenge and its comment list off the UI thread. onPreExecute empties the shared
 * comment store in DataModule and redraws the adapter. doInBackground then makes two GET requests
 * through RestClient: the first fetches the challenge and writes its fields back into the caller's
 * Bundle, and the second fetches the comments using the id it just stored. onPostExecute refreshes
 * the list and hands the finished task back to the view through asyncCallback. The Bundle must
 * already hold "challengeid" and is changed in place. A NewChallengeDetail view has its
 * update-running flag set true before the work and false after it.
 */
package org.lanririx.breathe;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.Challenge;
import org.lanririx.breathe.data.ChallengesAdapter;
import org.lanririx.breathe.data.CommentData;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.Comments;
import org.lanririx.breathe.layout.NewChallengeDetail;
import org.lanririx.breathe.layout.NewDetail;
import org.lanririx.breathe.layout.TransparentProgressDialog;
import org.lanririx.breathe.setup.FlippableView;

/**
 * The result is "OK" on success and an empty string if any step threw, and onPostExecute runs the
 * same steps in both cases.
 */
public class ChallengesCommentAsyncTask extends AsyncTask<String, CommentData, String> {

    private Context context;
    private ChallengesAdapter adapter;

    public FlippableView getInfo() {
        return info;
    }

    public void setInfo(Comments info) {
        this.info = info;
    }

    /**
     * Held as FlippableView so that onPostExecute can test it against NewDetail and
     * NewChallengeDetail before calling their specific methods.
     */
    private FlippableView info;
    private Bundle data;
    private TransparentProgressDialog tpd;
    private ProgressBar pb;


    public ChallengesCommentAsyncTask(Context context, FlippableView info, ChallengesAdapter adapter, Bundle data) {

        this.info = info;
        this.context = context;
        this.data = data;
        this.adapter = adapter;
    }

    @Override
    protected void onPreExecute() {
        if (info instanceof NewChallengeDetail) {
            ((NewChallengeDetail)info).setUpdateRunning(true);
        }

        // The store is emptied before the requests start, so the list does not keep entries from
        // an earlier load; notifyDataSetChanged makes the adapter redraw the emptied data.
        DataModule.getInstance().clearComments();
        DataModule.getInstance().getListedCommentsAdapter().clear();
        adapter.notifyDataSetChanged();

        if (info != null) {
        }

    }

    @Override
    protected String doInBackground(String... urls) {
        String result = "";

        try {

            RestClient client =new RestClient(DataModule.getInstance().getServerUrl(context));
            client.AddParam("singlechall", "singlechall");
            client.AddParam("id", data.getString("challengeid"));
            client.AddParam("lang", DataModule.getInstance().getCurrentLang());
            String uid = DataModule.getInstance().getUser().getId();
            // An empty user id is sent as "-1", so this request always carries a userid parameter;
            // the comment request below leaves the parameter out instead.
            if (uid.length() == 0 ) {
                uid = "-1" ;
            }
            client.AddParam("userid", uid);

            client.Execute(RequestMethod.GET);

            String response = client.getResponse();

            Challenge c = DataModule.getInstance().loadSingleChallenge(response);

            // The parsed values overwrite the caller's Bundle, so the view reading it after the
            // callback sees fresh counts, and the id written here is the one the second request
            // uses.
            data.putString("challengeid",c.id);
            data.putInt("challengeyear",c.year);
            data.putInt("challengeweek",c.week);
            data.putString("challengetitle",c.title);
            data.putString("challengetext",c.text);
            data.putInt("challengeparticipants",c.participantCount);
            data.putInt("challengecomments",c.commentCount);
            data.putBoolean("challengedoiparticipate",c.doIParticipate);
            data.putInt("challengeparticipatestatus",c.participateStatus);
            // Dates are stored as epoch milliseconds and only when present, so a Bundle that
            // already held a date keeps that older value if the new challenge has none.
            if (c.participateStartDate != null) {
                data.putLong("challengeparticipatestartdate",c.participateStartDate.getTime());
            }
            if (c.participateEndDate != null) {
                data.putLong("challengeparticipateenddate",c.participateEndDate.getTime());
            }

            RestClient restClient = new RestClient(DataModule.getInstance().getServerUrl(context));
            restClient.AddParam("listchall", "listchall");
            restClient.AddParam("lang", DataModule.getInstance().getCurrentLang());
            restClient.AddParam("id", data.getString("challengeid"));

            // Unlike the first request, userid is added here only when it is non-empty, with no
            // "-1" substitute.
            if (!TextUtils.isEmpty(DataModule.getInstance().getUser().getId())) {
                restClient.AddParam("userid",DataModule.getInstance().getUser().getId());
            }

            restClient.Execute(RequestMethod.GET);

            response = restClient.getResponse();

            // The comment list is parsed into DataModule together with the Bundle, which feeds the
            // adapter refreshed in onPostExecute.
            DataModule.getInstance().loadChallengeCommentsList(response,data);

            result = "OK";
        }
        catch (Exception e) {
            // Any failure in either request or in parsing lands here, leaves result empty and
            // leaves the Bundle with whatever was written before the failure.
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

        if (tpd != null && tpd.isShowing() ) {
            tpd.dismiss();
        }

        if (info instanceof NewChallengeDetail) {
            ((NewChallengeDetail)info).setUpdateRunning(false);
        }

        // The callback runs last, after the flag is cleared and the list redrawn, so the view
        // receives the task in its finished state.
        info.asyncCallback(this);


    }
}
