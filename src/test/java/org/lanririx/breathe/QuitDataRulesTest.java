/*
 * Checks the quit data screen's input rules and the figures CigData derives from the quit data.
 * edit opens ConsumeActivity in its settings mode over a launched home screen with 10 a day. The
 * StartTest helpers find the visible input and the current step's texts, and proceed moves one
 * step on. The tests check that a wrong number keeps the screen on the same field, that a failed
 * save leaves the database row and the quitset preference unchanged, and a set of worked CigData
 * numbers.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.lanririx.breathe.StartTest.DAY;
import static org.lanririx.breathe.StartTest.pickDate;
import static org.lanririx.breathe.StartTest.proceed;
import static org.lanririx.breathe.StartTest.texts;
import static org.lanririx.breathe.StartTest.visible;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.ConsumeActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The rules the quit data rest on: the checks of the quit data screen and CigData's figures. */
public class QuitDataRulesTest extends AppTest {

	/** The quit data screen as the settings open it, over a home screen with quit data (10 a day). */
	private ConsumeActivity edit() throws Exception {
		quitSince(3 * DAY, 10, 5.0);
		MainActivity main = launch().get();
		Intent intent = new Intent(main, ConsumeActivity.class).putExtra("fromWelcome", false);
		return start(Robolectric.buildActivity(ConsumeActivity.class, intent)).get();
	}

	private static View field(ConsumeActivity consume) {
		return visible(consume.getWindow().getDecorView(), v -> v instanceof EditText);
	}

	private static String step(ConsumeActivity consume) {
		return texts(consume.getWindow().getDecorView());
	}

	@Test
	public void numbersMustBePositiveAndTheDateNotInTheFuture() throws Exception {
		ConsumeActivity consume = edit();
		String positive = consume.getString(R.string.goerssernull);
		// Four number steps each refuse 0, -2 and an empty entry. The same EditText stays visible
		// after proceed, so the screen did not move on.
		for (int i = 0; i < 4; i++) {
			EditText number = (EditText) field(consume);
			for (String wrong : new String[] { "0", "-2", "" }) {
				number.setText(wrong);
				assertTrue(wrong, step(consume).contains(positive));
				proceed(consume);
				assertEquals(number, field(consume));
			}
			// The first step takes "4,80", so a decimal comma is accepted there.
			number.setText(i == 0 ? "4,80" : "7");
			assertFalse(step(consume).contains(positive));
			proceed(consume);
		}
		String date = ((TextView) visible(consume.getWindow().getDecorView(), v -> v.getId() == R.id.time)).getText().toString();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// A quit date tomorrow is refused: the aufhoerdatum hint shows and the earlier date text
		// stays.
		pickDate(consume, tomorrow);
		assertTrue(step(consume).contains(consume.getString(R.string.aufhoerdatum)));
		assertTrue(step(consume).contains(date));
	}

	@Test
	public void aWrongEntrySavesNothing() throws Exception {
		ConsumeActivity consume = edit();
		proceed(consume);
		proceed(consume);
		((EditText) field(consume)).setText("20.5");
		for (int i = 0; i < 5; i++)
			proceed(consume);
		assertFalse(consume.isFinishing());
		assertTrue(texts(ShadowToast.getLatestToast().getView()).startsWith("Your data could not be saved"));
		Cursor row = DatabaseConnector.getInstance(app, DataModule.getInstance().getDbName()).getDb()
				.rawQuery("select cigperday from cigp where cigid = ?", new String[] { "app" });
		row.moveToFirst();
		// The stored row still holds the 10 a day from edit, and quitset was never written.
		assertEquals(10, row.getInt(0));
		row.close();
		assertEquals(0, prefs().getLong("quitset", 0));
	}

	/** 36 hours at 20 a day, 6.00 for a pack of 20, 5 minutes each, 2 relapses. */
	@Test
	public void cigDataFigures() {
		// Worked numbers: 36 h is 1.5 days × 20 = 30 cigarettes, less 2 relapses = 28. Price 6.00
		// / 20 = 0.30 each, so 28 × 0.30 = 8.40, shown "08.40". Time is 28 × 5 min = 140 min.
		// Health time is 129,600 s less 2 × 300 s. Time trophies count from relapsedate, one hour
		// = 3600 s.
		prefs().edit().putInt("relapses", 2).commit();
		CigData cd = new CigData();
		cd.setContext(app);
		cd.setCigCount(20);
		cd.setPrice(6.0);
		cd.setConsumption(20);
		cd.timepercig = 5;
		cd.setDate(new Date(System.currentTimeMillis() - 36 * 3600000L));
		assertEquals(0.30, cd.getPricePerCig(), 1e-9);
		assertEquals("28", cd.calcCigsNotSmoked());
		assertEquals(28.0, cd.calcCigsNotSmokedDP(), 0.01);
		assertEquals("08.40", cd.calcSavedMoney());
		assertEquals(28 * 5 * 60000.0, cd.calcSavedTimeDP(), 1.0);
		assertEquals("140", cd.calcSavedTime());
		assertEquals(8.40, cd.calcSavedMoneyDP(), 0.01);
		assertEquals(36 * 3600 - 2 * 5 * 60, cd.calcSavedTimeForHealthAchivements(), 1.0);
		prefs().edit().putLong("relapsedate", System.currentTimeMillis() - 3600000L).commit();
		assertEquals(3600, cd.calcSavedTimeForTimeAchievements(), 1.0);
		// Without a date, calcSavedMoney gives "0.0", not the two-digit format.
		cd.setDate(null);
		assertEquals("0.0", cd.calcSavedMoney());
	}
}
