/*
 * Sends a chat message to another user, first uploading an attached image to Firebase Storage when
 * the bundle carries one. doInBackground runs sendMessage, which blocks until any upload finishes
 * and then sends the message and its metadata to the app server as a GET request. onPostExecute
 * closes the progress dialog. It then calls back the originating FlippableView on "OK"; any other
 * result, an error or the localized "invalid request" text, is shown as a toast.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.net.URLEncoder;
import java.util.UUID;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.MessageData;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;

public class SendMessageAT extends AsyncTask<Void, String, String> {

    private Context context;
    private MessageData message;
    private Bundle data;
    private CDDialog pd;
    /**
     * Stays null unless the upload fails; a non-null value makes sendMessage stop and return it
     * without contacting the server.
     */
    private String response;
    /**
     * Starts as the bundle's "metadata" string or ""; a successful upload replaces it with
     * "newimg=" plus the storage reference, and it is URL-encoded just before sending.
     */
    private String metadata;
    private FlippableView view;
    // Written by the upload listeners, polled by the background thread
    private volatile boolean storingImage;


    public SendMessageAT(Context context, FlippableView view, MessageData message, Bundle data) {
        this.context = context;
        this.view = view;
        this.message = message;
        this.data = data;
    }

    @Override
    protected void onPreExecute() {
        pd = DialogMaker.createProgressDialog(context, TU.acc().text(R.string.dlg_send_message).replace("_recipient_",message.recipient), "");
        pd.show();
    }

    @Override
    protected void onPostExecute(String msg) {
        if (pd.isShowing())
            pd.close();
        if (msg.equals("OK")) {
            view.asyncCallback(this);
        } else {
            Toast.makeText(context, msg, 1);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = "";
        try {
            result = sendMessage();
        } catch (Exception e) {
            result = TU.acc().text(R.string.invalidrequest);
        }
        return result;
    }

    public String sendMessage() throws Exception {

        message.checkEncodings();
        StorageReference imageRef;
        metadata = (data.getString("metadata") != null) ? data.getString("metadata") : "";

        if (data.getByteArray("imgData") != null) {
            StorageReference storageRef = DataModule.getInstance().getFirebaseStorage().getReference();
            // Each upload gets a fresh random UUID path under the user's id, so repeated sends do
            // not overwrite an earlier image.
            imageRef = storageRef.child("images/" + DataModule.getInstance().getUser().getId() + "/" + UUID.randomUUID());
            // The flag is set before the upload starts, so the wait loop below cannot pass before
            // one of the listeners has run.
            storingImage = true;
            UploadTask uploadTask = imageRef.putBytes(data.getByteArray("imgData"));
            // Firebase delivers listeners added without an executor on the main thread, which
            // stays free while this background thread waits.
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    response = "error" + exception.getMessage();
                    storingImage = false;
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    data.putBoolean("imgDataUploaded", true);
                    taskSnapshot.getDownloadUrl();
                    metadata = "newimg=" + imageRef.toString();
                    storingImage = false;
                }
            });
        }

        // Polls every 50 ms, with no timeout, until a listener clears the flag; without an image
        // the flag is false and the loop is skipped.
        while (storingImage) {
            Thread.sleep(50);
        }

        // After a failed upload, the "error…" text from onFailure is returned here and later shown
        // as a toast.
        if (response != null) return response;

        metadata = URLEncoder.encode(metadata, "UTF-8");
        RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
        client.AddParam("sendmessage", "sendmessage");
        client.AddParam("authorid", DataModule.getInstance().getUser().getId());
        client.AddParam("recipientid", message.recipientId);
        client.AddParam("authorname", DataModule.getInstance().getUser().getName());
        client.AddParam("recipientname", message.recipient);
        client.AddParam("lang", DataModule.getInstance().getCurrentLang());
        client.AddParam("body", message.body);
        // Only the message text is URL-encoded here; body is passed as it is after checkEncodings.
        client.AddParam("message", URLEncoder.encode(message.message, "UTF-8"));
        client.AddParam("metadata", metadata);
        client.AddParam("debug", "debug");

        try {
            client.Execute(RequestMethod.GET);
        } catch (Exception ee) {
            // A request failure returns the exception message, or its toString when the message is
            // null, so onPostExecute shows a toast instead of the callback.
            if (!(ee.getMessage() == null)) return ee.getMessage();
            return ee.toString();
        }

        String result = client.getResponse();
        Log.i("NewMessageAT", "result " + result);
        // The server's reply is only logged; any request that completes counts as success.
        return "OK";
    }

}
