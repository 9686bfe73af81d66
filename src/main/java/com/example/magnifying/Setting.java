/*
 * Shows the settings menu and routes its buttons: the first two open sub-screens for a result, the
 * third opens feedback, and the fourth runs the server version check. The check's callback shows a
 * message box. When any screen started from here returns result code 7, Update starts. The return
 * button and the Back key both close the screen.
 */
package com.example.magnifying;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * The menu button's screen: screen mode, background, feedback and the version check.
 */
public class Setting extends Activity implements View.OnClickListener {
	final int _showmode = 1;
	final int _backup = 2;
	/**
	 * Used three ways for the update offer: as the box's request code, as its result value text
	 * "7", and as the result code that onActivityResult waits for.
	 */
	final int _updateversion = 7;
	private final Scanversion scanversion = new Scanversion();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ImageButton returnbtn = (ImageButton) findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(this);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.button3).setOnClickListener(this);
		Button versionbtn = (Button) findViewById(R.id.button4);
		versionbtn.setText(getString(R.string.menu_version, StaticValue.getversion()));
		versionbtn.setOnClickListener(this);
		// Called only after a reply that could be read; on a failed request or an unreadable reply
		// nothing is shown. State 1 means the server's version is newer by Scanversion.isnewer,
		// e.g. "2.4831" against an installed "2.4830".
		scanversion.setback(new Scanversion.MyInterface() {
			@Override
			public void scanversionback(int state, String versionstr) {
				if (state == 1) {
					globalClass.Messagebox(Setting.this, getString(R.string.upload_titletxt),
							StaticValue.getupdatetxt(), getString(R.string.button_upload), getString(R.string.button_cancel),
							2, String.valueOf(_updateversion), _updateversion);
				} else {
					globalClass.Messagebox(Setting.this, getString(R.string.MessageTitle),
							getString(R.string.version_current), "", "", 2, "", 0);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.button1:
			intent.setClass(this, Menushow.class);
			startActivityForResult(intent, _showmode);
			break;
		case R.id.button2:
			intent.setClass(this, Backupset.class);
			startActivityForResult(intent, _backup);
			break;
		case R.id.button3:
			intent.setClass(this, Inquiry.class);
			startActivity(intent);
			break;
		case R.id.button4:
			scanversion.scanappversion(this);
			break;
		// Of the views given this listener, only the return button has no case of its own, so it
		// closes the screen here.
		default:
			exitme();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tests the result code, not the request code, so any screen started from here that
		// returns 7 opens Update.
		if (resultCode == _updateversion) {
			Intent intent = new Intent();
			intent.setClass(this, Update.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitme();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitme() {
		finish();
		overridePendingTransition(-1, -1);
	}
}
