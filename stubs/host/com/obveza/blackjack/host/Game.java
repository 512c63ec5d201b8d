// Stand-in for the device that runs the game: gives it what a phone has (battery, storage, ids,
// Bluetooth, telephony and camera), then starts BlackjackActivity under Robolectric as the launcher
// would, after granting the permissions the manifest asks for (as at install).
package com.obveza.blackjack.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obveza.blackjack.BlackjackActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Fakes device state before setup() runs the activity's lifecycle, so the game reads these values
 * from its first onCreate; NativeGame.clear() afterwards drops the native calls made during
 * start-up, leaving only those a test triggers.
 */
public class Game {
	public static final int BATTERY_LEVEL = 36;
	public static final int BATTERY_SCALE = 50;
	/** Blocks of ShadowStatFs.BLOCK_SIZE (4096) bytes: 16 GB of external storage, 5 GB free. */
	public static final int STORAGE_BLOCKS = 4194304;
	public static final int STORAGE_FREE_BLOCKS = 1310720;
	public static final String ANDROID_ID = "3f2a9c41d07b5e86";
	public static final String DEVICE_ID = "351756051523999";
	public static final String BLUETOOTH_ADDRESS = "3C:5A:B4:12:7E:90";

	private static ActivityController<BlackjackActivity> sController;

	public static BlackjackActivity start() {
		Application app = RuntimeEnvironment.getApplication();
		try {
			String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (permissions != null) {
				shadowOf(app).grantPermissions(permissions);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, BATTERY_LEVEL).putExtra(BatteryManager.EXTRA_SCALE, BATTERY_SCALE));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), STORAGE_BLOCKS, STORAGE_FREE_BLOCKS,
				STORAGE_FREE_BLOCKS);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(BLUETOOTH_ADDRESS);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ActivityController<BlackjackActivity> controller = Robolectric.buildActivity(BlackjackActivity.class);
		// Each context has its own TelephonyManager: the activity's is the one the game asks.
		shadowOf(controller.get().getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
		sController = controller.setup();
		NativeGame.clear();
		return sController.get();
	}

	/** The running activity's controller, to hand it new intents and resume it. */
	public static ActivityController<BlackjackActivity> controller() {
		return sController;
	}
}
