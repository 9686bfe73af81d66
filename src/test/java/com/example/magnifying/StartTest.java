/*
 * Robolectric tests for the app's start-up: the agreement on first run, the LogoActivity splash
 * timings, the splash being shown again on resume after an interval, the setup slots, and the
 * delayed start of analytics. resetProcess simulates the next launch while keeping the stored
 * slots. That is how the tests check that the agreement answer persists. Splash intervals are
 * written into the lastruntime and adinittime slots in milliseconds relative to the current time.
 */
package com.example.magnifying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {
	/**
	 * One minute in milliseconds, 60000.
	 */
	static final long MINUTE = 60 * 1000;

	static Magnifying start() {
		return Robolectric.buildActivity(Magnifying.class).setup().get();
	}

	static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void freshInstallAgreesThenShowsTheSplashThenTheCameraAndTheNextStartSkipsTheAgreement() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		Magnifying main = start();
		// The camera stays closed even with the surface ready and the permission granted, because
		// the agreement has not been accepted yet.
		main.surfaceCreated(holder(main));
		assertNull(CameraManager.get().camera);
		Intent agreeing = shadowOf(main).getNextStartedActivity();
		assertEquals(Agree.class.getName(), className(agreeing));
		// Showing the agreement leaves the agree slot at "0".
		assertEquals("0", setup.getsetupinfo(setup.agree));

		Agree agree = Robolectric.buildActivity(Agree.class, agreeing).setup().get();
		agree.findViewById(R.id.button1).performClick();
		// Accepting stores "1" and records the run time that the splash interval counts from.
		assertEquals("1", setup.getsetupinfo(setup.agree));
		assertFalse(setup.getsetupinfo(setup.lastruntime).isEmpty());
		Intent splash = shadowOf(agree).getNextStartedActivity();
		// The splash is started through the implicit magnifying.logo action, so it is resolved
		// through the package manager.
		assertEquals(LogoActivity.class.getName(), app.getPackageManager().resolveActivity(splash, 0).activityInfo.name);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, new Intent(splash)).setup().get();
		// The splash closes after its 3000 ms minimum.
		advance(3000);
		assertTrue(logo.isFinishing());
		shadowOf(agree).receiveResult(splash, Activity.RESULT_CANCELED, null);
		assertTrue(agree.isFinishing());
		// Only after Agree's result reaches main does the camera open.
		shadowOf(main).receiveResult(agreeing, shadowOf(agree).getResultCode(), shadowOf(agree).getResultIntent());
		assertNotNull(CameraManager.get().camera);

		resetProcess();
		// The stored acceptance means the next start launches nothing.
		assertNull(shadowOf(start()).getNextStartedActivity());
	}

	@Test
	public void exitClosesTheAppAndTheNextStartShowsTheAgreementAgain() throws Exception {
		Magnifying main = start();
		Intent agreeing = shadowOf(main).getNextStartedActivity();
		Agree agree = Robolectric.buildActivity(Agree.class, agreeing).setup().get();
		// The second button is exit. It closes Agree, and main finishes when it gets that result.
		agree.findViewById(R.id.button2).performClick();
		assertTrue(agree.isFinishing());
		shadowOf(main).receiveResult(agreeing, shadowOf(agree).getResultCode(), null);
		assertTrue(main.isFinishing());

		resetProcess();
		// Exit never stores acceptance, so the agreement comes back on the next start.
		assertEquals(Agree.class.getName(), className(shadowOf(start()).getNextStartedActivity()));
	}

	@Test
	public void agreementShowsItsHtmlWithLinksOnTheAppsServerAndSwallowsBack() {
		Agree agree = Robolectric.buildActivity(Agree.class).setup().get();
		TextView text = agree.findViewById(R.id.textView1);
		assertTrue(text.getText().toString().contains("《用户协议》"));
		// The agreement text is rendered HTML, with tags stripped and two links kept as spans.
		assertFalse(text.getText().toString().contains("<a"));
		ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		links[1].onClick(text);
		Intent web = shadowOf(agree).getNextStartedActivity();
		assertEquals(Web.class.getName(), className(web));
		// The second link opens Web on the privacy page under app_url.
		assertEquals(agree.getString(R.string.app_url) + "privacy.html", web.getStringExtra("url"));
		// Back returns true, meaning it is consumed, and the screen stays open, so the agreement
		// cannot be skipped.
		assertTrue(agree.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(agree.isFinishing());
	}

	@Test
	public void splashWithoutAnAdOrWithAdnameTwoClosesAfterItsMinimum() {
		// Both an intent with no extras and one with adname "2" skip the ad path. No permission is
		// asked, and the splash closes at 3000 ms: 2900 ms is not enough, and the extra 100 ms
		// reaches it.
		for (Intent intent : new Intent[] {new Intent("magnifying.logo"), new Intent("magnifying.logo").putExtra("adname", "2")}) {
			LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, intent).setup().get();
			assertNull(shadowOf(logo).getLastRequestedPermission());
			advance(2900);
			assertFalse(logo.isFinishing());
			advance(100);
			assertTrue(logo.isFinishing());
		}
	}

	@Test
	public void splashWithExtrasAsksForLocationAndFetchesAfterTheAnswer() {
		Intent intent = new Intent("magnifying.logo").putExtra("adname", "").putExtra("appid", "1").putExtra("postid", "2");
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, intent).setup().get();
		PermissionsRequest asked = shadowOf(logo).getLastRequestedPermission();
		// An empty adname with appid and postid takes the ad path, which first asks for fine
		// location.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
		advance(5000);
		// The splash waits for the permission answer and does not close on its own timer.
		assertFalse(logo.isFinishing());
		// -1 is a denial. Once any answer arrives, the splash closes within 3000 ms.
		logo.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1});
		advance(3000);
		assertTrue(logo.isFinishing());
	}

	@Test
	public void splashStartsAgainOnResumeOnceTheIntervalHasPassed() {
		installed();
		setup.savesetupinfo(String.valueOf(System.currentTimeMillis() - 59 * MINUTE), setup.lastruntime);
		setup.savesetupinfo("2", setup.adname);
		setup.savesetupinfo("11", setup.appid);
		setup.savesetupinfo("22", setup.postid);
		ActivityController<Magnifying> main = Robolectric.buildActivity(Magnifying.class).setup();
		// A last run 59 minutes ago is still inside the interval, so nothing starts.
		assertNull(shadowOf(main.get()).getNextStartedActivity());

		setup.savesetupinfo(String.valueOf(System.currentTimeMillis() - 61 * MINUTE), setup.lastruntime);
		long before = System.currentTimeMillis();
		// At 61 minutes the interval has passed, and resuming starts the splash with the stored ad
		// extras.
		main.pause().resume();
		Intent splash = shadowOf(main.get()).getNextStartedActivity();
		assertEquals("magnifying.logo", splash.getAction());
		assertEquals("2", splash.getStringExtra("adname"));
		assertEquals("11", splash.getStringExtra("appid"));
		assertEquals("22", splash.getStringExtra("postid"));
		// The start also moves lastruntime to the current time, so the interval restarts.
		assertTrue(Long.parseLong(setup.getsetupinfo(setup.lastruntime)) >= before);
	}

	@Test
	public void splashIntervalIsClampedToThirtyToSixHundredMinutes() {
		installed();
		ActivityController<Magnifying> main = Robolectric.buildActivity(Magnifying.class).setup();
		// An interval of 1 minute is raised to 30, so a run 29 minutes ago is still too recent.
		setup.savesetupinfo(String.valueOf(MINUTE), setup.adinittime);
		setup.savesetupinfo(String.valueOf(System.currentTimeMillis() - 29 * MINUTE), setup.lastruntime);
		main.pause().resume();
		assertNull(shadowOf(main.get()).getNextStartedActivity());

		// 24 hours is 1440 minutes, which is lowered to 600, so a run 601 minutes ago shows the
		// splash.
		setup.savesetupinfo(String.valueOf(24 * 60 * MINUTE), setup.adinittime);
		setup.savesetupinfo(String.valueOf(System.currentTimeMillis() - 601 * MINUTE), setup.lastruntime);
		main.pause().resume();
		assertEquals("magnifying.logo", shadowOf(main.get()).getNextStartedActivity().getAction());
	}

	@Test
	public void setupSlotsKeepTheirValueAndTheDbHelperDoesWhatItSays() {
		DB.path = app.getFilesDir().getAbsolutePath();
		// An empty slot reads as "", and a second save replaces the first.
		assertEquals("", setup.getsetupinfo(setup.showmode));
		setup.savesetupinfo("2", setup.showmode);
		setup.savesetupinfo("3", setup.showmode);
		assertEquals("3", setup.getsetupinfo(setup.showmode));
		DB db = new DB();
		// After two saves to one slot, the count of rows matching flat=1 is 1.
		Cursor rows = db.db_select(db.Table_setup, "select count(*) from setup where flat=?", new String[] {"1"});
		// The returned cursor is already on its first row, since getInt is read without a move.
		assertEquals(1, rows.getInt(0));
		rows.close();
		db.db_cmd(db.Table_zoomsetup, "insert into zoomsetup (value) values (300)");
		rows = db.db_select(db.Table_zoomsetup, "select value from zoomsetup");
		assertEquals(300, rows.getInt(0));
		rows.close();
		assertTrue(db.isexitsfield("setup", "flat"));
		assertFalse(db.isexitsfield("setup", "name"));
		// A missing table reports no field instead of failing.
		assertFalse(db.isexitsfield("nothing", "flat"));
		assertTrue(db.isexitstable("setup"));
		db.DeleteTable("setup");
		assertFalse(db.isexitstable("setup"));
	}

	@Test
	public void analyticsStartThreeSecondsAfterTheStartWithoutBreakingIt() {
		installed();
		Magnifying main = start();
		// Analytics starts 3000 ms after launch: nothing is logged at 2900 ms, and the first
		// StatService log appears 100 ms later.
		advance(2900);
		assertTrue(ShadowLog.getLogsForTag("StatService").isEmpty());
		advance(100);
		assertEquals("start com.example.magnifying", ShadowLog.getLogsForTag("StatService").get(0).msg);
		assertFalse(main.isFinishing());
	}
}
