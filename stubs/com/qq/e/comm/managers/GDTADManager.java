/*
 * Stand-in for the Tencent ad SDK's manager: initWith only keeps the app id, as no ad service is
 * reached.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {
	private static final GDTADManager instance = new GDTADManager();
	private String appId;

	public static GDTADManager getInstance() {
		return instance;
	}

	public void initWith(Context context, String appId) {
		this.appId = appId;
	}
}
