/*
 * Drives the account flows through the running app under Robolectric, against a stub community
 * server. Each test sets up accounts and stored logins with inherited helpers, then launches the
 * main screen or the login screen and presses views and dialog buttons. It then checks the app's
 * state (DataModule's user, shared preferences, toasts, dialogs) and the server's records. Login
 * and server work run asynchronously, so checks wait with waitFor until a condition holds, and
 * later advances delayed main-looper work. The helpers at the end model the user's steps: next
 * starts the activity that was just requested, dialog and message find AlertDialogs by title, and
 * serve and relate send raw requests to the server.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLConnection;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.data.UserUtil;
import org.lanririx.breathe.setup.NewPreferences;
import org.lanririx.breathe.setup.VeryNewLoginActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.CommunityServer;

/**
 * The account jobs (login and new account, automatic login, terms and privacy, account deletion,
 * activation reminder, ban notice) from where a user starts them, against the server's replacement.
 */
public class AccountTest extends AppTest {

	/**
	 * Milliseconds in a day: 24 * 3600 * 1000 = 86,400,000. The long literal makes the whole
	 * product long, so 3 * DAY = 259,200,000 stays exact.
	 */
	static final long DAY = 24L * 3600 * 1000;

	/** A fresh install also starts without a privacy dialog in progress (a static of Utils). */
	@org.junit.Before
	public void noPrivacyDialogYet() throws Exception {
		// The static outlives a single test in the same JVM, so it is reset before each test. The
		// field is looked up by name, so renaming it in Utils makes every test here fail with
		// NoSuchFieldException.
		java.lang.reflect.Field f = org.lanririx.breathe.setup.Utils.class.getDeclaredField("datenschutzInProgress");
		f.setAccessible(true);
		f.set(null, false);
	}

	@Test
	public void autoLoginLoadsTheAccountAndGoesHome() throws Exception {
		quitSince(3 * DAY, 20, 6.0);
		String pwd = account("anna_ac");
		account("bert_ac");
		account("carl_ac");
		// Relations are stored on the server before the app logs in, so the login's list load
		// finds bert_ac as a friend and carl_ac as ignored.
		relate("tofriend", "anna_ac", "bert_ac");
		relate("toignore", "anna_ac", "carl_ac");
		// An image with a timestamp gives the login an avatar to fetch, which is checked at 50x50
		// in the memory cache further down.
		server.user("anna_ac").image = png();
		server.user("anna_ac").imgTime = System.currentTimeMillis();
		loggedInAs("anna_ac", pwd);
		// every address that the app asks for passes the default cache
		List<String> asked = new CopyOnWriteArrayList<>();
		// HttpURLConnection consults the default ResponseCache. get returning null is a miss, so
		// every request still reaches the server, and put returning null stores nothing; the cache
		// only records the URIs.
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				asked.add(uri.toString());
				return null;
			}

			public CacheRequest put(URI uri, URLConnection con) {
				return null;
			}
		});
		org.selrador.breathe.MainActivity main = launch().get();
		waitFor("the login", () -> user().isLoggedIn() && !DataModule.getInstance().isLoggingIn());
		// Cleared right after the login, so requests in later steps and later tests are not
		// recorded.
		ResponseCache.setDefault(null);
		// The auto-login must call isuseractive, and no requested address may carry the password
		// as a password= query parameter.
		assertTrue(asked.stream().anyMatch(u -> u.contains("isuseractive")));
		assertFalse(asked.stream().anyMatch(u -> u.contains("password=")));
		UserData me = user();
		// The server keeps a numeric id and the app a string, hence the "" + id.
		assertEquals("" + server.user("anna_ac").id, me.getId());
		assertTrue(me.isActivated() && me.hasAcceptedAgb() && me.hasAcceptedDatenschutz());
		// The friend and ignore lists come back as untyped collections, so each first element is
		// cast to UserData.
		assertEquals("bert_ac", ((UserData) DataModule.getInstance().getFriendList().iterator().next()).getName());
		assertEquals("carl_ac", ((UserData) DataModule.getInstance().getIgnoreList().iterator().next()).getName());
		waitFor("the avatar", () -> DataModule.getInstance().getBitmapFromMemCache(me.getId(), 50, 50) != null);
		// The "-" default keeps the condition false until the app has stored a token equal to the
		// one the server recorded.
		waitFor("the push token", () -> prefs().getString("authentication", "-").equals(server.user("anna_ac").pushToken));
		// "-1" is the home fragment's tag; openLogin waits for the same tag as its sign of the
		// home screen.
		assertEquals("-1", main.getActiveFragment().getTag());
		assertEquals("anna_ac", ((TextView) main.findViewById(R.id.testname)).getText().toString());
	}

	/** On a phone without quit data, the login takes the account's quit data from the server. */
	@Test
	public void autoLoginFillsMissingQuitDataFromTheServer() throws Exception {
		// No quitSince call here, so the phone starts without quit data and must take it from
		// erin_ac's server record.
		String pwd = account("erin_ac");
		CommunityServer.User erin = server.user("erin_ac");
		erin.cigDate = System.currentTimeMillis() - 2 * DAY;
		erin.cigsPerPack = 25;
		erin.cigsPerDay = 15;
		erin.pricePerPack = 7.5f;
		erin.minutesPerCig = 6;
		loggedInAs("erin_ac", pwd);
		prefs().edit().putBoolean("consumeActivitySkipped", true).commit();
		launch();
		// A non-null date is the sign that the server's quit data has been copied into CigData.
		// The consumption of 15 comes from cigsPerDay, not from cigsPerPack (25).
		waitFor("the quit data", () -> DataModule.getInstance().getCigData().getDate() != null);
		assertEquals(15, DataModule.getInstance().getCigData().getConsumption());
	}

	@Test
	public void autoLoginRefusedOrOfflineIsReported() throws Exception {
		quitSince(3 * DAY, 20, 6.0);
		account("emil_ac");
		// The stored password does not match the server's, so the auto-login is refused rather
		// than failing on the network.
		loggedInAs("emil_ac", "wrong");
		launch();
		waitFor("the refusal", () -> !DataModule.getInstance().isLoggingIn());
		assertFalse(user().isLoggedIn());
		// The error dialog appears on delayed main-looper work, so one second is let pass before
		// message asserts that the Info dialog is showing.
		later(1);
		assertEquals(app.getString(R.string.loginerroroccured), message("Info"));
		click("Info", AlertDialog.BUTTON_POSITIVE);

		// A ServerSocket on port 0 takes a free port, and closing it at the end of the try leaves
		// no listener there. Pointing serverbase at that port makes the next login fail with a
		// refused connection, giving the network error text instead of the login error text.
		try (ServerSocket gone = new ServerSocket(0)) {
			prefs().edit().putString("serverbase", "http://127.0.0.1:" + gone.getLocalPort() + "/breathe/").commit();
		}
		launch();
		waitFor("the failed login", () -> !DataModule.getInstance().isLoggingIn());
		later(5);
		assertEquals(app.getString(R.string.networkerroroccured), message("Info"));
		assertFalse(user().isLoggedIn());
	}

	@Test
	public void newAccountFromTheDrawerLogsIn() throws Exception {
		VeryNewLoginActivity login = openLogin();
		type(login, R.id.edUser, "dora_ac");
		type(login, R.id.edMail, "dora_ac@mail.example");
		login.findViewById(R.id.custom_signin_button).performClick();
		// The dialog's message carries the new credentials. The expected text is the
		// acccreatedtext template with _pwd_, _user_ and _mail_ filled from the server's generated
		// password, the name and the mail.
		String credentials = waitForDialog(R.string.acccreatedtitle);
		CommunityServer.User made = server.user("dora_ac");
		assertTrue(made.activated);
		assertEquals(app.getString(R.string.acccreatedtext).replace("_pwd_", made.password).replace("_user_", "dora_ac")
				.replace("_mail_", "dora_ac@mail.example"), credentials);
		assertEquals("dora_ac", prefs().getString("user", ""));
		assertEquals(made.password, prefs().getString("pwd", ""));
		click(R.string.acccreatedtitle, AlertDialog.BUTTON_POSITIVE);
		// Confirming the dialog is what requests the main screen; next checks that request and
		// starts it.
		org.selrador.breathe.MainActivity home = next(login, org.selrador.breathe.MainActivity.class);
		waitFor("the login", () -> user().isLoggedIn() && !DataModule.getInstance().isLoggingIn());
		assertEquals("dora_ac", user().getName());
		assertEquals("dora_ac", ((TextView) home.findViewById(R.id.testname)).getText().toString());
	}

	@Test
	public void lostPasswordThenLoginByMail() throws Exception {
		account("fritz_ac");
		VeryNewLoginActivity login = openLogin();
		// alreadyacc switches to the login form and pwlost then to the lost-password form, where
		// edMail takes the address to send the password to.
		login.findViewById(R.id.alreadyacc).performClick();
		login.findViewById(R.id.pwlost).performClick();
		type(login, R.id.edMail, "fritz_ac@mail.example");
		login.findViewById(R.id.custom_signin_button).performClick();
		waitFor("the password mail", () -> toastText().equals(app.getString(R.string.pwdfound)));
		String pwd = server.user("fritz_ac").password;
		// The newest mail is last in the server's list.
		CommunityServer.Mail mail = server.mails.get(server.mails.size() - 1);
		assertEquals("fritz_ac@mail.example", mail.to);
		assertTrue(mail.text.contains(pwd));

		// The second pwlost click leaves the lost-password form. edUser then takes the mail as
		// login name and edMail takes the password, and the login succeeds with them.
		login.findViewById(R.id.pwlost).performClick();
		type(login, R.id.edUser, "fritz_ac@mail.example");
		type(login, R.id.edMail, pwd);
		login.findViewById(R.id.custom_signin_button).performClick();
		waitFor("the login", () -> user().isLoggedIn() && !DataModule.getInstance().isLoggingIn());
		assertEquals("fritz_ac", prefs().getString("user", ""));
		assertEquals(pwd, prefs().getString("pwd", ""));
		next(login, org.selrador.breathe.MainActivity.class);
		waitFor("the login", () -> user().isLoggedIn() && !DataModule.getInstance().isLoggingIn());
		assertEquals("fritz_ac", user().getName());
	}

	@Test
	public void refusalsAreShown() throws Exception {
		account("gina_ac");
		VeryNewLoginActivity login = openLogin();
		// The space in "gi na" is refused on the phone, so the toast is checked at once without
		// waiting for the server.
		signUp(login, "gi na", "gino_ac@mail.example");
		assertEquals(app.getString(R.string.regexuserfail), toastText());
		// "gino_ac@mail" has no domain ending and is also refused locally; the next assertion
		// checks that no unfilled _user_ placeholder shows.
		signUp(login, "gino_ac", "gino_ac@mail");
		assertEquals(app.getString(R.string.noemail), toastText());
		assertFalse(toastText().contains("_user_"));
		// A taken name and a taken mail are only known to the server, so these toasts are awaited;
		// afterwards no account gino_ac may exist.
		signUp(login, "gina_ac", "gino_ac@mail.example");
		String taken = app.getString(R.string.userexists).replace("_user_", "gina_ac");
		waitFor("name taken", () -> toastText().equals(taken));
		signUp(login, "gino_ac", "gina_ac@mail.example");
		waitFor("mail taken", () -> toastText().equals(app.getString(R.string.mailexists)));
		assertNull(server.user("gino_ac"));

		login.findViewById(R.id.alreadyacc).performClick();
		// A known mail with a wrong password yields noaccbitch, and an unknown mail in the
		// lost-password form yields nopwdfound.
		type(login, R.id.edUser, "gina_ac@mail.example");
		type(login, R.id.edMail, "wrong");
		login.findViewById(R.id.custom_signin_button).performClick();
		waitFor("wrong password", () -> toastText().equals(app.getString(R.string.noaccbitch)));
		login.findViewById(R.id.pwlost).performClick();
		type(login, R.id.edMail, "nobody_ac@mail.example");
		login.findViewById(R.id.custom_signin_button).performClick();
		waitFor("unknown mail", () -> toastText().equals(app.getString(R.string.nopwdfound)));
		assertFalse(user().isLoggedIn());
	}

	@Test
	public void googleSignInCreatesALinkedAccount() throws Exception {
		VeryNewLoginActivity login = openLogin();
		login.findViewById(R.id.google_login_button).performClick();
		// The Google button starts the sign-in activity for a result. The test takes that intent
		// and answers it itself with receiveResult in place of the sign-in service.
		Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
		JSONObject account = new JSONObject().put("id", "g-4711").put("email", "hanna.berg@mail.example")
				.put("displayName", "Hanna Berg_ac").put("givenName", "Hanna")
				.put("expirationTime", "" + (System.currentTimeMillis() / 1000 + 3600))
				.put("grantedScopes", new org.json.JSONArray()).put("obfuscatedIdentifier", "g-4711");
		// the sign-in service's answer: the account in the result intent (the SDK's JSON form)
		Intent result = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()));
		shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, result);
		// The created name is the display name "Hanna Berg_ac" without its space, "HannaBerg_ac".
		// The Google id ends up as the account's foreignId.
		assertTrue(waitForDialog(R.string.acccreatedtitle).contains("HannaBerg_ac"));
		CommunityServer.User made = server.user("HannaBerg_ac");
		assertEquals("g-4711", made.foreignId);
		assertEquals("hanna.berg@mail.example", made.mail);
		assertEquals(made.password, prefs().getString("pwd", ""));
	}

	@Test
	public void facebookSignInLogsIntoTheLinkedAccount() throws Exception {
		account("ida_ac");
		// The foreignId matches the "id" in the Graph answer below, so the server finds this
		// existing account instead of making a new one.
		server.user("ida_ac").foreignId = "fb-99";
		VeryNewLoginActivity login = openLogin();
		login.findViewById(R.id.facebook_login_button).performClick();
		// Only the start of Facebook's activity is checked. onLoginSuccess is then called directly
		// with the user that UserUtil builds from the Graph-like JSON and the token.
		assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Facebook's own sign-in and its Graph "me" request need its servers: this is what they hand on
		JSONObject me = new JSONObject().put("id", "fb-99").put("first_name", "Ida").put("email", "ida_ac@mail.example");
		AccessToken token = new AccessToken("t", "YOUR_FACEBOOK_APP_ID", "fb-99", null, null, null, null, null, null);
		login.onLoginSuccess(UserUtil.populateFacebookUser(me, token));
		waitFor("the login", () -> user().isLoggedIn() && !DataModule.getInstance().isLoggingIn());
		assertEquals("ida_ac", user().getName());
		assertEquals(server.user("ida_ac").password, prefs().getString("pwd", ""));
		next(login, org.selrador.breathe.MainActivity.class);
	}

	@Test
	public void termsAndPrivacyReachTheServer() throws Exception {
		quitSince(3 * DAY, 20, 6.0);
		String pwd = account("jana_ac");
		// Neither flag is accepted on the server, so the launch first shows the datenschutztitle
		// dialog.
		server.acceptTerms("jana_ac", false, false);
		loggedInAs("jana_ac", pwd);
		org.selrador.breathe.MainActivity main = launch().get();
		waitForDialog(R.string.datenschutztitle);
		click(R.string.datenschutztitle, AlertDialog.BUTTON_POSITIVE);
		waitFor("the accepted privacy policy", () -> server.user("jana_ac").privacy && user().hasAcceptedDatenschutz());

		// Each post asks for the terms while they are not accepted. The first post's dialog is
		// declined, the second's accepted, and only the third post must arrive, read back through
		// latestusertip.
		post(main, "first post");
		click(R.string.agbtitle, AlertDialog.BUTTON_NEGATIVE);
		post(main, "second post");
		click(R.string.agbtitle, AlertDialog.BUTTON_POSITIVE);
		waitFor("the accepted terms", () -> server.user("jana_ac").agb && user().hasAcceptedAgb());
		post(main, "third post");
		waitFor("the post", () -> serve("latestusertip", user().getId()).contains("third"));
	}

	@Test
	public void decliningPrivacyDeletesTheAccount() throws Exception {
		quitSince(3 * DAY, 20, 6.0);
		String pwd = account("kurt_ac");
		// Here the terms are accepted and only the privacy flag is off.
		server.acceptTerms("kurt_ac", true, false);
		loggedInAs("kurt_ac", pwd);
		org.selrador.breathe.MainActivity main = launch().get();
		waitForDialog(R.string.datenschutztitle);
		// Declining shows a second dialog with the same title. dialog() takes the newest one, so
		// this second click declines again and leads to the deletion dialog.
		click(R.string.datenschutztitle, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(app.getString(R.string.dontacceptdatenschutztext), message(app.getString(R.string.datenschutztitle)));
		click(R.string.datenschutztitle, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(app.getString(R.string.deletereallytext), message(app.getString(R.string.deleteaccounttitle)));
		click(R.string.deleteaccounttitle, AlertDialog.BUTTON_POSITIVE);
		waitFor("the deletion", () -> server.user("kurt_ac").deletionRequested && !user().isLoggedIn());
		// After the deletion request the stored user and pwd preferences are gone and the main
		// activity is finishing.
		assertEquals(app.getString(R.string.loschungbeantragt), toastText());
		assertFalse(prefs().contains("user") || prefs().contains("pwd"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void deletingFromTheSettingsDeletesTheAccount() throws Exception {
		quitSince(3 * DAY, 20, 6.0);
		loggedInAs("olga_ac", account("olga_ac"));
		org.selrador.breathe.MainActivity main = launch().get();
		waitFor("the login", () -> user().isLoggedIn() && !DataModule.getInstance().isLoggingIn());
		((ViewGroup) main.findViewById(R.id.bottomlayout)).getChildAt(0).performClick();
		NewPreferences settings = next(main, NewPreferences.class);
		StatisticsTest.clickPreference(settings, "deleteaccount");
		// Two confirmations with the same title are needed before the deletion is requested.
		click(R.string.deleteaccounttitle, AlertDialog.BUTTON_POSITIVE);
		click(R.string.deleteaccounttitle, AlertDialog.BUTTON_POSITIVE);
		waitFor("the deletion", () -> server.user("olga_ac").deletionRequested && !user().isLoggedIn());
		assertFalse(prefs().contains("user") || prefs().contains("pwd"));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void accountMadeByLinkIsRemindedToActivate() throws Exception {
		// With accountverify 1 on the server, accounts are created unactivated. The app must have
		// taken the value into its preferences before the sign-up, hence the wait.
		server.config.setProperty("accountverify", "1");
		VeryNewLoginActivity login;
		try {
			login = openLogin();
			waitFor("the remote config", () -> prefs().getInt("accountverify", 0) == 1);
			signUp(login, "lena_ac", "lena_ac@mail.example");
			waitForDialog(R.string.acccreatedtitle);
		} finally {
			// The server config is reset even if the sign-up fails, so later tests see the default
			// again.
			server.config.setProperty("accountverify", "0");
		}
		assertFalse(server.user("lena_ac").activated);
		click(R.string.acccreatedtitle, AlertDialog.BUTTON_POSITIVE);
		next(login, org.selrador.breathe.MainActivity.class);
		assertEquals(app.getString(R.string.accnichtaktiviert).replace("_email_", "lena_ac@mail.example"),
				waitForDialog(R.string.accnichtaktivierttitle));
		// Counting the mails first makes index sent the first mail caused by the neutral button,
		// which resends the activation mail with the activation code.
		int sent = server.mails.size();
		click(R.string.accnichtaktivierttitle, AlertDialog.BUTTON_NEUTRAL);
		waitFor("the activation mail", () -> server.mails.size() > sent);
		assertTrue(server.mails.get(sent).text.contains("activate=" + server.user("lena_ac").activationCode));
		assertEquals("lena_ac@mail.example", server.mails.get(sent).to);
		waitFor("the notice", () -> toastText().contains("lena_ac@mail.example"));
	}

	@Test
	public void bannedUserSeesTheBanWhenPosting() throws Exception {
		quitSince(3 * DAY, 20, 6.0);
		String pwd = account("max_ac");
		// The ban ends three days ahead. The expected dialog fills _reason_ and _date_, formatting
		// the date with Evaluator.df like the app does.
		long until = System.currentTimeMillis() + 3 * DAY;
		server.ban("max_ac", "spam links", until);
		loggedInAs("max_ac", pwd);
		org.selrador.breathe.MainActivity main = launch().get();
		waitFor("the login", () -> user().isLoggedIn() && !DataModule.getInstance().isLoggingIn());
		post(main, "buy now");
		assertEquals(app.getString(R.string.accbannedtext).replace("_reason_", "spam links")
				.replace("_date_", Evaluator.df().format(new Date(until))), message(app.getString(R.string.accbannedtitle)));
		// An empty latestusertip answer means the post never reached the server.
		assertEquals("", serve("latestusertip", user().getId()));
	}

	// ------------------------------------------------------------------ the user's steps

	/** The launcher with quit data and no account, then the drawer header's login entry. */
	VeryNewLoginActivity openLogin() throws Exception {
		// Quit data is stored first so the launch lands on the home fragment (tag "-1"). Then the
		// testname view opens the login screen.
		quitSince(3 * DAY, 20, 6.0);
		org.selrador.breathe.MainActivity main = launch().get();
		waitFor("the home screen", () -> "-1".equals(main.getActiveFragment().getTag()));
		main.findViewById(R.id.testname).performClick();
		return next(main, VeryNewLoginActivity.class);
	}

	/**
	 * Fills the sign-up form; in the login form the same two fields and button take the name or
	 * mail and the password.
	 */
	static void signUp(VeryNewLoginActivity login, String name, String mail) {
		type(login, R.id.edUser, name);
		type(login, R.id.edMail, mail);
		login.findViewById(R.id.custom_signin_button).performClick();
	}

	/** The community page's write button, a text and the send button. */
	static void post(org.selrador.breathe.MainActivity main, String text) {
		// Fragment 40 is the community page this helper writes on. idle after each step runs
		// posted UI work so the next view exists.
		main.switchToFragment(40);
		idle();
		main.findViewById(R.id.fab).performClick();
		idle();
		View write = (View) main.getCurrentView();
		((EditText) write.findViewById(R.id.sbTextfield)).setText(text);
		write.findViewById(R.id.ab).performClick();
		idle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Starts the activity the given one started last, as the system would. */
	static <A extends Activity> A next(Activity from, Class<A> type) {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// taken by next only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// start, inherited from AppTest, drives the built activity's lifecycle before it is
		// returned.
		return start(Robolectric.buildActivity(type, intent)).get();
	}

	/** Lets the given seconds pass on the main looper (postDelayed work). */
	static void later(int seconds) {
		// Advances the paused main looper's clock and runs every task due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The showing dialog with that title, newest first, or null. */
	static AlertDialog dialog(String title) {
		// Shown dialogs stay in this list after dismissal, hence the isShowing check. Searching
		// from the end makes the newest dialog win when titles repeat.
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			TextView t = d.isShowing() && d instanceof AlertDialog ? (TextView) d.findViewById(R.id.alertTitle) : null;
			if (t != null && title.equals(t.getText().toString()))
				return (AlertDialog) d;
		}
		return null;
	}

	/** The message of the showing dialog with that title. */
	static String message(String title) {
		AlertDialog d = dialog(title);
		assertNotNull("no dialog " + title, d);
		TextView message = d.findViewById(android.R.id.message);
		// A dialog without a standard message view gives "" instead of failing.
		return message == null ? "" : message.getText().toString();
	}

	String waitForDialog(int title) {
		// Waits for the dialog by its title, then returns its message.
		waitFor(app.getString(title), () -> dialog(app.getString(title)) != null);
		return message(app.getString(title));
	}

	void click(int title, int which) {
		click(app.getString(title), which);
	}

	static void click(String title, int which) {
		// idle lets the button's handlers and the work they post run before the test goes on.
		dialog(title).getButton(which).performClick();
		idle();
	}

	static String toastText() {
		Toast t = ShadowToast.getLatestToast();
		// The toast's text is read from the R.id.text view of its layout. With no toast the empty
		// string keeps waitFor conditions false instead of throwing.
		return t == null ? "" : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
	}

	/** The view of the activity that shows the text (snackbars live in the activity's views), or null. */
	static View showing(Activity activity, String text) {
		return showing(activity.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first over the view tree; the loop stops at the first matching TextView in child
	 * order.
	 */
	private static View showing(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		View found = null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found = showing(((ViewGroup) v).getChildAt(i), text);
		return found;
	}

	static UserData user() {
		return DataModule.getInstance().getUser();
	}

	static byte[] png() {
		// Real PNG bytes of an 8x8 bitmap, so the app can decode the avatar.
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A request to the server as the app's tasks send it; its answer. */
	static String serve(String action, String userid) {
		// The action is sent as both parameter name and value. Checked exceptions are rethrown
		// unchecked so serve can run inside waitFor's lambdas.
		RestClient client = new RestClient(server.getBaseUrl() + "php/tip.php");
		client.AddParam(action, action);
		client.AddParam("userid", userid);
		try {
			client.Execute(RequestMethod.GET);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return client.getResponse();
	}

	/** A friend or ignore entry (action tofriend / toignore) as the app's tasks send it. */
	static void relate(String action, String me, String other) throws Exception {
		// Both friend and ignore entries send the other user in ignoreuser, using the server's
		// numeric ids.
		RestClient client = new RestClient(server.getBaseUrl() + "php/tip.php");
		client.AddParam(action, action);
		client.AddParam("meuser", "" + server.user(me).id);
		client.AddParam("ignoreuser", "" + server.user(other).id);
		client.Execute(RequestMethod.GET);
	}
}
