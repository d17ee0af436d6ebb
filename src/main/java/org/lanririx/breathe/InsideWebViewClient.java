/*
 * Loads the URL itself and returns true, which tells the WebView the click is handled, so no other
 * app is asked to open it.
 */
package org.lanririx.breathe;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens clicked links in the same WebView instead of the browser.
 */
public class InsideWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
