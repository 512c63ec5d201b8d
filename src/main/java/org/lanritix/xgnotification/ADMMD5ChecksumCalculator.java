/*
 * Has one stateless method, so a new instance can be made for each check.
 */
package org.lanritix.xgnotification;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import org.lanritix.xglogger.Log;

/**
 * Computes an ADM message checksum the way the ADM server makes adm_message_md5: the pairs sorted
 * by key, each written key:value, joined by commas, MD5 over the UTF-8 bytes, then Base64.
 */
public class ADMMD5ChecksumCalculator {
	private static final String TAG = "ADMMD5ChecksumCalculator";

	public String calculateChecksum(Map<String, String> input) {
		StringBuilder pairs = new StringBuilder();
		// Copying into a TreeMap orders the pairs by key, so the input map's order does not
		// matter: {b=2, a=1} becomes a:1,b:2. A null key makes the copy throw, and a null value is
		// written as the word null.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(input).entrySet()) {
			// The comma goes only between pairs, never before the first or after the last.
			if (pairs.length() > 0)
				pairs.append(',');
			pairs.append(entry.getKey()).append(':').append(entry.getValue());
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(pairs.toString().getBytes("UTF-8"));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "calculateChecksum: " + e.toString());
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "calculateChecksum: " + e.toString());
		}
		// Reached only when MD5 or UTF-8 is not available; the caller gets null instead of an
		// exception.
		return null;
	}
}
