package camera;

import android.hardware.Camera;

/**
 * Turns the flash of the open camera off.
 */
final class FlashlightManager {

	private FlashlightManager() {
	}

	static void disableFlashlight() {
		Camera camera = CameraManager.get().camera;
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		try {
			camera.setParameters(parameters);
		} catch (RuntimeException re) {
			// A camera without a flash, such as a front camera, refuses the mode.
		}
	}
}
