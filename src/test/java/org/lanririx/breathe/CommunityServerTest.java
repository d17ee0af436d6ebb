/*
 * Checks one round trip per kind of request. After logging in, the test saves a profile, creates a
 * tip and comments on it through the app's own tasks. Each time it reads the data back through the
 * app's loading tasks or from the server's record. Every task is waited on with get(20, SECONDS)
 * before the next one starts, so each load sees what was written before it. The results land in
 * the DataModule singleton, which the later steps read from.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.lanririx.breathe.at.CreateCommentAT;
import org.lanririx.breathe.at.CreateTipAT;
import org.lanririx.breathe.at.LoadArchiveAT;
import org.lanririx.breathe.at.LoadDetailDataForUser;
import org.lanririx.breathe.at.SaveImageAT;
import org.lanririx.breathe.data.CommentData;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewTipAdapter;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.data.UserDetailDataConfiguration;
import org.lanririx.breathe.layout.Archive;

/**
 * The app's own requests (RestClient GETs, the multipart profile POST, the gzip search
 * body) reach the community server's replacement, and what they store comes back.
 */
public class CommunityServerTest extends AppTest {

	@Test
	public void whatTheAppWritesComesBack() throws Exception {
		String password = account("ina");
		quitSince(86400000L, 20, 6.0);
		loggedInAs("ina", password);
		org.selrador.breathe.MainActivity main = launch().get();
		// The user id from the login is needed by every request below.
		waitFor("the login", () -> DataModule.getInstance().getUser().isLoggedIn());
		String id = DataModule.getInstance().getUser().getId();

		// Profile text and picture as a multipart POST; the text comes back with the details.
		UserDetailDataConfiguration profile = new UserDetailDataConfiguration();
		// Semicolons, '%', '&' and non-ASCII letters check that the text survives encoding both
		// ways.
		profile.about = "Rauchfrei seit März; 100% & mehr";
		profile.town = "Köln";
		profile.profilePictureByteArray = new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 };
		new SaveImageAT(main, null, id, profile).execute().get(20, TimeUnit.SECONDS);
		UserData details = new UserData();
		details.setId(id);
		// searchUsers fills details in place, so its fields can be checked right after the call.
		new LoadDetailDataForUser(main, null, details, LoadDetailDataForUser.MODE_LIST).searchUsers();
		assertEquals(profile.about, details.getAboutText());
		assertEquals("Köln", details.getTown());
		// The picture is compared with the bytes the server stored for the user, because the
		// details load does not return it here.
		assertArrayEquals(profile.profilePictureByteArray, server.user("ina").image);

		// A tip, found again by the archive search, whose answer is a gzip body.
		String text = "Wasser trinken; tief atmen & 10% weniger\nDann spazieren";
		Bundle tip = new Bundle();
		tip.putString("msg", text);
		tip.putString("lang", DataModule.getInstance().getCurrentLang());
		new CreateTipAT(main, null, tip).execute().get(20, TimeUnit.SECONDS);
		Archive.SearchConfiguration search = new Archive.SearchConfiguration();
		search.groesseAbfragen = false;
		search.datenladen = true;
		search.text = "tief atmen";
		// the archive screen, not shown here, repaints nothing when the sorted list is ready
		Archive archive = new Archive(main) {
			public void repaintList() {
			}
		};
		// loadTips runs in the calling thread and fills DataModule's archive tips, which must hold
		// exactly this one tip.
		new LoadArchiveAT(main, null, null, null, null, "", search, archive).loadTips();
		assertEquals(1, DataModule.getInstance().getArchvieTips().size());
		TipData found = DataModule.getInstance().getArchvieTips().get(0);
		assertEquals(text, found.getContent());
		assertEquals("ina", found.getUserName());

		// A comment on it, listed under the tip that the comments task loads first.
		Bundle comment = new Bundle();
		// The key of the tip that was found links the new comment to it.
		comment.putString("tipid", found.key);
		comment.putString("msg", "Danke; hilft!");
		comment.putString("lang", DataModule.getInstance().getCurrentLang());
		new CreateCommentAT(main, null, comment).execute().get(20, TimeUnit.SECONDS);
		Bundle detail = new Bundle();
		detail.putString("id", found.key);
		List<CommentData> listed = DataModule.getInstance().getListedCommentsAdapter();
		// The task fills the very list that the adapter wraps, so listed holds the tip first and
		// then its comment.
		new CommentAsyncTask(main, null, new NewTipAdapter(null, listed, 1, null), detail).execute()
				.get(20, TimeUnit.SECONDS);
		assertEquals(2, listed.size());
		assertEquals(text, listed.get(0).text);
		assertEquals("Danke; hilft!", listed.get(1).text);
		assertEquals("ina", listed.get(1).name);
	}
}
