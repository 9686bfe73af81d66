package com.example.magnifying;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers that every screen shares.
 */
public class globalClass {

	/**
	 * Points the database at the app's own data folder; this runs before the first new DB().
	 */
	public static void systeminit(Activity activity) {
		DB.path = activity.getFilesDir().getAbsolutePath();
	}

	/**
	 * Opens the Messagebox screen for result, with resultCode as the request code, so that the
	 * caller's onActivityResult can tell the boxes apart even when one closes without a result.
	 */
	public static void Messagebox(Activity activity, String title, String messagetxt, String okbtntxt,
			String cancelbtntxt, int icontype, String resultvalue, int resultCode) {
		Intent intent = new Intent(activity, Messagebox.class);
		intent.putExtra("title", title);
		intent.putExtra("messagetxt", messagetxt);
		intent.putExtra("okbtntxt", okbtntxt);
		intent.putExtra("cancelbtntxt", cancelbtntxt);
		intent.putExtra("icontype", icontype);
		intent.putExtra("resultvalue", resultvalue);
		intent.putExtra("resultCode", resultCode);
		activity.startActivityForResult(intent, resultCode);
	}

	/**
	 * The type of the connected network, or -1 when none is connected.
	 */
	public static int Scannetword(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/**
	 * The lower-case hex MD5 of the text's UTF-8 bytes.
	 */
	public static String stringtoMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
