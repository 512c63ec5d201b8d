/*
 * Records whether the build is a release build, hands the handler to the native-call bridge, and
 * makes sure a copy of the bundled "shop.db" asset exists on disk, keeping its path for getDbPath.
 * Release builds put the copy under the app's private data directory; other builds put it under
 * external storage, in a folder named after the package. Errors are logged and never thrown to the
 * caller.
 */
package org.lanritix.xgshop.amazoniap;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.lanritix.xglogger.Log;

public class XGAmazonHelper
{
	private static final String TAG = "XGAmazonHelper";

	/**
	 * Set only by init, and read by initDB to choose the target directory.
	 */
	private static boolean _isRelease = false;
	/**
	 * Null until initDB runs, then set before the copy is tried, so a non-null path does not prove
	 * that the file exists.
	 */
	private static String dbPath;
	
	public static boolean isRelease()
	{
		return _isRelease;
	}
	/**
	 * Order matters: _isRelease must be set before initDB runs, because initDB reads it to pick
	 * the directory.
	 */
	public static void init(Activity baseActivity,
							Handler handler,
							boolean isRelease)
	{
		_isRelease = isRelease;
		XGAmazonIAPCpp2Java.init(handler);
		initDB(baseActivity);
	}
	
	public static String getDbPath()
	{
		return dbPath;
	}
	
	public static void initDB(Activity baseActivity)
	{
		try
		{
			String dbName = "shop.db";
			InputStream inputStream = null;
			OutputStream outputStream = null;
			AssetManager assetManager = baseActivity.getAssets();
			String pathPrefix = "";
			if (isRelease()) {
				// For a package named org.sample.game this gives
				// /data/data/org.sample.game/assets/shop.db.
				pathPrefix = "/data/data/" + baseActivity.getApplicationContext().getPackageName() + "/assets/";
			}
			else {
				pathPrefix = Environment.getExternalStorageDirectory() + "/" + baseActivity.getApplicationContext().getPackageName() + "/assets/";
			}
			dbPath =  pathPrefix + dbName;
			File folder = new File(pathPrefix);
			File dbFile = new File(pathPrefix, dbName);

			Log.d(TAG, "dbPath=" + dbPath);
			
			// The asset is copied only once; an existing file is never overwritten. The copy is
			// written beside it and renamed when complete, so a failed copy leaves no database.
			if (!dbFile.exists()) {
				if (!folder.exists()) {
					// If the folder cannot be created, opening the output stream below throws, and
					// the catch logs it.
					folder.mkdirs();
				}
				try {
					inputStream = assetManager.open(dbName);
					File tmpFile = new File(pathPrefix, dbName + ".tmp");
					outputStream = new FileOutputStream(tmpFile);
					byte[] byteBuffer = new byte[1024];
					int readCount = 0;

					// Only readCount bytes of each 1 KB read are written, so a short final chunk
					// is not padded.
					while ((readCount = inputStream.read(byteBuffer)) != -1) {
						outputStream.write(byteBuffer, 0, readCount);  
					}
					// Closed before the rename so every byte is on disk first; the second close in
					// finally has no effect on a FileOutputStream.
					outputStream.close();
					if (!tmpFile.renameTo(dbFile)) {
						throw new IOException("cannot rename " + tmpFile);
					}
					Log.d(TAG, "copy db success");
				} catch (Exception e) {
					Log.e(TAG, "Fail to copy the assets file", e);
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
						if (outputStream != null) {
							outputStream.close();
						}  
					} catch (IOException e1) {
						Log.e(TAG, "fail to close the file stream");
					}
				}
			} else {
				Log.d(TAG, "db exist");
			}
		}
		catch (Exception e)
		{
			// Any other failure, such as a null activity, is logged here, and init still returns
			// normally.
			Log.e(TAG, "initDB", e);
		}
	}
}
