package camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.format.Time;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.magnifying.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * This object wraps the Camera service object and expects to be the only one talking to it.
 */
public final class CameraManager {

	static final int SDK_INT;
	static {
		int sdkInt;
		try {
			sdkInt = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException nfe) {
			// A non-numeric SDK string is treated as a very recent platform level, so version
			// checks pass.
			sdkInt = 10000;
		}
		SDK_INT = sdkInt;
	}

	private static CameraManager cameraManager;

	/**
	 * Only the first call builds the instance; later calls ignore their arguments.
	 */
	public static void init(Context context, ImageView lastbmpview) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context, lastbmpview);
		}
	}

	/**
	 * Gets the CameraManager singleton instance.
	 * 
	 * @return A reference to the CameraManager singleton.
	 */
	public static CameraManager get() {
		// Null until init has run.
		return cameraManager;
	}

	private final Context context;
	private final CameraConfigurationManager configManager;
	public Camera camera;
	private Rect framingRect;
	public boolean previewing;
	private final boolean useOneShotPreviewCallback;
	/**
	 * Preview frames are delivered here and passed on to the registered
	 * handler.
	 */
	private final PreviewCallback previewCallback;
	/**
	 * Autofocus callbacks arrive here, and are dispatched to the Handler which
	 * requested them.
	 */
	private final AutoFocusCallback autoFocusCallback;

	private ImageView imageview;
	private TextView messagetext;
	static int Orientation;
	static int cameraId = 0;

	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};
	public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (b != null) {
				// The front camera is mirrored, so its rotation is reversed
				float rotation = Orientation + 90;
				// For example, orientation 0 rotates the back camera's image by 90 degrees and the
				// front camera's by 270.
				if (cameraId == 1){
					rotation = 360 - rotation;
				}
				Matrix m = new Matrix();
				m.setRotate(rotation, ((float) b.getWidth()) / 2, ((float) b
						.getHeight()) / 2);
				Bitmap latest_bitmap = Bitmap.createBitmap(b, 0, 0,
						b.getWidth(), b.getHeight(), m, true);
				String savepath = saveimage(latest_bitmap);
				if (savepath != null) {
					messagetext.setVisibility(View.VISIBLE);
					Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							messagetext.setVisibility(View.GONE);
						}
					};
					// The handler belongs to the thread running this callback; the message hides
					// after 3000 ms.
					handler.postDelayed(runnable, 3000);

	                imageview.setImageBitmap(latest_bitmap);
	                imageview.setVisibility(View.VISIBLE);
	                
					// The saved file path is kept on the view as its tag.
					imageview.setTag(savepath);
				}
			}

			// Taking a picture halts the preview, and startPreview only acts when the flag is
			// false, so the flag is cleared first.
			previewing = false;
			startPreview();
		}
	};

	private CameraManager(Context context, ImageView lastbmpview) {

		this.context = context;
		this.configManager = new CameraConfigurationManager(context);
		// This parses the raw SDK string directly rather than using SDK_INT.
		useOneShotPreviewCallback = Integer.parseInt(Build.VERSION.SDK) > 3;

		String cachedir = context.getCacheDir().getAbsolutePath();
		previewCallback = new PreviewCallback(configManager,
				useOneShotPreviewCallback,cachedir,lastbmpview);
		autoFocusCallback = new AutoFocusCallback();
	}

	/**
	 * Opens the camera driver and initializes the hardware parameters.
	 * 
	 * @param holder
	 *            The surface object which the camera will draw preview frames
	 *            into.
	 * @throws IOException
	 *             Indicates the camera driver failed to open.
	 */
	public void openDriver(SurfaceHolder holder, int camid) throws IOException {
		// This is a no-op while a camera is already open, and camid is then ignored.
		if (camera == null) {
			// Camera.getNumberOfCameras and Camera.open(int) need API level 9.
			if (android.os.Build.VERSION.SDK_INT >= 9) {
				int numCams = Camera.getNumberOfCameras();
				// Any camid other than 0 opens camera 1. With a single camera the default camera
				// opens and cameraId keeps its old value.
				if (numCams > 1) {
					if (camid == 0)
						camera = Camera.open(0);
					else
						camera = Camera.open(1);
					cameraId = camid;
				} else {
					camera = Camera.open();
				}
			} else {
				camera = Camera.open();

			}
			// The preview surface is attached first; parameters are then read and applied in that
			// order.
			camera.setPreviewDisplay(holder);
			configManager.initFromCameraParameters(camera);
			configManager.setDesiredCameraParameters(camera);
		}

	}

	/**
	 * Closes the camera driver if still in use.
	 */
	public void closeDriver() {
		if (camera != null) {
			// The flash is switched off before the camera is released.
			FlashlightManager.disableFlashlight();
			camera.release();
			camera = null;
		}
	}

	public void TORCHonoff(ImageView torchbutton) {
		// 获得*相机的参数
		Camera.Parameters parameters = camera.getParameters();
		final String flashMode = parameters.getFlashMode();

		if ("torch".equals(flashMode)) {
			parameters.setFlashMode("off");
			torchbutton.setImageResource(R.drawable.torch_off);
		} else {
			parameters.setFlashMode("torch");
			torchbutton.setImageResource(R.drawable.torch);
		}

		try {
			camera.setParameters(parameters);
		} catch (RuntimeException re) {
			// If the driver rejects the mode, the icon is reset to off whatever was requested.
			torchbutton.setImageResource(R.drawable.torch_off);
		}

	}

	/**
	 * Asks the camera hardware to begin drawing preview frames to the screen.
	 */
	public void startPreview() {
		if (camera != null && !previewing) {
			// Plain preview delivers no frames to a callback.
			camera.setPreviewCallback(null);
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * Tells the camera to stop drawing preview frames.
	 */
	public void stopPreview() {
		if (camera != null && previewing) {
			// The preview callback is given the current camera id before it is installed.
			if (useOneShotPreviewCallback) {
				previewCallback.setcamerid(cameraId);
				camera.setPreviewCallback(previewCallback);

			}
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
			// Clearing the flag lets startPreview run again.
			previewing = false;
		}
	}

	public int setZoom(int rating) {
		// A zoom of 0 is sent as 1.
		if (rating == 0){
			rating = 1;
		}
		if (camera != null && previewing){
			return this.configManager.setZoom(camera, rating, true);
		}
		// The requested value is returned unchanged when the camera is closed or not previewing.
		return rating;
	}

	public int getmaxZoom() {
		if (camera != null){
			Camera.Parameters mparams = camera.getParameters();
			return this.configManager.getmaxZoom(mparams);
		}
		// This default is used when no camera is open.
		return 100;
	}

	/**
	 * Starts an autofocus; the result is dispatched to the handler supplied.
	 * 
	 * @param handler
	 *            The handler to send the message to.
	 * @param message
	 *            The what field of the message to be sent.
	 */
	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusCallback.setHandler(handler, message);
			camera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * Calculates the framing rect from the screen resolution.
	 * 
	 * @return The rectangle in window coordinates, or null if the camera is
	 *         not open.
	 */
	public Rect getFramingRect(boolean fullwidth) {
		Point screenResolution = configManager.getScreenResolution();
		if (camera == null) {
			return null;
		}

		final float density = context.getResources().getDisplayMetrics().density;
		int width = screenResolution.x;
		int height = screenResolution.y;
		// Width still equals the screen width here, so this is always 0.
		int leftOffset = (screenResolution.x - width) / 2;
		int topOffset;
		// The rect is a square of the smaller side, starting 60dp down. Otherwise it is full width
		// and 180dp shorter; at density 2 it starts 120px down and loses 360px of height.
		if (!fullwidth) {
			if (width < height) {
				height = width;
			} else if (width > height) {
				width = height;
			}
			topOffset = (int) (60 * density);
		} else {
			topOffset = (int) (60 * density);
			height -= topOffset + (int) (60 * density + 60 * density);
		}

		framingRect = new Rect(leftOffset, topOffset, leftOffset + width,
				topOffset + height);
		return framingRect;
	}

	public Context getContext() {

		return context;
	}

	public void takePicture(ImageView saveimage, int orientation,
			TextView messagetext) {
		// The views are stored for pictureCallback, which runs later.
		if (camera != null && previewing) {
			this.messagetext = messagetext;
			this.imageview = saveimage;
			Orientation = orientation;
			camera.takePicture(shutterCallback, null, pictureCallback);
		}
	}

	private String saveimage(Bitmap latest_bitmap) {
		// When external storage is not mounted, this returns null and nothing is saved.
		String storageState = android.os.Environment.getExternalStorageState();
		String savepath = "";
		if (storageState.equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED)) {
			// 是否安装了sdcard
			File sdcardDir = android.os.Environment
					.getExternalStorageDirectory();
			savepath = sdcardDir.getAbsolutePath();
		}

		if (savepath == "") {
			// 不能创建图片
			return null;
		}
		savepath += "/DCIM";
		File filepic = new File(savepath);

		if (!filepic.exists()) {
			// 如果文件夹不存在,就建立一个 DCIM 文件夹
			filepic.mkdirs();
		}

		Time time = new Time("GMT+8");
		time.setToNow();// 转为当前时间
		int year = time.year;
		// Time.month counts from 0.
		int month = time.month + 1;
		int day = time.monthDay;
		int minute = time.minute;
		int hour = time.hour;
		int sec = time.second;
		// The fields are zero-padded; hour 9, minute 7 and second 3 give "_090703". Two shots in
		// the same second write to the same file.
		String picname = String.format(Locale.US, "%d%02d%02d_%02d%02d%02d.jpg", year, month, day,
				hour, minute, sec);

		try {
			filepic = new File(savepath + "/" + picname);
            filepic.createNewFile();
			FileOutputStream fos = new FileOutputStream(filepic);
			// 把图片压缩为JPEG后 输出到缓存流
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			try {
				latest_bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
			} finally {
				bos.close();
			}

            // The media scan makes the new file visible to gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(filepic));
            context.sendBroadcast(intent);
		} catch (IOException e) {
			e.printStackTrace();
			// A null result makes pictureCallback skip the preview and message.
			return null;
		}
		return savepath+"/"+picname;
	}

	public Point getCameraResolution() {
		return configManager.getCameraResolution();
	}

}
