/*
 * Base class of the app's tests. Before each test it wipes the app's database, clears the
 * DataModule, DatabaseConnector and Evaluator singletons by reflection, and starts a new stub
 * server whose base URL goes into the preferences. After each test it turns the main looper until
 * the login and every recorded task are done. Its helpers seed quit data in the database, create
 * accounts with the same request the app sends, store credentials, launch the launcher and wait on
 * conditions. All of them share the static server and the single main looper.
 */
package org.lanririx.breathe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.CommunityServer;

/**
 * The host's part for the app's tests: a fresh install (the app keeps its database under the
 * fixed /data/data path, and its singletons outlive an activity), the community server's
 * replacement (empty for each test) with the setting pointing at it, the launcher, and waiting on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = AppTest.Tasks.class)
public abstract class AppTest {

	/** The app's tasks as Robolectric runs them, each kept so that a test can wait for them. */
	@Implements(AsyncTask.class)
	public static class Tasks<P, Q, R> extends ShadowPausedAsyncTask<P, Q, R> {
		/**
		 * Thread-safe because tasks are added while tasksDone reads the list. It is never cleared,
		 * so tasks from earlier tests stay in it.
		 */
		static final List<AsyncTask<?, ?, ?>> started = new CopyOnWriteArrayList<>();
		@RealObject
		private AsyncTask<P, Q, R> task;

		@Implementation
		protected AsyncTask<P, Q, R> executeOnExecutor(Executor exec, P... params) {
			// execute also ends up here, so every task is recorded before it is queued.
			started.add(task);
			return super.executeOnExecutor(exec, params);
		}
	}

	protected static CommunityServer server;
	protected Application app;

	@Before
	public void freshInstall() throws Exception {
		app = RuntimeEnvironment.getApplication();
		File dbDir = new File("/data/data/" + app.getPackageName() + "/databases");
		dbDir.mkdirs();
		// Deleting the database file and its journal leaves no data from an earlier test.
		new File(dbDir, "smoke").delete();
		new File(dbDir, "smoke-journal").delete();
		// Nulling the statics means no test starts with the previous test's instances.
		reset(DataModule.class, "dm");
		reset(DatabaseConnector.class, "connector");
		reset(Evaluator.class, "evaluator");
		DataModule.version = -1;
		// each test starts with an empty server, so no test sees another's users and posts
		if (server != null)
			server.stop();
		server = new CommunityServer();
		// Port 0 lets the system pick a free port, so the base URL is only known after start.
		server.start(0);
		// The app reads its server base from this preference.
		prefs().edit().putString("serverbase", server.getBaseUrl()).commit();
	}

	/**
	 * No test's tasks outlive it: a login still running would otherwise finish in the next test
	 * and log out its user. Runs the main looper until every task the app started is done.
	 */
	@After
	public void tasksDone() {
		// Waits on DataModule's login flag as well as on every recorded task.
		waitFor("the app's tasks", () -> !DataModule.getInstance().isLoggingIn()
				&& Tasks.started.stream().allMatch(task -> task.getStatus() == AsyncTask.Status.FINISHED));
	}

	/**
	 * Sets a static field to null, private ones included.
	 */
	private static void reset(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/**
	 * Quit data as ConsumeActivity stores it: the row "app" of cigp, in the database that the app's
	 * own connector copies from the asset and steps to the current version.
	 */
	protected void quitSince(long millisAgo, int cigsPerDay, double pricePerPack) throws Exception {
		DatabaseConnector dc = DatabaseConnector.getInstance(app, "/data/data/" + app.getPackageName() + "/databases/");
		// createDataBase, openDataBase and checkUpdate run in this order before the row can be
		// updated.
		dc.createDataBase();
		dc.openDataBase();
		dc.checkUpdate();
		ContentValues row = new ContentValues();
		// The quit time is stored as text in Evaluator's date format; three days ago means now
		// minus 259200000 ms.
		row.put("pricecreate", Evaluator.df.format(new Date(System.currentTimeMillis() - millisAgo)));
		row.put("cigperday", cigsPerDay);
		row.put("cigcount", 20);
		row.put("price", pricePerPack);
		dc.getDb().update("cigp", row, "cigid = ?", new String[] { "app" });
		// The price also goes into the preferences under pricePerSchachtel.
		prefs().edit().putFloat("pricePerSchachtel", (float) pricePerPack).commit();
	}

	/**
	 * An account made on the server with the request the app's new-account task sends, terms and
	 * privacy accepted; gives back its generated password.
	 */
	protected static String account(String name) throws Exception {
		RestClient client = new RestClient(server.getBaseUrl() + "php/tip.php");
		client.AddParam("createaccount", "createaccount");
		client.AddParam("username", name);
		client.AddParam("email", name + "@mail.example");
		client.AddParam("lang", "en");
		client.Execute(RequestMethod.GET);
		server.acceptTerms(name, true, true);
		// The answer is semicolon-separated, and its third field (index 2) is the generated
		// password.
		return client.getResponse().trim().split(";")[2];
	}

	/**
	 * The stored credentials that the launcher's automatic login uses, of a user who has answered
	 * the profile hint: it comes 5 s after the login, and the test clock moves on with each frame.
	 */
	protected void loggedInAs(String name, String password) {
		// useradditionalshown true keeps the profile hint from opening during the test.
		prefs().edit().putString("user", name).putString("pwd", password).putBoolean("useradditionalshown", true).commit();
	}

	protected SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, and the app keeps its settings under this name.
		return app.getSharedPreferences("WutPreferences", 0);
	}

	/** Starts the launcher as the system does and lets its first tasks run. */
	protected ActivityController<org.selrador.breathe.MainActivity> launch(Intent intent) {
		return start(Robolectric.buildActivity(org.selrador.breathe.MainActivity.class, intent));
	}

	/** Like the system, an activity that finishes in onCreate is neither started nor resumed. */
	protected static <A extends Activity> ActivityController<A> start(ActivityController<A> controller) {
		controller.create();
		// If onCreate finishes the activity, the later lifecycle steps are skipped, but the looper
		// still runs.
		if (!controller.get().isFinishing())
			controller.start().postCreate(null).resume().visible();
		// idle runs what the lifecycle steps posted, including delivered task results.
		idle();
		return controller;
	}

	protected ActivityController<org.selrador.breathe.MainActivity> launch() {
		return launch(new Intent(Intent.ACTION_MAIN).setClassName(app,
				org.selrador.breathe.MainActivity.class.getName()));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: background tasks post their results there. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Real time, not looper time: after one minute the test fails.
		long deadline = System.currentTimeMillis() + 60000;
		while (true) {
			// Runs everything due on the main looper, where background tasks deliver their
			// results.
			ShadowLooper.idleMainLooper();
			try {
				if (condition.getAsBoolean())
					return;
			} catch (RuntimeException notYet) {
			}
			if (System.currentTimeMillis() > deadline)
				fail("timed out waiting for " + what);
			try {
				// A short real pause lets the background threads make progress.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
