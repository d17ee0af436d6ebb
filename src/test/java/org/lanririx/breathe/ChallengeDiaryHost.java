/*
 * Shared base for the challenge and diary tests. It sends server requests as another device would,
 * brings the app to the home screen, optionally logged in, and wraps taps on drawer rows,
 * dashboard cards, menu entries, dialog buttons and list-dialog entries. Every tap is followed by
 * idling the main looper, so its effect is visible to the next assertion.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.layout.Summary;
import org.robolectric.shadows.ShadowDialog;

/** The host's help for the challenge and diary tests: other devices' requests, navigation, dialogs. */
public abstract class ChallengeDiaryHost extends AppTest {

	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	static String unique() {
		// A short suffix from nanoTime. The value stays below 100,000,000, so it has at most six
		// base-36 digits.
		return Long.toString(System.nanoTime() % 100000000L, 36);
	}

	static String id(String name) {
		// The server's numeric id as a string, ready for request parameters.
		return "" + server.user(name).id;
	}

	/** A request to the server replacement as another device would send it. */
	static String call(String action, String... params) {
		try {
			// Every call goes to php/tip.php, and the action is sent as both key and value. For
			// example, call("tagefueruser", "userid", "7") sends tagefueruser=tagefueruser and
			// userid=7.
			RestClient client = new RestClient(server.getBaseUrl() + "php/tip.php");
			client.AddParam(action, action);
			for (int i = 0; i < params.length; i += 2)
				client.AddParam(params[i], params[i + 1]);
			client.Execute(RequestMethod.GET);
			return client.getResponse();
		} catch (Exception e) {
			// Checked failures are wrapped so callers, including lambdas, need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/** Quit ten days ago, logged in as that activated account, on the home screen. */
	MainActivity home(String name, String pwd) throws Exception {
		quitSince(10 * DAY, 20, 6.0);
		// A null name leaves the app logged out and skips activation.
		if (name != null) {
			server.activate(name);
			loggedInAs(name, pwd);
		}
		MainActivity main = launch().get();
		// Besides the Summary screen, it waits for any login in progress to finish.
		waitFor("the home screen", () -> main.getCurrentView() instanceof Summary
				&& !DataModule.getInstance().isLoggingIn());
		return main;
	}

	/** Taps a drawer row; the switch follows a short time later. */
	static void drawer(MainActivity main, int row) {
		RecyclerView nav = (RecyclerView) main.findViewById(R.id.navlist);
		nav.findViewHolderForLayoutPosition(row).itemView.performClick();
		// The switch is delayed, so the looper is advanced 300 ms of virtual time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** The dashboard card that holds that view. */
	static View card(View root, int id) {
		View v = root.findViewById(id);
		// Climbs from the view to the first ancestor that has a click listener; that ancestor is
		// taken to be the card.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		return v;
	}

	static View row(RecyclerView list, int pos) {
		return list.findViewHolderForLayoutPosition(pos).itemView;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Picks an entry of the options menu as shown for the current screen. */
	static void menu(MainActivity main, int id) {
		// Rebuilding the menu for the current screen first keeps findItem from seeing a stale
		// menu. The assertion refuses to select an entry the screen would hide.
		main.supportInvalidateOptionsMenu();
		idle();
		MenuItem item = main.getMyMenu().findItem(id);
		assertTrue(item.getTitle() + " shown", item.isVisible());
		main.onOptionsItemSelected(item);
		idle();
	}

	static void click(View v) {
		v.performClick();
		idle();
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Reads the standard message view of the most recent dialog.
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	static void dialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	/** Taps the entry of a list dialog (DialogPlus) of that activity. */
	static void pick(Activity act, String label) {
		// Searches every ListView in the window, depth-first. The first SelectionData entry whose
		// distance text equals the label is clicked; if none matches, an AssertionError is thrown.
		for (ListView list : views(act.getWindow().getDecorView(), ListView.class)) {
			ListAdapter a = list.getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++)
				if (a.getItem(i) instanceof SelectionData && ((SelectionData) a.getItem(i)).getDistance().equals(label)) {
					list.performItemClick(a.getView(i, null, list), i, i);
					idle();
					return;
				}
		}
		throw new AssertionError("no dialog entry " + label);
	}

	/**
	 * Depth-first and pre-order, with the root itself included when it matches.
	 */
	static <T extends View> List<T> views(View v, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(v))
			found.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				found.addAll(views(((ViewGroup) v).getChildAt(i), type));
		return found;
	}
}
