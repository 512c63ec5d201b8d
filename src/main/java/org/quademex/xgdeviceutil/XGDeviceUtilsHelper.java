/*
 * Provides static device and platform queries for native callers. Nearly every query goes through
 * the activity saved by Init, so Init must run first with a non-null activity. Init also syncs
 * OpenUDID and creates the single alert builder that CreateAlertView reuses. Until then, alerts
 * are silently skipped. Unavailable data comes back as an empty string or a fixed code in several
 * methods, and some values are constants.
 */
package org.quademex.xgdeviceutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.OpenUDID.OpenUDID_manager;
import org.lanritix.xglogger.Log;

public class XGDeviceUtilsHelper {
	private static final String TAG = "XGDeviceUtilsHelper";

	/**
	 * Set only by Init. The methods that read it do not check it for null.
	 */
	private static Activity s_mainActivity = null;
	
	/**
	 * This one builder is shared by every CreateAlertView call, so a title or message passed as
	 * null keeps the value from an earlier dialog. A button passed as null is cleared.
	 */
	static AlertDialog.Builder s_alertDialogBuilder;
	
	//Saves the main activity
	public static void Init(Activity mainActivity)
    {
        s_mainActivity = mainActivity;
		
		// This only probes for Bluetooth and logs the outcome. Any exception is caught, so Init
		// still goes on to the OpenUDID setup.
		try {
			BluetoothAdapter mBluetoothAdapter= BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				Log.d(TAG, "Device does not support Bluetooth");
			}
		} catch (Exception e) {
			Log.w(TAG, "Exception for getting BluetoothAdapter");
		}
		
		//Initialize OpenUDID
		if (s_mainActivity != null) {
			// OpenUDID is synced with the application context. IsOpenUDIDInited and GetOpenUDID
			// later query the same manager.
			OpenUDID_manager.sync(s_mainActivity.getApplicationContext());
			//Create Alert dialog builder for later use
			s_alertDialogBuilder = new AlertDialog.Builder(s_mainActivity);
		}
    }
	
	public static void OpenUrl(String strURL) {
		// Opens any URI some installed app can view. If no activity handles it, startActivity
		// throws.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(strURL));
		s_mainActivity.startActivity(i);
	}

	public static void Vibrate() {
		Vibrator v = (Vibrator) s_mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrate for 500 milliseconds
		v.vibrate(500);
	}

	// Note: need IMEI    
	public static String GetDeviceID() {
		TelephonyManager tm = (TelephonyManager) s_mainActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);     
		return tm.getDeviceId();
	}

	public static String GetDeviceModel() {
		return android.os.Build.MODEL;
	}

	public static String GetOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String GetDevicename() {
		// Always returns null; no device name is looked up.
		return null;
	}

	/**
	 * Returns 0 for no connection, 1 for mobile and 2 for Wi-Fi. CONNECTING counts as connected,
	 * and mobile wins when both are up. A network the device lacks (no info) counts as down.
	 */
	public static int GetNetworkStatus() {
		ConnectivityManager conMan = (ConnectivityManager) s_mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

		//mobile
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State mobile = (mobileInfo != null) ? mobileInfo.getState() : State.UNKNOWN;

		//wifi
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State wifi = (wifiInfo != null) ? wifiInfo.getState() : State.UNKNOWN;

		// Mobile is tested first. Example: mobile DISCONNECTED with Wi-Fi CONNECTING gives 2,
		// while mobile CONNECTING with Wi-Fi CONNECTED gives 1.
		int result = 0;
		if(mobile == State.CONNECTED||mobile==State.CONNECTING)
		{
			result = 1;
		}else if(wifi == State.CONNECTED ||wifi==State.CONNECTING) 
		{
			result = 2;
		}
		return result;
	}

	public static int GetDeviceOrientation() {
		// Always returns 1, whatever the device's actual orientation.
		return 1;
	}

	public static String GetAppVersion() {
		PackageInfo pInfo = null;
		try {
			pInfo = s_mainActivity.getPackageManager().getPackageInfo(s_mainActivity.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}   
		return pInfo.versionName;
	}

	//Mac address
    public static String GetMACAddress() {
    	// Returns an empty string when there is no adapter or the lookup throws. Otherwise it
    	// returns the Bluetooth adapter's reported address.
    	String deviceMacAddress = "";
    	try {
    		BluetoothAdapter mBluetoothAdapter= BluetoothAdapter.getDefaultAdapter();
    		if (mBluetoothAdapter == null) {
    			Log.d(TAG, "Device does not support Bluetooth");
    		} else {
    			deviceMacAddress = mBluetoothAdapter.getAddress();
    			Log.d(TAG, "Can get Bluetooth mac address");
    		}
    	} catch (Exception e) {
    		Log.w(TAG, "Exception for getting BluetoothAdapter");
    	}			
		return deviceMacAddress;
    }
    
    //Current date and time format is: "dd.MM.yy kk:mm:ss"
    public static String GetCurrentDateAndTime() {
    	return DateFormat.format("dd.MM.yy kk:mm:ss", new Date().getTime()).toString();
    }
    
    /**
     * SMS and phone availability both rest only on the telephony feature, so the two methods
     * always agree.
     */
    public static boolean IsSMSAvailable() {
    	return s_mainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean IsEmailAvailable() {
    	// True when at least one activity accepts an ACTION_SEND intent of type text/html. No
    	// particular mail app is required.
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/html");
    	PackageManager packageManager = s_mainActivity.getPackageManager();
    	List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
    	return list.size() != 0;
    }

    public static boolean IsCameraAvailable() {
    	return s_mainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean IsPhoneAvailable() {
    	return s_mainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean IsJailBroken() {
    	// The device counts as rooted when any of three checks passes. The build tags may contain
    	// test-keys, Superuser.apk may exist under /system/app, or ExecShell may return a non-null
    	// result for the su check. Evaluation stops at the first true.
    	return (checkRootMethod1() || checkRootMethod2() || checkRootMethod3());
    }

    //return total external storage size in gigabytes
    public static float GetDiskSpace() {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Computes total external storage size (block size times block count), not free space.
			// The long cast keeps the product from overflowing int. Example: 4096-byte blocks
			// times 2,621,440 blocks is 10,737,418,240 bytes, which divided by 1024 three times
			// gives 10.0.
			long bytesAvailable = (long) stat.getBlockSize() * stat.getBlockCount();
			return bytesAvailable / (1024.f * 1024.f) / 1024.f;
    }

    public static float GetCurrentBettery() {
    	// A null receiver returns the last sticky battery broadcast without registering anything.
    	Intent batteryIntent = s_mainActivity.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		double scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		double level = -1;
		// The result is level over scale, times 100. Example: level 45 of scale 200 gives 0.225,
		// returned as 22.5. Missing extras or a scale of zero or less leave level at -1, which
		// comes out as -100.
		if (rawlevel >= 0 && scale > 0) {
			level = rawlevel / scale;
		}
		return (float)level * 100.0f;
    }

    public static String GetPackageName() {
    	return s_mainActivity.getPackageName();
    }

    public static String GetDocumentDirectory() {
    	return s_mainActivity.getFilesDir().getAbsolutePath();
    }

    public static String GetCacheDirectory() {
    	return s_mainActivity.getCacheDir().getAbsolutePath();
    }

    public static String GetExternalDirectory(int iExternalDirType) {
    	String sDirType = "";
    	boolean bIsApplicationDocument = false;
		// Codes 1 to 9 pick a public Environment directory and 10 picks the app's external files
		// directory. Any other code leaves sDirType empty and yields an empty string.
		switch (iExternalDirType) {
		case 1:	//DIRECTORY_MUSIC
			sDirType = Environment.DIRECTORY_MUSIC;
			break;
		case 2: //DIRECTORY_PODCASTS
			sDirType = Environment.DIRECTORY_PODCASTS;
			break;
		case 3:	//DIRECTORY_RINGTONES
			sDirType = Environment.DIRECTORY_RINGTONES;
			break;
		case 4:	//DIRECTORY_ALARMS
			sDirType = Environment.DIRECTORY_ALARMS;
			break;
		case 5:	//DIRECTORY_NOTIFICATIONS
			sDirType = Environment.DIRECTORY_NOTIFICATIONS;
			break;
		case 6:	//DIRECTORY_PICTURES
			sDirType = Environment.DIRECTORY_PICTURES;
			break;
		case 7:	//DIRECTORY_MOVIES
			sDirType = Environment.DIRECTORY_MOVIES;
			break;
		case 8:	//DIRECTORY_DOWNLOADS
			sDirType = Environment.DIRECTORY_DOWNLOADS;
			break;
		case 9:	//DIRECTORY_DCIM
			sDirType = Environment.DIRECTORY_DCIM;
			break;
		// Falls through into default, which only breaks. The flag alone sends this code down the
		// app-directory path.
		case 10: //Application document external path
			bIsApplicationDocument = true;
		default:
			break;
		}

		if (bIsApplicationDocument) {
			// Null while external storage is unavailable; then "" as for an unknown code.
			File dir = s_mainActivity.getExternalFilesDir(null);
			return (dir != null) ? dir.getAbsolutePath() : "";
		}

		// In case of we can not found the external folder for the enum
		if (sDirType.equals("")) {
			return "";
		}
		
		// Returns the public directory path without creating the directory.
		return Environment.getExternalStoragePublicDirectory(sDirType).getAbsolutePath();
    }

    public static boolean IsResourceExisted(String sResourceName, String sSubDirectory) {
    	boolean bExisted = false;
    	try {
			// Lists the given asset subdirectory and looks for an exact name match. An IOException
			// leaves the result false.
			bExisted = Arrays.asList(s_mainActivity.getResources().getAssets().list(sSubDirectory)).contains(sResourceName);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return bExisted;
    }
    
    public static boolean IsOpenUDIDInited() {
    	return OpenUDID_manager.isInitialized();
    }
    
    public static String GetOpenUDID() {
    	return OpenUDID_manager.getOpenUDID();
    }
    
    public static String GetAndroidID() {
    	return Secure.getString(s_mainActivity.getContentResolver(), Secure.ANDROID_ID);
    }
    
    /**
     * Builds and shows the dialog on the UI thread, so callers may use any thread. A null title or
     * message skips that part; a null button is not shown. Each button hands
     * pIXGDeviceUtilsHandler back to native code with 1 for positive, 2 for neutral or 3 for
     * negative.
     */
    public static void CreateAlertView(final String strTitle, 
    		final String strMessage, 
    		final String strPositiveButtonTitle, 
    		final String strNeutralButtonTitle, 
    		final String strNegativeButtonTitle, 
    		final int pIXGDeviceUtilsHandler) {
        s_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// Nothing is shown when Init never created the builder.
            	AlertDialog.Builder alert = s_alertDialogBuilder;
            	if (alert != null) {
            		if (strTitle != null) {
            			alert.setTitle(strTitle);
            		}
            		if (strMessage != null) {
            			alert.setMessage(strMessage);
            		}
            		if (strPositiveButtonTitle != null) {
                        alert.setPositiveButton(strPositiveButtonTitle, new PositiveButtonListener(pIXGDeviceUtilsHandler));
            		} else {
            			alert.setPositiveButton(null, null);
            		}
            		if (strNeutralButtonTitle != null) {
            			alert.setNeutralButton(strNeutralButtonTitle, new NeutralButtonListener(pIXGDeviceUtilsHandler));
            		} else {
            			alert.setNeutralButton(null, null);
            		}
            		if (strNegativeButtonTitle != null) {
            			alert.setNegativeButton(strNegativeButtonTitle, new NegativeButtonListener(pIXGDeviceUtilsHandler));
            		} else {
            			alert.setNegativeButton(null, null);
            		}
            		// Each call to show builds a new dialog from the builder's current settings.
            		alert.show();
            	}
            }
        });
	}
    
    //Check for root user
  	private static boolean checkRootMethod1() {
          // Build tags containing test-keys mark a build signed with test keys rather than release
          // keys.
          String buildTags = android.os.Build.TAGS;
          if (buildTags != null)
              return buildTags.contains("test-keys");
          else
              return false;
      }
      private static boolean checkRootMethod2() {
          try {
              File file = new File("/system/app/Superuser.apk");
              if (file.exists()) {
                  return true;
              }
          }
          catch (Exception e) {     }
          return false;
      }
      private static boolean checkRootMethod3() {
          // Any non-null result from ExecShell counts as finding su, whatever that result
          // contains.
          if (new ExecShell().executeCommand(ExecShell.SHELL_CMD.check_su_binary) != null)
              return true;
          else
              return false;
      }
}
