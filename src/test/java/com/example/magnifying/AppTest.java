package com.example.magnifying;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import view.ViewfinderView;

/**
 * What the tests share. A device ends the app's process when Magnifying is destroyed, which resets
 * every static field; one test JVM runs many starts, so the statics are reset here instead.
 */
public abstract class AppTest {
	protected Application app;

	@Before
	public void resetProcess() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Field db = DB.class.getDeclaredField("db");
		db.setAccessible(true);
		if (db.get(null) != null) {
			((SQLiteDatabase) db.get(null)).close();
			db.set(null, null);
		}
		set(camera.CameraManager.class, "cameraManager", null);
		set(camera.CameraManager.class, "cameraId", 0);
		set(Magnifying.class, "Agreeshow", false);
		set(Magnifying.class, "startrun", false);
		Magnifying.zoomvalue = 500;
		Magnifying.cameraId = 0;
		Magnifying.setting = false;
		Magnifying.previewstate = false;
		ViewfinderView.screentype = 3;
		ViewfinderView.backuptype = 1;
		StaticValue.setupdateinfo("", "", "");
		StaticValue.setupdating(false);
		Loading.isclose = false;
		set(httpjson.class, "sessionId", "");
	}

	/** A start after the agreement was accepted, with the splash's interval not yet passed. */
	static void installed() {
		DB.path = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
		DB db = new DB();
		db.db_select(db.Table_zoomsetup, "select value from zoomsetup").close();
		setup.savesetupinfo("1", setup.agree);
		setup.savesetupinfo(String.valueOf(System.currentTimeMillis()), setup.lastruntime);
	}

	/** Starts the app as installed, with these permissions and CAMERA, and creates its surface. */
	Magnifying startCamera(String... permissions) {
		installed();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		shadowOf(app).grantPermissions(permissions);
		Magnifying main = Robolectric.buildActivity(Magnifying.class).setup().get();
		main.surfaceCreated(holder(main));
		return main;
	}

	/** Gives camera 0 these zoom ratios, as a device that can zoom has. */
	static void zoomCamera(String ratios) {
		Camera camera = Camera.open(0);
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("zoom-supported", "true");
		parameters.set("zoom-ratios", ratios);
		parameters.set("max-zoom", ratios.split(",").length - 1);
		camera.release();
	}

	static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static Object get(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	/** Runs the main looper's due tasks, then moves its clock on by the given time. */
	static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits, in real time, for work on other threads (the network) until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another, and takes that intent. */
	static Intent waitForStart(Activity activity) throws InterruptedException {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	static SurfaceHolder holder(Magnifying main) {
		return ((SurfaceView) main.findViewById(R.id.preview_view)).getHolder();
	}
}
