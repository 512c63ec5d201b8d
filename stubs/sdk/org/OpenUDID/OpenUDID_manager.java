// Stand-in for the OpenUDID library's OpenUDID_manager: sync(Context) reads the app's OpenUDID from its
// SharedPreferences, or makes one (64 random hex digits) and keeps it there; then it is initialized.
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OpenUDID_manager {
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";
	private static String sOpenUDID;
	private static boolean sInitialized = false;

	public static synchronized void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_KEY, null);
		// When no id is stored, the library polls other apps' OpenUDID services and initializes
		// later; here a new random id is made and sync returns initialized.
		if (id == null) {
			byte[] bytes = new byte[32];
			new SecureRandom().nextBytes(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b));
			}
			id = sb.toString();
			prefs.edit().putString(PREF_KEY, id).commit();
		}
		sOpenUDID = id;
		sInitialized = true;
	}

	public static synchronized boolean isInitialized() {
		return sInitialized;
	}

	public static synchronized String getOpenUDID() {
		return sOpenUDID;
	}
}
