/*
 * Tests the help chat against a local chat service that answers "You said: " plus what it
 * received. The service starts once and is kept in a static field. Before every test its URL goes
 * into the preferences that the app reads. The chat's messages pile up in DataModule's help
 * message list, which the waits poll by size. Replies can also be fed straight into
 * HelpActivity.onResult as parsed service responses, which checks how each kind of reply is stored
 * and shown.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ai.api.GsonFactory;
import ai.api.model.AIResponse;

import org.junit.Before;
import org.junit.Test;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.MessageData;
import org.lanririx.breathe.setup.HelpActivity;
import org.lanririx.breathe.widget.HelpPageAdapter;
import org.robolectric.Robolectric;

import chatstub.ChatServiceStub;

/** The help chat against the chat service's stand-in, which says back what it received. */
public class HelpTest extends AppTest {

	/**
	 * Shared by all tests of the class and started on first use.
	 */
	private static ChatServiceStub chat;

	@Before
	public void chatService() throws Exception {
		if (chat == null) {
			chat = new ChatServiceStub();
			chat.start(0);
		}
		prefs().edit().putString("chatserviceurl", chat.getServiceUrl()).commit();
		quitSince(86400000L, 20, 6.0);
	}

	@Test
	public void questionsAreAnsweredAndKeptInHistory() throws Exception {
		org.selrador.breathe.MainActivity main = launch().get();
		((View) main.findViewById(R.id.imageView2).getParent()).performClick();
		HelpActivity help = start(Robolectric.buildActivity(HelpActivity.class,
				shadowOf(main).getNextStartedActivity())).get();
		// On start the chat sends a greeting, and the echo of it is the first message.
		waitFor("the welcome reply", () -> chat().size() == 1);
		// An empty question is not sent; its hint shows on the help screen.
		ask(help, "");
		assertNotNull(AccountTest.showing(help, app.getString(R.string.entervalidtext)));
		assertNull(AccountTest.showing(main, app.getString(R.string.entervalidtext)));

		ask(help, "How long does a craving last?");
		// Each question adds two messages, the user's and the reply's, so the size goes 1, 3, 5.
		waitFor("the first reply", () -> chat().size() == 3);
		ask(help, "What helps?");
		waitFor("the second reply", () -> chat().size() == 5);
		assertEquals(List.of("You said: Hello", "How long does a craving last?",
				"You said: How long does a craving last?", "What helps?", "You said: What helps?"),
				texts(rows(help.findViewById(R.id.healthListView))));
		// Replies carry user id -999 and the user's own messages -1.
		assertEquals("-999", chat().get(2).chatUserid);
		assertEquals("-1", chat().get(3).chatUserid);

		// The history sheet lists the questions, newest first; a pick goes back into the field.
		help.findViewById(R.id.history).performClick();
		idle();
		ViewPager pager = help.getWindow().getDecorView().findViewById(R.id.pager);
		RecyclerView history = ((View) ((HelpPageAdapter) pager.getAdapter()).getCurrentView(0))
				.findViewById(R.id.healthListView);
		List<View> picks = rows(history);
		assertEquals(List.of("What helps?", "How long does a craving last?"), texts(picks));
		picks.get(1).performClick();
		idle();
		assertEquals("How long does a craving last?", ((EditText) help.findViewById(R.id.sbTextfield)).getText().toString());

		// Asked again, it is answered again but stays one history row.
		help.findViewById(R.id.sbButtonSend).performClick();
		// The repeat adds two more messages, but helphistory keeps one row per question, with the
		// repeated one now newest.
		waitFor("the third reply", () -> chat().size() == 7);
		Cursor rows = DatabaseConnector.getInstance(app, DataModule.getInstance().getDbName()).getDb()
				.rawQuery("select query from helphistory order by time desc", null);
		assertEquals(2, rows.getCount());
		rows.moveToFirst();
		assertEquals("How long does a craving last?", rows.getString(0));
		rows.close();

		// Clearing the chat from the menu starts over with the welcome.
		shadowOf(help).clickMenuItem(R.id.deletehelp);
		waitFor("the new welcome", () -> chat().size() == 1 && chat().get(0).message.equals("You said: Hello"));
	}

	@Test
	public void replyKindsAreShownByKind() throws Exception {
		launch();
		HelpActivity help = start(Robolectric.buildActivity(HelpActivity.class)).get();
		waitFor("the welcome reply", () -> chat().size() == 1);
		File png = File.createTempFile("smoky", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The emergency page's URL is the server's base URL plus the path that addEmergencyPage
		// returns.
		String page = server.getBaseUrl() + server.addEmergencyPage(false, "<p>Breathe in</p>");
		long tipTime = System.currentTimeMillis() - 3600000L;

		// The speech prefixes "img->" and "webview->" make image and web messages, a type 4
		// message with a choice payload makes a choice message, and a context adds context
		// parameters.
		help.onResult(reply("img->" + png.toURI(), "", ""));
		help.onResult(reply("webview->" + page, "", ""));
		help.onResult(reply("Are you ready?", ",{\"type\":4,\"payload\":{\"choice\":{\"Yes\":\"ready\",\"Not yet\":\"later\"}}}", ""));
		help.onResult(reply("A tip for you", "", "{\"name\":\"beitrag\",\"lifespan\":2,"
				+ "\"parameters\":{\"tipid\":\"42\",\"usertext\":\"Drink+water%21\",\"time\":" + tipTime + "}}"));
		idle();
		// The greeting plus the four replies gives five messages.
		assertEquals(5, chat().size());
		MessageData image = chat().get(1), web = chat().get(2), choice = chat().get(3), tip = chat().get(4);
		assertEquals(png.toURI().toString(), image.imageUrl);
		assertNull(image.webUrl);
		assertEquals(page, web.webUrl);
		assertNull(web.imageUrl);
		assertEquals("choice", choice.entryType);
		assertEquals("later", choice.entries.get("Not yet"));
		assertEquals("beitrag", tip.contextType);
		assertEquals("42", tip.contextParameters.get("tipid").getAsString());
		assertEquals("", chat().get(0).contextType);
		assertNull(chat().get(0).entries);

		List<View> rows = rows(help.findViewById(R.id.healthListView));
		assertEquals(View.GONE, rows.get(0).findViewById(R.id.komischimageview).getVisibility());
		ImageView img = rows.get(1).findViewById(R.id.komischimageview);
		assertEquals(View.VISIBLE, img.getVisibility());
		assertEquals(View.GONE, rows.get(1).findViewById(R.id.commentText).getVisibility());
		waitFor("the image", () -> img.getDrawable() != null);
		WebView wv = rows.get(2).findViewById(R.id.webView);
		assertEquals(View.VISIBLE, wv.getVisibility());
		assertEquals(page, shadowOf(wv).getLastLoadedUrl());
		assertEquals(View.GONE, rows.get(3).findViewById(R.id.webView).getVisibility());
		assertEquals(View.GONE, rows.get(4).findViewById(R.id.gridView1).getVisibility());
		// The tip row shows the speech, a blank line, the tip's formatted time and the decoded
		// user text.
		assertEquals("A tip for you\n\n" + Evaluator.df().format(new Date(tipTime)) + ": Drink water!",
				((TextView) rows.get(4).findViewById(R.id.commentText)).getText().toString());

		// A choice button sends its event; the reply comes back as a new message.
		GridView grid = rows.get(3).findViewById(R.id.gridView1);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		// Index 1 is "Not yet"; tapping it sends the event "later", which the service echoes back
		// as a sixth message.
		TextView later = grid.getAdapter().getView(1, null, grid).findViewById(R.id.button);
		assertEquals("Not yet", later.getText().toString());
		later.performClick();
		waitFor("the event's reply", () -> chat().size() == 6);
		assertEquals("Event: later", chat().get(5).message);

		// Only the tip link opens something: the tip's comments in the app.
		rows.get(2).performClick();
		assertNull(shadowOf(help).getNextStartedActivity());
		rows.get(4).performClick();
		Intent open = shadowOf(help).getNextStartedActivity();
		assertEquals(org.selrador.breathe.MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("comment", open.getStringExtra("type"));
		assertEquals("42", open.getStringExtra("tipid"));
	}

	private static List<MessageData> chat() {
		return DataModule.getInstance().getHelpMessageData();
	}

	/** An answer in the service's response format, with extra messages and contexts (JSON). */
	private static AIResponse reply(String speech, String moreMessages, String context) {
		// context goes inside the contexts array as given, and moreMessages follows the first
		// message, so it must start with a comma; speech is inserted unescaped.
		String json = "{\"id\":\"1\",\"status\":{\"code\":200},\"result\":{\"contexts\":[" + context + "],"
				+ "\"fulfillment\":{\"speech\":\"" + speech + "\",\"messages\":[{\"type\":0,\"speech\":\"" + speech
				+ "\"}" + moreMessages + "]}}}";
		return GsonFactory.getDefaultFactory().getGson().fromJson(json, AIResponse.class);
	}

	private static void ask(HelpActivity help, String text) {
		((EditText) help.findViewById(R.id.sbTextfield)).setText(text);
		help.findViewById(R.id.sbButtonSend).performClick();
		idle();
	}

	/** Lays the list out on a tall screen and gives its rows. */
	private static List<View> rows(RecyclerView list) {
		// A 20000-pixel-tall exact measure lets the RecyclerView lay out every row, since only
		// laid-out rows are its children.
		list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(list.getChildAt(i));
		return rows;
	}

	/**
	 * Reads the commentText view of every row, so every row passed in must have one.
	 */
	private static List<String> texts(List<View> rows) {
		List<String> texts = new ArrayList<>();
		for (View row : rows)
			texts.add(((TextView) row.findViewById(R.id.commentText)).getText().toString());
		return texts;
	}
}
