/*
 * Drives the Magnifying activity under Robolectric through its camera features. These are zoom and
 * keeping it across starts, camera and storage permission denials, and freezing a preview frame
 * into a still that pinches and drags. The tests also cover autofocus reporting, the torch,
 * switching between two cameras, saving rotated photos, the delayed shot and the photo viewer
 * opened from the thumbnail. Each test starts from the statics AppTest resets and builds the
 * activity with startCamera or by hand. It then plays the device's side itself: it grants
 * permissions, feeds frames and JPEG bytes into camera callbacks, returns results from started
 * screens and moves the main looper's clock.
 */
package com.example.magnifying;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import camera.CameraManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class CameraTest extends AppTest {

	/**
	 * CameraManager's open camera, null until the activity has opened one.
	 */
	static Camera camera() {
		return CameraManager.get().camera;
	}

	static int zoom(Magnifying main) {
		return ((SeekBar) main.findViewById(R.id.seekBar1)).getProgress();
	}

	/**
	 * Overrides getScaleFactor so that the activity's own onScale, cast from the activity as the
	 * listener, sees a fixed factor without a real gesture.
	 */
	static ScaleGestureDetector pinch(Activity activity, float factor) {
		return new ScaleGestureDetector(activity, (ScaleGestureDetector.OnScaleGestureListener) activity) {
			@Override
			public float getScaleFactor() {
				return factor;
			}
		};
	}

	/** The drawable's bounds as the image view's matrix places them. */
	static RectF placed(ImageView view) {
		// Starts from the drawable's own size at the origin; mapRect then gives where the matrix
		// draws it after zooms and drags.
		RectF rect = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
		view.getImageMatrix().mapRect(rect);
		return rect;
	}

	/** Presses the photo button, and the camera delivers a 40x30 JPEG; returns the saved file. */
	static File shoot(Magnifying main) {
		main.findViewById(R.id.photobtn).performClick();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The picture callback is called by hand with the JPEG bytes; the thumbnail's tag then
		// holds the saved file's path.
		CameraManager.get().pictureCallback.onPictureTaken(jpeg.toByteArray(), camera());
		return new File(main.findViewById(R.id.imageView1).getTag().toString());
	}

	/**
	 * Registers a camera id with its facing and sensor orientation, so the app sees that many
	 * cameras.
	 */
	static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	/**
	 * With ratios 100..800 the max index is 6, so the bar's max is 800. The reset zoom of 500
	 * walks steps 200, 300, 400 and 500, stops at 600, and lands on step 4. The 90 comes from the
	 * portrait display orientation.
	 */
	@Test
	public void previewOpensWithTheCamerasMaxZoomAndTheStoredZoom() {
		zoomCamera("100,200,300,400,500,600,800");
		Magnifying main = startCamera();
		assertEquals(800, ((SeekBar) main.findViewById(R.id.seekBar1)).getMax());
		assertEquals(500, zoom(main));
		assertEquals(4, camera().getParameters().getZoom());
		assertTrue(shadowOf(camera()).isPreviewing());
		assertEquals(90, shadowOf(camera()).getDisplayOrientation());
	}

	/**
	 * Progress 350 takes the last ratio not above it: 300 at step 2, since 400 is above. After
	 * resetProcess clears the statics, the 300 comes back from the database.
	 */
	@Test
	public void zoomIsKeptForTheNextStart() throws Exception {
		zoomCamera("100,200,300,400,500,600,800");
		Magnifying main = startCamera();
		((SeekBar) main.findViewById(R.id.seekBar1)).setProgress(350);
		assertEquals(300, zoom(main));
		assertEquals(2, camera().getParameters().getZoom());

		resetProcess();
		main = startCamera();
		assertEquals(300, zoom(main));
		assertEquals(2, camera().getParameters().getZoom());
	}

	/**
	 * A saved 800 walks past 150 and 400 to the last step, so it becomes 400, the max. 399 stops
	 * before 400 and gives 150. 50 is below even 150, so the first step, 100, is kept.
	 */
	@Test
	public void zoomTakesTheStepNotAboveItAndASavedZoomAboveTheMaxIsClamped() {
		zoomCamera("100,150,400");
		installed();
		DB db = new DB();
		db.db_cmd(db.Table_zoomsetup, "insert into zoomsetup (value) values (?)", new Object[] {800});
		Magnifying main = startCamera();
		assertEquals(400, zoom(main));
		SeekBar bar = main.findViewById(R.id.seekBar1);
		bar.setProgress(399);
		assertEquals(150, zoom(main));
		bar.setProgress(50);
		assertEquals(100, zoom(main));
		assertEquals(0, camera().getParameters().getZoom());
	}

	/**
	 * No CAMERA grant here, so creating the surface asks for it with request code 60.
	 */
	@Test
	public void deniedCameraOffersTheAppSettingsAndOpensOnReturn() {
		installed();
		Magnifying main = Robolectric.buildActivity(Magnifying.class).setup().get();
		main.surfaceCreated(holder(main));
		PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertEquals(60, request.requestCode);
		main.onRequestPermissionsResult(60, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		Intent box = shadowOf(main).getNextStartedActivity();
		assertEquals(Messagebox.class.getName(), box.getComponent().getClassName());
		assertEquals(main.getString(R.string.exitbtn), box.getStringExtra("cancelbtntxt"));
		// Returning the box's own resultCode acts as pressing its OK, which leads to the app's
		// details in the system settings.
		shadowOf(main).receiveResult(box, box.getIntExtra("resultCode", 0), new Intent());
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:com.example.magnifying", settings.getDataString());

		shadowOf(app).grantPermissions(CAMERA);
		// Coming back from the settings with the permission now granted opens the camera within
		// 500 ms, whatever the result.
		shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
		advance(500);
		assertNotNull(camera());
	}

	@Test
	public void cameraAndStorageDenialBranches() {
		installed();
		Magnifying main = Robolectric.buildActivity(Magnifying.class).setup().get();
		String[] camera = {CAMERA};
		int[] denied = {PackageManager.PERMISSION_DENIED};
		// Denied for good: the box's Exit closes the app.
		main.onRequestPermissionsResult(60, camera, denied);
		Intent box = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(box, Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());
		// Denied once: Cancel instead of Exit, and the box's OK tries the camera again.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
		main.onRequestPermissionsResult(60, camera, denied);
		box = shadowOf(main).getNextStartedActivity();
		assertEquals(main.getString(R.string.button_cancel), box.getStringExtra("cancelbtntxt"));
		shadowOf(app).grantPermissions(CAMERA);
		// The surface is created again with the permission granted before the box's OK retries.
		main.surfaceCreated(holder(main));
		shadowOf(main).receiveResult(box, box.getIntExtra("resultCode", 0), new Intent());
		advance(500);
		assertNotNull(camera());
		// Storage denied for good: the settings, and on return the box says whether it is granted now.
		String[] storage = {WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE};
		// Code 70 is the storage request; only WRITE_EXTERNAL_STORAGE is denied here, since 0 is
		// PERMISSION_GRANTED.
		main.onRequestPermissionsResult(70, storage, new int[] {PackageManager.PERMISSION_DENIED, 0});
		box = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(box, box.getIntExtra("resultCode", 0), new Intent());
		Intent settings = shadowOf(main).getNextStartedActivity();
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
		box = shadowOf(main).getNextStartedActivity();
		assertEquals("已成功授权，现在可以拍照了", box.getStringExtra("messagetxt"));
	}

	/**
	 * Robolectric's YuvImage can't compress; this one does for the frame's grey (Y) plane, as a
	 * device would for the whole frame.
	 */
	@Implements(YuvImage.class)
	public static class GreyYuvImage {
		@RealObject
		YuvImage real;

		@Implementation
		protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
			// Reads only the first width*height bytes, which in NV21 are the luminance plane. The
			// & 0xff turns each signed byte into 0..255 for an equal red, green and blue.
			int[] pixels = new int[real.getWidth() * real.getHeight()];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = Color.rgb(real.getYuvData()[i] & 0xff, real.getYuvData()[i] & 0xff, real.getYuvData()[i] & 0xff);
			}
			Bitmap frame = Bitmap.createBitmap(pixels, real.getWidth(), real.getHeight(), Bitmap.Config.ARGB_8888);
			return frame.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		}
	}

	@Test
	@Config(shadows = GreyYuvImage.class)
	public void freezeShowsTheNextFrameAsAStillThatPinchesAndDrags() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		Magnifying main = startCamera();
		main.findViewById(R.id.previewbtn).performClick();
		// The freeze button stops the preview, but the still stays hidden until the next frame
		// arrives.
		assertFalse(CameraManager.get().previewing);
		ImageView still = (ImageView) get(main, "mImageView");
		assertEquals(INVISIBLE, still.getVisibility());
		// 320*240 luminance bytes plus half as many chroma bytes make one NV21 frame of 115200
		// bytes.
		shadowOf(camera()).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		assertEquals(VISIBLE, still.getVisibility());
		// The 320x240 frame is turned by 90 degrees for the back camera, so the still is 240 wide.
		assertEquals(240, still.getDrawable().getIntrinsicWidth());

		float width = main.getResources().getDisplayMetrics().widthPixels;
		main.onScale(pinch(main, 10f));
		// A factor of 10 is cut back to SCALE_MAX times the screen width.
		assertEquals(Magnifying.SCALE_MAX * width, placed(still).width(), 0.5f);
		float left = placed(still).left;
		main.onPageScrolled(0, 0, 0);
		ViewPager pager = main.findViewById(R.id.viewPager);
		main.onTouch(pager, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		main.onTouch(pager, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 100, 0));
		// A move from x 100 to x 60 shifts the still left by those 40 pixels.
		assertEquals(left - 40, placed(still).left, 0.5f);

		main.findViewById(R.id.previewbtn).performClick();
		assertTrue(shadowOf(camera()).isPreviewing());
		assertEquals(INVISIBLE, still.getVisibility());
	}

	@Test
	public void autoFocusReportsItsResultToTheHandler() {
		Magnifying main = startCamera();
		List<Object> results = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper(), message -> results.add(message.what + " " + message.obj));
		CameraManager.get().requestAutoFocus(handler, 3);
		// The message carries what 3 and the success flag; advance(0) lets the main looper deliver
		// it.
		shadowOf(camera()).invokeAutoFocusCallback(true, camera());
		advance(0);
		assertEquals(List.of("3 true"), results);
	}

	@Test
	public void torchTogglesTheFlashAndWithoutOneAHintShowsForThreeSeconds() {
		// With the flash feature present, each tap flips between torch and off, and the icon
		// follows.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Magnifying main = startCamera();
		ImageView led = main.findViewById(R.id.led_image);
		led.performClick();
		assertEquals("torch", camera().getParameters().getFlashMode());
		assertEquals(R.drawable.torch, shadowOf(led.getDrawable()).getCreatedFromResId());
		led.performClick();
		assertEquals("off", camera().getParameters().getFlashMode());
		assertEquals(R.drawable.torch_off, shadowOf(led.getDrawable()).getCreatedFromResId());

		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		led.performClick();
		TextView hint = main.findViewById(R.id.tishitext);
		assertEquals(main.getString(R.string.noled), hint.getText().toString());
		// 0xFFFF0000 is opaque red; the hint hides itself 3000 ms later.
		assertEquals(0xFFFF0000, hint.getCurrentTextColor());
		assertEquals(VISIBLE, hint.getVisibility());
		advance(3000);
		assertEquals(GONE, hint.getVisibility());
	}

	@Test
	public void switchShowsWithTwoCamerasAndReopensTheOther() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		Magnifying main = startCamera();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(VISIBLE, main.findViewById(R.id.selphotobtn).getVisibility());
		main.findViewById(R.id.selphotobtn).performClick();
		// The switch button reopens camera 1 and previews it again. The torch button hides for the
		// front-facing camera.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera()).isPreviewing());
		assertEquals(GONE, main.findViewById(R.id.led_image).getVisibility());
	}

	@Test
	public void photoIsRotatedSavedUnderDcimAndShownWithItsPath() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Magnifying main = startCamera(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
		File saved = shoot(main);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM"), saved.getParentFile());
		// The app's framework classes run on Robolectric's clock.
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		now.setTimeInMillis(ShadowSystem.currentTimeMillis());
		// The name begins with the date as yyyyMMdd_, taken in GMT+8 from Robolectric's clock.
		assertTrue(saved.getName(), saved.getName().startsWith(String.format("%d%02d%02d_", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))));
		byte[] jpeg = Files.readAllBytes(saved.toPath());
		Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The 40x30 picture is saved turned by 90 degrees, so it is 30 wide and 40 high.
		assertEquals(30, photo.getWidth());
		assertEquals(40, photo.getHeight());
		assertEquals(VISIBLE, main.findViewById(R.id.imageView1).getVisibility());
		TextView hint = main.findViewById(R.id.tishitext);
		assertEquals(main.getString(R.string.saveok), hint.getText().toString());
		assertEquals(VISIBLE, hint.getVisibility());
		// The saved file is handed to the media scanner by broadcast.
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(saved.getPath(), scan.getData().getPath());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		main.findViewById(R.id.photobtn).performClick();
		// With no storage mounted, pressing the button gives a red hint instead of a photo.
		assertEquals(main.getString(R.string.nophoto), hint.getText().toString());
		assertEquals(0xFFFF0000, hint.getCurrentTextColor());
	}

	@Test
	public void delayedPhotoCountsDownAndShootsAtZeroUnlessCancelled() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Magnifying main = startCamera(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
		main.findViewById(R.id.button2).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		Delayphoto delay = Robolectric.buildActivity(Delayphoto.class, pick).setup().get();
		((Spinner) delay.findViewById(R.id.delaytext)).setSelection(1);
		delay.findViewById(R.id.button3).performClick();
		// Spinner entry 1 is stored as "1", while the delay it returns is "4" seconds.
		assertEquals("1", setup.getsetupinfo(setup.delayphoto));
		Intent chosen = shadowOf(delay).getResultIntent();
		assertEquals("4", chosen.getStringExtra("resultvalue"));

		TextView timer = main.findViewById(R.id.timertext);
		TextView hint = main.findViewById(R.id.tishitext);
		// A camera without a flash, such as a front one, has no flash mode.
		Camera.Parameters noFlash = camera().getParameters();
		// Removing flash-mode checks that the delayed shot still runs on a camera without one.
		noFlash.remove("flash-mode");
		camera().setParameters(noFlash);
		shadowOf(main).receiveResult(pick, shadowOf(delay).getResultCode(), chosen);
		assertEquals("4", timer.getText().toString());
		// Each tick is posted when the one before runs, a frame's time late or so.
		advance(3100);
		// Three ticks take the timer from 4 to 1 in about 3100 ms, and no photo has been taken
		// yet.
		assertEquals("1", timer.getText().toString());
		assertEquals("", hint.getText().toString());
		advance(1000);
		// The tick at zero takes the photo and hides the timer.
		assertEquals(main.getString(R.string.saveok), hint.getText().toString());
		assertEquals(INVISIBLE, main.findViewById(R.id.timerlayout).getVisibility());

		hint.setText("");
		shadowOf(main).receiveResult(pick, shadowOf(delay).getResultCode(), chosen);
		advance(1000);
		main.findViewById(R.id.cancelbtn).performClick();
		advance(5000);
		// After one tick shows 3, cancelling stops the countdown, so 5000 ms later it still shows
		// 3 and no photo is taken.
		assertEquals("3", timer.getText().toString());
		assertEquals("", hint.getText().toString());
	}

	@Test
	public void thumbnailOpensThePhotoToPinchAndDeleteAndAGoneFileGivesAHint() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Magnifying main = startCamera(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
		File photo = shoot(main);
		ImageView thumb = main.findViewById(R.id.imageView1);
		thumb.performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(photo.getPath(), open.getStringExtra("imageslist"));
		Bitimageform viewer = Robolectric.buildActivity(Bitimageform.class, open).setup().get();
		// One path in imageslist gives a single page, titled 1/1.
		assertEquals("1/1", ((TextView) viewer.findViewById(R.id.navigationTitle)).getText().toString());
		ImageView page = (ImageView) ((ViewPager) viewer.findViewById(R.id.viewPager)).getChildAt(0);
		viewer.onScale(pinch(viewer, 10f));
		assertEquals(Bitimageform.SCALE_MAX * viewer.getResources().getDisplayMetrics().widthPixels, placed(page).width(), 0.5f);
		viewer.findViewById(R.id.delbtn).performClick();
		assertFalse(photo.exists());
		// The viewer's result after deleting hides the thumbnail in the main screen.
		shadowOf(main).receiveResult(open, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		assertEquals(INVISIBLE, thumb.getVisibility());

		shoot(main).delete();
		thumb.performClick();
		// A thumbnail whose file is gone opens nothing, shows a hint and hides itself.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.imageisnoexists), ((TextView) main.findViewById(R.id.tishitext)).getText().toString());
		assertEquals(INVISIBLE, thumb.getVisibility());

		// A photo wider than the screen opens scaled down, and a page paged away lets its photo go.
		int screen = viewer.getResources().getDisplayMetrics().widthPixels;
		File big = new File(photo.getParent(), "big.jpg");
		try (OutputStream out = new FileOutputStream(big)) {
			// A picture four screen widths wide, so that it must be scaled down to fit.
			Bitmap.createBitmap(4 * screen, 3 * screen, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Three pages are separated by "\r".
		open.putExtra("imageslist", big + "\r" + big + "\r" + big);
		viewer = Robolectric.buildActivity(Bitimageform.class, open).setup().get();
		ViewPager pager = viewer.findViewById(R.id.viewPager);
		page = (ImageView) pager.getChildAt(0);
		assertEquals(screen, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
		pager.setCurrentItem(2, false);
		// Jumping to page 2 takes page 0 out of ViewPager's default one-page reach, and its photo
		// is swapped for the none drawable.
		assertEquals(R.drawable.none, shadowOf(page.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void fullScreenHidesTheBarsAndBackAsksBeforeLeaving() {
		Magnifying main = startCamera();
		// The full-screen button hides the viewfinder and the bottom bar, and a second press shows
		// them again.
		main.findViewById(R.id.button3).performClick();
		assertEquals(INVISIBLE, main.findViewById(R.id.viewfinder_view).getVisibility());
		assertEquals(INVISIBLE, main.findViewById(R.id.bottomlayout).getVisibility());
		main.findViewById(R.id.button3).performClick();
		assertEquals(VISIBLE, main.findViewById(R.id.viewfinder_view).getVisibility());
		assertEquals(VISIBLE, main.findViewById(R.id.bottomlayout).getVisibility());

		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back only shows the exit hint; the next press, sent as down and up, finishes
		// the activity.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, down));
		assertEquals(VISIBLE, main.findViewById(R.id.exittishi).getVisibility());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(down);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
