/*
 * Runs a help chat screen that sends typed text or a named event to an ai.api agent and shows both
 * sides of the conversation in a RecyclerView. onCreate picks a German or English agent
 * configuration from the default language and can override the service URL from shared
 * preferences. When the message list in DataModule is empty, onCreate also sends a welcome query.
 * sendRequest stores the query in the helphistory table, appends the user's own message and then
 * calls sendRequestInternal, whose AsyncTask runs the request off the UI thread and passes the
 * response to onResult. onResult turns the reply into a MessageData, and addToChat appends it and
 * notifies the adapter.
 */
package org.lanririx.breathe.setup;

import ai.api.AIListener;
import ai.api.AIServiceException;
import ai.api.android.AIConfiguration;
import ai.api.android.AIService;
import ai.api.model.AIError;
import ai.api.model.AIEvent;
import ai.api.model.AIOutputContext;
import ai.api.model.AIRequest;
import ai.api.model.AIResponse;
import ai.api.model.ResponseMessage;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.Date;
import java.util.Map;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.HelpHistoryData;
import org.lanririx.breathe.data.MessageData;
import org.lanririx.breathe.data.NewHelpAdapter;
import org.lanririx.breathe.layout.BottomBarSendControl;
import org.lanririx.breathe.widget.HelpPageAdapter;

public class HelpActivity extends AppCompatActivity implements AIListener {
	/**
	 * Built in onCreate for the chosen language and kept so the service URL can be set on it
	 * before it is passed to AIService.getService.
	 */
	AIConfiguration config;
	/**
	 * Bottom input bar. Its send button is disabled while a request runs and comes back on either
	 * when the response arrives or when a 5-second timer fires, whichever is first.
	 */
	BottomBarSendControl bbar;

	/**
	 * Acts only on Lollipop and later, where Window.setStatusBarColor exists. The flag is needed
	 * for the window to draw the status bar background at all.
	 */
	public void setStatusBarColor() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ColorUtils.darker(ColorUtils.getColorDark(this), 0.5f));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getText(R.string.help));
		setSupportActionBar(toolbar);
		// The toolbar takes its color from the main activity kept in DataModule, not from this
		// activity.
		toolbar.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// The back arrow finishes this activity, so whatever activity is below it in the stack
		// shows again.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setStatusBarColor();
		// Only the value "de" selects the German token and language. Every other default language
		// falls back to English.
		if (DataModule.getInstance().getDefaultLang().equals("de"))
			config = new AIConfiguration("YOUR_DIALOGFLOW_CLIENT_TOKEN_DE",
				AIConfiguration.SupportedLanguages.German,
				AIConfiguration.RecognitionEngine.System);
		else
			config = new AIConfiguration("YOUR_DIALOGFLOW_CLIENT_TOKEN_EN",
				AIConfiguration.SupportedLanguages.English,
				AIConfiguration.RecognitionEngine.System);
		// A non-null "chatserviceurl" in the private "WutPreferences" file replaces the default
		// endpoint. It must be set on config before the service is created below.
		String chatServiceUrl = getSharedPreferences("WutPreferences", 0).getString("chatserviceurl", null);
		if (chatServiceUrl != null)
			config.setServiceUrl(chatServiceUrl);

		// aiService is assigned only here, so sendRequest, sendEvent and sendRequestInternal need
		// onCreate to have run. This activity receives the listener callbacks.
		aiService = AIService.getService(this, config);
		aiService.setListener(this);
		final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		list.setLayoutManager(layoutManager);

		// The adapter gets the list held by DataModule itself. addToChat and the delete menu item
		// change that same list.
		list.setAdapter(new NewHelpAdapter(DataModule.getInstance().getHelpMessageData(), list, this));

		bbar = (BottomBarSendControl) findViewById(R.id.bbarsend);
		bbar.configureForHelpView();
		// An empty chat starts by sending the welcome text as an ordinary query, so the agent's
		// greeting appears first. Because this bypasses sendRequest, the welcome text is neither
		// shown as a user message nor stored in helphistory.
		if (DataModule.getInstance().getHelpMessageData().size() == 0) {
			sendRequestInternal(TU.acc().text(R.string.smokywelcome));
		}
	}

	private AIService aiService;

	/**
	 * Triggers a named agent event instead of free text. Unlike sendRequest, it adds nothing to
	 * the chat or the history; only the agent's reply appears, through onResult.
	 */
	public void sendEvent(final String eventName) {
		bbar.setSendButtonEnabled(false);
		Handler handler = new Handler();
		// Fallback that turns the button back on after 5000 ms even if the task is still running.
		// onPostExecute may turn it on sooner.
		handler.postDelayed(new Runnable() {
			public void run() {
				bbar.setSendButtonEnabled(true);
			}
		}, 5000);

		final AsyncTask<String, Void, AIResponse> task = new AsyncTask<String, Void, AIResponse>() {

			private AIError aiError;

			@Override
			protected AIResponse doInBackground(final String... params) {
				final AIRequest request = new AIRequest();
				final AIEvent event = new AIEvent(params[0]);
				request.setEvent(event);

				AIResponse response = null;

				try {
					response = aiService.textRequest(request);
				} catch (final AIServiceException e) {
					// On failure the response stays null and the error is kept, so onPostExecute
					// can use the null check to choose between onResult and onError.
					aiError = new AIError(e);
				}

				return response;
			}

			@Override
			protected void onPostExecute(final AIResponse response) {
				bbar.setSendButtonEnabled(true);
				if (response != null) {
					onResult(response);
				} else {
					onError(aiError);
				}
			}
		};

		task.execute(eventName);
	}

	/**
	 * Path for text the user typed: it clears the field, records the query, shows it as the user's
	 * message and then sends it. Because of this order, the user's bubble is always added before
	 * the reply, which arrives later on the UI thread.
	 */
	public void sendRequest(String query) {
		bbar.setSendButtonEnabled(false);
		bbar.resetTextField();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				bbar.setSendButtonEnabled(true);
			}
		}, 5000);
		addToHistory(query);
		MessageData messageData = new MessageData();

		String me = TU.acc().text(R.string.me);

		// A logged-in user appears under their name and id. Otherwise the localized "me" text and
		// id "-1" are used, which differs from the "-999" id that onResult gives agent replies.
		if (DataModule.getInstance().getUser().isLoggedIn())
			me = DataModule.getInstance().getUser().getName();

		messageData.chatUserid = DataModule.getInstance().getUser().isLoggedIn() ? DataModule.getInstance().getUser().getId() : "-1";
		messageData.author = me;
		messageData.chatName = me;
		messageData.message = query;
		messageData.time = new Date();
		addToChat(messageData);
		sendRequestInternal(query);
	}

	// the user info is built but currently not appended to the query
	private String appendCredentials() {
		if (DataModule.getInstance().getUser().isLoggedIn()) {
			String userInfo = "(userid=" + DataModule.getInstance().getUser().getId() + ",email=" + DataModule.getInstance().getUser().getMail() + ")";
		}
		return "";
	}

	/**
	 * Sends the query on an AsyncTask and routes a response to onResult or a failure to onError.
	 * Because event is null here, the guard reduces to rejecting an empty query before any task
	 * starts.
	 */
	private void sendRequestInternal(final String query) {
		String tempQuery = query + appendCredentials();
		final String event = null;
		final String context = null;

		if (TextUtils.isEmpty(tempQuery) && TextUtils.isEmpty(event)) {
			onError(new AIError("enter something!!!"));
		} else {

			final AsyncTask<String, Void, AIResponse> task = new AsyncTask<String, Void, AIResponse>() {

				private AIError aiError;

				@Override
				protected AIResponse doInBackground(final String... params) {
					final AIRequest request = new AIRequest();
					String query = params[0];
					String event = params[1];

					if (!TextUtils.isEmpty(query)) {
						request.setQuery(query);
					}

					AIResponse response = null;

					try {
						response = aiService.textRequest(request);
					} catch (final AIServiceException e) {
						aiError = new AIError(e);
					}

					return response;
				}

				@Override
				protected void onPostExecute(final AIResponse response) {
					bbar.setSendButtonEnabled(true);
					if (response != null) {
						onResult(response);
					} else {
						onError(aiError);
					}
				}
			};
			// Three parameters are passed, but doInBackground reads only the first two.
			task.execute(tempQuery, event, context);
		}
	}

	/**
	 * Keeps one row per distinct query in helphistory. A query that already exists only has its
	 * time refreshed to the current epoch milliseconds; a new query is inserted with that time.
	 */
	private void addToHistory(String query) {
		DatabaseConnector helper = DatabaseConnector.getInstance(this, DataModule.getInstance().getDbName());
		SQLiteDatabase db = helper.getDb();
		Cursor cur = db.rawQuery("select * from helphistory where query = ?", new String[]{String.valueOf(query)});
		if (cur.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put("time", new Date().getTime());
			db.update("helphistory", values, "query=?", new String[]{query});
		} else {
			ContentValues values = new ContentValues();
			values.put("query", query);
			values.put("time", new Date().getTime());
			db.insert("helphistory", null, values);
		}
	}

	/**
	 * Adds to the list on the calling thread but posts the adapter update to the UI thread. size
	 * is captured right after the add: if the list then holds 3 items, position 2 is announced and
	 * scrolled to.
	 */
	public void addToChat(MessageData messageData) {
		final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);

		DataModule.getInstance().getHelpMessageData().add(messageData);
		final int size = DataModule.getInstance().getHelpMessageData().size();
		this.runOnUiThread(new Runnable() {
			public void run() {
				getHelpAdapter().notifyItemInserted(size - 1);
				list.smoothScrollToPosition(size - 1);
			}
		});
	}

	/**
	 * Looks the list up on each call and casts its adapter, which onCreate set to a
	 * NewHelpAdapter.
	 */
	public NewHelpAdapter getHelpAdapter() {
		final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);
		NewHelpAdapter adapter = (NewHelpAdapter) list.getAdapter();
		return adapter;
	}

	private DialogPlus dialog;

	/**
	 * Expects showHistory to have run first, because dialog is assigned only there.
	 */
	public void onHistoryItemSelected(HelpHistoryData helpHistoryData) {
		if (dialog.isShowing())
			dialog.dismiss();
		// Copies the chosen past query into the input field without sending it, so the user still
		// has to press send.
		bbar.setText(helpHistoryData.query);

	}

	/**
	 * Builds the agent's message on the UI thread. The speech text is checked for "img->" and
	 * "webview->" markers, the second response message supplies entry data, and a "beitrag" output
	 * context is copied when present. Each part sits in its own try block, so a reply that lacks
	 * any of them still shows as plain text.
	 */
	@Override
	public void onResult(AIResponse result) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				MessageData messageData = new MessageData();
				messageData.chatUserid = "-999";
				messageData.chatName = "Smoky";
				messageData.message = result.getResult().getFulfillment().getSpeech();
				try {
					if (messageData.message.contains("img->")) {
						// The URL is the piece after the first "->": for "img->pic.png", split
						// gives ["img", "pic.png"].
						String imgUrl = messageData.message.split("->")[1];
						messageData.imageUrl = imgUrl;
					}
					if (messageData.message.contains("webview->")) {
						String webUrl = messageData.message.split("->")[1];
						messageData.webUrl = webUrl;
					}
				} catch (Exception ex) {
				}


				try {
					// Expects the message at index 1 to be a payload. Its first JSON key becomes
					// entryType, and its value, read by Gson into a Map, becomes entries. A
					// missing second message or a different message type throws, and that part is
					// skipped.
					JsonObject job = ((ResponseMessage.ResponsePayload) result.getResult()
						.getFulfillment()
						.getMessages()
						.get(1)).getPayload();
					Map.Entry<String, JsonElement> entry = job.entrySet()
						.iterator()
						.next();
					String type = entry.getKey();
					JsonElement value = entry.getValue();
					Map<String, String> map = new Gson().fromJson(value, Map.class);
					messageData.entryType = type;
					messageData.entries = map;
				} catch (Exception ex) {

				}

				try {
					if (result.getResult().getContext("beitrag") != null) {
						AIOutputContext aiCtx = result.getResult().getContext("beitrag");
						Map<String, JsonElement> parameters = aiCtx.getParameters();
						messageData.contextType = "beitrag";
						messageData.contextParameters = parameters;
					}

				} catch (Exception ex) {
				}


				messageData.time = new Date();
				addToChat(messageData);
			}
		});
	}

	@Override
	public void onError(AIError error) {

	}

	@Override
	public void onAudioLevel(float level) {

	}

	@Override
	public void onListeningStarted() {

	}

	@Override
	public void onListeningCanceled() {

	}

	@Override
	public void onListeningFinished() {

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.help, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Delete clears the shared list, refreshes the whole adapter and sends the welcome query
		// again, so the chat restarts with a new greeting. Rows in helphistory are left untouched.
		if (id == R.id.deletehelp) {

			DataModule.getInstance().getHelpMessageData().clear();
			this.runOnUiThread(new Runnable() {
				public void run() {
					getHelpAdapter().notifyDataSetChanged();
					sendRequestInternal(TU.acc().text(R.string.smokywelcome));
				}
			});

		}
		// Starts the class named "<package>.MainActivity", where the package comes from the main
		// activity's application, and passes the extra type=home.
		if (id == R.id.myhomeyo) {
			Intent intent = null;
			Bundle bundle = new Bundle();
			bundle.putString("type", "home");
			try {
				intent = new Intent(this, Class.forName(DataModule.getInstance()
					.getMainActivity()
					.getApplicationContext()
					.getPackageName() + ".MainActivity"));
				intent.putExtras(bundle);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a bottom dialog whose ViewPager pages come from HelpPageAdapter. The dialog is kept
	 * in a field so onHistoryItemSelected can dismiss it.
	 */
	public void showHistory() {
		dialog = DialogPlus.newDialog(this)
			.setGravity(Gravity.BOTTOM)
			.setPadding(0, 0, 0, 0)
			.setCancelable(true)
			.setContentHolder(new ViewHolder(R.layout.helphistory))
			.setContentBackgroundResource(R.color.defaultwindowbackground)
			.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogPlus dialog) {
				}
			})
			.setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
			.setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
			.create();

		ViewPager mPager = (ViewPager) dialog.findViewById(R.id.pager);
		HelpPageAdapter adapter = new HelpPageAdapter(this);
		PagerTabStrip header = (PagerTabStrip) dialog.findViewById(R.id.pager_header);
		header.setTabIndicatorColor(Color.WHITE);
		int color = ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 1f);
		header.setBackgroundDrawable(new ColorDrawable(color));
		header.setTextColor(Color.WHITE);
		mPager.setAdapter(adapter);
		dialog.show();
	}
}
