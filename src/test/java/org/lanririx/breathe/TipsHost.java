/*
 * Test helpers for the community screens, run under Robolectric. The static helpers talk to the
 * test server over HTTP, acting as other users. The instance helpers launch MainActivity, wait for
 * its login and then act on whatever screen is shown. Server calls chain together: login yields an
 * id and a token, tip and comment use them, and tip reads the new tip's id back from the server.
 * Every screen helper goes through current(), which reads the main field, so relaunch or
 * loggedInStart must run before any of them.
 */
package org.lanririx.breathe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.FlippableView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host help for the community tests: content other users put on the server (with the requests
 * the app itself sends), the logged-in start, the drawer and the options menu.
 */
public abstract class TipsHost extends AppTest {

	/**
	 * Set only by relaunch; every screen helper dereferences it, so it stays null until a launch
	 * has happened.
	 */
	protected MainActivity main;

	/** Sends one action to the server replacement; gives back its answer. */
	protected static String send(String... params) {
		// A fresh RestClient is built for each call, always aimed at php/tip.php on the test
		// server.
		RestClient client = new RestClient(server.getBaseUrl() + "php/tip.php");
		// Arguments come as name/value pairs and the loop steps by two, so the count must be even;
		// an odd count ends in an ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2)
			client.AddParam(params[i], params[i + 1]);
		try {
			client.Execute(RequestMethod.GET);
		} catch (Exception e) {
			// Checked failures are wrapped as unchecked so that lambdas given to waitFor can call
			// send without a throws clause.
			throw new IllegalStateException(e);
		}
		return client.getResponse();
	}

	/** id and token of an account, as the server's login answers. */
	protected static String[] login(String name, String pwd) throws Exception {
		// The answer is split on ';' and fields 0 and 3 are kept as id and token; an answer
		// "7;a;b;tok" gives {"7", "tok"}.
		String[] f = send("loginuser", "loginuser", "username", name, "password", pwd).split(";");
		return new String[] { f[0], f[3] };
	}

	/** A tip in English as another user writes it; gives back its id. */
	protected static String tip(String name, String pwd, String text, String metadata) throws Exception {
		// Logs in anew on each call, so the token used for the write is always the one just
		// issued.
		String[] me = login(name, pwd);
		send("schreibetipp", "schreibetipp", "userid", me[0], "token", me[1], "usermessage",
				URLEncoder.encode(text, "UTF-8"), "metadata", URLEncoder.encode(metadata, "UTF-8"), "lang", "en");
		// The write answer carries no id, so all English tips are scanned for a line whose second
		// field equals the encoded text, and that line's eighth field is returned. If two tips
		// share a text, the first one listed wins.
		for (String line : send("allTips", "allTips", "lang", "en").split("\n"))
			if (line.split(";")[1].equals(URLEncoder.encode(text, "UTF-8")))
				return line.split(";")[7];
		throw new AssertionError("tip not stored: " + text);
	}

	protected static void comment(String name, String pwd, String tipid, String text) throws Exception {
		String[] me = login(name, pwd);
		send("schreibekommentar", "schreibekommentar", "tipid", tipid, "userid", me[0], "token", me[1],
				"usermessage", URLEncoder.encode(text, "UTF-8"), "metadata", "", "lang", "en");
	}

	/** A small picture, as the app stores avatars and gallery images. */
	protected static byte[] picture(int color) {
		// 40 by 40 pixels; the newest-list test waits for exactly this width on the shown avatar
		// bitmap.
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** A multipart upload as SaveImageAT / SaveGaleryAT send it (avatar or gallery slot). */
	protected static void upload(String action, String userid, String index, byte[] image) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(server.getBaseUrl() + "php/tip.php").openConnection();
		con.setDoOutput(true);
		// Every part below opens with "--xx", and the body closes with "--xx--", matching this
		// boundary.
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
		StringBuilder head = new StringBuilder();
		// Without an index only the action and userid fields go out (the avatar case); with one,
		// index and about=view are added for a gallery slot.
		String[] fields = index == null ? new String[] { action, action, "userid", userid }
				: new String[] { action, action, "userid", userid, "index", index, "about", "view" };
		for (int i = 0; i < fields.length; i += 2)
			head.append("--xx\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n");
		// The file part's header is written last so that the raw image bytes follow it directly.
		head.append("--xx\r\nContent-Disposition: form-data; name=\"imagedata\"; filename=\"i.jpg\"\r\n\r\n");
		try (OutputStream out = con.getOutputStream()) {
			out.write(head.toString().getBytes("UTF-8"));
			out.write(image);
			out.write("\r\n--xx--\r\n".getBytes("UTF-8"));
		}
		// Opening the input stream is what waits for the server's answer; an error status makes
		// getInputStream throw, which fails the calling test.
		con.getInputStream().close();
	}

	/** Quit data, the account stored as the app keeps it, and the launcher until the login is done. */
	protected MainActivity loggedInStart(String name, String pwd) throws Exception {
		// Quit date three days back (3 × 24 × 3600 × 1000 = 259,200,000 ms), with the values 20
		// and 6.5.
		quitSince(3L * 24 * 3600 * 1000, 20, 6.5);
		// The account is stored before the launch so that the launcher's login task finds it.
		loggedInAs(name, pwd);
		return relaunch();
	}

	/** The launcher again; its login task runs from the stored account. */
	protected MainActivity relaunch() {
		main = launch().get();
		// Returns only once DataModule no longer reports a login in progress, so callers start
		// from a finished session.
		waitFor("login", () -> !DataModule.getInstance().isLoggingIn());
		return main;
	}

	/** Taps a drawer row as the user does (the switch follows after a short delay). */
	protected void drawer(int row) {
		RecyclerView nav = (RecyclerView) main.findViewById(R.id.navlist);
		// findViewHolderForAdapterPosition gives null for rows that are not laid out, so only
		// shown drawer rows can be tapped.
		nav.findViewHolderForAdapterPosition(row).itemView.performClick();
		// Moves the paused main looper 300 ms ahead so the delayed screen switch runs before the
		// method returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Picks an entry of the options menu as shown for the current screen. */
	protected void menu(int id) {
		Menu menu = shadowOf(main).getOptionsMenu();
		// The menu is prepared first so the items that are visible for the current screen are set
		// up before the lookup.
		main.onPrepareOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(id));
		idle();
	}

	/** The list of the current screen. */
	protected RecyclerView list() {
		// Every list screen these tests use shares the healthListView id.
		return (RecyclerView) ((View) current()).findViewById(R.id.healthListView);
	}

	protected View row(int i) {
		// getChildAt counts laid-out children, not adapter positions; index 0 is the first row
		// currently on screen.
		return list().getChildAt(i);
	}

	/** The texts of one view of each shown row of the current list. */
	protected List<String> texts(int id) {
		return texts(list(), id);
	}

	protected static List<String> texts(RecyclerView list, int id) {
		List<String> texts = new ArrayList<>();
		// Only attached children are read, so rows scrolled out of view are missing from the
		// result.
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		return texts;
	}

	/** Picks a picture in the system's picker and takes the editor's result, as the user does. */
	protected void attachPicture() throws Exception {
		File file = new File(app.getCacheDir(), "photo.jpg");
		FileUtils.writeByteArrayToFile(file, picture(0xff00aa44));
		// Tapping the photo view starts the system picker for a result.
		click(((View) current()).findViewById(R.id.photo));
		// The first started activity, the picker, is answered with the file's URI.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
		idle();
		// The second started activity, the editor, is answered with OK and no data.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		idle();
	}

	protected FlippableView current() {
		return main.getCurrentView();
	}

	/** Swipes the pager of the current screen to a page. */
	protected void page(int page) {
		// Passing false skips the smooth scroll, so the page is current as soon as idle() runs.
		main.getCurrentContainer().getPager().setCurrentItem(page, false);
		idle();
	}

	/** What the swipe layout of the current list calls when the user pulls it. */
	protected void pullToRefresh() {
		// The refresh listener is read from the layout's private mListener field and called
		// directly, skipping the pull gesture; the callback runs synchronously on the test thread.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((View) current()).findViewById(R.id.scrollView1);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
	}

	/** The message of the dialog shown last. */
	protected static String dialogText() {
		// Reads the message view of the most recent dialog; if no dialog has been shown, this
		// fails with a NullPointerException.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	protected static void click(View v) {
		v.performClick();
		// Runs the main looper so work posted by the click is done before the caller checks
		// anything.
		idle();
	}
}
