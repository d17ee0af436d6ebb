/*
 * Object the image-search page calls through the WebView bridge. Three setters store the current
 * image URL, index and maximum index as strings for ImageSearchAsyncTask. showToast shows the
 * page's messages, and getSearch supplies the search term from the TrophyGenerator title, falling
 * back to "Pizza" when the title is empty.
 */
package org.lanririx.breathe;

import android.content.Context;

import org.lanririx.breathe.layout.TrophyGenerator;
import org.lanririx.breathe.setup.Toast;

public class JavaScriptInterface {
	Context mContext;
	public String currIndex;
	public String imageUrl;
	public String maxIndex;

	/** Instantiate the interface and set the context */
	JavaScriptInterface(Context c) {
	    mContext = c;
	}

	/** Show a toast from the web page */
	public void showToast(String toast) {
	    Toast.makeText(mContext, toast, 0);
	}
	
	public void getCurrentImage(String imgUrl)
	{
		imageUrl = imgUrl;
	}
	
	public void getCurrentIndex(String index)
	{
		currIndex = index;
	}

	public void getMaxIndex(String index)
	{
		maxIndex = index;
	}
	
	public String getSearch()
	{
		MainActivity act = (MainActivity)mContext;
		TrophyGenerator g = (TrophyGenerator)act.getCurrentView();
		String text = g.eTitle.getText().toString();
		if (text.length() > 0) {
			return text;
		} else {
			return "Pizza";
		}
	}
}
