/*
 * Drives the inbox and conversation screens end to end against the stub community server, logged
 * in as one user while the others write through the server directly. send and visible call the
 * server's tip.php endpoint with RestClient, so the server state is set up before the app loads it
 * and checked after the app changes it. The tests steer the launched main activity through views
 * found by id and poll with waitFor until adapters hold the expected count and the wanted rows are
 * bound, because text reads bound item views. confirm and openChat use idle so that posted UI work
 * runs first.
 */
package org.lanririx.breathe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.net.URLEncoder;

import org.junit.Test;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.Conversation;
import org.lanririx.breathe.layout.Inbox;
import org.lanririx.breathe.layout.NewProfile;
import org.robolectric.shadows.ShadowDialog;

import stubserver.CommunityServer;

/** Inbox and conversation, logged in as one user while others write back through the server. */
public class MessagesTest extends AppTest {

	/** A message sent the way SendMessageAT sends it, by the user "from". */
	static void send(String from, String to, String text, String metadata) throws Exception {
		// Both users must already exist on the server; a and r supply the numeric ids and names
		// that the request carries.
		CommunityServer.User a = server.user(from), r = server.user(to);
		RestClient client = new RestClient(server.getBaseUrl() + "php/tip.php");
		client.AddParam("sendmessage", "sendmessage");
		client.AddParam("authorid", "" + a.id);
		client.AddParam("recipientid", "" + r.id);
		client.AddParam("authorname", a.name);
		client.AddParam("recipientname", r.name);
		client.AddParam("lang", "en");
		// body stays empty, and only message and metadata carry content, each form-encoded once
		// with URLEncoder before AddParam.
		client.AddParam("body", "");
		client.AddParam("message", URLEncoder.encode(text, "UTF-8"));
		client.AddParam("metadata", URLEncoder.encode(metadata, "UTF-8"));
		// A synchronous GET, so the message is stored on the server before send returns and later
		// loads in the app can see it.
		client.Execute(RequestMethod.GET);
	}

	/**
	 * The inbox and the conversation both lay out their rows in a RecyclerView with this id, so
	 * one lookup serves either screen.
	 */
	static RecyclerView list(View v) {
		return (RecyclerView) v.findViewById(R.id.healthListView);
	}

	/**
	 * findViewHolderForAdapterPosition gives null for a row that is not laid out, which is why
	 * each call is preceded by a wait for that position to be bound.
	 */
	static String text(RecyclerView list, int pos, int id) {
		return ((TextView) list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id)).getText().toString();
	}

	/** Presses the positive button of the dialog shown last. */
	static void confirm() {
		// Runs pending UI work first, so the dialog opened by a long press is shown before
		// getLatestDialog is read.
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void inboxFromPushAndDrawerHeader() throws Exception {
		// Only Alice's password is kept because only she logs in; Bob and Carol write only through
		// send.
		String pwd = account("inbAlice");
		account("inbBob");
		account("inbCarol");
		// Three messages pass between Bob and Alice and one comes from Carol, sent in this order,
		// so Bob's last line is the newest and his chat should come first with "latest from bob".
		send("inbBob", "inbAlice", "hi alice", "");
		send("inbAlice", "inbBob", "hi bob", "");
		send("inbCarol", "inbAlice", "hello from carol", "");
		send("inbBob", "inbAlice", "latest from bob", "");
		quitSince(86400000L * 3, 20, 6.0);
		loggedInAs("inbAlice", pwd);

		// a msg push while no screen of the app is in front gives a notification that opens it
		SELRADORApplication.activityPaused();
		// Imitates a push of type msg, with the text URL-encoded, the author's id as userid and
		// the author's name as title and name.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "msg").putExtra("title", "inbBob")
				.putExtra("message", "latest%20from%20bob").putExtra("userid", "" + server.user("inbBob").id).putExtra("name", "inbBob");
		// Calls the receiver directly with the application as context, so no broadcast dispatch
		// takes part.
		new C2DMMessageReceiver().onReceive(app, push);
		// get(0) relies on this being the first notification posted in the test.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// The notification's saved content intent is what launches the main activity here.
		org.selrador.breathe.MainActivity main = launch(shadowOf(n.contentIntent).getSavedIntent()).get();
		waitFor("the inbox", () -> "60".equals(main.getActiveFragment().getTag()));
		RecyclerView chats = list((View) main.getCurrentView());
		// A count of 2 is not enough on its own, because position 1 must also be bound before text
		// can read it.
		waitFor("two chats", () -> chats.getAdapter().getItemCount() == 2 && chats.findViewHolderForAdapterPosition(1) != null);
		assertEquals("inbBob", text(chats, 0, R.id.user));
		assertEquals("latest from bob", text(chats, 0, R.id.commentText));
		assertEquals("inbCarol", text(chats, 1, R.id.user));

		// long press deletes the conversation with bob for alice only
		chats.findViewHolderForAdapterPosition(0).itemView.performLongClick();
		// Presses the positive button of the delete dialog.
		confirm();
		waitFor("one chat", () -> chats.getAdapter().getItemCount() == 1 && chats.findViewHolderForAdapterPosition(0) != null);
		assertEquals("inbCarol", text(chats, 0, R.id.user));
		// Deletion is per reader: Bob's chat list still holds all three messages of the pair,
		// while Alice's list holds none.
		assertEquals(3, visible("inbBob", "inbAlice"));
		assertEquals(0, visible("inbAlice", "inbBob"));

		// a push while the inbox is shown reloads it
		send("inbCarol", "inbAlice", "carol again", "");
		// A copy of the first push in which only the sender id is changed to Carol's.
		new C2DMMessageReceiver().onReceive(app, new Intent(push).putExtra("userid", "" + server.user("inbCarol").id));
		// Carol's new message is the newest, so the wait ends once row 0 shows it.
		waitFor("the pushed message", () -> text(chats, 0, R.id.commentText).equals("carol again"));

		// tap opens the conversation; the drawer header's messages button leads back
		chats.findViewHolderForAdapterPosition(0).itemView.performClick();
		idle();
		assertTrue(main.getCurrentView() instanceof Conversation);
		// The conversation fragment gets the partner's id as its userid argument.
		assertEquals("" + server.user("inbCarol").id, main.getActiveFragment().getArguments().getString("userid"));
		// Row 0 of the drawer list is the header, which holds the abmsg button.
		main.getmNavigationDrawerFragment().getmDrawerListView().findViewHolderForAdapterPosition(0).itemView
				.findViewById(R.id.abmsg).performClick();
		idle();
		assertTrue(main.getCurrentView() instanceof Inbox);
		RecyclerView again = list((View) main.getCurrentView());
		// The deletion stays in effect after the inbox is built again: only Carol's chat remains.
		waitFor("the chat list", () -> again.getAdapter().getItemCount() == 1);
	}

	@Test
	public void conversationBothWays() throws Exception {
		// Alice is logged in before the messages exist; the conversation loads them only when it
		// is opened later.
		String pwd = account("convAlice");
		account("convBob");
		quitSince(86400000L * 3, 20, 6.0);
		loggedInAs("convAlice", pwd);
		send("convBob", "convAlice", "hi alice", "");
		send("convAlice", "convBob", "hi bob", "");
		// bob attaches a picture as SendMessageAT does: stored in Firebase Storage, named in the metadata
		FirebaseApp.initializeApp(app);
		// FirebaseApp must be initialised before FirebaseStorage.getInstance is used; the picture
		// is stored under the author's id.
		StorageReference picture = FirebaseStorage.getInstance().getReference().child("images/" + server.user("convBob").id + "/p1");
		// putBytes returns an upload task, and the test does not wait on it here.
		picture.putBytes(PeopleRulesTest.png(60, 40));
		send("convBob", "convAlice", "look at this", "newimg=" + picture);

		// launch without an intent starts the main activity as the launcher does.
		org.selrador.breathe.MainActivity main = launch().get();
		Conversation conv = openChat(main);
		RecyclerView msgs = list(conv);
		// The adapter can still be null when the wait begins, so it is checked before its count.
		waitFor("three messages", () -> msgs.getAdapter() != null && msgs.getAdapter().getItemCount() == 3
				&& msgs.findViewHolderForAdapterPosition(2) != null);
		assertEquals("convBob", text(msgs, 0, R.id.user));
		assertEquals("hi alice", text(msgs, 0, R.id.commentText));
		assertEquals("convAlice", text(msgs, 1, R.id.user));
		assertEquals("hi bob", text(msgs, 1, R.id.commentText));
		// A message without newimg metadata keeps its image view gone.
		assertEquals(View.GONE, msgs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.newimg).getVisibility());
		ImageView img = (ImageView) msgs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.newimg);
		// The picture arrives later than the text, so the test waits for a drawable instead of
		// checking it at once.
		waitFor("the picture", () -> img.getDrawable() != null);

		// reply through WriteMessage (mode 3), back in the conversation
		conv.findViewById(R.id.msg).performClick();
		idle();
		// getCurrentView now returns the separate writing screen, which holds sbTextfield and the
		// ab send button.
		View write = (View) main.getCurrentView();
		((EditText) write.findViewById(R.id.sbTextfield)).setText("fine, thanks");
		write.findViewById(R.id.ab).performClick();
		// Sending returns to the same Conversation instance, so conv and msgs are still valid and
		// the reply becomes the fourth row.
		waitFor("the reply", () -> main.getCurrentView() == conv && msgs.getAdapter().getItemCount() == 4
				&& msgs.findViewHolderForAdapterPosition(3) != null);
		assertEquals("convAlice", text(msgs, 3, R.id.user));
		assertEquals("fine, thanks", text(msgs, 3, R.id.commentText));

		// with send mode 0 the conversation has the inline bar instead
		prefs().edit().putInt("sendmode", 0).commit();
		// The chat is opened again so that the new send mode is read, which yields a new
		// Conversation.
		Conversation inline = openChat(main);
		// In mode 0 the msg button is hidden, and the text field and sbButtonSend sit in the
		// conversation itself.
		assertEquals(View.GONE, inline.findViewById(R.id.msg).getVisibility());
		RecyclerView msgs2 = list(inline);
		((EditText) inline.findViewById(R.id.sbTextfield)).setText("one more");
		inline.findViewById(R.id.sbButtonSend).performClick();
		waitFor("the inline reply", () -> msgs2.getAdapter() != null && msgs2.getAdapter().getItemCount() == 5
				&& msgs2.findViewHolderForAdapterPosition(4) != null);
		assertEquals("one more", text(msgs2, 4, R.id.commentText));
		// Bob's side lists all five messages of the pair.
		assertEquals(5, visible("convBob", "convAlice"));

		// long press deletes one message for alice only
		msgs2.findViewHolderForAdapterPosition(0).itemView.performLongClick();
		confirm();
		waitFor("four messages", () -> msgs2.getAdapter().getItemCount() == 4 && msgs2.findViewHolderForAdapterPosition(0) != null);
		assertEquals("hi bob", text(msgs2, 0, R.id.commentText));
		// Alice's list drops the deleted message (4 of 5), while Bob's still holds all 5.
		assertEquals(4, visible("convAlice", "convBob"));
		assertEquals(5, visible("convBob", "convAlice"));

		// bob's avatar opens his profile
		inline.findViewById(R.id.header2).performClick();
		idle();
		// header2 holds the partner's avatar, and its click opens NewProfile with Bob's id as
		// argument.
		assertTrue(main.getCurrentView() instanceof NewProfile);
		assertEquals("" + server.user("convBob").id, main.getActiveFragment().getArguments().getString("userid"));
	}

	/** From the drawer header's messages button to the first chat of the inbox. */
	static Conversation openChat(org.selrador.breathe.MainActivity main) {
		// The drawer header is used right away, so the test waits until the user is logged in and
		// a fragment is active.
		waitFor("the login", () -> DataModule.getInstance().getUser().isLoggedIn() && main.getActiveFragment() != null);
		main.getmNavigationDrawerFragment().getmDrawerListView().findViewHolderForAdapterPosition(0).itemView
				.findViewById(R.id.abmsg).performClick();
		idle();
		RecyclerView chats = list((View) main.getCurrentView());
		// Opens row 0, the newest chat; in conversationBothWays it is the only one.
		waitFor("the chat", () -> chats.findViewHolderForAdapterPosition(0) != null);
		chats.findViewHolderForAdapterPosition(0).itemView.performClick();
		idle();
		// The cast holds only while the tapped row opens a Conversation.
		return (Conversation) main.getCurrentView();
	}

	/** How many messages with "other" the server still lists in the chats of "viewer". */
	static int visible(String viewer, String other) throws Exception {
		// Asks the server for the viewer's chat lines, with one message per line and ';' between
		// fields.
		RestClient client = new RestClient(server.getBaseUrl() + "php/tip.php");
		client.AddParam("chats", "chats");
		client.AddParam("userid", "" + server.user(viewer).id);
		client.Execute(RequestMethod.GET);
		int n = 0;
		// A line counts when it starts with the other user's id or contains ';name;id;' of the
		// other user, and a line matching both counts once; for viewer inbAlice and other inbBob,
		// a line starting with Bob's id matches the first test and a line holding ";inbBob;" plus
		// Bob's id matches the second.
		for (String line : client.getResponse().split("\n"))
			n += line.startsWith(server.user(other).id + ";") || line.contains(";" + other + ";" + server.user(other).id + ";") ? 1 : 0;
		return n;
	}
}
