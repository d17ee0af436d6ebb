/*
 * Shows a progress dialog while the image-search page URL is built, then opens a dialog with a
 * JavaScript-enabled WebView that loads the page with a JavaScriptInterface exposed to it. The
 * prev and next buttons read the current and maximum index the page reported through that
 * interface, then tell the page to go to the adjacent page. OK downloads the reported image URL,
 * scales the image to 150 by 150 and hands it to the TrophyGenerator MainActivity is showing. The
 * progress dialog closes when the WebView draws its first picture, or right away if the background
 * step fails.
 */
package org.lanririx.breathe;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Picture;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.TrophyGenerator;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.Toast;

public class ImageSearchAsyncTask extends AsyncTask<String, String, Boolean> {

	private CDDialog pd;
	private Context context;
	/**
	 * Set by showNotfall on the background thread and loaded into the WebView in onPostExecute.
	 */
	String url = "";
	private Button ok;

	private Button prev;
	private Button next;

	private Dialog dialog;

	/**
	 * The page's script writes the current image URL and indices into this object; the button
	 * handlers read those fields.
	 */
	private JavaScriptInterface itf;
	int cnt;
	
	public ImageSearchAsyncTask(Context c) {
		context = c;
	}

	@Override
	protected void onPreExecute() {
		pd = DialogMaker.createProgressDialog(context, TU.acc().text(R.string.dlg_load), "");
		pd.show();
	}

	@Override
	protected Boolean doInBackground(String... args) {
		Boolean b = false;
		try {
			// An exception becomes false, and onPostExecute then only dismisses the progress
			// dialog.
			b = showNotfall();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	@Override
	protected void onProgressUpdate(String... values) {

	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (success) { // show dialog
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

			View vi = inflater.inflate(R.layout.imagesearch,
					null);
			View vd = vi.findViewById(R.id.bottom_control_bar);
			if (vd != null) {
				// Gives the button bar a framed background; 8 is passed as the border argument.
				vd.setBackgroundDrawable(ColorUtils.getBackgroundDrawableFrameBorder(context,8));
			}
			dialog.setCancelable(true);
			final WebView wb = (WebView) vi.findViewById(R.id.wv);
			WebSettings ws = wb.getSettings();
			ws.setJavaScriptEnabled(true);
			itf = new JavaScriptInterface(context);
			// The page reaches this object as "breathe" and reports image and indices through its
			// setter methods.
			wb.addJavascriptInterface(itf, "breathe");

			wb.setWebViewClient(new InsideWebViewClient());

			dialog.setContentView(vi);
	
			dialog.show();

			wb.setPictureListener(new WebView.PictureListener() {

				@Override
				public void onNewPicture(WebView view, Picture picture) {
					// The first drawn picture closes the progress dialog; later pictures find it
					// already closed.
					if (pd.isShowing()) {
						pd.close();
					}
				}
			});
			wb.loadUrl(url);

			prev = (Button) vi.findViewById(R.id.btnprev);
			// Prev starts disabled and next enabled, so the first move can only be forward.
			prev.setEnabled(false);
			prev.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						// These calls ask the page to report its state into itf; the parse below
						// reads whatever the fields hold, and a null or non-numeric value makes
						// parseInt throw, which the catch shows as a toast.
						wb.loadUrl("javascript:getCurrentImage();");
						wb.loadUrl("javascript:getCurrentIndex();");
						wb.loadUrl("javascript:getMaxIndex();");

						int curr = Integer.parseInt(itf.currIndex);
						int max = Integer.parseInt(itf.maxIndex);
						
						// For example, curr 1 and max 5 give curr 0: prev is disabled, next stays
						// enabled, and the page is asked for gotoPage('0'); at curr 0 nothing
						// happens.
						if (curr > 0) {
							curr--;
							prev.setEnabled(curr == 0 ? false : true);
							next.setEnabled(curr == max ? false : true);
							wb.loadUrl("javascript:imageSearch.gotoPage('"
									+ curr + "');");
						} 
					} catch (Exception ex) {
						Toast.makeText(context, "error: " + ex.getMessage(),
								3000);
					}
				}
			});

			next = (Button) vi.findViewById(R.id.btnext);
			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					try {
						wb.loadUrl("javascript:getCurrentImage();");
						wb.loadUrl("javascript:getCurrentIndex();");
						wb.loadUrl("javascript:getMaxIndex();");
						
						int curr = Integer.parseInt(itf.currIndex);
						int max = Integer.parseInt(itf.maxIndex);
						
						// For example, curr 4 and max 5 give curr 5: next is disabled, prev
						// enabled, and the page gets gotoPage('5'); at curr equal to max nothing
						// happens.
						if (curr < max) {
							curr++;
							prev.setEnabled(curr == 0 ? false : true);
							next.setEnabled(curr == max ? false : true);
							wb.loadUrl("javascript:imageSearch.gotoPage('"
									+ curr + "');");
						} 
					} catch (Exception ex) {
						Toast.makeText(context, "error: " + ex.getMessage(),
								3000);
					}
				}
			});

			ok = (Button) vi.findViewById(R.id.btnok);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						wb.loadUrl("javascript:getCurrentImage();");

						DefaultHttpClient httpClient = new DefaultHttpClient();
						// Downloads the image URL last reported by the page into memory.
						byte[] b = fetchBinary(httpClient, itf.imageUrl);

						if (b != null) {

							MainActivity act = (MainActivity) context;
							// MainActivity's current view must be a TrophyGenerator; any other
							// view makes the cast throw, and the catch shows that as a toast.
							TrophyGenerator g = (TrophyGenerator) act
									.getCurrentView();

							Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0,
									b.length);
							// The decoded bitmap is scaled with the generator's adjustSize to 150
							// by 150 before it becomes the image.
							Bitmap adjusted = g.adjustSize(bitmap, 150, 150);
							g.setImageData(adjusted);
							dialog.dismiss();
						} else {
							Toast.makeText(context,
									TU.acc().text(R.string.imagenotloaded),
									3000);
						}
					} catch (Exception ex) {
						Toast.makeText(context, "error: " + ex.getMessage(),
								3000);
					}
				}
			});
			wb.pageDown(true);
		} else {
			// On failure no search dialog opens; only the progress dialog is closed.
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	/**
	 * Reads the whole response body into memory in 2048-byte chunks. Any failure prints the stack
	 * trace and returns null, which callers check for.
	 */
	public byte[] fetchBinary(HttpClient httpClient, String uri) throws Exception {
		InputStream is = null;
	    HttpGet get = null;
	    try
	    {
	        get = new HttpGet(uri);
	        HttpResponse response = httpClient.execute(get);
	        is = response.getEntity().getContent();
	        ByteArrayOutputStream content = new ByteArrayOutputStream();
	        int bytesRead = 0;
	        byte[] buffer = new byte[2048];
	        while((bytesRead = is.read(buffer)) != -1)
	        {
	            content.write(buffer, 0, bytesRead);
	        }
	        content.flush();
	        return content.toByteArray();
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
	    return null;
	}
	
	

	/**
	 * Appends "imagesearch.html" to the configured base URL and returns true even when the lookup
	 * throws, in which case url keeps its earlier value.
	 */
	public boolean showNotfall() {
		try {
			url = DataModule.getInstance().getConfigUrl(context) + "imagesearch.html";
		} catch (Exception e1) {
			e1.printStackTrace();
		} 
		return true;
	}
}
