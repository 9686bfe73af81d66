/*
 * Splash screen that either shows a splash ad or simply waits a minimum time before closing. The
 * "adname" extra chooses: "1", also the default with no extras, starts the ad SDK and fetches an
 * ad into the container; any other value only runs delayexit. Extras can replace the app and
 * placement ids, and their presence turns on a location permission request on API 23 and above,
 * with the fetch done once the permission is held or after the dialog returns. The ad callbacks
 * hide the placeholder image when an ad appears, close the screen on dismissal and fall back to
 * delayexit when there is no ad.
 */
package com.example.magnifying;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class LogoActivity extends Activity implements SplashADListener, View.OnClickListener{
    /**
     * Replaced by a non-empty "appid" extra.
     */
    String APPID="YOUR_APP_ID";
    /**
     * Replaced by a non-empty "postid" extra.
     */
    String postId="YOUR_POS_ID";
    boolean getpermissionlist = false;
    private ImageView imageview;
    /**
     * Never set to true in this class, so fetchSplashAD always shows the ad in the container.
     */
    private boolean loadAdOnly = false;
    private TextView skipView;
    private ViewGroup container;
    private SplashAD splashAD;
    /**
     * Minimum splash time in milliseconds when no ad is shown.
     */
    private int minSplashTimeWhenNoAD = 3000;
    /**
     * Start of the wait, measured by delayexit.
     */
    private long fetchSplashADTime = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    private static final String SKIP_TEXT = "跳过  %d";
    /**
     * Request code for the permission dialog, matched in onRequestPermissionsResult.
     */
    private final int RESULT_tengxin =1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams. FLAG_FULLSCREEN, WindowManager.LayoutParams. FLAG_FULLSCREEN);
        setContentView(R.layout.activity_logo);
        imageview=(ImageView)findViewById(R.id.splash_holder);
        container = (ViewGroup) this.findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);
        getpermissionlist = false;
        Bundle bundle = this.getIntent().getExtras();
        String adname = "1";
        if (bundle != null) {
            adname = bundle.getString("adname");
            if (TextUtils.isEmpty(adname)) adname = "1";
            String s = bundle.getString("appid");
            if (!TextUtils.isEmpty(s)) APPID = s;
            s = bundle.getString("postid");
            if (!TextUtils.isEmpty(s)) postId = s;
            // The permission request only happens when the screen was launched with extras.
            getpermissionlist = true;
        }
        if (adname.equals("1")) {
            GDTADManager.getInstance().initWith(this, APPID);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&getpermissionlist) {
                // True means already granted, so the fetch runs now; otherwise the dialog is
                // opened and the fetch waits for onRequestPermissionsResult.
                if (checkAndRequestPermission(new String[] { Manifest.permission.ACCESS_FINE_LOCATION}
                        ,false, RESULT_tengxin)) {
                    fetchSplashAD(this, container, skipView, postId, this, 0);
                }
            } else {
                fetchSplashAD(this, container, skipView, postId, this, 0);
            }
        } else if (adname.equals("2")) {
            fetchSplashADTime = System.currentTimeMillis();
            delayexit();
        } else {
            fetchSplashADTime = System.currentTimeMillis();
            delayexit();
        }
    }

    private void fetchSplashAD(Activity acitivity, ViewGroup adContainer, View skipContainer, String posId, SplashADListener adListener, int fetchDelay) {
        fetchSplashADTime = System.currentTimeMillis();
        splashAD = new SplashAD(acitivity, skipContainer, posId, adListener, fetchDelay);
        if (loadAdOnly) {
            splashAD.fetchAdOnly();
        } else {
            splashAD.fetchAndShowIn(adContainer);
        }
    }
    @Override
    public void onADPresent() {
        imageview.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        // Shows whole seconds left: 2600 ms gives 2.6, which rounds to 3.
        skipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));
    }
    @Override
    public void onADExposure() {
        imageview.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onADLoaded(long expireTimestamp) {
        imageview.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onADDismissed() {
        next();
    }
    @Override
    public void onNoAD(AdError error) {
        delayexit();
    }
    @Override
    public void onADClicked() {

    }
    @Override
    public void onClick(View v) {

    }
    private void next() {
        finish();
        overridePendingTransition(-1,-1);
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing Back keeps the user on the splash until it closes itself.
        if (keyCode == KeyEvent.KEYCODE_BACK ||  keyCode == KeyEvent.KEYCODE_HOME) return true;
        return super.onKeyDown(keyCode, event);
    }
    private void delayexit(){
        // Example: started 1200 ms ago gives a further wait of 3000 - 1200 = 1800 ms; after 3500
        // ms the wait is 1 ms.
        long alreadyDelayMills = System.currentTimeMillis() - fetchSplashADTime;//已经等待的时间
        long shouldDelayMills = alreadyDelayMills > minSplashTimeWhenNoAD ? 1 : minSplashTimeWhenNoAD - alreadyDelayMills;//还需要等待的时间
        Runnable runnable = new Runnable() {
            public void run() {
                next();
            }
        };
        handler.postDelayed(runnable, shouldDelayMills);
    }
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending delayexit runnable so next() is not called after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        container.removeAllViews();
        container = null;
        splashAD = null;
        System.gc();
    }


    /**
     * Returns true only if every permission is already granted; with reject false the missing ones
     * are requested, and true would only check.
     */
    private boolean checkAndRequestPermission(String[] permissions, boolean reject, int resultCode) {
        List<String> requestAgainList = new ArrayList<>();// 需要去请求的权限

        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestAgainList.add(permission);
            }
        }
        if (requestAgainList.size() == 0) {// 如果需要请求的权限个数为空，表示所有需要的权限都被授过了，直接执行成功后的回调
            return true;
        }

        if (!reject) {
            String[] p = new String[requestAgainList.size()];
            requestAgainList.toArray(p);
            requestPermissions( p, resultCode);// 申请权限
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case RESULT_tengxin:
                // The ad is fetched whether or not the permission was granted.
                fetchSplashAD(this, container, skipView, postId, this, 0);
        }
    }



}
