package com.example.magnifying;

/**
 * The installed version, and what the version check learnt of the newer one.
 */
public class StaticValue {
	private static String version = "";
	private static String updatetxt = "";
	private static String autoupdatemessage = "";
	private static String updatefile = "";
	private static boolean updating = false;

	public static void setupversion(String value) {
		version = value;
	}

	public static String getversion() {
		return version;
	}

	/**
	 * What the server says of its latest version: the text shown, "Y" to ask at once, and the
	 * update's file on the server.
	 */
	public static void setupdateinfo(String txt, String autoupdate, String file) {
		updatetxt = txt;
		autoupdatemessage = autoupdate;
		updatefile = file;
	}

	public static String getupdatetxt() {
		return updatetxt;
	}

	public static String getautoupdatemessage() {
		return autoupdatemessage;
	}

	public static String getupdatefile() {
		return updatefile;
	}

	public static void setupdating(boolean value) {
		updating = value;
	}

	public static boolean getupdating() {
		return updating;
	}
}
