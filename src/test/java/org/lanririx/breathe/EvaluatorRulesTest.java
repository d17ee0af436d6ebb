package org.lanririx.breathe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.DashboardItemFactory;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.TimeUtils;

/**
 * The arithmetic under the statistics: what CigData derives from the quit data and the relapses,
 * the diary sentence, and how amounts are formatted.
 */
public class EvaluatorRulesTest extends AppTest {

	private static final long MIN = 60000L, HOUR = 60 * MIN, DAY = 24 * HOUR;

	/** 20 a day at 6.00 for 20, 5 minutes each, quit that long ago. */
	private CigData quit(long ago) {
		CigData cd = new CigData();
		cd.setContext(app);
		cd.setCigCount(20);
		cd.setConsumption(20);
		cd.setPrice(6.0);
		cd.setDate(new Date(System.currentTimeMillis() - ago));
		return cd;
	}

	@Test
	public void savingsFollowTimeConsumptionAndRelapses() {
		CigData cd = quit(2 * DAY);
		assertEquals(0.30, cd.getPricePerCig(), 1e-9);
		assertEquals("40", cd.calcCigsNotSmoked());
		assertEquals("12.00", cd.calcSavedMoney());
		assertEquals(40 * 5 * MIN, cd.calcSavedTimeDP(), 1000);

		// each relapse is one cigarette smoked and its minutes lost again
		prefs().edit().putInt("relapses", 3).putLong("relapsedate", System.currentTimeMillis() - 6 * HOUR).commit();
		assertEquals("37", cd.calcCigsNotSmoked());
		assertEquals("11.10", cd.calcSavedMoney());
		assertEquals(37 * 5 * MIN, cd.calcSavedTimeDP(), 1000);
		assertEquals(2 * 86400 - 3 * 5 * 60, cd.calcSavedTimeForHealthAchivements(), 2);
		// time trophies count again from the last relapse
		assertEquals(6 * 3600, cd.calcSavedTimeForTimeAchievements(), 2);
		// the widget and the shared status take the relapses off once too
		assertEquals("11.10", cd.calcSavedMoneyWidget(app));

		// more relapses than cigarettes not smoked: nothing is saved, nothing negative
		prefs().edit().putInt("relapses", 50).commit();
		assertEquals("0", cd.calcCigsNotSmoked());
		assertEquals("00.00", cd.calcSavedMoney());
		assertEquals(0, cd.calcSavedTimeDP(), 0);
	}

	/**
	 * The diary sentence counts to the end of today (23:59), not to now: three days after quitting
	 * at 7:00 it tells of the cigarettes not smoked by tonight, about 74 rather than 60.
	 */
	@Test
	public void diaryCountsToTheEndOfToday() throws Exception {
		Calendar tonight = Calendar.getInstance();
		tonight.set(Calendar.HOUR_OF_DAY, 23);
		tonight.set(Calendar.MINUTE, 59);
		// 3 days 13 h 26 min before tonight (the stored quit time has whole minutes): 71.2 cigarettes
		long quit = tonight.getTimeInMillis() - 3 * DAY - 13 * HOUR - 26 * MIN;
		quitSince(System.currentTimeMillis() - quit, 20, 6.0);
		launch();
		String diary = DashboardItemFactory.buildCalendarString();
		assertTrue(diary, diary.contains("day <b>3</b> of"));
		assertTrue(diary, diary.contains("not smoked <b>71</b> cigarettes and saved <b>21.36€</b>"));

		// the day of quitting is day 1
		DataModule.getInstance().getCigData().date = new Date(System.currentTimeMillis() - 2 * HOUR);
		diary = DashboardItemFactory.buildCalendarString();
		assertTrue(diary, diary.contains("day <b>1</b> of"));
	}

	@Test
	public void amountsKeepTwoDigitsBeforeAndTwoAfterThePoint() {
		Locale before = Locale.getDefault();
		try {
			CigData cd = quit(18 * HOUR);
			assertEquals("15", cd.calcCigsNotSmoked());
			assertEquals("04.50", cd.calcSavedMoney());
			assertEquals("1h 15m", TimeUtils.millisToShortDHMS((long) cd.calcSavedTimeDP()));
			assertEquals("3d 00h 00m", TimeUtils.millisToShortDHMS(3 * DAY));
			Locale.setDefault(Locale.GERMANY);
			assertEquals("04,50", cd.calcSavedMoney());
			// rounding goes through the locale's text and still reads back a German comma
			assertEquals(2.35, CigData.roundTwoDecimals(2.3456), 0);
			assertEquals(75 * 5 * MIN, quit(3 * DAY + 18 * HOUR).calcSavedTimeDP(), 1000);
		} finally {
			Locale.setDefault(before);
		}
	}
}
