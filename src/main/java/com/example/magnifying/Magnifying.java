/*
 * Runs a full-screen camera magnifier: a preview surface with a zoom slider, a torch toggle,
 * front/back switching, immediate or countdown photos, and a pinch-zoomable image page held in a
 * single-page ViewPager. Control starts in onCreate, which wires the views, reads the saved zoom
 * from the zoomsetup table and shows the agreement screen on first run. Then onResume and
 * surfaceCreated open the camera through openCamera, once the surface exists and no agreement is
 * pending. openCamera checks runtime permission first, and the answers return in
 * onRequestPermissionsResult under the RESULT_ codes, while message boxes and child screens report
 * back through onActivityResult. The flags openDriver, closeDriver, hasSurface, Agreeshow,
 * previewstate and setting are shared state that decides whether pause closes the camera, whether
 * resume reopens it, and whether a slider change pushes a zoom.
 */
package com.example.magnifying;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import camera.CameraManager;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import view.ViewfinderView;

public class Magnifying extends Activity implements SurfaceHolder.Callback,View.OnTouchListener,ScaleGestureDetector.OnScaleGestureListener,ViewPager.OnPageChangeListener {
	
	/**
	 * Codes used both as request codes for child screens and as result codes that onActivityResult
	 * matches; logo_result is the request code for the periodic logo screen.
	 */
	final int _agreeback = 4;
	final int _showimage = 5;
	final int _delayphoto = 6;
	final int _updateversion = 7;
	final int logo_result = 30;
	
	/**
	 * Camera codes are offsets from 60, so each caller of openCamera passes its own request code
	 * and onRequestPermissionsResult knows what to redo once the camera permission is granted,
	 * e.g. _led toggles the torch and _photo takes the picture.
	 */
	final int RESULT_STARTCAMERA = 60;
	final int RESULT_STARTCAMERA_set = RESULT_STARTCAMERA + 1;
    final int RESULT_STARTCAMERA_openprogram = RESULT_STARTCAMERA + 2;
    final int RESULT_STARTCAMERA_closeprogram = RESULT_STARTCAMERA + 3;
    final int RESULT_STARTCAMERA_photo = RESULT_STARTCAMERA + 4;
    final int RESULT_STARTCAMERA_led = RESULT_STARTCAMERA + 5;

    /**
     * Storage codes sit at 70, 72 and 73; _openprogram leads to this app's settings page, and
     * _closeprogram is the request code used when returning from it.
     */
    final int RESULT_WRITE_EXTERNAL_STORAGE = RESULT_STARTCAMERA + 10;
    final int RESULT_WRITE_EXTERNAL_STORAGE_openprogram = RESULT_STARTCAMERA + 12;
    final int RESULT_WRITE_EXTERNAL_STORAGE_closeprogram = RESULT_STARTCAMERA + 13;
    
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set once the preview surface first exists; resume and onPause check it before touching the
	 * camera.
	 */
	private boolean hasSurface=false;
	/**
	 * Static guard for the SeekBar listener: true while code sets the progress itself, so
	 * onProgressChanged skips setZoom once and then clears it.
	 */
	static boolean setting=false;
	/**
	 * True while the camera driver is open; most actions call openCamera first when it is false.
	 */
	private boolean openDriver=false;
	/**
	 * When false, onPause leaves the camera open; it is cleared before launching screens that
	 * return here (countdown picker, update prompt), and resume sets it back to true.
	 */
	private boolean closeDriver=true;
	private SeekBar seekbar;
	private ImageButton previewbtn;
	private ImageButton selphotobtn;
	private ImageButton photobtn;
	private ImageButton ledimage;
	/**
	 * Last zoom level, persisted in the zoomsetup table; 500 is only the first-run default, and
	 * openCamera lowers it to the camera's maximum.
	 */
	static int zoomvalue=500;
	/**
	 * isCanpage decides per touch whether the event is forwarded to the ViewPager; isCanDrag is
	 * true only while the pager has no scroll offset.
	 */
	boolean isCanpage,isCanDrag;
    private DisplayMetrics dm;
    private ImageView mImageView;
    private ImageView imageview;
    /**
     * Screen size in pixels, set in initimage; the pan and zoom math treats it as the visible
     * image area.
     */
    private static float imagewidth,imageheight;
    private Matrix mScaleMatrix;
    /**
     * Either 0 or 1, toggled by selphotobtn; the torch button is shown only for camera 0.
     */
    static int cameraId=0;
    private ViewPager viewPager;
    RelativeLayout timerlayout;
    TextView timertext;
    TextView exittishitext;
    TextView tishitext;
    private Button delayphotobtn;
    /**
     * Static; true while the agreement screen is up, which stops onResume and surfaceCreated from
     * opening the camera until its result arrives.
     */
    private static boolean Agreeshow=false;
    private AlbumOrientationEventListener mAlbumOrientationEventListener;
    /**
     * Device rotation rounded to 0, 90, 180 or 270 by the orientation listener and passed to
     * takePicture.
     */
    private static int Orientation;
    private Scanversion scanversion;
    /**
     * Static, so the version check in resume is scheduled once per process rather than on every
     * resume.
     */
    private static boolean startrun=false;
    private ImageView redpoin;
    
    LinearLayout toplayout;
    RelativeLayout bottomlayout;
    /**
     * Whether the preview was left running; the delayed reopen in resume acts only when this is
     * true.
     */
    static boolean previewstate=false;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //隐藏标题
		setContentView(R.layout.activity_magnifying);
		redpoin=(ImageView)findViewById(R.id.redpoin);
		// Hidden until the version check reports a newer version; opening settings hides it again.
		redpoin.setVisibility(View.GONE);
		ImageButton menubtn=(ImageButton)findViewById(R.id.menubtn);
		menubtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Magnifying.this,Setting.class);
				startActivity(intent);
				redpoin.setVisibility(View.GONE);
			}
		});
		
		
		delayphotobtn=(Button)findViewById(R.id.button2);
		delayphotobtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The countdown photo needs storage and phone-state permissions; if any is
				// missing, the request is sent and the picker is not opened, so the user taps
				// again after granting.
				if(Build.VERSION.SDK_INT>=23){
					String[] pss = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE};
					if(!checkAndRequestPermission(pss,false,RESULT_WRITE_EXTERNAL_STORAGE))
						return;
				}
				
				// Keeps onPause from closing the camera while the countdown picker is on top.
				closeDriver = false;
				Intent intent = new Intent();
				intent.setClass(Magnifying.this, Delayphoto.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        startActivityForResult(intent, _delayphoto);
			}
		});
		
		final ImageButton allscreenbtn = (ImageButton)findViewById(R.id.button3);
		allscreenbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles full-screen viewing: the viewfinder frame and bottom bar are hidden and
				// the button gets a dark background, and the next tap restores both.
				if (viewfinderView.getVisibility() == View.VISIBLE){
					viewfinderView.setVisibility(View.INVISIBLE);
					allscreenbtn.setBackgroundResource(R.drawable.corners_black);
					bottomlayout.setVisibility(View.INVISIBLE);
				}
				else{
					viewfinderView.setVisibility(View.VISIBLE);
					allscreenbtn.setBackgroundResource(R.color.transparent);
					bottomlayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		ledimage=(ImageButton)findViewById(R.id.led_image);
		ledimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a flash, a red hint shows for 3 seconds, and its color is set back to
				// black afterwards so later hints use the normal color.
				if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
					tishitext.setText(getString(R.string.noled));
					tishitext.setTextColor(getResources().getColor(R.color.red));
					tishitext.setVisibility(View.VISIBLE);
					
					new Handler().postDelayed(new Runnable(){public void run(){
						tishitext.setVisibility(View.GONE);
						tishitext.setTextColor(getResources().getColor(R.color.black));
						}}, 3000);
					
					return;
				}
				
				try {
					if (! openDriver){
						// Passes RESULT_STARTCAMERA_led so that, if this sends a permission
						// request, granting it opens the camera and turns the torch on.
						openDriver = openCamera(surfaceHolder, cameraId, RESULT_STARTCAMERA_led);
					}

			    	if (! openDriver)
						return ;

			    	CameraManager.get().TORCHonoff(ledimage);
			    	
				} catch (Exception e) {
				}
			}
		});
		
		// Screen metrics are read once here; they feed initimage's image size and openCamera's
		// surface size.
		dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
        // Must run before CameraManager.init below, which receives the mImageView created here.
        initimage();
        
        previewbtn = (ImageButton)findViewById(R.id.previewbtn);
		previewbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping resets the image matrix to scale 1 and hides the capture controls;
				// starting reuses an open camera or runs the full open path, then refreshes the
				// viewfinder.
				if (CameraManager.get().previewing) {
					mScaleMatrix.setScale(1,1);
					mImageView.setImageMatrix(mScaleMatrix);
					CameraManager.get().stopPreview();
					previewbtn.setImageResource(R.drawable.previewoff);
					photobtn.setVisibility(View.INVISIBLE);
					ledimage.setVisibility(View.INVISIBLE);
					delayphotobtn.setVisibility(View.INVISIBLE);
					previewstate=false;
				}
				else{
					if (CameraManager.get().camera!=null){
						CameraManager.get().startPreview();
						setZoom(zoomvalue);
						previewbtn.setImageResource(R.drawable.previewon);
						photobtn.setVisibility(View.VISIBLE);
						ledimage.setVisibility(View.VISIBLE);
						delayphotobtn.setVisibility(View.VISIBLE);
						previewstate=true;
					}
					else{
						// With no camera object, openCamera does the opening, starts the preview
						// and shows the controls itself.
						openDriver = openCamera(surfaceHolder, cameraId, RESULT_STARTCAMERA);
					}
					
					mImageView.setVisibility(View.INVISIBLE);
					refershviewfinder();
				}
			}
		});
		
        seekbar = (SeekBar)findViewById(R.id.seekBar1);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Programmatic setProgress calls set setting first, so this skips them and clears
				// the flag; user drags reach setZoom.
				if (! setting)
					setZoom(progress);
				setting = false;
			}
		});
        
		selphotobtn = (ImageButton)findViewById(R.id.selphotobtn);
		selphotobtn.setVisibility(View.GONE);
		selphotobtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current driver is closed before the other camera opens; openCamera then
				// reads the maximum zoom for the new camera.
				cameraId = cameraId==0?1:0;
				CameraManager.get().stopPreview();
	            CameraManager.get().closeDriver();
				openDriver = openCamera(surfaceView.getHolder(), cameraId,RESULT_STARTCAMERA);
			}
		});
		
		photobtn = (ImageButton)findViewById(R.id.photobtn);
		photobtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				photoimage();
			}
		});
		
		// Camera.getNumberOfCameras exists from API 9, so the switch button stays hidden on older
		// systems and on single-camera devices.
		if (Build.VERSION.SDK_INT>=9){
			if (Camera.getNumberOfCameras()>1)
				selphotobtn.setVisibility(View.VISIBLE);
		}

		imageview = (ImageView)findViewById(R.id.imageView1);
		imageview.setVisibility(View.GONE);
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The thumbnail's tag is read as the path of the last picture; if that file is
				// gone, a hint shows for 3 seconds and the thumbnail is hidden.
				File sdcard=new File(imageview.getTag().toString());
				if (sdcard.isFile() && sdcard.exists()){
					Intent intent = new Intent();
					intent.putExtra("imageslist", imageview.getTag().toString());
					intent.setClass(Magnifying.this,Bitimageform.class);
					startActivityForResult(intent,_showimage);
				}
				else{
					tishitext.setText(getString(R.string.imageisnoexists));
					tishitext.setVisibility(View.VISIBLE);
					v.setVisibility(View.INVISIBLE);
					new Handler().postDelayed(new Runnable(){public void run(){
						tishitext.setVisibility(View.GONE);
						}}, 3000);
				}
			}
		});		
		
		
		timerlayout=(RelativeLayout)findViewById(R.id.timerlayout);
        timerlayout.setVisibility(View.INVISIBLE);
		timertext=(TextView) findViewById(R.id.timertext);
		Button cancelbtn=(Button)findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing delayTimer from mHandler ends the countdown chain; updatestatus also
				// refuses to shoot when the layout is hidden.
				mHandler.removeCallbacks(delayTimer);
				timerlayout.setVisibility(View.INVISIBLE);
			}
		});
		
		globalClass.systeminit(this);
        database = new DB();
		// A missing zoomsetup table marks a first run, so the agreement flag is set to "0" and the
		// agreement screen opens at the end of onCreate.
		if (!database.isexitstable("zoomsetup") ){ //不存在
			setup.savesetupinfo("0",setup.agree);
		}
		
		// Each DB call carries the create statement along with its query; with no saved row, the
		// current default is inserted so the later update in setZoom has a row to change.
		Cursor td=database.db_select("create table if not exists zoomsetup("
                + "ID integer primary key,"
                + "value integer)"
        		,"select value from zoomsetup limit 0,1");
		if (td.moveToFirst())   {
			zoomvalue=td.getInt(td.getColumnIndex("value"));
			td.close();
 		}
	 	else{
	 		td.close();
	 		Object object[] = {zoomvalue};
	 		database.db_cmd("create table if not exists zoomsetup("
	                + "ID integer primary key,"
	                + "value integer)"
	        		,"insert into zoomsetup (value) values (?)",object);
	 	}
	 	// Any stored agreement value other than "0" becomes "1", so only the "0" state opens the
	 	// agreement screen below.
	 	if (!setup.getsetupinfo(setup.agree).equals("0"))	setup.savesetupinfo("1",setup.agree);
	 	
		toplayout=(LinearLayout)findViewById(R.id.toplayout);
		bottomlayout=(RelativeLayout)findViewById(R.id.bottomlayout);
		
		CameraManager.init(getApplication(),mImageView);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();
        
        // SURFACE_TYPE_PUSH_BUFFERS is needed for camera preview on old Android versions and is
        // ignored on newer ones.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering the callback makes surfaceCreated the first point where the camera can open.
        surfaceHolder.addCallback(this);
        
        exittishitext=(TextView)findViewById(R.id.exittishi);
        exittishitext.setVisibility(View.GONE);
        
        tishitext=(TextView)findViewById(R.id.tishitext);
        tishitext.setVisibility(View.GONE);
        
        // Enabled only when the sensor can report orientation; otherwise Orientation keeps its
        // initial 0.
        mAlbumOrientationEventListener = new AlbumOrientationEventListener(this,SensorManager.SENSOR_DELAY_NORMAL);
		if (mAlbumOrientationEventListener.canDetectOrientation()) 
			mAlbumOrientationEventListener.enable();
		
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// The installed version name is stored for the version check; a failed lookup is
			// ignored.
			StaticValue.setupversion(info.versionName);
		} 
		catch (PackageManager.NameNotFoundException e) {
		}
		
		if (scanversion==null)	scanversion=new Scanversion();
		scanversion.setback(new Scanversion.MyInterface() {
			@Override
			public void scanversionback(int state,String versionstr) {
				// State 1 means a newer version exists: the settings button gets a red dot, and
				// when auto-update is "Y" and no update is running, a prompt opens whose confirm
				// path returns _updateversion.
				if (state==1){
					redpoin.setVisibility(View.VISIBLE);
					String versionvalue=StaticValue.getautoupdatemessage();
					if (versionvalue.equals("Y")){
						if (!StaticValue.getupdating()){
							closeDriver = false;
							globalClass.Messagebox(Magnifying.this, getString(R.string.upload_titletxt),
					    			StaticValue.getupdatetxt(), getString(R.string.button_upload), getString(R.string.button_cancel),
					    			2, String.valueOf(_updateversion),_updateversion);
						}
					}
				}
			}
		});
		
		// The statistics service starts 3 seconds after creation, and any failure is ignored.
		new Handler().postDelayed(new Runnable(){public void run(){
			//个性化初始化
			try{
				StatService.start(Magnifying.this); //百度统计		
			}catch(Exception e){
			}
		}}, 3000);
        
        // Started for result, so onActivityResult either opens the camera (result _agreeback) or
        // finishes the activity.
        if (!setup.getsetupinfo(setup.agree).equals("1")){
	        Agreeshow=true;
	        Intent intent = new Intent();
			intent.setClass(Magnifying.this,Agree.class);
	        startActivityForResult(intent,_agreeback);
        }
	}
	
    private ViewfinderView viewfinderView;

    /**
     * Shared by the countdown so cancelbtn can remove its callbacks; the other delays use
     * throwaway Handlers and cannot be cancelled.
     */
    private final Handler mHandler = new Handler();

    /**
     * Applies a zoom through CameraManager and treats the returned value as the level actually
     * set. For example, asking for 500 on a camera that returns 30 moves the slider to 30 under
     * the setting guard, stores 30 in zoomvalue and writes 30 to the zoomsetup row.
     */
    private void setZoom(int value) {
        int maxZoom = CameraManager.get().setZoom(value);
        if( maxZoom != value  || seekbar.getProgress()!=maxZoom){
        	setting=true;
        	seekbar.setProgress(maxZoom);
        }
        
        zoomvalue=maxZoom;
        
        Object object[] = {maxZoom};
 		database.db_cmd("create table if not exists zoomsetup("
                + "ID integer primary key,"
                + "value integer)"
        		,"update zoomsetup set value=?",object);
 	 }
    
	@Override
	protected void onResume() {
		super.onResume();
		// While the agreement is pending nothing else runs here; the camera opens from the
		// agreement's result instead.
		if (Agreeshow) 
			return;
		
		resume();
	}
	
	/**
	 * Shows the logo screen when its interval has passed, and otherwise schedules a camera reopen;
	 * it also starts the version check once per process.
	 */
	private void resume(){
        String logoad=setup.getsetupinfo(setup.lastruntime);
        long cusetime=0L;
        // The interval defaults to one hour, and a stored adinittime is clamped to 30 to 600
        // minutes, e.g. 600000 ms (10 minutes) becomes 1800000 ms. An empty lastruntime counts as
        // 0, so the first resume always shows the logo screen.
        long settime=60*60*1000; //缺省为每小时执行一次
        if (!logoad.isEmpty()) cusetime=Long.parseLong(logoad);
        
        logoad=setup.getsetupinfo(setup.adinittime);
        if (!logoad.isEmpty()) 	{
        	settime=Long.parseLong(logoad);	
        	if (settime<30*60*1000)	settime=30*60*1000;
        	else
        	if (settime>600*60*1000)	settime=600*60*1000;
        }	

        if ((System.currentTimeMillis()-cusetime)>settime){
        	// The time is saved before launching, so returning from the logo screen does not
        	// relaunch it at once; the early return skips the reopen, which waits for the next
        	// onResume.
        	setup.savesetupinfo(String.valueOf(System.currentTimeMillis()),setup.lastruntime);
			Intent mainintent = new Intent("magnifying.logo");
			String showname=setup.getsetupinfo(setup.adname);
			String appid   =setup.getsetupinfo(setup.appid);
			String postid  =setup.getsetupinfo(setup.postid);
			mainintent.putExtra("adname",showname);
			mainintent.putExtra("appid",appid);
			mainintent.putExtra("postid",postid);
			mainintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(mainintent,logo_result);
			return;
        }
        
        // The 200 ms delay lets a close that onPause posted at 180 ms run first; the camera is
        // reopened only if the surface exists and preview was on.
        if (closeDriver){
	        new Handler().postDelayed(new Runnable(){public void run(){
	        	if (hasSurface && previewstate){
	        		if (! openDriver){
	        			openDriver = openCamera(surfaceHolder, cameraId, RESULT_STARTCAMERA);
	        		}
	
			    	if (openDriver){
			    		previewbtn.setImageResource(R.drawable.previewon);
			    		mImageView.setVisibility(View.INVISIBLE);
			    	}
			    	else
			    		previewbtn.setImageResource(R.drawable.previewoff);
				}
	        	
	        	mAlbumOrientationEventListener.enable();
	            }}, 200);
        }
		
		// Reset so the next pause closes the camera, unless a launcher clears the flag again.
		closeDriver=true;
	    
	    if (!startrun){
			startrun=true;
			
			//取得最新版本
			new Handler().postDelayed(new Runnable(){public void run(){
				scanversion.scanappversion(Magnifying.this);
				}}, 5000);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int arg2, int arg3) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first creation opens the camera, and a pending agreement defers it to
		// onActivityResult.
		if (!hasSurface){
	    	hasSurface = true;
	    	if (! Agreeshow)
	    		openDriver = openCamera(holder, cameraId, RESULT_STARTCAMERA);
		}
	}
	
	public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }
    
	public void drawViewfinder(){
		viewfinderView.drawViewfinder();
	}
	
	 /**
	  * Copies viewfinder settings into ViewfinderView's static fields. A stored showmode overrides
	  * screentype, or else the current screentype is saved as the default, and the bar heights let
	  * the viewfinder leave room for the top and bottom layouts before it redraws.
	  */
	 private void refershviewfinder(){
		String type=setup.getsetupinfo(setup.showmode);
	    if (!type.equals("")) 
	    	ViewfinderView.screentype=Integer.parseInt(type);  //显示屏幕类型
	    else
	    	setup.savesetupinfo(String.valueOf(ViewfinderView.screentype),setup.showmode);
	    
		type=setup.getsetupinfo(setup.backuptype);
	    if (!type.equals("")) 
	    	ViewfinderView.backuptype=Integer.parseInt(type);
	    
		ViewfinderView.topheight=toplayout.getHeight();
		ViewfinderView.bottomheight=bottomlayout.getHeight();
		
		viewfinderView.postInvalidate();
	 }

	 @Override
	 protected void onPause() {
		super.onPause();
		
		// Skipped when a child screen was launched with closeDriver cleared, so the preview
		// survives that screen.
		if (! closeDriver)
			return;
		
		// The close runs 180 ms later, and the torch and preview icons are set to off to match the
		// closed camera.
		new Handler().postDelayed(new Runnable(){public void run(){
			if (hasSurface){
				if (openDriver) {
			    	ledimage.setImageResource(R.drawable.torch_off);
			    	previewbtn.setImageResource(R.drawable.previewoff);
			        CameraManager.get().stopPreview();
			        CameraManager.get().closeDriver();
			        mAlbumOrientationEventListener.disable();
			        openDriver = false;
				}
	        }
		}}, 180);
	 }
	 
	 @Override
	 protected void onDestroy() {
		super.onDestroy(); 
        // After the camera and sensor listener are released, the process is killed, so static
        // state such as setting, Agreeshow and startrun starts fresh on the next launch.
        CameraManager.get().closeDriver();
		mAlbumOrientationEventListener.disable();
		
		System.gc();
        android.os.Process.killProcess(android.os.Process.myPid());
	 }
	 
	 @Override
	 public void surfaceDestroyed(SurfaceHolder holder) {

	 }
	 
	 /**
	  * Opens camera cameraId on holder and sets up zoom and controls. It returns false without
	  * opening when a permission request is sent (type becomes its request code) or opening fails,
	  * and callers store the result in openDriver.
	  */
	 private boolean openCamera(SurfaceHolder holder,int cameraId,int type){
		if (Build.VERSION.SDK_INT>=23){
			String[] pss = {Manifest.permission.CAMERA};
			if(!checkAndRequestPermission(pss,false,type))
				return false;
		}
		
		// An IOException returns false with no message; a RuntimeException shows a box whose
		// settings path returns RESULT_STARTCAMERA_openprogram, with different text on API 23 and
		// above.
		try {
			CameraManager.get().openDriver(holder,cameraId);
		} catch (IOException ioe) {
			return false;
		} catch (RuntimeException e) {
			if (Build.VERSION.SDK_INT>=23)
			globalClass.Messagebox(this, getString(R.string.MessageTitle),
	    			getString(R.string.opendriverfail1), getString(R.string.setpermission), getString(R.string.exitbtn),
	    			1, "",RESULT_STARTCAMERA_openprogram);
			else
			globalClass.Messagebox(this, getString(R.string.MessageTitle),
	    			getString(R.string.opendriverfail), getString(R.string.setpermission), getString(R.string.exitbtn),
	    			1, "",RESULT_STARTCAMERA_openprogram);
			return false;
		}
		
		// setting stays true while the slider range changes, so a listener callback during setMax
		// does not push a zoom; zoomvalue is clamped, e.g. 500 becomes 30 on a camera reporting
		// 30.
		setting=true;
		int maxZoom = CameraManager.get().getmaxZoom();
		seekbar.setMax(maxZoom);
		if (zoomvalue>maxZoom)	zoomvalue=maxZoom;
		
		CameraManager.get().startPreview();
		setting=false;
		setZoom(zoomvalue);

		// The preview surface is stretched to the full screen size read in onCreate.
		RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
		params.height=dm.heightPixels;
		params.width=dm.widthPixels;
		surfaceView.setLayoutParams(params);
		holder.setKeepScreenOn(true);
		
		// The second camera hides the torch button and resets its icon to off.
		ledimage.setVisibility(cameraId==0?View.VISIBLE:View.GONE);
		if (cameraId==1)
			ledimage.setImageResource(R.drawable.torch_off);
		
		previewbtn.setImageResource(R.drawable.previewon);
		photobtn.setVisibility(View.VISIBLE);
		delayphotobtn.setVisibility(View.VISIBLE);
		
		mImageView.setVisibility(View.INVISIBLE);
		refershviewfinder();
		
		previewstate=true;
		
		return true;
	 }
	 
	 /**
	  * Takes a picture only with mounted external storage, an open camera (opened on demand with
	  * RESULT_STARTCAMERA_photo) and, on API 23+, storage and phone-state permissions. It returns
	  * true only when takePicture was called, and the countdown uses that to decide whether to
	  * flash the torch.
	  */
	 private boolean photoimage(){
		if (android.os.Environment.getExternalStorageState().equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED)) {
		}
		else{
			tishitext.setText(getString(R.string.nophoto));
			tishitext.setTextColor(getResources().getColor(R.color.red));
			tishitext.setVisibility(View.VISIBLE);
			
			new Handler().postDelayed(new Runnable(){public void run(){
				tishitext.setVisibility(View.GONE);
				tishitext.setTextColor(getResources().getColor(R.color.black));
				}}, 3000);

			return false;
		}
		
		if (! openDriver){
			openDriver = openCamera(surfaceHolder, cameraId, RESULT_STARTCAMERA_photo);
		}
		
		if (! openDriver)
			return false;
		
		if (Build.VERSION.SDK_INT>=23){
			String[] pss = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE};
			if(!checkAndRequestPermission(pss,false,RESULT_WRITE_EXTERNAL_STORAGE))
				return false;
		}

		// The success text is set before capture; takePicture receives the thumbnail view, the
		// rounded orientation and the hint view.
		tishitext.setText(getString(R.string.saveok));
		CameraManager.get().takePicture(imageview,Orientation,tishitext);
		
		return true;
	 }
	 
	 /**
	  * The first branches compare resultCode, so message boxes and child screens choose the action
	  * by the result they return. requestCode is checked only when none of those match, e.g. the
	  * agreement screen returning any other code finishes the activity.
	  */
	 @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {   
         
        //根据上面发送过去的请求吗来区别  
         
        super.onActivityResult(requestCode, resultCode, data);  
        
        if (resultCode == _agreeback){
        	if (hasSurface)
	    		openDriver = openCamera(surfaceHolder, cameraId, RESULT_STARTCAMERA);
        	
	 		Agreeshow=false;
        }
        else
        if (resultCode == _showimage){
        	imageview.setVisibility(View.INVISIBLE);
        }
        else
        if (resultCode == _delayphoto){
 			// The picker returns the starting count in "resultvalue"; it is shown, and the first
 			// tick is posted one second later.
 			Bundle extras = data.getExtras();
 			if (extras != null) {
 				timertext.setText(extras.getString("resultvalue"));
 				timerlayout.setVisibility(View.VISIBLE);
 				mHandler.postDelayed(delayTimer, 1000);
 			}
        }
        else
        if (resultCode == _updateversion){
        	closeDriver = false;
        	Intent intent = new Intent();  
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
             
            intent.setClass(Magnifying.this,Update.class);
            startActivity(intent);  
        }        
        else
        if (resultCode == RESULT_STARTCAMERA_set){
        	// Retries opening the camera half a second later; a still-missing permission is
        	// requested again under RESULT_STARTCAMERA.
        	new Handler().postDelayed(new Runnable(){public void run(){
        		openDriver = openCamera(surfaceHolder, cameraId, RESULT_STARTCAMERA);
        	}}, 500);
        }
        else
        if (resultCode == RESULT_STARTCAMERA_openprogram || 
        	resultCode == RESULT_WRITE_EXTERNAL_STORAGE_openprogram){
        	// Opens this app's details page in system settings, with the request code telling
        	// which permission to recheck on return.
        	Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        	intent.setData(Uri.parse("package:"+getPackageName()));
        	if (resultCode==RESULT_STARTCAMERA_openprogram)
        		startActivityForResult(intent, RESULT_STARTCAMERA_closeprogram);
        	else
        		startActivityForResult(intent, RESULT_WRITE_EXTERNAL_STORAGE_closeprogram);
        }
        else
        if (requestCode == _agreeback){
    		finish();
        }   
        else
        if (requestCode == RESULT_WRITE_EXTERNAL_STORAGE_closeprogram){ 
	        // Back from settings, storage is only checked, not requested again, and the user is
	        // told whether it is granted now.
	        String[] pss = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	        if (checkAndRequestPermission(pss,true,RESULT_WRITE_EXTERNAL_STORAGE)) {
	        	globalClass.Messagebox(this, getString(R.string.MessageTitle), "已成功授权，现在可以拍照了", "", "",
	        			2, "",0); 
	        }
	        else
	        	globalClass.Messagebox(this, getString(R.string.MessageTitle), "仍没有授权", "", "", 
	        			1, "",0); 
        }
        else
        if (requestCode == RESULT_STARTCAMERA_openprogram){ 
    		// The settings choice for this box was already handled above by its result code, so
    		// any other answer finishes the activity.
    		finish();
        }
        else
        if (requestCode == RESULT_STARTCAMERA_closeprogram){
        	// Returning from settings retries the camera after 500 ms.
        	new Handler().postDelayed(new Runnable(){public void run(){
        		openDriver = openCamera(surfaceHolder, cameraId, RESULT_STARTCAMERA);
        	}}, 500);
        }
    }
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first restores hidden bars. Otherwise the first press shows the exit hint for 3
		// seconds and is consumed, and a second press while the hint is visible falls through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (toplayout.getVisibility()==View.GONE){
				toplayout.setVisibility(View.VISIBLE);
				bottomlayout.setVisibility(View.VISIBLE);
				refershviewfinder();
				return true;
			}
			else{
				if (exittishitext.getVisibility()==View.GONE){
					exittishitext.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable(){public void run(){
						exittishitext.setVisibility(View.GONE);
					}}, 3000);
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	static DB database;
	
	/**
	 * Each tick reposts itself on mHandler, which lets cancelbtn stop the chain with
	 * removeCallbacks.
	 */
	private Runnable delayTimer = new Runnable() {
		public void run() {
			updatestatus();
		}
	};
	
	/**
	 * Decrements the number shown in timertext: starting at "3", it shows 2 and then 1, and on the
	 * third tick (i = 0) it hides the layout and takes the photo. A successful capture turns the
	 * torch on and toggles it back one second later.
	 */
	private void updatestatus(){
		int i=Integer.parseInt(timertext.getText().toString())-1;
		if (i > 0){
			timertext.setText(String.valueOf(i));
			mHandler.postDelayed(delayTimer, 1000);
		}
		else{
			mHandler.removeCallbacks(delayTimer);
			if (timerlayout.getVisibility()!=View.VISIBLE)
				return;
			
			timerlayout.setVisibility(View.INVISIBLE);
			if (photoimage()){
				CameraManager.get().TORCHonoff(ledimage);
				new Handler().postDelayed(new Runnable(){public void run(){
					CameraManager.get().TORCHonoff(ledimage);
					}}, 1000);
			}
		}
	}
	
	/**
	 * Returns true for an empty array as well as when no entry is denied.
	 */
	private boolean hasAllPermissionsGranted(int[] mPermissionResult) {
        for (int grantResult : mPermissionResult) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
	
	//用户不停止询问
    private boolean hasAllPermissionsRationale(String[] permissions) {
        // True only if a rationale should be shown for every permission; false once any has been
        // denied with no further asking, which callers treat as needing the settings screen.
        for (String per : permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, per)) {
                return false;
            }
        }
        return true;
    }

	//检查并要求授权
    private boolean checkAndRequestPermission(String[] pss,boolean onlyCheck,int requestCode) {
        // Returns true when every permission in pss is already granted. Otherwise, unless
        // onlyCheck, it requests only the missing ones under requestCode, whose answer arrives in
        // onRequestPermissionsResult, and returns false either way so the caller stops.
        List<String> mRequestPermissionList= new ArrayList<>();
        
        for (int i = 0, size = pss.length; i < size; i++) {
            if (checkSelfPermission(pss[i]) != PackageManager.PERMISSION_GRANTED) {
            	mRequestPermissionList.add(pss[i]);
            }
        }

        if (mRequestPermissionList.size() == 0)	return true;

        if (!onlyCheck){
            String[] permissions =new String[mRequestPermissionList.size()];
            mRequestPermissionList.toArray(permissions);
            requestPermissions(permissions,requestCode);
        }
        
        return false;
    }
	   
    /**
     * Routes each answer by the code its request carried. A granted camera request reruns the
     * action (open, open and toggle torch, or take the photo), and denied torch and photo requests
     * do nothing. A denied plain open offers settings when it can no longer be asked, or a retry
     * through RESULT_STARTCAMERA_set; storage answers only show a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        if (requestCode==RESULT_WRITE_EXTERNAL_STORAGE){
        	if (hasAllPermissionsGranted(grantResults)) {
        		globalClass.Messagebox(this, getString(R.string.MessageTitle), "已授权，现在可以去拍照了", "", "",
    	    			2, "",0);	            	
            }
            else{
                if (!hasAllPermissionsRationale(permissions)) {
                	globalClass.Messagebox(this, getString(R.string.MessageTitle),"没有拍摄照片保存在相册权限，请先允许", getString(R.string.setpermission), "取消",
            				1, "",RESULT_WRITE_EXTERNAL_STORAGE_openprogram); 
                }
                else{
                	globalClass.Messagebox(this, getString(R.string.MessageTitle),"没有拍摄照片保存在相册权限，拍照失败", "", "",
            				1, "",0); 

                }
            }
        }
        else
        if (requestCode==RESULT_STARTCAMERA){
            if (hasAllPermissionsGranted(grantResults)) {
            	openDriver = openCamera(surfaceHolder, cameraId, RESULT_STARTCAMERA);
            }
            else{
                if (!hasAllPermissionsRationale(permissions)) {
                	globalClass.Messagebox(this, getString(R.string.MessageTitle), getString(R.string.opendriverfail),
            	    			getString(R.string.setpermission), getString(R.string.exitbtn),
            	    			1, "",RESULT_STARTCAMERA_openprogram);
                }
                else{
                	globalClass.Messagebox(this, getString(R.string.MessageTitle), getString(R.string.opendriverfail),
            	    			getString(R.string.setpermission), getString(R.string.button_cancel),
            	    			1, "",RESULT_STARTCAMERA_set);
                }
            }         
        }
        else
        if (requestCode==RESULT_STARTCAMERA_led){
            if (hasAllPermissionsGranted(grantResults)) {
            	openDriver = openCamera(surfaceHolder, cameraId, RESULT_STARTCAMERA);
            	if (openDriver)		        	
            		CameraManager.get().TORCHonoff(ledimage);
            }
         }
        else
        if (requestCode==RESULT_STARTCAMERA_photo){
            if (hasAllPermissionsGranted(grantResults)) {
            	photoimage();
            }
        }
    }

	/**
	 * Rescales the image so its mapped width equals the screen width, e.g. a mapped width of 540
	 * on a 1080-pixel screen gives scale 2; the scale pivots on the origin, so
	 * checkBorderAndCenterWhenScale then fixes the position.
	 */
	private void widthofscreen(ImageView imageView){
		RectF rectF = getMatrixRectF(imageView);
		float scale=imagewidth/rectF.width();

		mScaleMatrix.postScale(scale, scale);
		checkBorderAndCenterWhenScale(imagewidth,imageheight);
		imageView.setImageMatrix(mScaleMatrix);
	}
	
	/**
	 * Last averaged touch point and pointer count, kept between events to compute drag deltas.
	 */
	float mLastX;
	float mLastY;
	int lastPointerCount;

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		float x=0,y=0;
		
		// Uses the centroid of all pointers, so panning works with any number of fingers.
		int pointerCount=event.getPointerCount();
		
        for (int i = 0; i <pointerCount; i++){
			x+=event.getX(i);
			y+=event.getY(i);
		}
        
		x=x/pointerCount;
		y=y/pointerCount;
		
		// When the pointer count changes, the reference point is reset, so adding or lifting a
		// finger does not make the image jump.
		if (pointerCount!=lastPointerCount){
			mLastX=x;
			mLastY=y;
		}
		
		// Paging is allowed by default; while the image is wider than the screen, moves pan it
		// instead. Paging comes back when the image edge sits at the screen edge in the drag
		// direction, or when dragging is blocked by a pager offset.
		isCanpage=true;
		lastPointerCount=pointerCount;
		
		switch (event.getAction()){
		case MotionEvent.ACTION_MOVE:
			float dx =x-mLastX;
			float dy =y-mLastY;
			
			mLastX= x;
			mLastY= y;
			
			if (mImageView.getDrawable()!=null){
				RectF rectF = getMatrixRectF(mImageView);
				
				if (rectF.width()<=imagewidth)
					isCanpage=true;
				else
					isCanpage=false;
				
				// An axis on which the image fits the screen does not pan.
				if (rectF.width()<=imagewidth)
					dx=0f;
				
				if (rectF.height()<=imageheight)
					dy=0f;
				
				if (dx !=0 || dy !=0){
					if(isCanDrag){
						mScaleMatrix.postTranslate(dx, dy);
						checkBorderAndCenterWhenScale(imagewidth,imageheight);
						mImageView.setImageMatrix(mScaleMatrix);
					}
				}
				
				if (rectF.left == 0f && dx>0)
					isCanpage=true;
				
				if (rectF.right==imagewidth && dx <0)
					isCanpage=true;
				
				if(!isCanDrag)
					isCanpage=true;
			}
			break;
			
		case MotionEvent.ACTION_CANCEL:
			lastPointerCount=0;
			break;
			
		case MotionEvent.ACTION_UP:
			lastPointerCount=0;
			break;
		}
		
		// Events go to the pager only when paging is allowed, but always to the scale detector;
		// returning true keeps the gesture coming here.
		if (isCanpage)
			viewPager.onTouchEvent(event);
		
		
		mScaleGestureDetector.onTouchEvent(event);
		
		return true;
	}
	
	private  ScaleGestureDetector mScaleGestureDetector = null;

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// The tag_first value 0 is set in initimage; while it is 0, pinching is ignored.
		if (mImageView.getTag(R.id.tag_first).equals(0)) 
			return true;
		
		// The current scale is mapped width over screen width, and the factor is cut so the result
		// stays within SCALE_MIN and SCALE_MAX. For example, scale 5 with factor 1.5 would reach
		// 7.5, so the factor becomes 6/5 = 1.2; zoom pivots on the screen center.
		float scale=getMatrixRectF(mImageView).width()/imagewidth;
    	float scaleFactor=detector.getScaleFactor();

    	if (scale * scaleFactor > SCALE_MAX)
            scaleFactor = SCALE_MAX / scale;
        else if(scale*scaleFactor < SCALE_MIN)
            scaleFactor = SCALE_MIN / scale;
        
        mScaleMatrix.postScale(scaleFactor, scaleFactor, imagewidth/2, imageheight/2);
        checkBorderAndCenterWhenScale(imagewidth,imageheight);
        mImageView.setImageMatrix(mScaleMatrix);

        return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		RectF rectF = getMatrixRectF(mImageView);
		
		// Rounding both widths up avoids refitting over fractional differences; an image still
		// narrower than the screen is stretched back to full width.
		if (Math.ceil(rectF.width()) < Math.ceil(imagewidth)){
			widthofscreen(mImageView);
    	}
	}
	
	/**
	 * Computes one translation: on an axis where the image is at least as large as the view, gaps
	 * at the edges are closed, and where it is smaller it is centered. For example, width 1080
	 * with an image 540 wide and right at 700 gives detax = 540 - 700 + 270 = 110, moving left
	 * from 160 to 270.
	 */
	private void checkBorderAndCenterWhenScale(float width,float height){
		float detax=0f;
		float detay=0f;
		RectF rectF = getMatrixRectF(mImageView);
		
		if (rectF.width()>= width){
			if (rectF.left >0)
				detax=-rectF.left;
			if (rectF.right<width)
				detax=width-rectF.right;
		}
		
		if (rectF.height()>=height){
			if (rectF.top >0)
				detay=-rectF.top;
			if (rectF.bottom<height)
				detay=height-rectF.bottom;
		}
		
		if(rectF.width()<width)
			detax=width*0.5f - rectF.right+0.5f*rectF.width();
		
		if(rectF.height()<height)
			detay=height*0.5f - rectF.bottom+0.5f*rectF.height();
		
		mScaleMatrix.postTranslate(detax,detay);
	}
	
	/**
	 * Maps the drawable's intrinsic bounds through mScaleMatrix to get its on-screen rectangle;
	 * with no drawable the rectangle stays all zeros.
	 */
	private RectF getMatrixRectF(ImageView imageView){
		Matrix matrix=mScaleMatrix;
		RectF rectF=new RectF();
		
		Drawable d=imageView.getDrawable();
		if (null !=d){
			rectF.set(0,0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(rectF);
		}
		
		return rectF;
	}
	
	/**
	 * Scale limits relative to the screen width, applied in onScale.
	 */
	public static final float SCALE_MAX = 6.0f;
    public static final float SCALE_MIN = 1.0f;
	
	/**
	 * Builds the single pager page: a placeholder drawable drawn through mScaleMatrix at scale 1
	 * and hidden. This activity is attached as the pager's touch and page listener, so onTouch
	 * sees pager events before the pager does.
	 */
	private void initimage(){
		imagewidth=dm.widthPixels;
        imageheight=dm.heightPixels;
        
        mImageView=new ImageView(this);
        mImageView.setImageResource(R.drawable.none);
        // Value 0 marks the placeholder image, which onScale checks.
        mImageView.setTag(R.id.tag_first,0);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mScaleMatrix=new Matrix();
        mScaleMatrix.setScale(1,1);
        mImageView.setImageMatrix(mScaleMatrix);
        mImageView.setVisibility(View.INVISIBLE);
        
        mScaleGestureDetector=new ScaleGestureDetector(Magnifying.this,Magnifying.this);
        
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnTouchListener(this);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// arg2 is the scroll offset in pixels; only at zero offset, a settled page, may the image
		// be dragged.
		if (arg2 == 0)
         isCanDrag=true;
      else
         isCanDrag=false;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
	}
	
	/**
	 * This is a single page whose view is always mImageView, so add and remove act on that one
	 * view.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View arg0,int arg1,Object arg2) {
			((ViewPager)arg0).removeView(mImageView);
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager)arg0).addView(mImageView);
			return mImageView;
		}

		@Override
		public int getCount() {
			return 1;//返回总的页面数
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
	}

    /**
     * Tracks device rotation into the static Orientation that photoimage passes to takePicture.
     */
    @SuppressWarnings("deprecation")
    private class AlbumOrientationEventListener extends OrientationEventListener {

        public AlbumOrientationEventListener(Context context) {
            super(context);
        }
        
        public AlbumOrientationEventListener(Context context, int rate) {
            super(context,rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            
            // Rounds to the nearest quarter turn with integer division: 314 becomes 359 / 90 * 90
            // = 270, and 316 becomes 360 % 360 = 0.
            orientation=((orientation + 45) / 90 * 90) % 360;
            
            Orientation = orientation;
        }
    }
}
