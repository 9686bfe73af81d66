package camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Sends the handler's message, with the success flag as its object, once focusing ends, then
 * forgets the handler so the message goes out only once.
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {

	private Handler autoFocusHandler;
	private int autoFocusMessage;

	void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
		this.autoFocusHandler = autoFocusHandler;
		this.autoFocusMessage = autoFocusMessage;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (autoFocusHandler != null) {
			autoFocusHandler.obtainMessage(autoFocusMessage, success).sendToTarget();
			autoFocusHandler = null;
		}
	}
}
