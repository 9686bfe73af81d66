/*
 * Stand-in for the Tencent ad SDK's splash ad. An ad service is not rebuilt here: this one never
 * has an ad to serve, so every fetch answers onNoAD.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
	private final SplashADListener listener;

	public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
		this.listener = listener;
	}

	public void fetchAdOnly() {
		listener.onNoAD(new AdError());
	}

	public void fetchAndShowIn(ViewGroup container) {
		listener.onNoAD(new AdError());
	}
}
