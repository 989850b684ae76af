package net.ixtalio.api;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small helpers shared by the apps: the version name, decimal rounding and app-private files.
 */
public class IxtalioTools {

	/**
	 * The manifest's versionName, or "" when the package cannot be found.
	 */
	public static String getVersionNumber(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Rounds to the given number of decimal places: round(66.666, 2) is 66.67.
	 */
	public static double round(double value, int places) {
		double factor = Math.pow(10, places);
		return Math.round(value * factor) / factor;
	}

	/**
	 * Reads the whole app-private file; throws when there is none.
	 */
	public static byte[] loadByteArrayFromFile(Context context, String filename) throws IOException {
		FileInputStream in = context.openFileInput(filename);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Writes data to an app-private file, replacing what was there.
	 */
	public static void saveByteArrayToFile(Context context, String filename, byte[] data) throws IOException {
		FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
