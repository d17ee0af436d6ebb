/*
 * Fetches a message of the day for the device language in the background and shows it only when
 * its index is higher than the one stored in preferences. doInBackground runs showMessage, which
 * reads the remote file, keeps the decoded text in msg and stores the new index. onPostExecute
 * always marks background tasks as executed. On success it waits fifteen seconds, then shows an
 * indefinite snackbar whose action opens a dialog with msg. If building the snackbar throws, the
 * dialog is shown at once instead.
 */
package org.lanririx.breathe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;

import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.Toast;

public class MessageOfDayAsyncTask extends AsyncTask<String, String, Boolean>
{
	private Context context;
	
	/**
	 * Written by showMessage on the worker thread and read later by the UI callbacks, which only
	 * run after doInBackground has finished.
	 */
	String msg = "";	
	@Override
	protected void onPostExecute(Boolean success)
	{
		// Set before the success check, so the flag is raised even when the fetch failed or the
		// message was already seen.
		DataModule.getInstance().setBackgroundTasksExecuted(true);
		if (success)
		{
			Handler handler = new Handler();
			// The snackbar appears 15000 ms after the task completes, on the thread that created
			// this Handler.
			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					try
					{
						// The view with id back must be a CoordinatorLayout; a failed cast or
						// lookup throws and falls through to the plain dialog below.
						CoordinatorLayout lay = (CoordinatorLayout) DataModule.getInstance().getMainActivity().findViewById(R.id.back);
						Snackbar snackbar = Toast.makeSnackAdvanced(lay, "", TU.acc().text(R.string.msgofdayshort), Snackbar.LENGTH_INDEFINITE, DataModule.getInstance().getMainActivity(), (View) DataModule.getInstance().getMainActivity().getCurrentView(), context.getResources().getColor(R.color.blue_LIGHT));
						snackbar.setAction(TU.acc().text(R.string.bt_gotodetail), new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setTitle(R.string.info);
								String text = msg;
								builder.setMessage(text);
								builder.setIcon(ContextCompat.getDrawable(context, R.drawable.icon));
								builder.setPositiveButton(R.string.okok, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								});
								builder.setCancelable(true);
								builder.show();
							}
						});
					} catch (Exception e)
					{
						// Fallback path: the same dialog as the snackbar action, shown without
						// waiting for a tap.
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(R.string.info);
						String text = msg;
						builder.setMessage(text);
						builder.setIcon(ContextCompat.getDrawable(context, R.drawable.icon));
						builder.setPositiveButton(R.string.okok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
						builder.setCancelable(true);
						builder.show();
					}
				}
			}, 15000);
		}
	}
	
	public MessageOfDayAsyncTask(Context context)
	{
		this.context = context;
	}
	
	protected void onProgressUpdate(String... msg)
	{
	}
	
	@Override
	protected Boolean doInBackground(String... args)
	{
		try
		{
			// Any exception becomes false, so onPostExecute shows nothing.
			return showMessage();
		} catch (Exception e)
		{
		}
		return false;
	}
	
	public boolean showMessage()
	{
		try
		{
			String pl;
			Locale locale = Locale.getDefault();
			String la = locale.getLanguage();
			// Only the listed languages get their own file; any other language, such as "sv",
			// falls back to "en" and reads "msgofday-en.txt".
			if (la.equals("de"))
			{
				pl = "de";
			} else if (la.equals("ar"))
			{
				pl = "ar";
			} else if (la.equals("da"))
			{
				pl = "da";
			} else if (la.equals("es"))
			{
				pl = "es";
			} else if (la.equals("fr"))
			{
				pl = "fr";
			} else if (la.equals("it"))
			{
				pl = "it";
			} else if (la.equals("ja"))
			{
				pl = "ja";
			} else if (la.equals("nl"))
			{
				pl = "nl";
			} else if (la.equals("pl"))
			{
				pl = "pl";
			} else if (la.equals("pt"))
			{
				pl = "pt";
			} else if (la.equals("ru"))
			{
				pl = "ru";
			} else if (la.equals("zh"))
			{
				pl = "zh";
			} else if (la.equals("hi"))
			{
				pl = "hi";
			} else if (la.equals("tr"))
			{
				pl = "tr";
			} else if (la.equals("ko"))
			{
				pl = "ko";
			} else
			{
				pl = "en";
			}
			Object[] books = DataModule.getInstance().readFileURL(new URL(DataModule.getInstance().getConfigUrl(context) + "msgofday-" + pl + ".txt"));
			String content = books[0].toString();
			// Expected content is "index;text". For example, "7;Hello%20there" gives index 7 and
			// msg "Hello there". Text after a second semicolon is dropped, and a missing semicolon
			// throws and returns false.
			String[] cont = content.split(";");
			int index = Integer.parseInt(cont[0]);
			msg = cont[1].trim();
			msg = URLDecoder.decode(new String(msg.toString().getBytes(), "UTF8"), "UTF8");
			SharedPreferences settings = context.getSharedPreferences("WutPreferences", Context.MODE_PRIVATE | Context.MODE_PRIVATE);
			int msgcnt = settings.getInt("msgofday", 0);
			// Only a strictly larger index counts. With 7 stored, a fetched 7 returns false and 8
			// stores 8 and returns true. The default of 0 means the first message needs an index
			// of at least 1.
			if (index > msgcnt)
			{
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("msgofday", index);
				// commit writes synchronously, which is acceptable here because this runs on the
				// background thread.
				editor.commit();
				return true;
			} else
			{
				return false;
			}
		} catch (Exception e)
		{
			
		}
		return false;
	}
	
}
