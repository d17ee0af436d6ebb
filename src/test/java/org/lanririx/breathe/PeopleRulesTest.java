/*
 * Feeds the data layer's line parsers hand-made server lines and checks what they keep, then tests
 * the user detail loader against the stub server and the disk image cache directly. Each parser
 * test first sets the reader's id through me, because the results depend on it: the reader's own
 * lines and the reader's own entry are treated differently from the others. The DataModule
 * singleton is shared, so an ignore list set in one step shapes what later parsers return. Fields
 * are separated by ';' and text fields are URL-encoded; malformed lines are mixed in and are left
 * out of the results. png builds the image bytes used here and in MessagesTest.
 */
package org.lanririx.breathe;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.lanririx.breathe.at.LoadDetailDataForUser;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.MessageData;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.SimpleDiskCache;
import org.robolectric.Robolectric;

import stubserver.CommunityServer;

/** The rules the message and user screens rest on: the line parsers and the image cache. */
public class PeopleRulesTest extends AppTest {

	/**
	 * Sets only the id of the shared DataModule's user; no server login takes place.
	 */
	private DataModule me(String id) {
		DataModule dm = DataModule.getInstance();
		dm.getUser().setId(id);
		return dm;
	}

	/**
	 * Gathers the decoded texts in list order, so the assertions check both content and order.
	 */
	private static List<String> texts(List<MessageData> l) {
		List<String> out = new ArrayList<String>();
		for (MessageData m : l)
			out.add(m.message);
		return out;
	}

	@Test
	public void chatsGiveOneRowPerPartnerWithTheNewestMessage() {
		DataModule dm = me("10");
		// Erin, id 13, is ignored, so both chat lines with her are dropped below.
		dm.createIgnoreList("13;erin;1;25;W;;en;0\n");
		// Fields run author id, author name, recipient name, recipient id, an empty field, the
		// encoded text, the time in millis, a number and then the message id; one row is kept per
		// partner, the first one listed, so Bob's line at 3000 wins over his line at 2000.
		dm.createChat("11;bob;me;10;;latest%20from%20bob;3000;1;7;1;1\n"
				+ "10;me;bob;11;;older%20to%20bob;2000;1;6;1;1\n"
				+ "12;carol;me;10;;hi;1500;2;5;1;1\n"
				+ "10;me;erin;13;;to%20erin;1400;3;4;1;1\n"
				+ "13;erin;me;10;;from%20erin;1300;3;3;1;1\n"
				+ "no chat line\n"
				+ "10;me;dave;14;;to%20dave;1200;4;2;1;1\n");
		List<MessageData> chats = dm.getInboxDataMessage();
		// Three partners remain, Bob, Carol and Dave: Erin's lines are dropped through the ignore
		// list, and "no chat line" is left out.
		assertEquals(List.of("latest from bob", "hi", "to dave"), texts(chats));
		assertEquals("bob", chats.get(0).chatName);
		assertEquals("11", chats.get(0).chatUserid);
		assertEquals(7, chats.get(0).msgid);
		// an own message names the recipient as partner
		assertEquals("dave", chats.get(2).chatName);
		assertEquals("14", chats.get(2).chatUserid);
		// time comes from the seventh field as epoch millis, here 1200.
		assertEquals(1200, chats.get(2).time.getTime());
	}

	@Test
	public void conversationHidesWhatTheReaderDeleted() {
		DataModule dm = me("10");
		// Here the recipient id comes before the recipient name, and the ninth and tenth fields
		// are the author's and the recipient's visibility flags, 0 meaning deleted by that side;
		// the reader's own flag decides, so line one (own, author flag 0) and line three (Bob's,
		// recipient flag 0) are hidden, while lines two and four stay because only the other side
		// deleted them.
		List<MessageData> l = dm.createConversationData2("10;me;11;bob;;mine%20deleted;1000;1;0;1;1\n"
				+ "10;me;11;bob;;mine%2C%20bob%20deleted;1100;1;1;0;2\n"
				+ "11;bob;10;me;;his%20deleted;1200;1;1;0;3\n"
				+ "11;bob;10;me;;his%2C%20he%20deleted;1300;1;0;1;4;newimg%3Dgs%3A%2F%2Fb%2Fx\n"
				+ "11;bob;10;me;;short\n"
				+ "11;bob;10;me;;plain;1400;1;1;1;5\n");
		// %2C decodes to a comma; "short" lacks the time, flag and id fields and is dropped.
		assertEquals(List.of("mine, bob deleted", "his, he deleted", "plain"), texts(l));
		assertEquals(2, l.get(0).msgid);
		// recipientId is read from the third field, 11, of the own message that is kept.
		assertEquals("11", l.get(0).recipientId);
		assertEquals("bob", l.get(1).author);
		// The optional twelfth field is decoded into metadata, and a line without it gives an
		// empty string.
		assertEquals("newimg=gs://b/x", l.get(1).metadata);
		assertEquals("", l.get(2).metadata);
	}

	@Test
	public void userListsLeaveOutTheReaderAndIgnoredUsers() {
		DataModule dm = me("10");
		// The ignore and friend maps are keyed by the integer id in the first field.
		dm.createIgnoreList("-1;;;;;;;\n13;erin;1;25;W;;en;0\n");
		// For Frank the age 33 is the fourth field, the encoded about text the sixth, and the
		// image time of 77 millis the last.
		dm.createFriendList("14;frank;1;33;M;Runner%20now;de;77\n");
		assertEquals("erin", ((UserData) dm.getIngoreMap().get(13)).getName());
		UserData frank = (UserData) dm.getFriendMap().get(14);
		assertEquals(33, frank.getAge());
		assertEquals("Runner now", frank.getAboutText());
		assertEquals(77, frank.getImgTime().getTime());

		// Online lines carry id, name, age, gender, about, language, image time and plan; the
		// reader (10), the ignored Erin (13) and "broken" are not listed, and Carol's line, which
		// has no plan field, is listed as not pro.
		dm.loadUsersOnlineList("10;me;30;M;;en;0;free\n11;bob;42;M;Hello%20there;en;5;pro\n12;carol;-1;N;;en;0\n"
				+ "13;erin;25;W;;en;0;free\nbroken\n", null);
		List<UserData> online = dm.getUsersOnlineAdapter();
		assertEquals(2, online.size());
		assertEquals("bob", online.get(0).getName());
		assertTrue(online.get(0).isPro());
		assertEquals("Hello there", online.get(0).getAboutText());
		assertFalse(online.get(1).isPro());
		// the reader counts as online (for the border) without being listed
		assertEquals(List.of("10", "11", "12"), new ArrayList<String>(dm.getUsersOnlineMap().keySet()));

		// Top tip lines end with a tip count; Erin is dropped as ignored, so the only entry left
		// is Carol's with 7.
		dm.createTopTipList("12;carol;-1;N;;en;0;7\n13;erin;25;W;;en;0;9\n");
		assertEquals(1, dm.getTopTipAdapter().size());
		assertEquals("7", dm.getTopTipAdapter().get(0).getStipCount());
	}

	@Test
	public void userDetailsFromTheServer() throws Exception {
		// the task reads its settings through the main activity
		DataModule.getInstance().setMainActivity(Robolectric.buildActivity(org.selrador.breathe.MainActivity.class).get());
		// The fields set next on the server's User record are what the detail request returns.
		account("rulAnna");
		account("rulBen");
		CommunityServer.User anna = server.user("rulAnna");
		anna.age = 51;
		anna.gender = "W";
		// Text fields are stored URL-encoded on the server and are read back decoded.
		anna.about = "Quit%20in%20May";
		anna.town = "Oslo%20City";
		anna.cigDate = 1700000000000L;
		anna.cigsPerDay = 20;
		anna.image = png(60, 40);
		anna.imgTime = 5000;
		server.setPro("rulAnna", true);
		// avatars only on Wi-Fi, and there is none
		prefs().edit().putInt("wlan", 1).commit();

		// Only the id is set, and searchUsers fills in everything else from the server reply.
		UserData a = new UserData();
		a.setId("" + anna.id);
		// searchUsers is called directly on this thread and returns its status string.
		assertEquals("OK", new LoadDetailDataForUser(app, null, a, 2).searchUsers());
		assertEquals(51, a.getAge());
		assertEquals("W", a.getGender());
		assertEquals("Quit in May", a.getAboutText());
		assertEquals("Oslo City", a.getTown());
		assertEquals(1700000000000L, a.getCigDate().getTime());
		assertEquals(20, a.getCigsperday());
		assertTrue(a.isPro());
		assertTrue(a.isActivated());
		assertEquals(5000, a.getImgTime().getTime());
		// Under these settings the details-loaded time for Anna stays unset at 0.
		assertEquals(0, prefs().getLong("user_" + anna.id + "_details_loaded", 0));

		UserData b = new UserData();
		b.setId("" + server.user("rulBen").id);
		b.setTown("old");
		// Ben has no details on the server: the stale town becomes empty, and there is no quit
		// date, no pro plan and an age of -1.
		assertEquals("OK", new LoadDetailDataForUser(app, null, b, 2).searchUsers());
		assertEquals("", b.getTown());
		assertNull(b.getCigDate());
		assertFalse(b.isPro());
		assertEquals(-1, b.getAge());
	}

	@Test
	public void diskCacheKeepsScalesAndEvicts() throws Exception {
		// The byte sizes of these two PNGs set the cache limit below.
		byte[] big = png(60, 40), small = png(30, 20);
		File dir = new File(app.getCacheDir(), "people-cache");
		// room for the small entry and two big ones, less one byte
		SimpleDiskCache cache = SimpleDiskCache.open(dir, 0, small.length + 2 * big.length - 1);
		// A key that was never stored gives null.
		assertNull(cache.getBitmap("12", 100, 100));
		cache.put("12", new ByteArrayInputStream(big));
		// A request larger than the image returns it at full size, 60 wide; for at least 25 by 15,
		// one halving gives 30 by 20, and a second one, 15 by 10, would fall short of 25, so 30 is
		// returned.
		assertEquals(60, cache.getBitmap("12", 400, 400).getBitmap().getWidth());
		// scaled down by powers of two, not below the requested size
		assertEquals(30, cache.getBitmap("12", 25, 15).getBitmap().getWidth());
		// A put under an existing key replaces the entry, so the next read gives the small image,
		// 30 wide.
		cache.put("12", new ByteArrayInputStream(small));
		assertEquals(30, cache.getBitmap("12", 400, 400).getBitmap().getWidth());

		// the least recently used entry goes when the cache is full
		cache.put("12_1", new ByteArrayInputStream(big));
		// The pauses keep the access times apart, so reading 12 in between leaves 12_1 as the
		// least recently used entry.
		Thread.sleep(20);
		cache.getBitmap("12", 0, 0);
		Thread.sleep(20);
		// Small plus two big is one byte over the limit, so one entry has to go: 12_1, the one
		// used longest ago.
		cache.put("13", new ByteArrayInputStream(big));
		assertNull(cache.getBitmap("12_1", 0, 0));
		assertNotNull(cache.getBitmap("12", 0, 0));
		assertEquals(60, cache.getBitmap("13", 0, 0).getBitmap().getWidth());
	}

	/** An image file of that size, as a picker or the server hands it over. */
	static byte[] png(int w, int h) {
		// PNG is lossless, so the quality argument of 100 has no effect on it.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
