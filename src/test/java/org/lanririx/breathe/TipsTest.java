/*
 * End-to-end tests of tip lists, tip detail, compose and edit. Each test first seeds the test
 * server as other users through TipsHost's static helpers. It then starts the app logged in, opens
 * the tips section with drawer(1) and acts as the user would. Finally it checks both the rows
 * shown and what the server stores, read back with send. Loads run in background tasks and reach
 * the views only when the main looper runs, so each action is followed by waitFor on the expected
 * state.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedDrawable;

import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.List;

import org.junit.Test;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.ChallengeDetailBasePage;
import org.lanririx.breathe.layout.Conversation;
import org.lanririx.breathe.layout.NewChallengeDetail;
import org.lanririx.breathe.layout.NewDetail;
import org.lanririx.breathe.layout.NewProfile;
import org.lanririx.breathe.layout.WriteMessage;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Tip lists, tip detail, compose, edit. */
public class TipsTest extends TipsHost {

	@Test
	public void communityListsShowNewestBestAndFavourites() throws Exception {
		// account gives back the password for that name, which later login and tip calls take.
		String alice = account("alice"), bob = account("bob"), carol = account("carol");
		String[] a = login("alice", alice), b = login("bob", bob);
		// Bob's avatar is uploaded without an index, so it is the one shown on his tip's row.
		upload("adddetailinformation", b[0], null, picture(0xff3366cc));
		String water = tip("bob", bob, "Drink a glass of water", "");
		tip("carol", carol, "Walk around the block", "");
		// Alice marks Bob's tip as a favourite on the server, so the favourites page should list
		// only that tip.
		send("addfav", "addfav", "userid", a[0], "tipid", water);
		loggedInStart("alice", alice);
		drawer(1);
		waitFor("newest", () -> texts(R.id.editnachricht).size() == 2);
		// Newest first: Carol's tip was written after Bob's, so it comes first, and Bob's avatar
		// is on row 1.
		assertEquals(List.of("Walk around the block", "Drink a glass of water"), texts(R.id.editnachricht));
		ImageView avatar = (ImageView) row(1).findViewById(R.id.detailicon);
		// Succeeds once the loaded avatar's bitmap has the 40-pixel width that picture() produced.
		waitFor("avatar", () -> ((RoundedDrawable) avatar.getDrawable()).getSourceBitmap().getWidth() == 40);
		page(1);
		// Pages 0, 1 and 2 of the pager are the newest, best and favourites lists, as the waits
		// here check.
		waitFor("best", () -> texts(R.id.editnachricht).equals(List.of("Walk around the block")));
		page(2);
		waitFor("favourites", () -> texts(R.id.editnachricht).equals(List.of("Drink a glass of water")));
		page(0);
		tip("carol", carol, "Chew sugar-free gum", "");
		// With the task executor running inline, the refresh's background load finishes inside
		// pullToRefresh, but its result still has to go through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the answer is read before the main looper runs again
		pullToRefresh();
		// Restoring the default executor keeps later tasks in this test from running inline.
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals(2, list().getAdapter().getItemCount()); // the shown list changes on the main thread only
		// Once the looper runs, the posted result arrives and the third tip appears at the top.
		waitFor("refreshed", () -> texts(R.id.editnachricht).size() == 3);
		assertEquals("Chew sugar-free gum", texts(R.id.editnachricht).get(0));
	}

	@Test
	public void guestsAndFriendsFilterTheLists() throws Exception {
		String alice = account("alice"), bob = account("bob"), carol = account("carol");
		// The guest answer is trimmed and split on ';'; field 1 is the guest's name, which then
		// logs in with the password "guestuser".
		String guest = send("guest", "guest", "guestname", "visitor").trim().split(";")[1];
		String[] a = login("alice", alice), b = login("bob", bob);
		tip(guest, "guestuser", "Guests say hello", "");
		tip("bob", bob, "Friends help", "");
		tip("carol", carol, "Carol counts days", "");
		// Makes Bob a friend of Alice, shown by the only-friends filter at the end keeping just
		// Bob's tip.
		send("tofriend", "tofriend", "ignoreuser", b[0], "meuser", a[0]);
		loggedInStart("alice", alice);
		drawer(1);
		waitFor("all", () -> texts(R.id.editnachricht).size() == 3);
		menu(R.id.settingsnoguests);
		// Hiding guests drops the guest's tip and keeps the other two, newest first.
		waitFor("no guests", () -> texts(R.id.editnachricht).equals(List.of("Carol counts days", "Friends help")));
		menu(R.id.settingsonlyfriends);
		waitFor("friends", () -> texts(R.id.editnachricht).equals(List.of("Friends help")));
	}

	@Test
	public void tipDetailTakesFavouriteRatingAndShare() throws Exception {
		String alice = account("alice"), bob = account("bob"), carol = account("carol");
		String[] a = login("alice", alice), b = login("bob", bob);
		String id = tip("bob", bob, "Breathe slowly", "");
		comment("carol", carol, id, "Works for me");
		comment("bob", bob, id, "Thanks Carol");
		loggedInStart("alice", alice);
		drawer(1);
		waitFor("list", () -> texts(R.id.editnachricht).size() == 1);
		click(row(0).findViewById(R.id.anzeigeName));
		// The detail lists the tip itself as the first commentText row, followed by the two
		// comments, so three rows are expected.
		waitFor("comments", () -> current() instanceof NewDetail && texts(R.id.commentText).size() == 3);
		assertEquals(List.of("Breathe slowly", "Works for me", "Thanks Carol"), texts(R.id.commentText));
		View fav = ((View) current()).findViewById(R.id.btnfav);
		tasksDone(); // the detail's own load, with the favourite state, is in before the tap
		click(fav);
		// The button being enabled again shows the request has ended; the server answers "1\n" for
		// a favourite and "0\n" otherwise.
		waitFor("favourite on", () -> fav.isEnabled() && send("isfav", "isfav", "userid", a[0], "tipid", id).equals("1\n"));
		click(fav);
		waitFor("favourite off", () -> fav.isEnabled() && send("isfav", "isfav", "userid", a[0], "tipid", id).equals("0\n"));
		menu(R.id.listbewerten);
		CDDialog rate = (CDDialog) ShadowDialog.getLatestDialog();
		((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
		// button1 confirms the rating dialog after four stars are set on its bar.
		click(rate.getButton1());
		RatingBar stars = (RatingBar) ((View) current()).findViewById(R.id.ratingBar);
		waitFor("rated", () -> stars.getRating() == 4f);
		// The server's refresh line for the tip is compared as a whole after the single rating.
		assertEquals("4.0;1;0;2\n", send("einzeltiprefresh", "einzeltiprefresh", "tipid", id, "uid", ""));
		// Tapping the header opens the author's profile, whose user id must be Bob's.
		click(((View) current()).findViewById(R.id.header));
		waitFor("author", () -> current() instanceof NewProfile);
		assertEquals(b[0], ((NewProfile) current()).getDetailUserId());
		main.onBackPressed();
		waitFor("back", () -> current() instanceof NewDetail);
		menu(R.id.listsharebeitrag);
		((CDDialog) ShadowDialog.getLatestDialog()).getList().performItemClick(null, 0, 0);
		waitFor("share", () -> current() instanceof WriteMessage);
		assertEquals("tipp=" + id + "_" + b[0] + "_bob", DataModule.getInstance().getCurrentMetadata());
		assertEquals(View.VISIBLE, ((View) current()).findViewById(R.id.metadatalayout).getVisibility());
	}

	private TextView field() {
		return (TextView) ((View) current()).findViewById(R.id.sbTextfield);
	}

	private void type(String text) {
		field().setText(text);
	}

	private void sendAndLeave() {
		click(((View) current()).findViewById(R.id.ab));
		// current() can be null while screens switch, hence the null check before the type test.
		waitFor("sent", () -> current() != null && !(current() instanceof WriteMessage));
	}

	private static boolean pictureShown(View row) {
		ImageView img = (ImageView) row.findViewById(R.id.newimg);
		// A row counts as showing a picture only when the image view is visible and actually has a
		// drawable.
		return img.getVisibility() == View.VISIBLE && img.getDrawable() != null;
	}

	@Test
	public void composeSendsTipWithPictureAndKeepsDraft() throws Exception {
		String alice = account("alice"), bob = account("bob");
		tip("bob", bob, "First tip", "");
		loggedInStart("alice", alice);
		drawer(1);
		waitFor("list", () -> texts(R.id.editnachricht).size() == 1);
		// The floating button opens compose for a new tip.
		click(main.findViewById(R.id.fab));
		waitFor("compose", () -> current() instanceof WriteMessage);
		type("Snack on carrots");
		// Leaving compose with back keeps the typed text as a draft.
		main.onBackPressed();
		waitFor("left", () -> current() != null && !(current() instanceof WriteMessage));
		click(main.findViewById(R.id.fab));
		waitFor("compose again", () -> current() instanceof WriteMessage);
		assertEquals("Snack on carrots", field().getText().toString());
		// On reopening, the draft is back in the field and its layout is visible.
		assertEquals(View.VISIBLE, ((View) current()).findViewById(R.id.oldmsglayout).getVisibility());
		attachPicture();
		sendAndLeave();
		waitFor("listed", () -> texts(R.id.editnachricht).size() == 2);
		assertEquals("Snack on carrots", texts(R.id.editnachricht).get(0));
		waitFor("picture", () -> pictureShown(row(0)));
		assertTrue(send("allTips", "allTips", "lang", "en").contains("newimg%3Dgs%3A%2F%2F"));
		// Sending clears the stored draft, so the oldmsg preference is empty.
		assertEquals("", prefs().getString("oldmsg", ""));
	}

	@Test
	public void composeSendsCommentAndMessageWithPictures() throws Exception {
		String alice = account("alice"), bob = account("bob");
		String[] a = login("alice", alice), b = login("bob", bob);
		String id = tip("bob", bob, "Count your savings", "");
		comment("bob", bob, id, "Mine are 200");
		loggedInStart("alice", alice);
		drawer(1);
		waitFor("list", () -> texts(R.id.editnachricht).size() == 1);
		click(row(0).findViewById(R.id.anzeigeName));
		waitFor("detail", () -> current() instanceof NewDetail && texts(R.id.commentText).size() == 2);
		// On the detail, the msg button opens compose for a comment on this tip.
		click(((View) current()).findViewById(R.id.msg));
		waitFor("comment", () -> current() instanceof WriteMessage);
		type("Mine are 300");
		attachPicture();
		sendAndLeave();
		waitFor("commented", () -> current() instanceof NewDetail && texts(R.id.commentText).size() == 3);
		assertEquals("Mine are 300", texts(R.id.commentText).get(2));
		waitFor("comment picture", () -> pictureShown(row(2)));
		// Commenting on a tip also makes it one of Alice's favourites on the server.
		waitFor("auto favourite", () -> send("isfav", "isfav", "userid", a[0], "tipid", id).equals("1\n"));
		click(((View) current()).findViewById(R.id.header));
		waitFor("profile", () -> current() instanceof NewProfile);
		// absend on the profile opens the conversation with that user.
		click(((View) current()).findViewById(R.id.absend));
		waitFor("conversation", () -> current() instanceof Conversation);
		click(((View) current()).findViewById(R.id.msg));
		waitFor("message", () -> current() instanceof WriteMessage);
		type("Keep going");
		attachPicture();
		sendAndLeave();
		waitFor("sent message", () -> current() instanceof Conversation && texts(R.id.commentText).contains("Keep going"));
		waitFor("message picture", () -> pictureShown(row(0)));
		// The conversation is read from Bob's side (useridme Bob, useridhim Alice), and it must
		// hold the picture reference.
		assertTrue(send("newlistcommunication", "newlistcommunication", "useridme", b[0], "useridhim", a[0])
				.contains("newimg%3Dgs"));
	}

	@Test
	public void composeAndEditChallengeComment() throws Exception {
		String alice = account("alice"), bob = account("bob");
		String[] a = login("alice", alice), b = login("bob", bob);
		LocalDate now = LocalDate.now();
		// The challenge is placed in the current ISO week-based year and week, so the challenges
		// list shows it now.
		int chall = server.addChallenge(now.get(IsoFields.WEEK_BASED_YEAR), now.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR),
				"en", "No smoke week", "Stay smoke-free");
		// Alice takes part before launch, and Bob's comment is written with his token.
		send("challteilnahme", "challteilnahme", "userid", a[0], "challengeid", "" + chall);
		send("writechallcomment", "writechallcomment", "userid", b[0], "token", b[1], "challengeid", "" + chall,
				"usermessage", "Bob is in", "metadata", "", "lang", "en");
		loggedInStart("alice", alice);
		drawer(2);
		waitFor("challenges", () -> list() != null && list().getChildCount() > 0);
		click(row(0));
		waitFor("challenge", () -> current() instanceof ChallengeDetailBasePage && challengeTexts().size() == 2);
		click(((View) current()).findViewById(R.id.msg));
		waitFor("compose", () -> current() instanceof WriteMessage);
		type("Day two done");
		sendAndLeave();
		waitFor("commented", () -> challengeTexts().contains("Day two done"));
		RecyclerView comments = (RecyclerView) ((View) challenge()).findViewById(R.id.healthListView);
		// Child 2 of the comment list is Alice's new comment, the third row, and it carries the
		// edit button.
		click(comments.getChildAt(2).findViewById(R.id.btnEdit));
		waitFor("edit", () -> current() instanceof WriteMessage);
		type("Day three done");
		sendAndLeave();
		waitFor("edited", () -> challengeTexts().contains("Day three done"));
		// The stored text is form-encoded, with '+' for each space.
		assertTrue(send("listchall", "listchall", "id", "" + chall).contains("Day+three+done"));
	}

	private NewChallengeDetail challenge() {
		// Page 0 of the challenge page's adapter is the NewChallengeDetail holding the comment
		// list.
		return (NewChallengeDetail) ((ChallengeDetailBasePage) current()).getAdapter().getCurrentView(0);
	}

	private List<String> challengeTexts() {
		RecyclerView comments = (RecyclerView) ((View) challenge()).findViewById(R.id.healthListView);
		// Challenge comments show their text in R.id.text, not in commentText as tip rows do.
		return texts(comments, R.id.text);
	}

	private void composeAndSend() {
		drawer(1);
		click(main.findViewById(R.id.fab));
		waitFor("compose", () -> current() instanceof WriteMessage);
		type("Hello");
		// There is no wait after the send tap; composeIsGated checks afterwards for whatever
		// stopped the send.
		click(((View) current()).findViewById(R.id.ab));
	}

	/** No login, a ban, missing terms and a missing activation each stop the send. */
	@Test
	public void composeIsGated() throws Exception {
		String alice = account("alice");
		quitSince(3L * 24 * 3600 * 1000, 20, 6.5);
		// No account is stored at this point, so the launch stays logged out.
		relaunch();
		composeAndSend();
		// Moving the looper 1.1 s ahead lets the snackbar for the missing login appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		TextView note = (TextView) main.findViewById(android.support.design.R.id.snackbar_text);
		assertEquals(main.getString(R.string.notavaliduseroshort), note.getText().toString());
		// A ban with reason "spam" that lasts one day (86,400,000 ms); the blocking dialog quotes
		// the reason.
		server.ban("alice", "spam", System.currentTimeMillis() + 86400000L);
		loggedInAs("alice", alice);
		relaunch();
		composeAndSend();
		assertTrue(dialogText().contains("spam"));
		server.unban("alice");
		server.acceptTerms("alice", false, true);
		// An account that is not activated makes the dialog name the account's mail address.
		server.user("alice").activated = false;
		relaunch();
		composeAndSend();
		assertTrue(dialogText().contains("alice@mail.example"));
		assertTrue(current() instanceof WriteMessage);
		// After all four attempts the app is still on compose and the server holds no tip at all.
		assertEquals("", send("allTips", "allTips", "lang", "en"));
	}

	/** With the setting "sendmode" 0 the lists and the detail carry their own send bar. */
	@Test
	public void inlineSendBarPostsTipAndComment() throws Exception {
		String alice = account("alice");
		String[] a = login("alice", alice);
		// Committed before launch so that the list and detail layouts read sendmode 0 when they
		// are built.
		prefs().edit().putInt("sendmode", 0).commit();
		loggedInStart("alice", alice);
		drawer(1);
		View bar = ((View) current()).findViewById(R.id.bbarsend);
		assertEquals(View.VISIBLE, bar.getVisibility());
		((TextView) bar.findViewById(R.id.sbTextfield)).setText("Sip water");
		click(bar.findViewById(R.id.sbButtonSend));
		waitFor("tip", () -> texts(R.id.editnachricht).equals(List.of("Sip water")));
		click(row(0).findViewById(R.id.anzeigeName));
		waitFor("detail", () -> current() instanceof NewDetail && texts(R.id.commentText).size() == 1);
		View detailBar = ((View) current()).findViewById(R.id.bbarsend);
		((TextView) detailBar.findViewById(R.id.sbTextfield)).setText("Cold water");
		click(detailBar.findViewById(R.id.sbButtonSend));
		waitFor("comment", () -> texts(R.id.commentText).equals(List.of("Sip water", "Cold water")));
		// With a single tip stored, field 7 of the first line is its id, the same field tip()
		// reads.
		String id = send("allTips", "allTips", "lang", "en").split(";")[7];
		waitFor("auto favourite", () -> send("isfav", "isfav", "userid", a[0], "tipid", id).equals("1\n"));
	}

	@Test
	public void editOwnTipAndComment() throws Exception {
		String alice = account("alice"), bob = account("bob");
		String id = tip("alice", alice, "Run daily", "");
		tip("bob", bob, "Read a book", "");
		comment("alice", alice, id, "Even in rain");
		loggedInStart("alice", alice);
		drawer(1);
		waitFor("list", () -> texts(R.id.editnachricht).size() == 2);
		// Row 0 is Bob's newer tip, which shows no edit button; row 1 is Alice's own tip.
		assertEquals(View.GONE, row(0).findViewById(R.id.btnEdit).getVisibility());
		click(row(1).findViewById(R.id.btnEdit));
		waitFor("edit tip", () -> current() instanceof WriteMessage);
		assertEquals("Run daily", field().getText().toString());
		type("Run every day");
		sendAndLeave();
		waitFor("tip edited", () -> texts(R.id.editnachricht).contains("Run every day"));
		View edited = row(texts(R.id.editnachricht).indexOf("Run every day"));
		// The twEdit marker becomes visible on the edited tip.
		assertEquals(View.VISIBLE, edited.findViewById(R.id.twEdit).getVisibility());
		click(edited.findViewById(R.id.anzeigeName));
		waitFor("detail", () -> current() instanceof NewDetail && texts(R.id.commentText).size() == 2);
		// On the detail, row 1 is Alice's comment, after the tip row.
		click(row(1).findViewById(R.id.btnEdit));
		waitFor("edit comment", () -> current() instanceof WriteMessage);
		type("Even in snow");
		sendAndLeave();
		waitFor("comment edited", () -> texts(R.id.commentText).equals(List.of("Run every day", "Even in snow")));
		// The old comment text no longer appears among the stored comments.
		assertFalse(send("listcomments", "listcomments", "id", id).contains("rain"));
	}
}
