// Stand-in for the device that runs the game: starts BlackjackActivity under Robolectric as the
// launcher would, after granting the permissions the manifest asks for (as at install).
package com.obveza.blackjack.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.obveza.blackjack.BlackjackActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class Game {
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
		sController = Robolectric.buildActivity(BlackjackActivity.class).setup();
		NativeGame.clear();
		return sController.get();
	}

	/** The running activity's controller, to hand it new intents and resume it. */
	public static ActivityController<BlackjackActivity> controller() {
		return sController;
	}
}
