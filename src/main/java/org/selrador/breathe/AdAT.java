/*
 * Counts ad opportunities in a background task and loads an interstitial ad on the UI thread when
 * the count reaches a multiple of the configured show count. The counter persists in the adcount
 * preference, so the cycle carries across launches.
 */
package org.selrador.breathe;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.lanririx.breathe.data.DataModule;

public class AdAT extends AsyncTask<String, String, Boolean> {

    final int OK = 0 ;
    final int LOGIN_ERROR = -1;
    final int NETWORK_ERROR = -2;
    private InterstitialAd interstital;
    private int layout;
    
    private android.content.Context context;

    /**
     * 
     * @param context the context
     */
    public AdAT(android.content.Context context, InterstitialAd interstital, int layout) {
        super();
        this.context = context;
        this.interstital = interstital;
        this.layout = layout;
    }
    
    @Override
    protected void onPreExecute() {
    
    }
    
    /** Loads the interstitial ad when the background check decided to show one. */
    @Override
    protected void onPostExecute(Boolean showAdAfterwards) {
        if (showAdAfterwards && interstital != null) {
            AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
            interstital.loadAd(adRequest);
        }
    }
    
    /**
     * Increments the stored ad counter and decides whether an ad should be shown afterwards.
     */
    @Override
    protected Boolean doInBackground(String... args) {
        Boolean showAdAfterwards = false;
        try {
            // context must be a MainActivity; otherwise the cast throws, the catch returns false,
            // and the counter is not advanced.
            SharedPreferences settings = ((MainActivity)context).getSharedPreferences("WutPreferences", 0);
            long cnt = settings.getLong("adcount", 1);
            SharedPreferences.Editor edit = settings.edit();
            
            int toShow = DataModule.getInstance().getAdShowCount();
            boolean paid = ((MainActivity)context).areAdsRemoved();
            // With the stored count starting at 1 and toShow set to 3, the counts 3, 6 and 9 show
            // an ad. A toShow of 0 throws in the modulo and yields false. Paid users and layout 0
            // never show an ad.
            if ((this.layout != 0) && (this.layout != 0) &&
               (cnt % toShow == 0) && (!paid)) {
                showAdAfterwards = true;
            }
           
            // The count advances on every successful run, whether or not an ad is shown.
            cnt++;
            
            edit.putLong("adcount", cnt);
            edit.commit();
        } catch (Exception ex) {
            showAdAfterwards = false;
        }

       return showAdAfterwards;

    }

}
