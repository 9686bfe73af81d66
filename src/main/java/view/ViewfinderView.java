package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import camera.CameraManager;

import com.example.magnifying.R;

/**
 * Drawn over the camera preview, between the top and the bottom bar: the area outside the frame
 * is filled with the colour that backuptype picks. screentype 1 has the square frame, 2 the
 * full-width frame and 3 no frame, so the whole picture stays clear.
 */
public final class ViewfinderView extends View {

	public static int screentype = 3;
	public static int backuptype = 1;
	public static int topheight;
	public static int bottomheight;

	private static final int[] BACKUP_COLORS = {R.color.backup1, R.color.backup2, R.color.backup3,
			R.color.backup4};

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (screentype != 1 && screentype != 2) {
			return;
		}
		// Null while no camera is open.
		Rect frame = CameraManager.get().getFramingRect(screentype == 2);
		if (frame == null) {
			return;
		}
		canvas.save();
		canvas.clipRect(0, topheight, getWidth(), getHeight() - bottomheight);
		canvas.clipRect(frame, Region.Op.DIFFERENCE);
		canvas.drawColor(getResources().getColor(BACKUP_COLORS[backuptype - 1]));
		canvas.restore();
	}

	public void drawViewfinder() {
		invalidate();
	}
}
