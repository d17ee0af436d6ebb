/*
 * Fetches a remote properties file in the background, copies its settings into shared preferences
 * and the data module, and on success offers an app update when the remote version differs from
 * the installed one. doInBackground runs loadConfig, which sets the fields version and ad;
 * onPostExecute then reads them on the UI thread, and a false result skips that work. The update
 * prompt appears after a two-second delay, as a snackbar or, if building it throws, as a yes/no
 * dialog, at most once per remote version.
 */
package org.lanririx.breathe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.Toast;

public class LoadConfigAsyncTask extends AsyncTask<String, String, Boolean> {

	/**
	 * Taken from the required "ad" key; stays 0 if loading fails, and is written to the "ad"
	 * preference only after a successful load.
	 */
	int ad=0;

	private MainActivity mainAct;
	String version;
	public LoadConfigAsyncTask(MainActivity mainAct)
	{
		this.mainAct = mainAct; 
	}
		
		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
	
	 
		@Override 
		protected void onPreExecute() {
			
		}
		/**
		 * Built in onPostExecute with the current and new version names put in; only the fallback
		 * dialog shows it.
		 */
		String msg;
		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		
		protected void onPostExecute(Boolean success) {
			try {
				if (success)
				{
					final SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
					final SharedPreferences.Editor editor = settings.edit();
					// Stays empty if the package lookup throws, which then counts as a version
					// mismatch.
					String ver = "";
		           		 
					try
					{
						ver = mainAct.getPackageManager().getPackageInfo(mainAct.getPackageName(), 0 ).versionName;
					}
					catch (Exception ex)
					{
						
					}
					msg = TU.acc().text(R.string.updatemsg);
					msg = msg.replace("currversion", ""+ mainAct.getPackageManager().getPackageInfo(mainAct.getPackageName(), 0 ).versionName);
		    		msg = msg.replace("newversion", ""+ version);
		    		
		    		// The key is the remote version plus "_shown", e.g. "2.3_shown", so each
		    		// remote version prompts once, even across restarts.
		    		boolean specificAppVersionShown = settings.getBoolean(version +"_shown", false);
		    		// The test is string inequality, so any difference prompts, whichever version
		    		// is higher.
		    		if (!ver.equals(this.version) && specificAppVersionShown==false) {
		    			Handler handler = new Handler();
		    			handler.postDelayed(new Runnable() {
		    				public void run() {
		    					try {
		    						// The flag is committed before the snackbar is built, so a
		    						// failure below still leaves this version marked, and the
		    						// dialog becomes its only prompt.
		    						editor.putBoolean(version +"_shown", true);
		    						editor.commit();
		    						CoordinatorLayout lay = (CoordinatorLayout) DataModule.getInstance().getMainActivity().findViewById(R.id.back);
		    						Snackbar snack = Toast.makeSnackAdvanced(lay, "", 
		    								TU.acc().text(R.string.updateavshort), Snackbar.LENGTH_INDEFINITE, 
		    								DataModule.getInstance().getMainActivity(), 
		    								(View)DataModule.getInstance().getMainActivity().getCurrentView(), 
		    								mainAct.getResources().getColor(R.color.onlinegreen));
		    						snack.setAction(TU.acc().text(R.string.update), new View.OnClickListener() {

		    									@Override
		    									public void onClick(View v) {
		    										Intent intent = new Intent(Intent.ACTION_VIEW);
		    										intent.setData(Uri
		    												.parse(DataModule.getInstance().getMainActivity()
		    														.getMarketURL()
		    														+ DataModule.getInstance()
		    																.getMainActivity()
		    																.getApplicationContext()
		    																.getPackageName()));
		    										mainAct.startActivity(intent);
		    									
		    								}});
		    					} catch (Exception ex) {
		    						// Runs when the snackbar path throws; button1 opens the store
		    						// page and closes the dialog, button2 only closes it.
		    						final CDDialog dia = DialogMaker.createYesNoDialog(mainAct, msg, TU.acc().text(R.string.updateav));
		    						dia.getButton1().setText(TU.acc().text(R.string.update));
		    						dia.setCancelable(true);
		    				        dia.getButton1().setOnClickListener(new View.OnClickListener (){

		    									@Override
		    									public void onClick(View v) {
		    										Intent intent = new Intent(Intent.ACTION_VIEW);
		    										intent.setData(Uri
		    												.parse(DataModule.getInstance().getMainActivity()
		    														.getMarketURL()
		    														+ DataModule.getInstance()
		    																.getMainActivity()
		    																.getApplicationContext()
		    																.getPackageName()));
		    										mainAct.startActivity(intent);
		    										dia.close();
		    								}});
		    				        dia.getButton2().setText(TU.acc().text(R.string.spaeaeter));
		    						dia.getButton2().setOnClickListener(new View.OnClickListener (){
		    							@Override
		    							public void onClick(View v) {
		    								dia.close();
		    							}});
		    						
		    						dia.show();
		    					}
		    				
		    				}
		    			}, 2000);
		    		}
		    		
			        // Committed at once and independent of the delayed prompt, which commits its
			        // own flag later through the same editor.
			        editor.putInt("ad", ad);
			        editor.commit();
			        
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}


		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		
		protected void onProgressUpdate(String... msg) {
			
		}

		@Override
		protected Boolean doInBackground(String... args) {
			// Any exception from loadConfig, such as an absent "version" or "ad" key or a
			// non-numeric "ad", becomes false.
			try {
					loadConfig();
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return true;
					
		} 
	
		
		public void loadConfig() throws Exception {
			
	        // The address is the configured base URL with "bf.properties" appended by plain string
	        // concatenation.
	        Properties props =
	        	readFileURL(new URL(DataModule.getInstance().getConfigUrl(mainAct)+"bf.properties"));
	        this.version = props.getProperty("version").trim();
	        this.ad=Integer.parseInt(props.getProperty("ad"));
	        // "adcount" is optional and defaults to 5.
	        final int cnt=Integer.parseInt(props.getProperty("adcount","5"));
	        DataModule.getInstance().setAdShowCount(cnt);
	        try { 
				// The three keys are parsed before the single commit, so one absent or malformed
				// value saves none of them, while version, ad and the ad count are already set.
				try {
				        	
					final SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
				    final SharedPreferences.Editor editor = settings.edit();
					editor.putInt("imagequality", Integer.parseInt(props.getProperty("imagequality")));
					editor.putInt("accountverify", Integer.parseInt(props.getProperty("accountverify")));
					editor.putInt("internettime", Integer.parseInt(props.getProperty("internettime")));
					editor.commit();

				}  catch (Exception ex) {
					ex.printStackTrace();
				}
				
		  } finally {
			 
		  }
	}
	
	/**
	 * Reads the whole response body in 2048-byte chunks until read returns -1, returning the
	 * bytes, or null on any exception.
	 */
	public byte[] fetchBinary(HttpClient httpClient, String urlString) throws Exception {
		  try {
		    HttpGet request = new HttpGet(urlString);
		    HttpResponse response = httpClient.execute(request);
		 
		    InputStream is = response.getEntity().getContent();
		 
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    byte[] buf = new byte[2048];
		    while (true) {
		      int len = is.read(buf);
		      if (len<0) break;
		      baos.write(buf, 0, len);
		    }
		    baos.flush();
		 
		    return baos.toByteArray();
		  } catch (Exception ex) {
			  ex.printStackTrace();
			  return null;
		  }
		}
	    /**
	     * Connects, then parses the stream in Properties format; connection and parse errors
	     * propagate to the caller.
	     */
	    public static Properties readFileURL(URL url) throws Exception {
	        URLConnection con;
	        con = url.openConnection();
	        con.connect();
	        java.io.InputStream urlfs = con.getInputStream();
	        Properties p = new Properties();
	        p.load(urlfs);
	        return p;
	    }
	
	}
