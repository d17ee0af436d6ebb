/*
 * Refreshes profile details and the large image for every user in a given item list, using the
 * same rule as the comment loader: refresh when the image time is newer than the load mark stored
 * under user_<id>_details_loaded. The "wlan" preference can restrict the work to WLAN connections,
 * in which case the result is "NO". Only an "OK" result reaches the view callback, and a
 * BasicListView is repainted afterwards.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.lanririx.breathe.R;
import org.lanririx.breathe.StreamClient;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.ZipUtil;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.Detail;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.NetworkUtil;

public class LoadAllUserImagesAT extends AsyncTask<Void, String, String> {

    private Context context;
    private FlippableView view;
    private CDDialog pd;
    private String response;
    /**
     * Resolved at construction, so the main activity must already be registered in DataModule.
     */
    final SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);
    private ArrayList<Item> items;
    private Detail detail;
    
     public static final int MODE_OWN =0;
     public static final int MODE_OTHER_DETAIL =1;
     public static final  int MODE_LIST = 2;  
    
    public LoadAllUserImagesAT(Context context, FlippableView view, ArrayList<Item> items) {
        super();
        this.context = context;
        this.view = view;
        this.items = items;
    }

    @Override
    protected void onPreExecute() {
    	if(view !=null){
    	}
    }

    @Override
    protected void onPostExecute(String msg) {
    	if(view !=null) {
    	}
        // "NO" and the invalid-request text are dropped without any message. On "OK", view must
        // not be null.
        if(msg.equals("OK")) {
            view.asyncCallback(this);
            if(view instanceof BasicListView) ((BasicListView)view).repaintList();
        }
    }

    @Override
    protected String doInBackground(Void... mArgs) {
        String s;
        try {
            if (settings.getInt("wlan", 0) == 1) {
                if (NetworkUtil.isWLANConnected(context)) {
                    s = searchUsers();
                } else {
                    s = "NO";
                }
            } else {
                s = searchUsers();
            }

        } catch (Exception e) {
            s = TU.acc().text(R.string.invalidrequest);
        }
        return s;
    }

    public String searchUsers() throws Exception{
        for(int i = 0; i < items.size(); i++){
        // Every Item must be a UserData. Otherwise the cast throws and the remaining items are
        // skipped.
        UserData userData = (UserData) items.get(i);
        Long refreshTime = settings.getLong("user_" + userData.getId() + "_details_loaded", 0L);
        // A stored mark of 0 means never loaded, so any user with an image time is refreshed. A
        // mark equal to or above the image time skips the user.
        if (userData.getImgTime() != null && userData.getImgTime().getTime() > refreshTime) {
            RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
            client.AddParam("getnewuserdetails", "getnewuserdetails");
            client.AddParam("userid", userData.getId());
            client.Execute(RequestMethod.GET);
            response = client.getResponse();

            // Expects the same eleven semicolon-separated fields as the comment loader. A short or
            // non-numeric reply aborts the whole list with the invalid-request text.
            String[] data = response.split(";");
            int age = Integer.parseInt(data[0]);
            String sex = data[1];
            String about = URLDecoder.decode(data[2], "UTF-8");
            // field 3 is parsed but not used
            Long.parseLong(data[3]);
            Long imgtime = Long.parseLong(data[4]);
            int tipps = Integer.parseInt(data[5]);
            int ratings = Integer.parseInt(data[6]);
            int comments = Integer.parseInt(data[7]);
            int notfiymsg = Integer.parseInt(data[8]);
            int notfiytip = Integer.parseInt(data[9]);
            // strip the trailing newline of the last field
            int notfiycom = Integer.parseInt(data[10].replace("\n", ""));


            // Runs before setImgTime below, so the stored mark is the image time that caused this
            // refresh rather than the one from the reply.
            loadImage(userData, false);

            userData.setAboutText(about);
            userData.setGender(sex);
            userData.setImgTime(new Date(imgtime));
            userData.setAge(age);
            userData.setTipCount(tipps);
            userData.setRateCount(ratings);
            userData.setCommentCount(comments);
            userData.setNotfiymsg(notfiymsg);
            userData.setNotfiycom(notfiycom);
            userData.setNotfiytip(notfiytip);
        }
        }
        return "OK";
    }
    
    private void loadImage(UserData userData, boolean repaint) throws Exception{
    	StreamClient sClient = new StreamClient(DataModule.getInstance().getServerUrl(context));
        sClient.closeThaStream = false;
        sClient.AddParam("getbigimageforuser", "getbigimageforuser");
        sClient.AddParam("userid", userData.getId());
        sClient.Execute(RequestMethod.GET);
        byte[] bigImage = null;
        try {
            byte[] imgbytes = IOUtils.toByteArray(sClient.getIs());
            bigImage = ZipUtil.decompress2(imgbytes);
        } catch (Exception ex) {
            if (ex != null)
                Log.e("checkUser", "unzipping failed with: " + (ex.getMessage() != null ? ex.getMessage() : ex.toString()));
            // Execution continues after the failure, and the null check below is what stops
            // caching.
            response = "Error";
        }
        if(userData.getId().equals("24708")){
        	System.out.println("test?");
        }
        // When decompression failed, neither the cache nor the load mark changes, so this user is
        // retried on the next run.
        if (bigImage == null) return;
        DataModule.getInstance().addBitmapToMemoryCache(userData.getId(), bigImage);
        // The mark is written only after the image is cached, so a user counts as loaded only once
        // the image is in memory.
        settings.edit()
                .putLong("user_" + userData.getId() + "_details_loaded", userData.getImgTime().getTime())
                .commit();
    }
}
