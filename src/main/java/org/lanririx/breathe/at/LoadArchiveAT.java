/*
 * Loads archive tips from the server in the background in one of three ways. With no search
 * configuration, it loads all tips between start and end. When groesseAbfragen is set, it only
 * loads a count into cfg.ermittelteGroesse. When datenladen is set, it loads a compressed search
 * result. Tip lists go to DataModule.loadArchiveList. On OK, onPostExecute hides the progress,
 * starts LoadUsersOnlineAT without images and LoadAllUserImagesArchiveInBackground, then calls the
 * view's asyncCallback. On NETWORK_ERROR it hides the progress and shows a red toast on the
 * archive.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;

import java.net.URLEncoder;
import java.util.Date;

import org.lanririx.breathe.StreamClient;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.ZipUtil;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.Archive;
import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;

public class LoadArchiveAT extends AsyncTask<String, Integer, Integer>
{
	/**
	 * loadTips only ever returns OK or NETWORK_ERROR, the two codes onPostExecute handles.
	 */
	final int OK = 0;
	final int LOGIN_ERROR = -1;
	final int NETWORK_ERROR = -2;

	Button btn;
	CDDialog pd;
	String user, pwd;
	String response;
	String networkerrormsg;
	boolean storePwd;
	private Context context;

	FlippableView view;

	private Date start;
	private Date end;
	private ProgressBar pb;
	public Archive archive;

	public LoadArchiveAT(Context ctx, FlippableView view, Date start, Date end, ProgressBar pb, String filter,
			Archive.SearchConfiguration cfg, Archive archive)
	{
		this.context = ctx;
		this.view = view;
		this.start = start;
		this.end = end;
		this.pb = pb;
		this.archive = archive;

		setCfg(cfg);

		// The filter text is compared with localized string resources: comments gives 1,
		// chronological gives 0, own gives 2; any other text leaves mode at its default 0.
		if (filter.equals(TU.acc().text(org.lanririx.breathe.R.string.filtercomments)))
			this.mode = 1;
		else if (filter.equals(TU.acc().text(org.lanririx.breathe.R.string.filterchron)))
			this.mode = 0;
		else if (filter.equals(TU.acc().text(org.lanririx.breathe.R.string.filterown)))
			this.mode = 2;
	}

	protected void onPreExecute()
	{
		if (pb != null)
			pb.setVisibility(ProgressBar.VISIBLE);
		if (view != null && view instanceof BasicListView)
			((BasicListView) view).setRefreshing(getClass(), true);
	}

	protected void onProgressUpdate(Integer... progress)
	{
		int progress_ = progress[0];

	}

	@Override
	protected void onPostExecute(Integer success)
	{
		// Only OK and NETWORK_ERROR have branches, so the progress bar stays visible for any other
		// value.
		switch (success)
		{
			case OK:
				try
				{
					if (pb != null)
						pb.setVisibility(ProgressBar.GONE);
					if (view != null && view instanceof BasicListView)
						((BasicListView) view).setRefreshing(getClass(), false);

					// Started before the image task so that online users are loaded without images
					// first.
					LoadUsersOnlineAT imgTask = new LoadUsersOnlineAT(DataModule.getInstance().getMainActivity(),
							view, LoadUsersOnlineAT.DONT_LOAD_IMAGES);
					imgTask.execute("");

					LoadAllUserImagesArchiveInBackground task = new LoadAllUserImagesArchiveInBackground(
							DataModule.getInstance().getMainActivity(), view);

					// On API 11 and above, plain execute runs tasks one after another, so the
					// thread pool executor lets the image task run in parallel with other tasks.
					if (Build.VERSION.SDK_INT >= 11)
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
					else
						task.execute((Void) null);

					// Called after both follow-up tasks are started; they finish later and call
					// back on the view themselves.
					view.asyncCallback(this);
				} catch (Exception e)
				{
					// An exception here is only logged; the progress bar and refresh indicator
					// were already reset above.
					Log.e("LoadTipsAT", "login ok but failed to start new intent with " + (e.getMessage() != null ? e
							.getMessage() : e.toString()));
				}
				break;
			case NETWORK_ERROR:
				if (pb != null)
					pb.setVisibility(ProgressBar.GONE);
				if (view != null && view instanceof BasicListView)
					((BasicListView) view).setRefreshing(getClass(), false);
				// The toast uses the archive's context, so this branch needs a non-null archive.
				Toast.makeText(archive.getContext(), TU.acc().text(org.lanririx.breathe.R.string.searcherror),
						10000,
						archive, org.lanririx.breathe.R.color.red);
				break;
		}
	}

	@Override
	protected Integer doInBackground(String... params)
	{
		Integer integer = OK;
		try
		{
			integer = loadTips();
		} catch (Exception e)
		{
			this.networkerrormsg = e.getMessage() != null ? e.getMessage() : e.toString();
			integer = NETWORK_ERROR;
		}
		return integer;
	}

	public Integer loadTips() throws Exception
	{
		Integer i = OK;
		try
		{
			// Branch order matters: a null configuration loads by date range, and groesseAbfragen
			// wins over datenladen; a configuration with neither set sends no request and still
			// returns OK.
			if (getCfg() == null)
			{
				RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
				client.AddParam("allTips", "allTips");
				// Start and end are sent as epoch milliseconds in decimal text.
				client.AddParam("start", start.getTime() + "");
				client.AddParam("end", end.getTime() + "");
				client.AddParam("lang", DataModule.getInstance().getCurrentLang());
				// The user id is sent only when the current user has a non-empty id.
				if (!TextUtils.isEmpty(DataModule.getInstance().getUser().getId()))
					client.AddParam("userid", DataModule.getInstance().getUser().getId());
				client.Execute(RequestMethod.GET);
				String response = client.getResponse();

				DataModule.getInstance().loadArchiveList(response, this);
				i = OK;
			} else if (getCfg().groesseAbfragen)
			{
				RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
				client.AddParam("groesseTipps", "groesseTipps");

				if (!TextUtils.isEmpty(DataModule.getInstance().getUser().getId()))
					client.AddParam("userid", DataModule.getInstance().getUser().getId());
				client.AddParam("lang", DataModule.getInstance().getCurrentLang());

				if (cfg.text != null && !cfg.text.isEmpty())
					client.AddParam("text", prepareText(cfg.text));
				if (cfg.name != null && !cfg.name.isEmpty())
					client.AddParam("name", prepareText(cfg.name));

				client.Execute(RequestMethod.GET);
				// The trailing newline is removed before parsing; a non-numeric reply throws and
				// is caught below as NETWORK_ERROR.
				Integer igr = Integer.parseInt(client.getResponse().replace("\n", ""));
				cfg.ermittelteGroesse = igr;
				i = OK;
			} else if (cfg.datenladen)
			{

				StreamClient client = new StreamClient(DataModule.getInstance().getServerUrl(context));
				client.closeThaStream = false;

				client.AddParam("searchTipps", "searchTipps");

				if (!TextUtils.isEmpty(DataModule.getInstance().getUser().getId()))
					client.AddParam("userid", DataModule.getInstance().getUser().getId());
				client.AddParam("lang", DataModule.getInstance().getCurrentLang());

				if (cfg.text != null && !cfg.text.isEmpty())
				{
					String text = cfg.text;
					client.AddParam("text", prepareText(text));
				}
				if (cfg.name != null && !cfg.name.isEmpty())
					client.AddParam("name", prepareText(cfg.name));

				client.Execute(RequestMethod.GET);
				this.response = client.getResponse();
				try
				{
					// The text from getResponse is replaced by ZipUtil.doIt's result, which is
					// read from the still open stream.
					this.response = ZipUtil.doIt(client.getIs());
				} catch (Exception ex)
				{
					this.response = "Error";
					// A failed read or decompression returns NETWORK_ERROR directly, without
					// calling loadArchiveList.
					return NETWORK_ERROR;
				}

				DataModule.getInstance().loadArchiveList(response, this);
				i = OK;
			}

		} catch (Exception e)
		{
			i = NETWORK_ERROR;
		}
		return i;
	}

	private String prepareText(String text) throws Exception
	{
		// URL-encodes as UTF-8, so "a b&c" becomes "a+b%26c".
		return URLEncoder.encode(text, "UTF-8");
	}

	public void publish(int i)
	{
	}

	/**
	 * Null selects the full date-range load in loadTips.
	 */
	private Archive.SearchConfiguration cfg;
	/**
	 * Holds 0, 1 or 2 from the filter mapping in the constructor.
	 */
	public int mode;

	public Archive.SearchConfiguration getCfg()
	{
		return cfg;
	}

	public void setCfg(Archive.SearchConfiguration cfg)
	{
		this.cfg = cfg;
	}
}
