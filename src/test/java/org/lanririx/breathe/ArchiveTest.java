/*
 * Drives the app through its archive, ignore and gallery flows against the server replacement.
 * Each test seeds accounts, tips and comments first, then starts logged in and moves between
 * screens with drawer rows, menu entries and clicks. Every step that changes the screen is
 * followed by a waitFor on a condition, because the work finishes asynchronously. Results are read
 * back from the visible list texts, the current screen object, the latest dialog or the server's
 * answer to a direct request.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.time.LocalDate;
import java.util.List;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;

import org.junit.Test;
import org.lanririx.breathe.layout.Archive;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.GaleryView;
import org.lanririx.breathe.layout.NewDetail;
import org.lanririx.breathe.layout.NewProfile;
import org.lanririx.breathe.layout.TipNewest;
import org.lanririx.breathe.layout.UsersIgnoreList;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Archive and search, ignore and un-ignore, gallery images in tips. */
public class ArchiveTest extends TipsHost {

	@Test
	public void archiveShowsADaySearchesAndSorts() throws Exception {
		// The value each account call returns serves as that user's credential in the tip,
		// comment, login and start calls below.
		String alice = account("alice"), bob = account("bob"), carol = account("carol");
		tip("alice", alice, "My own way", "");
		// The tip's id is kept so that Carol's comment attaches to it. That single comment is what
		// puts "Drink water" on top under the comment filter.
		String water = tip("bob", bob, "Drink water", "");
		tip("carol", carol, "Water and walks", "");
		comment("carol", carol, water, "Yes");
		loggedInStart("alice", alice);
		drawer(3);
		waitFor("archive", () -> current() instanceof Archive);
		// Tapping this view opens the date picker fragment tagged "datePicker", whose dialog is
		// taken from the fragment manager.
		click(((View) current()).findViewById(R.id.msg));
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("datePicker")).getDialog();
		LocalDate today = LocalDate.now();
		// DatePickerDialog counts months from zero while LocalDate counts from one, so June (6) is
		// passed as 5.
		picker.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		// All three tips were written today, so picking today lists all of them. The assertion
		// shows the default order is newest first.
		waitFor("day", () -> texts(R.id.editnachricht).size() == 3);
		assertEquals(List.of("Water and walks", "Drink water", "My own way"), texts(R.id.editnachricht));
		menu(R.id.filtercomments);
		waitFor("by comments", () -> texts(R.id.editnachricht).get(0).equals("Drink water"));
		// Only Alice's tip is left, since she is the one logged in.
		menu(R.id.filterown);
		waitFor("own", () -> texts(R.id.editnachricht).equals(List.of("My own way")));
		menu(R.id.filterchron);
		// Only the count is checked here; the chronological order itself is not asserted.
		waitFor("chronological", () -> texts(R.id.editnachricht).size() == 3);
		click(((View) current()).findViewById(R.id.absearch));
		CDDialog search = (CDDialog) ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.edText)).setText("water");
		((EditText) search.findViewById(R.id.edName)).setText("bob");
		// Both criteria must match, so Carol's "Water and walks" is left out by the name field.
		click(search.findViewById(R.id.button1));
		waitFor("found", () -> texts(R.id.editnachricht).equals(List.of("Drink water")));
	}

	@Test
	public void ignoredUsersAreHiddenUntilPardoned() throws Exception {
		String alice = account("alice"), bob = account("bob"), carol = account("carol"), dave = account("dave");
		// The first element of a login result is the user identifier that direct requests send as
		// "meuser".
		String[] a = login("alice", alice), d = login("dave", dave);
		String carols = tip("carol", carol, "Carol's way", "");
		tip("bob", bob, "Bob's way", "");
		tip("dave", dave, "Dave's way", "");
		comment("bob", bob, carols, "Bob agrees");
		// Dave puts Alice on his ignore list by a direct request, so Alice opening Dave's tip gets
		// the ignore notice.
		send("toignore", "toginore", "ignoreuser", a[0], "meuser", d[0]);
		prefs().edit().putBoolean("dashboardTutorialShown", true).commit(); // no tutorial over the ignore dialog
		loggedInStart("alice", alice);
		drawer(1);
		waitFor("list", () -> texts(R.id.editnachricht).size() == 3);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the server answers at once, during the fade
		click(row(texts(R.id.editnachricht).indexOf("Dave's way")).findViewById(R.id.anzeigeName));
		// Undoing the override right after the click puts later tasks back on the normal paused
		// scheduling.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The tip does not open. The list stays on TipNewest and shows the ignoretext dialog
		// instead.
		waitFor("blocked", () -> current() instanceof TipNewest && ShadowDialog.getLatestDialog() != null
				&& dialogText().equals(main.getString(R.string.ignoretext)));
		// The detail icon on Bob's row opens his profile, where the menu entry below ignores him.
		click(row(texts(R.id.editnachricht).indexOf("Bob's way")).findViewById(R.id.detailicon));
		waitFor("profile", () -> current() instanceof NewProfile);
		menu(R.id.listdoignoreuser);
		// Semicolons delimit the names in the server's ignore list, so ";bob;" matches Bob as a
		// whole name.
		waitFor("ignored", () -> current() instanceof TipNewest
				&& send("loadignorelist", "loadignorelist", "meuser", a[0]).contains(";bob;"));
		// Bob's tip only disappears after the list is refreshed.
		pullToRefresh();
		// Dave's tip stays visible: his ignoring Alice does not hide his tips from her.
		waitFor("hidden", () -> texts(R.id.editnachricht).equals(List.of("Dave's way", "Carol's way")));
		click(row(1).findViewById(R.id.anzeigeName));
		// Row 1 is now Carol's tip. Its detail shows only the tip text, with Bob's comment hidden.
		waitFor("comment hidden", () -> current() instanceof NewDetail && texts(R.id.commentText).equals(List.of("Carol's way")));
		drawer(5);
		page(5);
		waitFor("ignore list", () -> current() instanceof UsersIgnoreList && texts(R.id.anzeigeName).equals(List.of("bob")));
		click(row(0).findViewById(R.id.detailicon));
		click(((CDDialog) ShadowDialog.getLatestDialog()).getButton1());
		// Pardoning from the ignore list leaves Alice's list empty on the server.
		waitFor("pardoned", () -> send("loadignorelist", "loadignorelist", "meuser", a[0]).isEmpty());
	}

	@Test
	public void galleryImageShowsInTipAndDetail() throws Exception {
		String alice = account("alice"), bob = account("bob");
		String[] b = login("bob", bob);
		byte[] view = picture(0xffcc3300);
		// The bytes go up as image "1" of Bob's gallery and are kept as the expected image.
		upload("bilder", b[0], "1", view);
		// The tip refers to that upload as Bob's identifier joined to the upload's index "1".
		tip("bob", bob, "Look at my view", "img=" + b[0] + "_1");
		tip("bob", bob, "Plain words", "");
		loggedInStart("alice", alice);
		drawer(1);
		waitFor("list", () -> texts(R.id.editnachricht).equals(List.of("Plain words", "Look at my view")));
		// Row 0 is the newer "Plain words". It has no image, so its holder is hidden.
		assertEquals(View.GONE, row(0).findViewById(R.id.imageholder).getVisibility());
		GaleryView inList = (GaleryView) ((ViewGroup) row(1).findViewById(R.id.imageholder)).getChildAt(0);
		waitFor("gallery image", () -> inList.getImageData() != null);
		// The list shows exactly the uploaded bytes.
		assertArrayEquals(view, inList.getImageData());
		// Tapping the image starts FullscreenImageActivity with the bytes as the "image" extra.
		click(inList.findViewById(R.id.header));
		Intent full = shadowOf(main).getNextStartedActivity();
		assertEquals(FullscreenImageActivity.class.getName(), full.getComponent().getClassName());
		assertNotNull(full.getByteArrayExtra("image"));
		click(row(1).findViewById(R.id.anzeigeName));
		waitFor("detail", () -> current() instanceof NewDetail && texts(R.id.commentText).size() == 1);
		GaleryView inDetail = (GaleryView) ((ViewGroup) row(0).findViewById(R.id.imageholder)).getChildAt(0);
		RoundedImageView shown = (RoundedImageView) inDetail.findViewById(R.id.header);
		// In the detail only the width of the decoded bitmap is checked, through the rounded
		// drawable's source bitmap.
		waitFor("gallery image in detail", () -> ((RoundedDrawable) shown.getDrawable()).getSourceBitmap().getWidth() == 40);
	}
}
