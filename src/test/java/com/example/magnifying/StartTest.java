package com.example.magnifying;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void freshInstallOpensTheAgreement() {
		Magnifying main = Robolectric.buildActivity(Magnifying.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Agree.class.getName(), next.getComponent().getClassName());
		assertEquals("0", setup.getsetupinfo(setup.agree));
	}
}
