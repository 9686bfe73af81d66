/*
 * Downloads the file that the version check named, from the app's server URL into the external
 * cache folder under the same name, while the Loading screen shows. The copy runs on an
 * AsyncTask's worker thread. Afterwards, on the main thread, it raises Loading.isclose and clears
 * the updating flag. It then either shows a failure box or opens the file with the package
 * installer, and finishes in both cases.
 */
package com.example.magnifying;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the newer version from the app's server while Loading shows, then hands it to the
 * package installer.
 */
public class Update extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StaticValue.setupdating(true);
		Loading.isclose = false;
		Intent loading = new Intent(this, Loading.class);
		loading.putExtra("title", getString(R.string.loading));
		startActivity(loading);
		String name = StaticValue.getupdatefile();
		// params[0] is the download URL and params[1] the local path.
		new Download().execute(getString(R.string.app_url) + name, new File(getExternalCacheDir(), name).getPath());
	}

	private class Download extends AsyncTask<String, Integer, File> {
		@Override
		protected File doInBackground(String... params) {
			File file = new File(params[1]);
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(15000);
				// Any status but 200, or any exception below, yields null, which onPostExecute
				// shows as a failed download.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int size;
					while ((size = in.read(buffer)) != -1) {
						out.write(buffer, 0, size);
					}
				} finally {
					out.close();
					in.close();
				}
				conn.disconnect();
				return file;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(File file) {
			Loading.isclose = true;
			StaticValue.setupdating(false);
			if (file == null) {
				globalClass.Messagebox(Update.this, getString(R.string.MessageTitle), getString(R.string.downloadfail),
						"", "", 1, "", 0);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// The installer starts in a task of its own, since this activity finishes right
				// after.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			finish();
		}
	}
}
