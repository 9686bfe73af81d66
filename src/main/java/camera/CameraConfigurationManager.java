package camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Reads the screen and the camera's preview sizes, and applies the preview size, the flash mode,
 * the display orientation and the zoom. Zoom values are hundredths of magnification: 500 is 5x.
 */
final class CameraConfigurationManager {

	private final Context context;
	private Point screenResolution;
	private Point cameraResolution;

	CameraConfigurationManager(Context context) {
		this.context = context;
	}

	/**
	 * Reads the screen resolution (the app is portrait, so x is the shorter side) and picks the
	 * supported preview size that best fits it.
	 */
	void initFromCameraParameters(Camera camera) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenResolution = new Point(dm.widthPixels, dm.heightPixels);
		cameraResolution = findBestPreviewSize(camera.getParameters());
	}

	/**
	 * Applies the chosen preview size with the flash off, turned by 90 degrees for portrait, as the
	 * picture callback's rotation assumes.
	 */
	void setDesiredCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
		camera.setDisplayOrientation(90);
	}

	/**
	 * Sets the zoom step whose ratio is the largest not above rating (the first step at least),
	 * applies it when apply is set, and returns that step's ratio. Without zoom support this is
	 * 100, the only magnification there is.
	 */
	int setZoom(Camera camera, int rating, boolean apply) {
		Camera.Parameters parameters = camera.getParameters();
		if (!parameters.isZoomSupported()) {
			return 100;
		}
		List<Integer> ratios = parameters.getZoomRatios();
		int step = 0;
		for (int i = 1; i < ratios.size() && ratios.get(i) <= rating; i++) {
			step = i;
		}
		parameters.setZoom(step);
		if (apply) {
			camera.setParameters(parameters);
		}
		return ratios.get(step);
	}

	/**
	 * The largest zoom ratio the camera has, or 100 where it can't zoom.
	 */
	int getmaxZoom(Camera.Parameters parameters) {
		if (!parameters.isZoomSupported()) {
			return 100;
		}
		return parameters.getZoomRatios().get(parameters.getMaxZoom());
	}

	Point getScreenResolution() {
		return screenResolution;
	}

	Point getCameraResolution() {
		return cameraResolution;
	}

	/**
	 * Preview sizes are landscape, so they are compared with the screen's long side as width; the
	 * size with the smallest difference on both sides wins.
	 */
	private Point findBestPreviewSize(Camera.Parameters parameters) {
		int longSide = Math.max(screenResolution.x, screenResolution.y);
		int shortSide = Math.min(screenResolution.x, screenResolution.y);
		Camera.Size best = parameters.getPreviewSize();
		int bestDiff = Integer.MAX_VALUE;
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			int diff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
			if (diff < bestDiff) {
				best = size;
				bestDiff = diff;
			}
		}
		return new Point(best.width, best.height);
	}
}
