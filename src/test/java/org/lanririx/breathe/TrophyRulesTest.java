/*
 * Checks the trophy rules that sit below the trophy screens. A TrophyCalculator run yields
 * MsNotification steps per trophy id, and notification flags in the preferences hold those steps
 * back. Evaluator decides the locale-dependent minute milestones and fills each trophy's neededms.
 * With DataModule.version at 0, own goals stop at three, wish-list imports included. Each test
 * first builds a quit state with quitSince, then reads results either straight from the calculator
 * and DataModule or through the launched MainActivity and its trophy pages, using helpers from
 * TrophiesTest.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.lanririx.breathe.TrophiesTest.DAY;
import static org.lanririx.breathe.TrophiesTest.generator;
import static org.lanririx.breathe.TrophiesTest.openTrophies;
import static org.lanririx.breathe.TrophiesTest.ownGoals;
import static org.lanririx.breathe.TrophiesTest.page;
import static org.lanririx.breathe.TrophiesTest.screen;

import android.content.ContentValues;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.MsData;
import org.lanririx.breathe.layout.GeneratorList;
import org.lanririx.breathe.layout.TrophyContainer;
import org.lanririx.breathe.layout.TrophyGenerator;
import org.lanririx.breathe.setup.Item;

/** The rules under the trophy jobs: steps and flags, minute milestones, expected times, free limits. */
public class TrophyRulesTest extends AppTest {

	@Test
	public void calculatorReportsHalfAndFullStepsUntilFlagged() throws Exception {
		// three days at 20 a day: 60 cigarettes, 18 € and 4320 minutes
		quitSince(3 * DAY, 20, 6.0);
		// A trophy shows up with step 50 once it is at least half reached and with 100 once fully
		// reached, and is absent below half: 60 of 100 cigarettes gives 50, while 18 of 50 € (36
		// %) gives nothing.
		Map<Integer, Integer> steps = check();
		assertEquals(100, (int) steps.get(29)); // 50 cigarettes
		assertEquals(50, (int) steps.get(30)); // 100 cigarettes, 60 %
		assertFalse(steps.containsKey(31)); // 1000 cigarettes, 6 %
		assertEquals(100, (int) steps.get(33)); // 10 €
		assertFalse(steps.containsKey(34)); // 50 €, 36 %
		assertEquals(100, (int) steps.get(39)); // 480 minutes
		assertFalse(steps.containsKey(40)); // 10080 minutes, 43 %
		assertEquals(100, (int) steps.get(46)); // health, 172800 seconds
		assertEquals(100, (int) steps.get(47)); // health, 259200 seconds

		// a shown step is not reported again; the other step of the same trophy still is
		prefs().edit().putBoolean("trophy_notified_30_50", true).putBoolean("trophy_notified_29_100", true)
				.putBoolean("trophy_notified_33_50", true).commit();
		// Flags are keyed trophy_notified_<id>_<step>, so trophies 29 and 30 lose their only due
		// step, while 33 is flagged only for 50 and still reports 100.
		steps = check();
		assertFalse(steps.containsKey(30));
		assertFalse(steps.containsKey(29));
		assertEquals(100, (int) steps.get(33));
	}

	@Test
	public void minuteMilestonesAndExpectedTimes() throws Exception {
		// isMinute depends on the default locale: id 48 is a minute milestone in the starting
		// locale and 24 only under German, and the finally block restores the locale so that later
		// tests see the usual one.
		assertTrue(Evaluator.isMinute(ms(48)));
		assertFalse(Evaluator.isMinute(ms(47)));
		Locale en = Locale.getDefault();
		Locale.setDefault(Locale.GERMAN);
		try {
			assertTrue(Evaluator.isMinute(ms(24)));
			assertFalse(Evaluator.isMinute(ms(47)));
		} finally {
			Locale.setDefault(en);
		}

		// one day smoke-free, two relapses, the last twelve hours ago; 5 minutes per cigarette
		quitSince(DAY, 20, 6.0);
		// The relapse twelve hours back becomes the start for time trophies, and each of the two
		// relapses adds 5 minutes to the health targets.
		long relapse = System.currentTimeMillis() - DAY / 2;
		prefs().edit().putInt("relapses", 2).putLong("relapsedate", relapse).commit();
		launch();
		// updateTrophyData fills neededms on the items DataModule holds, and find reads them from
		// there.
		Evaluator.getEvaluator().updateTrophyData();
		long quit = DataModule.getInstance().getCigData().getDate().getTime();
		long minute = 60000;

		// health: the target plus 5 minutes for each relapse, in the milestone's unit
		assertEquals(quit + 2 * DAY + 10 * minute, find("Smell an taste").neededms);
		assertEquals(quit + 3 * DAY + 10 * minute, find("Breathing is easier").neededms);
		// time trophies count from the last relapse
		assertEquals(relapse + 10080 * minute, find("TIMESAVED >= 10080").neededms, 1000.0);
		// cigarettes: 18 of 50 in one day, so all 50 after 100/36 days
		assertEquals(quit + DAY * 100 / 36, find("50 cigarretes").neededms, 10.0 * minute);
	}

	@Test
	public void freeVersionLimits() throws Exception {
		// Two own goals written straight into the database plus one wish-list import make three,
		// the limit this test reaches.
		quitSince(10 * DAY, 20, 6.0);
		ownGoal("Holiday");
		ownGoal("Bike");
		server.addWishlistItem("limits@mail.example", "Camera", 300, null);
		server.addWishlistItem("limits@mail.example", "Tent", 150, null);
		prefs().edit().putString("amazonmail", "limits@mail.example").commit();
		MainActivity main = launch().get();
		assertEquals(0, DataModule.version);
		TrophyContainer trophies = openTrophies(main);
		page(trophies, 2, GeneratorList.class);

		// one wish-list item per import
		importWishList(trophies);
		// The confirmation text replaces _count_ with the number imported, which is 1 even though
		// two items wait on the server.
		waitFor("import", () -> TrophiesTest.shown(main, app.getString(R.string.wunsch_hinzugefuegt).replace("_count_", "1")));
		assertEquals(3, ownGoals().getCount());
		assertEquals(1, count("select * from ms where msname = 'Camera'"));

		// the third own goal was the last one
		trophies.findViewById(R.id.fab).performClick();
		// The fab first shows the buy-pro dialog and its second button dismisses it so the
		// generator opens, but saving brings the dialog back and adds no row.
		TrophyGenerator gen = generator(main);
		TrophiesTest.dialog(R.string.buyprotitle).getButton2().performClick();
		gen.eTitle.setText("Car");
		gen.ePrice.setText("9000");
		gen.findViewById(R.id.absave).performClick();
		assertTrue(TrophiesTest.dialog(R.string.buyprotitle).isShowing());
		assertEquals(3, ownGoals().getCount());
		assertTrue(screen(main) instanceof TrophyGenerator);

		// and no more wish-list items then
		main.onBackPressed();
		trophies = (TrophyContainer) TrophiesTest.waitForScreen(main, TrophyContainer.class);
		page(trophies, 2, GeneratorList.class);
		importWishList(trophies);
		// A second import is refused with the maxerfolge message, so Tent never reaches the ms
		// table.
		waitFor("limit message", () -> TrophiesTest.shown(main, app.getString(R.string.maxerfolge)));
		assertEquals(3, ownGoals().getCount());
		assertEquals(0, count("select * from ms where msname = 'Tent'"));
	}

	// ---------------------------------------------------------------- helpers

	/** The steps a check reports, by trophy id. */
	private Map<Integer, Integer> check() {
		// Runs the calculator on the calling thread and keeps each notification's perc, cut to an
		// int, under its trophy id; the TreeMap orders the ids, and a later notification for the
		// same id replaces an earlier one.
		TrophyCalculator calculator = new TrophyCalculator(app);
		calculator.run();
		Map<Integer, Integer> steps = new TreeMap<>();
		for (MsNotification n : calculator.getNotifications())
			steps.put(n.id, (int) n.perc);
		return steps;
	}

	private static MsData ms(int id) {
		// A bare MsData carrying only an id, which is all that isMinute is called with here.
		MsData ms = new MsData();
		ms.setId(id);
		return ms;
	}

	private static MsData find(String name) {
		// Searches health items first, then listed trophies, and returns the first MsData whose
		// name starts with the text or whose value equals it exactly, so both a name prefix and a
		// rule such as TIMESAVED >= 10080 work; no match fails the test.
		for (java.util.List<? extends Item> list : java.util.List.of(DataModule.getInstance().getHeDataItem(),
				DataModule.getInstance().getListedMsData()))
			for (Item item : list)
				if (item instanceof MsData && (((MsData) item).getName().startsWith(name) || ((MsData) item).getVal().equals(name)))
					return (MsData) item;
		throw new AssertionError("no trophy " + name);
	}

	/** An own goal as the generator stored it, in the database that quitSince opened. */
	private void ownGoal(String name) {
		// All notification and step flags are 0 and the progress is 0.0, so the goal starts
		// unreached; the row goes straight into the ms table without the generator.
		ContentValues row = new ContentValues();
		for (String flag : new String[] { "msfb100", "msfb50", "msnotify100", "msnotify75", "msnotify50", "msnotify25", "mslang" })
			row.put(flag, "0");
		row.put("msname", name);
		row.put("msperc", "0.0");
		row.put("msval", "MONEYSAVED >= 500");
		row.put("mstype", "4");
		DatabaseConnector.getInstance(app, null).getDb().insert("ms", null, row);
	}

	private static void importWishList(TrophyContainer trophies) {
		// Taps the import button, then answers the dialog with this title twice with its first
		// button, once for each time it is shown.
		trophies.findViewById(R.id.abamazon).performClick();
		TrophiesTest.dialog(R.string.title_wunschzettelladen).getButton1().performClick();
		TrophiesTest.dialog(R.string.title_wunschzettelladen).getButton1().performClick();
	}

	private static int count(String sql) {
		// Returns the cursor's row count; callers pass select * queries, so this is the number of
		// matching rows.
		return DatabaseConnector.getInstance(null, DataModule.getInstance().getDbName()).getDb().rawQuery(sql, null).getCount();
	}
}
