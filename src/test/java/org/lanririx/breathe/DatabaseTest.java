/*
 * Launches the app once on a fresh install. It then checks that the shipped database file exists,
 * that the stored version reached 7, and which trophy and health entries DataModule loaded. Raw
 * queries on the same database check row counts per language and that the user tables start out as
 * expected.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.MsData;

/** The shipped database `smoke` on a fresh install, stepped by the launcher to version 7. */
public class DatabaseTest extends AppTest {

	@Test
	public void firstStartCopiesAndStepsTheShippedDatabase() {
		launch();
		assertTrue(new File("/data/data/" + app.getPackageName() + "/databases/smoke").length() > 0);
		// 1 is the default when the version key was never written.
		assertEquals(7, prefs().getInt("dbversion", 1));

		// The launcher's lists (English): trophies of step 2 (28-42) and step 5 (55-69), health 43-54.
		DataModule dm = DataModule.getInstance();
		assertEquals(ids(28, 42, 55, 69), idsOf(dm.getMsdata()));
		// The second range is empty because 0 > -1, so only ids 43 to 54 are expected.
		assertEquals(ids(43, 54, 0, -1), idsOf(dm.getHeData()));
		// Both trophy ranges hold 15 entries each, which gives 30.
		assertEquals(30, dm.getListedMsData().size());
		assertEquals("TIMESAVED >= 7884000", dm.getHeData().lastElement().getVal());
		assertTrue(Evaluator.isMinute(dm.getHeData().lastElement()));

		SQLiteDatabase db = DatabaseConnector.getInstance(app, dm.getDbName()).getDb();
		// One count per language, each followed by a space, so "27 27 " means two languages with
		// 27 rows each.
		assertEquals("27 27 ", rows(db, "select count(*) from ms where msid <= ? group by mslang", "54"));
		assertEquals("15 15 ", rows(db, "select count(*) from ms where mstype in (6, 7, 8) group by mslang"));
		assertEquals("format(525600) Zeit gespart ",
				rows(db, "select msname from ms where msval = ? and mslang = ? and mstype = 1", "TIMESAVED >= 525600", "49"));
		// union all keeps the four counts in the order written: 8 dashboard rows and empty
		// history, notifications and favourites.
		assertEquals("8 0 0 0 ", rows(db, "select count(*) from dashboardorder union all select count(*) from helphistory"
				+ " union all select count(*) from notifications union all select count(*) from favtips"));
	}

	/**
	 * Two inclusive ranges joined in order; a range whose start is above its end adds nothing.
	 */
	private static List<Integer> ids(int from, int to, int from2, int to2) {
		List<Integer> ids = new ArrayList<>();
		for (int i = from; i <= to; i++)
			ids.add(i);
		for (int i = from2; i <= to2; i++)
			ids.add(i);
		return ids;
	}

	private static List<Integer> idsOf(List<MsData> list) {
		List<Integer> ids = new ArrayList<>();
		for (MsData d : list)
			ids.add(d.getId());
		return ids;
	}

	/**
	 * Joins the first column of every row, each followed by a space; try-with-resources closes the
	 * cursor.
	 */
	private static String rows(SQLiteDatabase db, String sql, String... args) {
		StringBuilder sb = new StringBuilder();
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext())
				sb.append(c.getString(0)).append(' ');
		}
		return sb.toString();
	}
}
