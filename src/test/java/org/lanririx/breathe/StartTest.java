package org.lanririx.breathe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.lanririx.breathe.setup.WelcomeActivity;

public class StartTest extends AppTest {

	@Test
	public void firstStartShowsWelcome() {
		org.selrador.breathe.MainActivity main = launch().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
	}
}
