/*
 * Feeds DataModule's semicolon-and-newline text answers into its parsers and checks the lists they
 * fill, plus ZipUtil's gzip helpers. line() builds one URL-encoded list line. The first test shows
 * how one answer is split into newest, best and own favourites. The comment test shows the tip
 * header first, then the comments with guests hidden. ZipUtil is checked on text read from a
 * stream, on a Latin-1 string and on raw bytes.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.lanririx.breathe.data.CommentData;
import org.lanririx.breathe.data.DataModule;

/** DataModule's tip, comment and list parsers, the newest/best/favourites split, ZipUtil. */
public class TipRulesTest extends AppTest {

	/**
	 * NOW is taken once, so ages in line() and the dates in the bundles and comment lines all
	 * refer to the same instant.
	 */
	private static final long HOUR = 3600000L, NOW = System.currentTimeMillis();

	/** A tip line of the list answer (randombewertungfavs, allTips, searchTipps); favourites were edited. */
	private static String line(String name, String text, int tipid, long age, int comments, int userid, boolean fav,
			long favAge, String version) {
		// Twenty-five fields with URL-encoded text ("Older+tip" reads "Older tip", "img%3D7_2"
		// reads "img=7_2"). The tip id is at positions 7 and 8, date 9, comment count 10, version
		// 12, user id 13, favourite flag 16, its date 17, metadata 23. The last field is filled
		// only for favourites, which gives them an edit date.
		return String.join(";", name, text, "3.5", "2", "2", "0", "0", "" + tipid, "" + tipid, "" + (NOW - age),
				"" + comments, "", version, "" + userid, "1", "0", "" + fav, "" + (NOW - favAge), "", "20",
				"6.5", "20", "5", "img%3D7_2", fav ? "" + NOW : "");
	}

	private static List<String> texts(List<TipData> tips) {
		List<String> texts = new ArrayList<>();
		for (TipData t : tips)
			texts.add(t.getContent());
		return texts;
	}

	@Test
	public void listLinesSplitIntoNewestBestAndFavourites() {
		launch();
		DataModule dm = DataModule.getInstance();
		// The trailing "broken;line" must be skipped without failing the parse.
		dm.loadUserList(String.join("\n",
				line("bob", "Older+tip", 1, 3 * HOUR, 1, 11, false, 0, "free"),
				line("carol", "Busy+tip", 2, HOUR, 5, 12, false, 0, "pro"),
				line("dave", "Old+favourite", 3, 48 * HOUR, 9, 13, true, 24 * HOUR, "free"),
				line("erin", "New+favourite", 4, HOUR / 2, 0, 14, true, 0, ""),
				"broken;line"), null);
		// Newest excludes the 48 h old favourite and orders by age. Best leaves out favourites and
		// puts Busy (5 comments) before Older (1). Own lists the favourites newest first.
		assertEquals(List.of("New favourite", "Busy tip", "Older tip"), texts(dm.getNewTipDataAdapter()));
		assertEquals(List.of("Busy tip", "Older tip"), texts(dm.getBestTipDataAdapter()));
		assertEquals(List.of("New favourite", "Old favourite"), texts(dm.getOwnTipDataAdapter()));
		TipData busy = dm.getBestTipDataAdapter().get(0);
		assertEquals("2", busy.key);
		assertEquals(12, busy.userid);
		assertEquals("pro", busy.version);
		assertEquals("img=7_2", busy.getMetadata());
		assertNull(busy.getEditDate());
		// erin's empty version reads as "pro", while dave's "free" stays.
		assertEquals("pro", dm.getOwnTipDataAdapter().get(0).version);
		assertEquals("free", dm.getOwnTipDataAdapter().get(1).version);
		assertTrue(dm.getOwnTipDataAdapter().get(0).getEditDate() != null);
	}

	@Test
	public void commentLinesFollowTheTipHeader() {
		launch();
		// With showguests off the guest#1 comment is hidden, so the header plus two comments make
		// three entries.
		app.getSharedPreferences("WutPreferences", 0).edit().putBoolean("showguests", false).commit();
		DataModule.getInstance().getUser().setName("alice"); // an empty name counts as a guest
		Bundle tip = new Bundle();
		tip.putString("id", "9");
		tip.putString("userid", "11");
		tip.putLong("date", NOW);
		tip.putInt("bewcnt", 2);
		DataModule dm = DataModule.getInstance();
		// "%3B" encodes a semicolon inside the text so it does not split the fields. The header
		// takes its tip id 9 from the bundle's "id".
		dm.loadCommentsList(String.join("\n",
				"20;carol;Works+for+me;1;" + NOW + ";;free;12;1;;",
				"22;guest#1;Guest;3;" + NOW + ";;free;67;2;;",
				"23;bob;Thanks%3B+Carol;4;" + NOW + ";;pro;11;1;" + NOW + ";newimg%3Dgs%3A%2F%2Fb%2Fi"),
				"Breathe slowly", 3.5f, "img=7_2", tip);
		List<CommentData> shown = dm.getListedCommentsAdapter();
		assertEquals(3, shown.size());
		assertTrue(shown.get(0).header);
		assertEquals("Breathe slowly", shown.get(0).text);
		assertEquals("img=7_2", shown.get(0).metadata);
		assertEquals(9, shown.get(0).tipid);
		assertEquals("Works for me", shown.get(1).text);
		assertEquals(1, shown.get(1).pos);
		CommentData last = shown.get(2);
		assertEquals("Thanks; Carol", last.text);
		assertEquals(4, last.pos);
		assertEquals(9, last.tipid);
		assertEquals("pro", last.version);
		assertTrue(last.isEdited());
		assertEquals("newimg=gs://b/i", last.metadata);
	}

	@Test
	public void singleTipLineKeepsAuthorAndMetadata() {
		launch();
		TipData t = DataModule.getInstance().loadReallySingle(
				"bob;Breathe+slowly;4.0;1;1;0;0;9;9;" + NOW + ";2;;free;11;tipp%3D3_12_carol\n");
		assertEquals("Breathe slowly", t.getContent());
		assertEquals("9", t.key);
		assertEquals(11, t.userid);
		assertEquals(2, t.commentcount);
		assertEquals("tipp=3_12_carol", t.getMetadata());
	}

	private static byte[] gzip(byte[] data) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write(data);
		}
		return bytes.toByteArray();
	}

	@Test
	public void zipUtilUnpacksSearchResultsAndImages() throws Exception {
		// doIt ends every line with "\n", the last one too. Latin-1 maps each byte to one char, so
		// the gzip bytes survive the String, and unzipString returns the text without its line
		// breaks.
		assertEquals("a;b\nc;d\n", ZipUtil.doIt(new ByteArrayInputStream(gzip("a;b\nc;d".getBytes("UTF-8")))));
		assertEquals("a;bc;d", ZipUtil.unzipString(new String(gzip("a;b\nc;d".getBytes("UTF-8")), "ISO-8859-1")));
		byte[] image = { (byte) 0xff, (byte) 0xd8, 0, 1, 2 };
		assertArrayEquals(image, ZipUtil.decompress2(gzip(image)));
		// Gzipped empty input unpacks to an empty array, not null.
		assertEquals(0, ZipUtil.decompress2(gzip(new byte[0])).length);
	}
}
