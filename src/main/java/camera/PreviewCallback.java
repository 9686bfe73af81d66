/*
 * Turns one camera preview frame into a still picture shown in an image view. When a frame
 * arrives, onPreviewFrame stops the preview and encodes the NV21 bytes as a full-quality JPEG. It
 * decodes that JPEG back to a bitmap and rotates it by the orientation of the camera chosen with
 * setcamerid, flipping it horizontally for camera id 1. It then shows the result in the view given
 * to the constructor and sets that view's first tag to 1. Call setcamerid before a frame arrives
 * if the camera in use is not id 0.
 */
package camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.example.magnifying.R;

import java.io.ByteArrayOutputStream;

/**
 * Preview callback that converts the current preview frame to a bitmap, rotates it to the
 * camera orientation (mirroring it for camera 1) and shows it in the given image view.
 */
final class PreviewCallback implements Camera.PreviewCallback {

    private static final String TAG = PreviewCallback.class.getSimpleName();
    private final CameraConfigurationManager configManager;
    private final boolean useOneShotPreviewCallback;
    private Handler previewHandler;

    private ImageView lastbmpview;
    private String bmpfilepath;
    /**
     * Shared by every instance; Camera.getCameraInfo overwrites its fields on each frame instead
     * of a new object being made.
     */
    static Camera.CameraInfo Camerainfo= new Camera.CameraInfo();//获取相机图片旋转角度
    private int previewMessage;
    /**
     * Camera id passed to Camera.getCameraInfo, 0 until setcamerid is called; id 1 also turns on
     * the horizontal mirror.
     */
    private int CamerId=0;
    PreviewCallback(CameraConfigurationManager configManager, boolean useOneShotPreviewCallback,String bmpfilepath,ImageView lastbmpview) {
        this.configManager = configManager;
        this.useOneShotPreviewCallback = useOneShotPreviewCallback;
        this.bmpfilepath=bmpfilepath;
        this.lastbmpview=lastbmpview;
    }

    void setHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }
    public void setcamerid(int camerId) {
        this.CamerId=camerId;
    }
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // In one-shot mode the callback is removed, so later frames do not reach this method.
        if (useOneShotPreviewCallback) {
            camera.setPreviewCallback(null);
        }
        // The preview is stopped so the view keeps showing this frozen frame; nothing in this
        // class restarts it.
        camera.stopPreview();
		if (data != null && camera != null) {
			Camera.Size size = camera.getParameters().getPreviewSize(); 	//获取previewSize
			try {
				/* 可根据流量及效果，可自行修改压缩比率和质量 */
				YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
			
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The JPEG only lives in memory as a step toward a Bitmap, so the whole frame is
				// encoded at quality 100.
				image.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, stream);
				Bitmap bitmap= BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
                stream.close();
                Camera.getCameraInfo(CamerId, Camerainfo);
                float Rotate = Camerainfo.orientation;
                Matrix matrix = new Matrix();
                // Rotation is about the bitmap centre; createBitmap then fits the output to the
                // transformed bounds, so a 640x480 frame with orientation 90 comes out 480x640.
                matrix.setRotate(Rotate,(float)bitmap.getWidth()/2, (float)bitmap.getHeight()/2);
                if (CamerId==1){
                    // The mirror is post-applied after the rotation; createBitmap re-normalises
                    // the bounds, so the flip about x=0 does not push the picture off the output.
                    matrix.postScale(-1, 1);}
				Bitmap bmpout=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                lastbmpview.setImageBitmap(bmpout);
                lastbmpview.setVisibility(View.VISIBLE);
                // Tag value 1 records that the view now holds a captured frame.
                lastbmpview.setTag(R.id.tag_first,1);
			} catch (Exception ex) {

			}
		}
    }
}
