/*
 * Downloads a wishlist page in the background and stores each item that has a usable price as a
 * row in the ms table. onPreExecute shows a progress dialog, and doInBackground runs loadWishlist.
 * loadWishlist fetches a site-specific properties file holding the request URL and three regex
 * patterns, collects item images, names and prices by item id into wishListItems, then writes each
 * item through insertData. onPostExecute closes the dialog with a toast, reloads custom data and
 * calls back the view. The msg and cnt2 fields carry the outcome from the background step to
 * onPostExecute.
 */
package org.lanririx.breathe;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;

public class WishlistAsyncTask extends AsyncTask<String, String, Boolean> {

	private CDDialog dialog;
	private Context context;

	/**
	 * The constructor always overwrites this default.
	 */
	private String mail = "user@mail.example";

	public class WishListItem {

		String id;
		String name;
		String price;
		byte[] image;

		public String toString() {
			return name + " " + price + " " + image + " " + id;
		}
	}

	FlippableView view;
	/**
	 * Items are keyed by the id from regex group 1; the TreeMap iterates in id string order, which
	 * decides which items fit under the lite limit.
	 */
	TreeMap<String, WishListItem> wishListItems = new TreeMap<String, WishListItem>();
	/**
	 * cnt2 counts inserted items and fills the _count_ placeholder in the toast; find resets both
	 * counters to zero.
	 */
	int cnt, cnt2;
	/**
	 * Non-empty only when the lite limit is hit, and then it replaces the success text in the
	 * toast.
	 */
	private String msg = "";

	public WishlistAsyncTask(String mail, Context context, FlippableView view) {
		this.mail = mail;
		this.context = context;
		this.view = view;
	}

	@Override
	protected void onPreExecute() {
		try {

			dialog = DialogMaker.createProgressDialog(context,
					TU.acc().text(R.string.lade_wunsch), "");
			dialog.show();

		} catch (Exception e) {

		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				String msgt = msg.length() > 0 ? msg : TU
						.acc()
						.text(R.string.wunsch_hinzugefuegt)
						.replace("_count_", "" + cnt2);

				Toast.makeText(context, msgt, 0);
				dialog.close();
			}
		}
		// refresh our data
		DataModule.getInstance().loadCustomData();
		if (view != null) {
			view.asyncCallback(this);

		}
	}

	@Override
	protected void onProgressUpdate(String... text) {

	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			// loadWishlist catches failures inside its request block itself, so false comes only
			// from steps before it, such as fetching the properties file.
			loadWishlist();

		} catch (Exception e) {
			return false;
		}
		return true;

	}

	public static Properties readFileURL(URL url) throws Exception {
		URLConnection con = url.openConnection();
		con.connect();
		InputStream urlfs = con.getInputStream();
		Properties p = new Properties();
		// Properties.load reads key=value lines; the stream is not closed here.
		p.load(urlfs);
		return p;
	}

	public void loadWishlist() throws Exception {
		SharedPreferences settings = TU.acc().getContext()
				.getSharedPreferences("WutPreferences", 0);
		// The setting ends with a space and a site code: with the default " DE", the substring
		// from the last space is " DE", trimmed and lowercased to "de", so the file read is
		// amazon-de.properties under the config URL.
		String web = settings.getString("amazonwebsite", " DE");
		// get the site extension
		String erw = web.substring(web.lastIndexOf(" ")).trim().toLowerCase();

		String url = DataModule.getInstance().getConfigUrl(context)
				+ "amazon-";

		Properties props = readFileURL(new URL(url + erw + ".properties"));

		HttpClient httpclient = new DefaultHttpClient();
		wishListItems.clear();

		// The mail is appended unencoded to the url property.
		HttpGet httpget = new HttpGet(props.getProperty("url") + mail);

		// Execute HTTP Get Request
		try {

			HttpResponse response = httpclient.execute(httpget);
			String result = EntityUtils.toString(response.getEntity());

			// extract the wishlist data
			String image = props.getProperty("image");
			String name = props.getProperty("name");
			String price = props.getProperty("price");

			// All three patterns run over the same page; group 1 must be the item id and group 2
			// the value, so matches sharing an id merge into one item, and every image is
			// downloaded before any limit is checked.
			find(httpclient, result, image, "Image");
			find(httpclient, result, name, "Name");
			find(httpclient, result, price, "Price");
			int max;
			// In the lite version the item count is capped by DataModule; otherwise every
			// collected item is considered.
			if (DataModule.version == 0)
				max = DataModule.getInstance().getMaxLoadAmazonErfolgeLite();
			else
				max = wishListItems.values().size();
			int counter = 0;
			cnt2 = 0;
			for (WishListItem wit : wishListItems.values()) {
				if (counter < max) {

					if (DataModule.version == 0) {
						// check if the max number of own erfolge is reached
						int currSize = DataModule.getInstance().getCustomData()
								.size();
						int maxSize = DataModule.getInstance()
								.getMaxOwnErfolgeLite();
						// Example: with 3 existing custom rows and a limit of 5, the third item
						// gives 3 + 3 > 5, so msg is set and the exception ends the loop; the
						// catch below swallows it, and items already inserted stay.
						if (currSize + (counter + 1) > maxSize) {
							msg = TU.acc().text(R.string.maxerfolge);
							throw new Exception("failed");
						}
					}

					String strpice = null;
					// Items with no price, or priced "Unavailable", are not inserted and not
					// counted in cnt2, but they still count toward counter.
					if (wit.price != null && !wit.price.equals("Unavailable")) {
						strpice = wit.price;
						// For "de" the text after the first space is kept, e.g. "EUR 12,99" gives
						// "12,99"; other sites drop the first character, e.g. "$12.99" gives
						// "12.99". A "de" price without a space makes indexOf return -1, substring
						// throws, and the loop ends.
						if (erw.equals("de")) {
							strpice = strpice.substring(strpice.indexOf(" "),
									strpice.length()).trim();
						} else {
							// cut of the currency
							strpice = strpice.substring(1, strpice.length())
									.trim();
						}

						insertData(wit.name, strpice, wit.image);
						
						cnt2++;
					}
					counter++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not the parsing succeeded.
			httpget.abort();
		}

	}

	private void find(HttpClient httpclient, String result,
			String pattern, String type) {
		Matcher m;
		// DOTALL lets . match line breaks, so one pattern can span several HTML lines.
		final Pattern patternImage = Pattern.compile(pattern, Pattern.DOTALL);
		m = patternImage.matcher(result);
		// Because cnt2 is reset here, it counts only inserts done after the last find call.
		cnt = 0;
		cnt2 = 0;
		while (m.find()) {
			System.out.print(type + ":  ");
			try {

				// A pattern with fewer than two groups throws here, and the empty catch drops that
				// match.
				String id = m.group(1);
				String url = m.group(2);
				// A missing or blank value becomes the marker "unbekannt", which leaves the item
				// field unchanged; a value that is literally "unbekannt" is ignored the same way.
				if (url == null) {
					url = "unbekannt";
				} else
					url = url.trim();
				if (url.isEmpty())
					url = "unbekannt";

				WishListItem wit = wishListItems.get(id);
				if (wit == null) {
					wit = new WishListItem();
					wit.id = id;
					wishListItems.put(wit.id, wit);
				}

				if (type.equals("Image")) {
					if (!url.equals("unbekannt")) {
						wit.image = fetchBinary(httpclient, url);
					}
				} else if (type.equals("Name")) {
					if (!url.equals("unbekannt")) {
						wit.name = url;
					}
				} else if (type.equals("Price")) {
					if (!url.equals("unbekannt")) {
						wit.price = url;
					}
				}

				System.out.println(wit);

			} catch (Exception e) {
			}
		}
	}

	public void insertData(String name, String price, byte[] imgData)
			throws Exception {

		// quotes in the name are doubled so they stay inside the SQL literal
		String escapedName = name == null ? null : name.replace("'", "''");
		Cursor cur = DatabaseConnector.getInstance(null,
				DataModule.getInstance().getDbName()).get(
				"select * from ms where msname = '" + escapedName + "'");

		try {

			// If the cursor is not past its last row, a row with this name exists, and only its
			// condition and image are updated.
			if (cur.isAfterLast() == false) {
				// ok this is an update!
				ContentValues iv = new ContentValues();
				// The target is stored as a condition string, e.g. price "12,99" on a DE site
				// gives "MONEYSAVED >= 12.99".
				iv.put("msval", "MONEYSAVED >= " + parsePrice(price));
				iv.put("msimg", imgData);

				SQLiteDatabase msdb = DatabaseConnector.getInstance(null,
						DataModule.getInstance().getDbName()).getDb();

				msdb.update("ms", iv, "msname=?", new String[] { name });

			} else {

				Locale l = Locale.getDefault();
				String la = l.getLanguage();

				if (la.equals("de")) {
					NumberFormat.getInstance(Locale.GERMAN);
				} else {
					NumberFormat.getInstance(Locale.US);
				}

				ContentValues iv = new ContentValues();
				iv.put("msfb100", "0");
				iv.put("msfb50", "0");

				// add notification variables
				iv.put("msnotify100", "0");
				iv.put("msnotify75", "0");
				iv.put("msnotify50", "0");
				iv.put("msnotify25", "0");

				iv.put("mslang", "0");
				iv.put("msname", name);
				iv.put("msperc", "0.0");

				iv.put("msval", "MONEYSAVED >= " + parsePrice(price));

				iv.put("msimg", imgData);
				// New rows start with zeroed flags, notifications and progress.
				iv.put("mstype", "4"); // 4 = wishlist

				SQLiteDatabase msdb = DatabaseConnector.getInstance(null,
						DataModule.getInstance().getDbName()).getDb();

				msdb.insert("ms", null, iv);
				
				SharedPreferences settings =
						DataModule.getInstance().getMainActivity().getSharedPreferences(
					    "WutPreferences", 0);

				SharedPreferences.Editor editor = settings.edit();

				// The insert time is stored only for new rows, under "start" plus the item name,
				// so items with the same name share one key.
				String startTimeName = "start" + name;
				Log.i("WishlistAsyncTask->insertData", "adding new starttime " + startTimeName + " with value "+ (new Date()).getTime());
				editor.putLong(startTimeName, (new Date()).getTime());
				editor.commit();
			}

		} catch (Exception e) {
			// Failures inside this try are logged and not rethrown, so loadWishlist still counts
			// the item in cnt2.
			Log.e("insertAmazonData", e.getMessage());

		} finally {
			cur.close();
		}
	}

	/**
	 * The price in the number format of the chosen wishlist site; an unparsable price gives 0.0,
	 * so the condition becomes "MONEYSAVED >= 0.0".
	 */
	private Double parsePrice(String price) {
		SharedPreferences s = TU.acc().getContext()
				.getSharedPreferences("WutPreferences", 0);

		String web = s.getString("amazonwebsite", " DE");

		// get the correct number format
		NumberFormat numberFormat;
		// DE is checked first and parses with comma decimals, so "1.299,00" gives 1299.0; UK and
		// all other sites read dot decimals.
		if (web.contains("DE")) {
			numberFormat = NumberFormat
					.getNumberInstance(java.util.Locale.GERMAN);
		} else if (web.contains("UK")) {
			numberFormat = NumberFormat
					.getNumberInstance(java.util.Locale.UK);
		} else
			numberFormat = NumberFormat
					.getNumberInstance(java.util.Locale.US);

		Double dprice = Double.valueOf(0);
		try {
			// NumberFormat.parse reads the longest valid leading number and ignores trailing text;
			// null or non-numeric text throws and leaves 0.0.
			dprice = numberFormat.parse(price).doubleValue();

		} catch (Exception ix) {
			Log.e("Wishlist",
					"failed to parse price into double!"
							+ ix.getMessage());
		}
		return dprice;
	}

	public byte[] fetchBinary(HttpClient httpclient, String urlString)
			throws Exception {
		byte[] buf = null;
		try {

			HttpGet req = new HttpGet(urlString);
			HttpResponse resp = httpclient.execute(req);
			InputStream is = resp.getEntity().getContent();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] data = new byte[2048];
			int len = 0;
			// Reads in 2048-byte chunks until the end of the stream; any failure returns null, so
			// the item keeps no image.
			while ((len = is.read(data)) >= 0) {
				baos.write(data, 0, len);
			}
			baos.flush();

			buf = baos.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return buf;
	}
}
