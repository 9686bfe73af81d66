/*
 * Robolectric tests for the settings screen, the Menushow screen-mode chooser, the Backupset
 * background chooser and ViewfinderView drawing. Each choice is saved in a setup slot and also
 * copied into static fields of ViewfinderView. Those statics decide the frame and colour the
 * viewfinder paints. The camera test shows stored slots being read back into the statics when the
 * camera reopens, and draw renders the view into a bitmap so single pixels can be checked.
 */
package com.example.magnifying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import view.ViewfinderView;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTest {

	static boolean checked(android.app.Activity screen, int id) {
		return ((RadioButton) screen.findViewById(id)).isChecked();
	}

	@Test
	public void menuOpensSettingWhoseEntriesOpenTheirScreens() {
		installed();
		Magnifying main = Robolectric.buildActivity(Magnifying.class).setup().get();
		View redpoint = main.findViewById(R.id.redpoin);
		redpoint.setVisibility(View.VISIBLE);
		// The menu button hides the red update point before opening Setting.
		main.findViewById(R.id.menubtn).performClick();
		assertEquals(View.GONE, redpoint.getVisibility());
		Setting setting = Robolectric.buildActivity(Setting.class, shadowOf(main).getNextStartedActivity()).setup().get();
		int[] entries = {R.id.button1, R.id.button2, R.id.button3};
		Class<?>[] screens = {Menushow.class, Backupset.class, Inquiry.class};
		for (int i = 0; i < entries.length; i++) {
			setting.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		}
		// The fourth entry shows the installed version after the word 版本.
		assertEquals("版本 2.4830", ((TextView) setting.findViewById(R.id.button4)).getText().toString());
	}

	@Test
	public void screenModeIsKeptAndHighlightedNextTime() {
		DB.path = app.getFilesDir().getAbsolutePath();
		Menushow menu = Robolectric.buildActivity(Menushow.class).setup().get();
		// With no saved mode, the third choice is highlighted.
		assertTrue(checked(menu, R.id.button3));
		menu.findViewById(R.id.button1).performClick();
		assertEquals(1, ViewfinderView.screentype);
		assertEquals("1", setup.getsetupinfo(setup.showmode));
		// Result code 1 tells the caller the screen mode changed. Result code 2 comes back for a
		// background change below.
		assertEquals(1, shadowOf(menu).getResultCode());
		assertTrue(menu.isFinishing());
		menu = Robolectric.buildActivity(Menushow.class).setup().get();
		// The reopened screen reads the stored slot, so the new choice is checked and the default
		// is not.
		assertTrue(checked(menu, R.id.button1));
		assertFalse(checked(menu, R.id.button3));
	}

	@Test
	public void backgroundIsKept() {
		DB.path = app.getFilesDir().getAbsolutePath();
		Backupset backup = Robolectric.buildActivity(Backupset.class).setup().get();
		// With no saved background, the first choice is highlighted.
		assertTrue(checked(backup, R.id.button1));
		backup.findViewById(R.id.button4).performClick();
		assertEquals(4, ViewfinderView.backuptype);
		assertEquals("4", setup.getsetupinfo(setup.backuptype));
		assertEquals(2, shadowOf(backup).getResultCode());
	}

	@Test
	public void choicesTakeEffectWhenTheCameraReopensOnTheWayBack() {
		installed();
		shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
		ActivityController<Magnifying> main = Robolectric.buildActivity(Magnifying.class).setup();
		// The surface has to exist before the camera can open and the viewfinder statics can be
		// refreshed.
		main.get().surfaceCreated(holder(main.get()));
		// Writing the slots directly, without going through the choosers, shows the values come
		// from storage on resume.
		setup.savesetupinfo("2", setup.showmode);
		setup.savesetupinfo("3", setup.backuptype);
		main.pause();
		// The waits of 180 ms and 200 ms let the delayed close and reopen steps run.
		advance(180);
		main.resume();
		advance(200);
		assertEquals(2, ViewfinderView.screentype);
		assertEquals(3, ViewfinderView.backuptype);
	}

	static Bitmap draw(View view) {
		// ARGB_8888 keeps alpha, so untouched pixels read 0 and the mask reads its exact
		// translucent value.
		Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		return drawn;
	}

	@Test
	public void viewfinderDrawsTheScreenModesFrameInTheBackgroundsColour() {
		Magnifying main = startCamera();
		ViewfinderView view = main.findViewById(R.id.viewfinder_view);
		Rect square = CameraManager.get().getFramingRect(false);
		Rect wide = CameraManager.get().getFramingRect(true);
		int x = view.getWidth() / 2;
		// The row just below the square frame must lie above the bottom bar, or the mask checks
		// would land on the bar.
		assertTrue(square.bottom + 1 < view.getHeight() - ViewfinderView.bottomheight);

		ViewfinderView.screentype = 1;
		Bitmap drawn = draw(view);
		// In mode 1 the square frame stays clear and the area around it gets a black mask with
		// alpha 0x99. The strip above topheight and the bottom bar are left unpainted.
		assertEquals(0, drawn.getPixel(x, square.centerY()));
		assertEquals(0x99000000, drawn.getPixel(x, square.bottom + 1));
		assertEquals(0x99000000, drawn.getPixel(0, ViewfinderView.topheight));
		assertEquals(0, drawn.getPixel(x, ViewfinderView.topheight - 1));
		assertEquals(0, drawn.getPixel(x, view.getHeight() - ViewfinderView.bottomheight));

		ViewfinderView.screentype = 2;
		ViewfinderView.backuptype = 4;
		// Mode 2 uses the wide frame, and background 4 paints the area outside it opaque white.
		drawn = draw(view);
		assertEquals(0, drawn.getPixel(x, wide.bottom - 1));
		assertEquals(0xFFFFFFFF, drawn.getPixel(x, wide.bottom + 1));

		ViewfinderView.screentype = 3;
		// Mode 3 paints nothing below the wide frame.
		assertEquals(0, draw(view).getPixel(x, wide.bottom + 1));

		CameraManager.get().closeDriver();
		// With the camera driver closed, even mode 1 leaves the area below the frame unpainted.
		ViewfinderView.screentype = 1;
		assertEquals(0, draw(view).getPixel(x, square.bottom + 1));
	}
}
