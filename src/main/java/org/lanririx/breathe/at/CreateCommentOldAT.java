/*
 * Posts a comment on a tip in the background, taking the user, tip id, text and language from a
 * CreateTipConfiguration, and first uploads an optional image from the bundle to Firebase Storage.
 * doInBackground waits for the upload by polling a volatile flag. It then rejects an invalid
 * logged-in user id without contacting the server; otherwise it sends the POST and maps the reply
 * to a message. onPostExecute closes the progress dialog and notifies the view; on success it
 * increments the stored comment count, clears the configured text field and starts a silent
 * AddFavAT for the tip. The response field holds the final result and is shared with the view.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.net.URLEncoder;
import java.util.UUID;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.CreateTipConfiguration;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.Utils;

public class CreateCommentOldAT extends AsyncTask<Void, Void, String> {

    Context          context;
    private CDDialog pd;
    private FlippableView view;
    /**
     * This bundle supplies only the optional "metadata" and "imgData" entries; the comment text
     * comes from cfg.textStr.
     */
    Bundle               data;
    String metadata;
    private CreateTipConfiguration cfg;
    private String response;
    /**
     * The upload listeners on the main thread clear this flag while the worker thread polls it, so
     * it must be volatile for the loop to see the change.
     */
    private volatile boolean storingImage;

    public CreateCommentOldAT(Context ctx, FlippableView view,
                              CreateTipConfiguration cfg, Bundle b) {
        context = ctx;
        this.cfg = cfg;
        this.view = view;
        this.data = b;
    }

    @Override
    public void onPreExecute() {
        pd = DialogMaker.createProgressDialog(context, TU.acc()
                .text(R.string.dlg_load_tip), "");
        pd.show();
    }

    @Override
    protected void onPostExecute(final String result) {
        try {
            if (pd.isShowing()) {
                pd.close();
            }
            // The view receives the task before any branch returns, so it is notified on success
            // and on both failure paths.
            view.asyncCallback(this);
            // NOVALIDUSER can come either from the server reply or from the local user id check in
            // doInBackground.
            if (response.contains("NOVALIDUSER")){
                Utils.showLoginErrorDlg(context, (View) view);
                return;
            }
            // The result and the response field hold the same string here, because doInBackground
            // returns response on every path.
            if (result.startsWith("error")) {
                Toast.makeText(context, result, 0);
                return;
            }
            SharedPreferences settings = context.getSharedPreferences("WutPreferences", context.MODE_PRIVATE);
            // A missing count reads as 0, so the first successful comment stores 1.
            int cnt = settings.getInt("COMMENTCOUNT", 0);
            SharedPreferences.Editor edit = settings.edit();
            cnt++;
            edit.putInt("COMMENTCOUNT", cnt);
            edit.commit();
            // The input field is emptied only after a successful post, so on any failure the
            // user's text stays in place.
            cfg.text.setText("");
            AddFavAT fav = new AddFavAT(context, null, cfg.tipid);
            fav.setSilent(true);
            fav.execute();
            Toast.makeText(context, result, 0);
            DataModule.getInstance().setReloadTips(true);

        } catch (Exception e) {

        }
    }

    @Override
    protected String doInBackground(Void... params) {
        try {

            metadata = data.getString("metadata")!=null ? data.getString("metadata"):"";
            if (data.getByteArray("imgData") != null) {
                FirebaseStorage storage = DataModule.getInstance().getFirebaseStorage();
                StorageReference storageRef = storage.getReference();
                // Each upload gets a random UUID under the current user's folder, as in
                // images/<userId>/<uuid>, so repeated uploads do not overwrite each other.
                final StorageReference imageRef = storageRef.child("images/" + DataModule.getInstance().getUser().getId() + "/" + UUID.randomUUID());
                // The flag is set before the upload starts so that a fast callback on another
                // thread cannot clear it before the wait loop checks it.
                storingImage = true;
                UploadTask uploadTask = imageRef.putBytes(data.getByteArray("imgData"));

                // Register observers to listen for when the upload is done or if it fails
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        response = "error" + exception.getMessage();
                        storingImage = false;
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        data.putBoolean("imgDataUploaded",true);
                        taskSnapshot.getDownloadUrl();
                        // The new metadata is assigned before the flag is cleared. This ordering
                        // makes it visible to the worker once the loop exits.
                        metadata = "newimg=" + imageRef.toString();
                        storingImage = false;
                    }
                });

            }
            // wait until the image upload has finished
            while (storingImage) {
                // The listeners run on the main thread, so this sleep loop only works because
                // doInBackground runs on a worker thread.
                Thread.sleep(50);
            }
            if (response != null && response.startsWith("error")) {
                return response;
            }

            this.metadata = URLEncoder.encode(this.metadata, "UTF-8");

            // This check runs after any image upload, so an image may already be stored when the
            // task returns NOVALIDUSER without sending the comment.
            if (!Utils.isValidUserId(this.cfg.loggedInUserId)) {
                response = "NOVALIDUSER";
                return response;
            }

            // The user name that is sent is whatever Utils.checkUserForFirlefanz returns, and
            // cfg.user is overwritten with it.
            this.cfg.user = Utils.checkUserForFirlefanz(this.cfg.user);
            RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
            client.AddParam("schreibekommentar", "schreibekommentar");
            client.AddParam("username", this.cfg.user);
            client.AddParam("metadata", metadata);
            client.AddParam("tipid", this.cfg.tipid);
            client.AddParam("userid", this.cfg.loggedInUserId);
            client.AddParam("token", DataModule.getInstance().getUser().getPwd());
            client.AddParam("usermessage", URLEncoder.encode(cfg.textStr, "UTF-8"));
            client.AddParam("lang", cfg.lang);

            try {
                // A request exception ends the task with an "error"-prefixed message instead of
                // reading a response.
                client.Execute(RequestMethod.POST);
            } catch (Exception e) {
                Log.e("rest", e.getMessage());
                response = "error" + e.getMessage();
                return response;
            }
            response = client.getResponse();

            Log.i("UpdateBewertung", "result " + response);
            // A null reply becomes "error". Any other reply without NOVALIDUSER becomes the
            // commentsent text, so "OK" and "done" look the same to the user.
            if (response == null) {
                response = "error";
            } else if (!response.contains("NOVALIDUSER")) {
                response = TU.acc().text(R.string.commentsent);
            }

            return response;
        } catch (Exception ex) {
            // Any other exception, such as a null cfg.textStr reaching the encoder, becomes an
            // "error"-prefixed result.
            response = "error" + ex.getMessage();
            return response;
        }



    }


    /**
     * Returns the text that doInBackground produced, or the upload failure text.
     */
    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

}
