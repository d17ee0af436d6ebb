/*
 * Account rules checked on the shared test host. The name and mail validators are run against
 * accepted and refused samples. DataModule turns a semicolon-separated login answer into the
 * current user and the stored user id. Utils.createNewMessage shows notices when the user is not
 * logged in, is banned, or has not accepted the terms or activated the account. The gate test
 * needs the launcher on its home screen and changes the current user step by step, so its checks
 * depend on their order.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.lanririx.breathe.AccountTest.dialog;
import static org.lanririx.breathe.AccountTest.later;
import static org.lanririx.breathe.AccountTest.message;
import static org.lanririx.breathe.AccountTest.next;
import static org.lanririx.breathe.AccountTest.showing;
import static org.lanririx.breathe.AccountTest.user;

import android.os.Bundle;

import java.util.Date;

import org.junit.Test;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.EmailValidator;
import org.lanririx.breathe.setup.UserValidator;
import org.lanririx.breathe.setup.Utils;
import org.lanririx.breathe.setup.VeryNewLoginActivity;

/** The rules the account jobs rest on: the validators, the login response, the post gates. */
public class AccountRulesTest extends AppTest {

	@Test
	public void validatorsTellNamesAndMailAddresses() {
		UserValidator names = new UserValidator();
		// Mixed case and a leading underscore pass; the pattern needs at least one character from
		// its class.
		for (String ok : new String[] { "anna", "Anna_2", "_x" })
			assertTrue(ok, names.validate(ok));
		// Each sample breaks the rule differently: empty, a space, punctuation, a hyphen, a dot, a
		// non-ASCII letter, and null.
		for (String bad : new String[] { "", "an na", "anna!", "jean-luc", "j.doe", "änne", null })
			assertFalse(bad, names.validate(bad));
		EmailValidator mails = new EmailValidator();
		for (String ok : new String[] { "anna@mail.example", "a.b-c+d@sub.mail.example", "x_y@m-x.de" })
			assertTrue(ok, mails.validate(ok));
		// Refused samples: no at-sign, no dot in the domain, a doubled at-sign, a space, a
		// one-letter top level, an empty domain label, and a leading dot.
		for (String bad : new String[] { "", "anna", "anna@mail", "anna@@mail.example", "an na@mail.example",
				"anna@mail.e", "anna@.example", ".anna@mail.example", null })
			assertFalse(bad, mails.validate(bad));
	}

	@Test
	public void loginResponseBecomesTheUser() {
		DataModule dm = DataModule.getInstance();
		// Fields in the order the asserts read them: id, name, mail, password token, five fields
		// the asserts skip, language, creation time, notification flag, quit time, cigarettes per
		// pack, price per pack, per day, and minutes per cigarette. Times are epoch milliseconds.
		dm.createUserData("7;anna;anna@mail.example;tok3n;Main St;12345;Town;1.5;2.5;de;1700000000000;1;"
				+ "1690000000000;20;6.5;15;5\n", app);
		UserData u = dm.getUser();
		assertEquals("7", u.getId());
		assertEquals("anna", u.getName());
		assertEquals("anna@mail.example", u.getMail());
		assertEquals("tok3n", u.getPwd());
		assertEquals("de", u.getLang());
		assertEquals(new Date(1700000000000L), u.getErstellDatum());
		// The flag field 1 reads as true; in the second answer 0 reads as false.
		assertTrue(u.isEmailAutoBenachrichtigung());
		assertEquals(new Date(1690000000000L), u.getCigDate());
		assertEquals(20, u.getCigsperschachtel());
		assertEquals(6.5f, u.getPriceperschachtel(), 0);
		assertEquals(15, u.getCigsperday());
		assertEquals(5, u.getTimepercig());
		// Parsing also writes the id to the preferences under userid.
		assertEquals("7", prefs().getString("userid", ""));

		// no quit date yet; a broken line after a good one leaves the good one
		dm.createUserData("8;bert;bert@mail.example;t;;;;;;en;1700000000000;0;;0;0.0;0;0\n9;carl;broken", app);
		u = dm.getUser();
		assertEquals("8", u.getId());
		// An empty quit-time field yields a null date.
		assertNull(u.getCigDate());
		assertFalse(u.isEmailAutoBenachrichtigung());
		assertEquals("8", prefs().getString("userid", ""));

		// a refusal or a short answer keeps the user
		dm.createUserData("LOGINERROR\n", app);
		// assertSame, not equals: the very same UserData object must survive the refused answer.
		assertSame(u, dm.getUser());
	}

	@Test
	public void postGatesAskForWhatIsMissing() throws Exception {
		// Quit data three days old lets the launcher reach the home screen, whose fragment tag is
		// -1.
		quitSince(3 * AccountTest.DAY, 20, 6.0);
		org.selrador.breathe.MainActivity main = launch().get();
		waitFor("the home screen", () -> "-1".equals(main.getActiveFragment().getTag()));
		Bundle post = new Bundle();
		// The same post bundle is reused for all three attempts.
		post.putInt("mode", 1);
		post.putString("msg", "hello");

		// not logged in: the notice offers the login, whatever else is missing
		user().setBannedData("1;spam+links;4102444800000\n");
		Utils.createNewMessage(post, main.getCurrentView());
		// later(1) lets the delayed notice appear. showing then searches the activity's view tree
		// for its text.
		later(1);
		assertNotNull(showing(main, app.getString(R.string.notavaliduseroshort)));
		assertNull(dialog(app.getString(R.string.accbannedtitle)));
		// The notice's create-account action must start the login activity, which next checks and
		// starts.
		showing(main, app.getString(R.string.accerstellen)).performClick();
		next(main, VeryNewLoginActivity.class);

		// banned: only the ban notice
		user().setLoggedIn(true);
		user().setMail("anna@mail.example");
		Utils.createNewMessage(post, main.getCurrentView());
		assertTrue(message(app.getString(R.string.accbannedtitle)).contains("spam links"));
		assertNull(dialog(app.getString(R.string.agbtitle)));

		// terms not accepted and account not activated: both are asked for
		user().setBannedData("0;;0\n");
		user().setActivated(false);
		// The ban dialog is dismissed so it does not stay open over the next attempt.
		dialog(app.getString(R.string.accbannedtitle)).dismiss();
		Utils.createNewMessage(post, main.getCurrentView());
		// Both missing steps are asked for in the same attempt.
		assertNotNull(dialog(app.getString(R.string.agbtitle)));
		assertNotNull(dialog(app.getString(R.string.accnichtaktivierttitle)));
	}
}
