/*
 * Drives the app under Robolectric against the stub community server to check the users screens:
 * the list on each tab of the users page, another user's profile, and the user's own details page.
 * Static helpers seed the server directly with the same tip.php requests the app's tasks send, so
 * the server state is ready before the app starts. start then logs in and waits until a fragment
 * is active. Row lookups scroll the RecyclerView first because only laid-out rows have view
 * holders. The tests poll with waitFor because the app's loads finish after the tap that starts
 * them.
 */
package org.lanririx.breathe;

import static org.junit.Assert.*;
import static org.lanririx.breathe.MessagesTest.list;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedDrawable;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.AddUserDetails;
import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.Conversation;
import org.lanririx.breathe.layout.GaleryView;
import org.lanririx.breathe.layout.NewDetail;
import org.lanririx.breathe.layout.NewProfile;
import org.lanririx.breathe.layout.UsersFriendlist;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.CommunityServer;

/** User lists, profile and own account page, with several users on the server. */
public class UsersTest extends AppTest {

	/** A request of the user "who", sent as the app's tasks send it; $me and $token stand for his id and token. */
	static String request(String who, String... params) {
		// The helpers in this file send every action to the one tip.php endpoint and pick the
		// action by the parameters.
		RestClient client = new RestClient(server.getBaseUrl() + "php/tip.php");
		// params are name/value pairs, so their count must be even; an odd count makes params[i +
		// 1] throw. Every value has $me and $token replaced, so for usrDave "userid", "$me" is
		// sent with his numeric id. server.user(who) must already hold an account.
		for (int i = 0; i < params.length; i += 2)
			client.AddParam(params[i], params[i + 1].replace("$me", "" + server.user(who).id).replace("$token", server.user(who).token));
		try {
			// Checked exceptions are wrapped as unchecked so that helpers and waitFor lambdas can
			// call this without declaring them.
			client.Execute(RequestMethod.GET);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// The raw reply text is returned unparsed. Callers split it on ";" or compare it whole,
		// and an emptied list is expected as "".
		return client.getResponse();
	}

	/** A tip as CreateTipAT writes it; each test has its own language, so the top lists hold only its users. */
	static void tip(String who, String lang, String text) {
		// userid and token are filled in by request from the $me and $token placeholders.
		request(who, "schreibetipp", "schreibetipp", "username", who, "userid", "$me", "token", "$token", "metadata", "",
				"usermessage", text, "lang", lang);
	}

	/** A gallery slot (1-based) uploaded as SaveGaleryAT uploads it. */
	static void gallerySlot(String who, int index, String about, byte[] image) throws Exception {
		// about is URL-encoded as UTF-8, so "my bike" reaches the server as my+bike; the profile
		// test expects it back decoded.
		MultipartEntity e = new MultipartEntity();
		e.addPart("bilder", new StringBody("bilder"));
		e.addPart("about", new StringBody(URLEncoder.encode(about, "UTF-8")));
		e.addPart("userid", new StringBody("" + server.user(who).id));
		e.addPart("index", new StringBody("" + index));
		e.addPart("imagedata", new ByteArrayBody(image, who + ".png"));
		HttpPost post = new HttpPost(server.getBaseUrl() + "php/tip.php");
		post.setEntity(e);
		// The reply body is closed unread to release the connection, so a failed upload shows only
		// as an exception.
		new DefaultHttpClient().execute(post).getEntity().getContent().close();
	}

	/** Starts the app logged in as "name" and waits for the login. */
	org.selrador.breathe.MainActivity start(String name, String pwd) throws Exception {
		// 86400000 ms is one day, so this sets the quit three days back.
		quitSince(86400000L * 3, 20, 6.0);
		loggedInAs(name, pwd);
		// The tip language is stored before launch so the first loads already use it; the tests
		// write their tips in the same language.
		prefs().edit().putString("tiplang", "lusr").commit();
		org.selrador.breathe.MainActivity main = launch().get();
		// Both conditions are needed: being logged in is not enough, because callers read the
		// current page at once.
		waitFor("the login", () -> DataModule.getInstance().getUser().isLoggedIn() && main.getActiveFragment() != null);
		return main;
	}

	/**
	 * For a row that is not laid out, findViewHolderForAdapterPosition gives null and this call
	 * fails.
	 */
	static View drawerRow(org.selrador.breathe.MainActivity main, int pos) {
		return main.getmNavigationDrawerFragment().getmDrawerListView().findViewHolderForAdapterPosition(pos).itemView;
	}

	/** The drawer row "users" (it switches after a short delay). */
	static RecyclerView openUsers(org.selrador.breathe.MainActivity main) {
		// The click only schedules the switch, so the main looper's clock is advanced 300 ms to
		// run it before the page is read.
		drawerRow(main, 5).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return list((View) main.getCurrentView());
	}

	/** A tap on a tab of the users' tab bar; gives the list of its page. */
	static RecyclerView tab(org.selrador.breathe.MainActivity main, ViewGroup tabs, int page) {
		// The tab bar's children are its tabs in order, so page is the child index from 0; idle
		// runs the switch before the new page's list is read.
		tabs.getChildAt(page).performClick();
		idle();
		return list((View) main.getCurrentView());
	}

	/** The names shown in a user list, in order. */
	static List<String> names(RecyclerView l) {
		List<String> out = new ArrayList<String>();
		// Each row is fetched through row, which scrolls to it first, so names reads the whole
		// adapter even past the screen and leaves the list scrolled to its end.
		for (int i = 0; i < l.getAdapter().getItemCount(); i++)
			out.add(((TextView) row(l, i).findViewById(R.id.anzeigeName)).getText().toString());
		return out;
	}

	static View row(RecyclerView l, int pos) {
		// Scrolling and idling lay the row out; without them a row off screen would have no
		// holder.
		l.scrollToPosition(pos);
		idle();
		return l.findViewHolderForAdapterPosition(pos).itemView;
	}

	static View row(RecyclerView l, String name) {
		// The name must be in the list; otherwise indexOf gives -1 and no row is found.
		return row(l, names(l).indexOf(name));
	}

	/** Width of the bitmap an image view shows, -1 without one. */
	static int width(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		// A RoundedDrawable is measured by its source bitmap and a BitmapDrawable by its bitmap. A
		// null drawable fails both checks and gives -1. Tests compare with the width of the PNG
		// they uploaded, e.g. 60 for png(60, 40).
		return d instanceof RoundedDrawable ? ((RoundedDrawable) d).getSourceBitmap().getWidth()
				: d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void userLists() throws Exception {
		// Only Alice's password is kept because she is the one who logs in; the others exist only
		// to fill the lists.
		String pwd = account("usrAlice");
		for (String n : new String[] { "usrBob", "usrCarol", "usrDave", "usrErin", "usrFrank", "usrGina" })
			account(n);
		// Erin is seen now but later ignored, and Gina is never marked seen, so both are expected
		// to be missing from the online list, as is Alice herself.
		for (String n : new String[] { "usrBob", "usrCarol", "usrErin", "usrFrank" })
			server.user(n).lastSeen = System.currentTimeMillis();
		// Bob is made pro and given a 60 pixel wide avatar, for the gold icon and image-loading
		// checks.
		server.setPro("usrBob", true);
		server.user("usrBob").image = PeopleRulesTest.png(60, 40);
		server.user("usrBob").imgTime = System.currentTimeMillis();
		// Carol writes two tips and Dave one, so the top tips tab is expected as Carol, Dave, with
		// Carol numbered 1.
		tip("usrCarol", "lusr", "first");
		tip("usrCarol", "lusr", "second");
		tip("usrDave", "lusr", "only");
		// Field 7 of the reply is passed as the tipid of Dave's comment, which makes Dave the only
		// commenter.
		String carolsTip = request("usrCarol", "latestusertip", "latestusertip", "userid", "$me").split(";")[7];
		request("usrDave", "schreibekommentar", "schreibekommentar", "tipid", carolsTip, "userid", "$me", "token", "$token",
				"usermessage", "nice", "lang", "lusr", "metadata", "");
		// Alice ignores Erin and befriends Frank on the server, which fills the ignored and
		// friends tabs.
		request("usrAlice", "toignore", "toginore", "ignoreuser", "" + server.user("usrErin").id, "meuser", "$me");
		request("usrAlice", "tofriend", "tofriend", "ignoreuser", "" + server.user("usrFrank").id, "meuser", "$me");
		// avatars only on Wi-Fi; the device is not on Wi-Fi yet
		prefs().edit().putInt("wlan", 1).commit();

		org.selrador.breathe.MainActivity main = start("usrAlice", pwd);
		RecyclerView online = openUsers(main);
		waitFor("the online users", () -> names(online).containsAll(List.of("usrBob", "usrCarol", "usrDave", "usrFrank")));
		List<String> shown = names(online);
		assertFalse(shown.contains("usrAlice") || shown.contains("usrErin") || shown.contains("usrGina"));
		assertEquals(View.VISIBLE, row(online, "usrBob").findViewById(R.id.goldicon).getVisibility());
		assertEquals(View.GONE, row(online, "usrCarol").findViewById(R.id.goldicon).getVisibility());
		// Not on Wi-Fi yet, so Bob's avatar must not be shown at its 60 pixel width.
		assertNotEquals(60, width(row(online, "usrBob").findViewById(R.id.detailicon)));
		// on Wi-Fi a refresh brings bob's avatar
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow connectivity manager now reports a connected Wi-Fi network. The refresh
		// reloads the list, and the avatar is waited for rather than asserted at once.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		((BasicListView) main.getCurrentView()).onRefresh();
		waitFor("bob's avatar", () -> width(row(online, "usrBob").findViewById(R.id.detailicon)) == 60);

		// The tab bar is looked up in the view of the active GatewayFragment, not in the list
		// page.
		ViewGroup tabs = (ViewGroup) ((View) ((GatewayFragment) main.getActiveFragment()).getMyView()).findViewById(R.id.ntb_horizontal);
		RecyclerView newUsers = tab(main, tabs, 1);
		waitFor("the new users", () -> names(newUsers).contains("usrGina"));
		shown = names(newUsers);
		// Gina's account was created after Bob's, and she must come before him in the new users
		// tab.
		assertTrue(shown.indexOf("usrGina") < shown.indexOf("usrBob"));
		assertFalse(shown.contains("usrAlice") || shown.contains("usrErin"));
		RecyclerView topTips = tab(main, tabs, 2);
		waitFor("the top tips", () -> names(topTips).equals(List.of("usrCarol", "usrDave")));
		assertEquals("1", text(row(topTips, 0), R.id.nummer));
		RecyclerView topComments = tab(main, tabs, 3);
		waitFor("the top comments", () -> names(topComments).equals(List.of("usrDave")));
		RecyclerView friends = tab(main, tabs, 4);
		waitFor("the friends", () -> names(friends).equals(List.of("usrFrank")));

		// an ignored user: the tap offers to take him off the list
		RecyclerView ignored = tab(main, tabs, 5);
		waitFor("the ignored", () -> names(ignored).equals(List.of("usrErin")));
		row(ignored, 0).findViewById(R.id.detailicon).performClick();
		idle();
		((CDDialog) ShadowDialog.getLatestDialog()).getButton1().performClick();
		// Button1 of the dialog confirms. The row must disappear, and the server's ignore list
		// must read back empty.
		waitFor("erin pardoned", () -> ignored.getAdapter().getItemCount() == 0);
		assertEquals("", request("usrAlice", "loadignorelist", "loadignorelist", "meuser", "$me"));

		tabs.getChildAt(0).performClick();
		idle();
		// Back on the online tab, tapping Bob's image must open his profile with his id as the
		// userid argument.
		row(online, "usrBob").findViewById(R.id.detailicon).performClick();
		idle();
		assertTrue(main.getCurrentView() instanceof NewProfile);
		assertEquals("" + server.user("usrBob").id, main.getActiveFragment().getArguments().getString("userid"));

		// a page that the system recreates through the empty constructor keeps its saved section
		Bundle args = UsersPageFragment.newInstance(null, 4).getArguments();
		UsersPageFragment again = (UsersPageFragment) Fragment.instantiate(main, UsersPageFragment.class.getName(), args);
		main.getSupportFragmentManager().beginTransaction().add(again, null).commitNow();
		assertTrue(again.getMyView() instanceof UsersFriendlist);
	}

	@Test
	public void profile() throws Exception {
		String pwd = account("prfAlice");
		account("prfBob");
		// Bob's profile fields are set straight on the server's user record. about is stored
		// URL-encoded and expected decoded on the page.
		CommunityServer.User bob = server.user("prfBob");
		bob.lastSeen = System.currentTimeMillis();
		bob.age = 42;
		bob.town = "Bergen";
		bob.about = "Hello%20from%20bob";
		bob.image = PeopleRulesTest.png(60, 40);
		bob.imgTime = System.currentTimeMillis();
		server.setPro("prfBob", true);
		// One tip and one gallery slot give the profile's tip count of 1, its latest tip and its
		// gallery image.
		tip("prfBob", "lprf", "Drink water");
		gallerySlot("prfBob", 1, "my bike", PeopleRulesTest.png(80, 50));

		org.selrador.breathe.MainActivity main = start("prfAlice", pwd);
		RecyclerView online = openUsers(main);
		waitFor("bob online", () -> names(online).contains("prfBob"));
		row(online, "prfBob").findViewById(R.id.detailicon).performClick();
		idle();
		NewProfile prof = (NewProfile) main.getCurrentView();
		// The stats layout turning visible is taken as the sign that the details have loaded.
		waitFor("bob's details", () -> prof.findViewById(R.id.statslayoutcontainer).getVisibility() == View.VISIBLE);
		assertEquals("prfBob", ((CollapsingToolbarLayout) prof.findViewById(R.id.collapsing_toolbar)).getTitle());
		assertEquals("Hello from bob", text(prof, R.id.about2));
		assertEquals("Bergen", text(prof, R.id.townbutton));
		assertEquals("1", text(prof, R.id.btnAdvicesCreated));
		assertEquals("Drink water", text(prof, R.id.commtext));
		assertEquals(View.VISIBLE, prof.findViewById(R.id.goldlayout).getVisibility());
		assertEquals(View.VISIBLE, prof.findViewById(R.id.gold).getVisibility());
		waitFor("bob's avatar", () -> width(prof.findViewById(R.id.header)) == 60);
		// The slot uploaded as index 1 is expected as child 1 of the pager, with the 80 pixel wide
		// image and its decoded caption.
		GaleryView first = (GaleryView) ((ViewGroup) prof.findViewById(R.id.pager)).getChildAt(1);
		waitFor("the first gallery image", () -> width(first.findViewById(R.id.header)) == 80);
		assertEquals("my bike", text(first, R.id.bildtext));

		// friend on and off
		prof.findViewById(R.id.btnfriend).performClick();
		// The same button toggles. The first click must add Bob to the local friend map and to the
		// server list, whose reply starts with "id;name;". The second click must empty both.
		waitFor("bob a friend", () -> DataModule.getInstance().getFriendMap().containsKey(bob.id));
		assertTrue(request("prfAlice", "loadfriendlist", "loadfriendlist", "meuser", "$me").startsWith(bob.id + ";prfBob;"));
		prof.findViewById(R.id.btnfriend).performClick();
		waitFor("bob no friend", () -> DataModule.getInstance().getFriendMap().isEmpty());
		assertEquals("", request("prfAlice", "loadfriendlist", "loadfriendlist", "meuser", "$me"));

		// his latest tip and the message button
		prof.findViewById(R.id.commlayoutcontainer).performClick();
		idle();
		// Tapping the latest tip opens its detail page with the tip text in the arguments; back
		// returns to the profile for the next button.
		assertTrue(main.getCurrentView() instanceof NewDetail);
		assertEquals("Drink water", main.getActiveFragment().getArguments().getString("text"));
		main.onBackPressed();
		idle();
		prof.findViewById(R.id.absend).performClick();
		idle();
		// The message button must open a conversation with Bob's id as the userid argument.
		assertTrue(main.getCurrentView() instanceof Conversation);
		assertEquals("" + bob.id, main.getActiveFragment().getArguments().getString("userid"));
		main.onBackPressed();
		idle();

		// ignore from the menu: back to the list
		shadowOf(main).clickMenuItem(R.id.listdoignoreuser);
		// Ignoring from the menu leaves the profile; the wait is on the active fragment's tag, and
		// then the server's ignore list must start with Bob.
		waitFor("back in the list", () -> "100".equals(main.getActiveFragment().getTag()));
		assertTrue(request("prfAlice", "loadignorelist", "loadignorelist", "meuser", "$me").startsWith(bob.id + ";prfBob;"));
	}

	/** Takes the photo entry of the picker dialog shown and answers the picker with the image. */
	void pickPhoto(org.selrador.breathe.MainActivity main, byte[] image) throws Exception {
		// Idling first lets the dialog show before its list is looked up in the window's decor
		// view.
		idle();
		ListView items = (ListView) main.getWindow().getDecorView().findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list);
		// The position skips any header views, so this taps the first real item, the photo entry.
		items.performItemClick(null, items.getHeaderViewsCount(), 0);
		idle();
		// The pick request must be an ACTION_PICK. The answer carries a file Uri to a temporary
		// PNG written to the cache directory.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File f = File.createTempFile("pick", ".png", app.getCacheDir());
		Files.write(f.toPath(), image);
		// receiveResult delivers RESULT_OK to the activity as the picker's answer; idle lets the
		// app read the file.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		idle();
	}

	@Test
	public void ownAccountPage() throws Exception {
		String pwd = account("ownAlice");
		// This is the same setup as start but without the tip language, and with the hint flag
		// cleared before launch so the profile hint is still due.
		quitSince(86400000L * 3, 20, 6.0);
		loggedInAs("ownAlice", pwd);
		prefs().edit().putBoolean("useradditionalshown", false).commit(); // the hint not answered yet
		org.selrador.breathe.MainActivity main = launch().get();
		waitFor("the login", () -> DataModule.getInstance().getUser().isLoggedIn() && main.getActiveFragment() != null);
		// "complete your profile" comes a few seconds after the login
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the hint must open the details page as the current view.
		idle();
		AddUserDetails page = (AddUserDetails) main.getCurrentView();
		((EditText) page.findViewById(R.id.udage)).setText("37");
		((RadioButton) page.findViewById(R.id.udsexw)).setChecked(true);
		((EditText) page.findViewById(R.id.udtown)).setText("Oslo");
		((EditText) page.findViewById(R.id.udabout)).setText("Smoke-free since May; fit again");
		((CheckBox) page.findViewById(R.id.udnotifytip)).setChecked(false);
		// The avatar is picked as a 60 pixel image. The gallery slot is tapped only after its
		// progress bar is gone.
		page.findViewById(R.id.udavatar).performClick();
		pickPhoto(main, PeopleRulesTest.png(60, 40));
		// Slot 0 of the page is read back from the server as index 1 in the save check below.
		GaleryView slot = page.getCurrentGaleryView(0);
		waitFor("the empty slot", () -> slot.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		slot.findViewById(R.id.header).performClick();
		pickPhoto(main, PeopleRulesTest.png(80, 50));
		((EditText) slot.findViewById(R.id.bildtext)).setText("sunset");
		// leaving the page saves it
		main.onBackPressed();
		CommunityServer.User me = server.user("ownAlice");
		// Leaving the page saves, and the result arrives later, so the wait covers both the avatar
		// and the slot caption; the reply for index 1 must end with ";sunset" and a newline.
		waitFor("the details saved", () -> me.image != null && request("ownAlice", "getgaleryimagetime", "getgaleryimagetime",
				"userid", "$me", "index", "1").endsWith(";sunset\n"));
		assertEquals(37, me.age);
		// The checked udsexw radio button is stored as "W".
		assertEquals("W", me.gender);
		assertEquals("Oslo", me.town);
		// about is stored URL-encoded, so it is decoded before comparing.
		assertEquals("Smoke-free since May; fit again", URLDecoder.decode(me.about, "UTF-8"));
		// The three flags are joined in the order message, tip, comment. Only the tip box was
		// unchecked, so "101" is expected.
		assertEquals("101", "" + me.notifyMsg + me.notifyTip + me.notifyCom);

		// the drawer header opens the page again, the gallery read back from the server; the button saves
		drawerRow(main, 0).findViewById(R.id.abinspect).performClick();
		idle();
		AddUserDetails again = (AddUserDetails) main.getCurrentView();
		assertEquals("Oslo", text(again, R.id.udtown));
		assertEquals("37", text(again, R.id.udage));
		GaleryView slot1 = again.getCurrentGaleryView(0);
		// The slot is refilled from the server, so both its caption and its 80 pixel image are
		// waited for.
		waitFor("the slot read back", () -> "sunset".equals(text(slot1, R.id.bildtext)) && width(slot1.findViewById(R.id.header)) == 80);
		((EditText) again.findViewById(R.id.udtown)).setText("Bergen");
		// The save button must store the change as well; the new town is awaited on the server
		// record.
		again.findViewById(R.id.udsave).performClick();
		waitFor("the town saved", () -> "Bergen".equals(me.town));
	}
}
