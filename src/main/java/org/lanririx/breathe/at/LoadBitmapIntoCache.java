/*
 * Stores a given byte array in DataModule's memory cache under id in the background. Then, on the
 * UI thread, it notifies the view or repaints a BasicListView, and lets a CustomizeActivity set
 * through setAct start its consume activity. The returned Bitmap is always null.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.setup.CustomizeActivity;
import org.lanririx.breathe.setup.FlippableView;

public class LoadBitmapIntoCache extends AsyncTask<Void, Void, Bitmap>
{
	String id = "";

	boolean initRepaint = false;
	private boolean makeViewCallBack = false;

	Context context;
	FlippableView view;
	private byte[] bitmapArray;
	private CustomizeActivity act;
	String userid;

	public LoadBitmapIntoCache(Context ctx, FlippableView view, String id, byte[] bitmapArray, boolean initRepaint)
	{
		this.context = ctx;
		this.view = view;
		this.id = id;
		this.bitmapArray = bitmapArray;
		this.initRepaint = initRepaint;
		if (initRepaint)
			System.out.println("will repaint");
		if (bitmapArray == null)
			System.out.println("bitmap null");
	}

	public void onPreExecute()
	{
	}

	protected void onPostExecute(Bitmap bitmap)
	{
		try
		{
			if (view != null)
			{
				if (makeViewCallBack)
					view.asyncCallback(this);
				if (initRepaint)
				{
					if (view instanceof BasicListView)
						((BasicListView) view).repaintList();
				}
			}
			// act is null unless setAct was called before onPostExecute runs, and instanceof is
			// false for null.
			if (act instanceof CustomizeActivity)
			{
				act.startConsumeActivity();
			}
		} catch (Exception ex)
		{
			// Callback failures are printed and not rethrown, so the task always ends quietly.
			ex.printStackTrace();
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params)
	{
		Bitmap b = null;
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();

			SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();

			// Set before caching, so the view callback still happens when caching throws. Only
			// views other than BasicListView get asyncCallback; list views are repainted instead
			// when initRepaint is true.
			this.makeViewCallBack = !(view instanceof BasicListView);
			DataModule.getInstance().addBitmapToMemoryCache(id, bitmapArray);
		} catch (Exception e)
		{
		}
		return b;
	}

	public CustomizeActivity getAct()
	{
		return act;
	}

	public void setAct(CustomizeActivity act)
	{
		this.act = act;
	}

}
