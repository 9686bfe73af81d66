/*
 * Shows a loading screen with an optional "title" extra and closes it when other code sets the
 * static isclose flag, which a timer checks once per second, or when Back is pressed. instance
 * exposes the most recently created screen to other code.
 */
package com.example.magnifying;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Loading extends Activity {
    public static Activity instance = null;
    /**
     * Set from elsewhere to ask the screen to close; nothing in this class sets it back to false.
     */
    public static boolean isclose = false;

    /**
     * Runs on the timer's own thread, not the UI thread; it cancels itself so the check stops once
     * the screen closes.
     */
    TimerTask task=new TimerTask() { @Override
    public void run() {
        if (isclose) {
            this.cancel();
            finish();
            overridePendingTransition(-1,-1);
        }
    }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_loading);
        instance = this;
        TextView title = (TextView) findViewById(R.id.title);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null ) {
            title.setText(bundle.getString("title"));
        }else {
            title.setText("");
        }
        // The argument true makes the timer thread a daemon.
        Timer timer=new Timer(true);//新开一个线程
        // First check after 1000 ms, then every 1000 ms.
        timer.schedule(task, 1000, 1000);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            task.cancel();
            finish();
            overridePendingTransition(-1,-1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
