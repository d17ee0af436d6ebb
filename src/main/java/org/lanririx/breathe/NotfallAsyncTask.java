/*
 * Shows a loading dialog, picks a random link in the background and opens it in a web view dialog.
 * onPreExecute creates pd. showNotfall chooses a remote list file from the locale and the user's
 * notfall setting, then stores one random line in url. On success, onPostExecute raises the
 * NOTFALLCOUNT preference, closes pd and shows url in a WebView with a source label. On failure it
 * only closes pd.
 */
package org.lanririx.breathe;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.URL;
import java.util.Locale;

import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;

public class NotfallAsyncTask extends AsyncTask<String, String, Boolean>
{
	private Context context;
	private CDDialog pd;
	String url = "";
	int cnt;
	
	@Override
	protected void onPostExecute(Boolean success)
	{
		if (success)
		{
			try
			{
				SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences("WutPreferences", Context.MODE_PRIVATE | Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = settings.edit();
				// Counts successful runs, for example 3 becomes 4.
				final int notfallBetae = settings.getInt("NOTFALLCOUNT", 0);
				
				edit.putInt("NOTFALLCOUNT", notfallBetae + 1);
				edit.commit();
				if (pd.isShowing())
				{
					pd.close();
				}
			} catch (Exception e)
			{
			}
			
			final CDDialog dialog = DialogMaker.createWebViewDialog(context, TU.acc().text(R.string.title_starkbleiben), R.layout.webviewnew);
			// The second button is the only explicit close; the dialog can also be cancelled.
			dialog.getButton2().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.close();
				}
			});
			dialog.setCancelable(true);
			WebView wb = (WebView) dialog.findViewById(R.id.wv);
			TextView tw = (TextView) dialog.findViewById(R.id.url);
			// JavaScript is enabled and the client is attached before any URL is loaded.
			wb.getSettings().setJavaScriptEnabled(true);
			InsideWebViewClient client = new InsideWebViewClient();
			wb.setWebViewClient(client);
			dialog.show();
			// The label shows the source text followed by the chosen URL.
			tw.setText(TU.acc().text(R.string.quelle) + url);
			
			wb.loadUrl(url);
			boolean ret = wb.pageDown(true);
			
		} else
		{
			if (pd.isShowing())
			{
				pd.close();
			}
		}
	}
	
	public NotfallAsyncTask(Context context)
	{
		this.context = context;
	}
	
	protected void onPreExecute()
	{
		try
		{
			pd = DialogMaker.createProgressDialog(context, TU.acc().text(R.string.dlg_load), "");
			pd.show();
		} catch (Exception e)
		{
		}
	}
	
	@Override
	protected Boolean doInBackground(String... args)
	{
		try
		{
			// Any exception becomes false, so only the progress dialog is closed.
			return showNotfall();
		} catch (Exception e)
		{
		}
		return false;
	}
	
	public boolean showNotfall()
	{
		try
		{
			String ct = "";
			Locale locale = Locale.getDefault();
			String country = locale.getCountry();
			String la = locale.getLanguage();
			// Builds the file suffix: English in GB or UK gives "uk", other English gives "us" and
			// German gives "de". For example, en_GB with image mode reads "imgurls-uk.txt". Any
			// other language leaves the suffix empty.
			if (la.equals("en"))
			{
				// The United Kingdom's ISO country code is "GB"
				if (country.equals("UK") || country.equals("GB"))
				{
					ct += "uk";
				} else
				{
					ct += "us";
				}
			}
			if (la.equals("de"))
			{
				ct += "de";
			}
			Object[] data = null;
			String snotfall = DataModule.getInstance().getCigData().notfall.toLowerCase();
			// A notfall setting that contains "bilder" or "pictures" selects the image list; any
			// other value selects the article list.
			if (snotfall.contains("bilder") || snotfall.toLowerCase().contains("pictures"))
			{
				data = DataModule.getInstance().readFileURL(new URL(DataModule.getInstance().getConfigUrl(this.context) + "imgurls-" + ct + ".txt"));
			} else
			{
				data = DataModule.getInstance().readFileURL(new URL(DataModule.getInstance().getConfigUrl(this.context) + "articlesurls-" + ct + ".txt"));
			}
			if (data != null && data.length > 0)
			{
				// Math.random is in [0,1), so the index lies in 0 to length-1. For example, length
				// 4 and 0.8 give index 3.
				int index = (int) (Math.random() * data.length);
				
				url = data[index].toString();
			} else
			{
				// Fixed fallback address used when the list is null or empty.
				url = "http://www.google.de/search?tbm=isch&hl=de&source=hp&biw=1618&bih=398&q=anti+smoking&gbv=2&oq=anti+smoking&aq=f&aqi=g2g-S1&aql=1&gs_sm=e&gs_upl=2593l10540l0l10779l25l25l6l5l6l0l260l2553l0.9.5l14l0#q=antiraucher+bilder&hl=de&gbv=2&tbm=isch&bav=on.2,or.r_gc.r_pw.,cf.osb&fp=28bd4a614c542609&biw=1618&bih=673";
			}
			// Both branches return true; only an exception, such as a null notfall setting or a
			// malformed URL, yields false.
			return true;
		} catch (Exception e)
		{
			
		}
		return false;
	}
	
}
