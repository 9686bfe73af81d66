/*
 * Stand-in for the Baidu analytics SDK's StatService, which no registry serves. It sends nothing:
 * start only logs that the app's analytics session began.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	public static void start(Context context) {
		Log.i("StatService", "start " + context.getPackageName());
	}
}
