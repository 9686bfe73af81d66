package com.example.magnifying;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks the app's server for its latest version. The reply's first row holds the version, the
 * update text, the ask-at-once flag, the update's file and the splash settings of setup slots
 * 5-8 (adname, appid, postid and the splash interval in ms).
 */
public class Scanversion {

	public interface MyInterface {
		void scanversionback(int state, String versionstr);
	}

	private MyInterface back;

	public void setback(MyInterface back) {
		this.back = back;
	}

	public void scanappversion(Activity activity) {
		Map<String, String> param = new LinkedHashMap<String, String>();
		param.put("0-action", "version");
		param.put("0-DeviceSystem", "android");
		param.put("0-Tag", "Magnifying");
		httpjson jsontask = new httpjson(activity.getString(R.string.app_url));
		jsontask.setTaskHandler(new httpjson.HttpTaskHandler() {
			@Override
			public void taskSuccessful(ArrayList<String[]> result, String msg) {
				try {
					String[] row = result.get(0);
					StaticValue.setupdateinfo(row[1], row[2], row[3]);
					for (int slot = setup.adname; slot <= setup.adinittime; slot++) {
						setup.savesetupinfo(row[slot - 1], slot);
					}
					back.scanversionback(isnewer(row[0], StaticValue.getversion()) ? 1 : 0, row[0]);
				} catch (Exception e) {
				}
			}

			@Override
			public void taskFailed(String msg) {
			}
		});
		jsontask.setparam(param);
		jsontask.execute("version.php");
	}

	/**
	 * Compares dotted versions part by part as numbers: "2.4831" is newer than "2.4830".
	 */
	static boolean isnewer(String server, String installed) {
		String[] a = server.split("\\.");
		String[] b = installed.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}
}
