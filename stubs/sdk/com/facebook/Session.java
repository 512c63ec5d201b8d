// Stand-in for the Facebook SDK 3.x Session: sign-in with an access token cached in
// SharedPreferences. Logging in acts as if the user accepted at once: no login screen is shown.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Session {
	private static final String TAG = "FacebookSession";
	private static final String PREFS = "facebook_session_cache";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_PERMISSIONS = "permissions";

	private static volatile Session activeSession;

	private final SharedPreferences prefs;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private volatile SessionState state;
	private volatile String accessToken;
	private volatile List<String> permissions = new ArrayList<String>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;
		private List<String> permissions;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public Session(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		accessToken = prefs.getString(KEY_TOKEN, null);
		if (accessToken != null) {
			permissions = split(prefs.getString(KEY_PERMISSIONS, ""));
			state = SessionState.CREATED_TOKEN_LOADED;
		} else {
			state = SessionState.CREATED;
		}
		Log.d(TAG, "new session: " + state);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Opens from the cached token; with none, logs in only when allowLoginUI is true. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		if (session.state == SessionState.CREATED_TOKEN_LOADED) {
			setActiveSession(session);
			session.open(callback, session.accessToken, session.permissions);
		} else if (allowLoginUI) {
			setActiveSession(session);
			session.openForRead(new OpenRequest(activity).setCallback(callback));
		} else {
			Log.d(TAG, "openActiveSession: no cached token and no login allowed");
			return null;
		}
		return session;
	}

	public void openForRead(OpenRequest request) {
		if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
			throw new UnsupportedOperationException("Cannot open a session in state " + state);
		}
		List<String> asked = request.permissions == null ? new ArrayList<String>() : new ArrayList<String>(request.permissions);
		Log.i(TAG, "login accepted with permissions " + asked);
		open(request.callback, newToken(), asked);
	}

	private void open(StatusCallback callback, String token, List<String> granted) {
		changeState(SessionState.OPENING, callback);
		accessToken = token;
		permissions = granted;
		save();
		changeState(SessionState.OPENED, callback);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (!state.isOpened()) {
			throw new UnsupportedOperationException("Session is not open: " + state);
		}
		List<String> granted = new ArrayList<String>(permissions);
		for (String p : request.permissions) {
			if (!granted.contains(p)) {
				granted.add(p);
			}
		}
		Log.i(TAG, "publish permissions granted: " + request.permissions);
		accessToken = newToken();
		permissions = granted;
		save();
		changeState(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	public void closeAndClearTokenInformation() {
		prefs.edit().clear().commit();
		accessToken = null;
		permissions = new ArrayList<String>();
		if (!state.isClosed()) {
			changeState(SessionState.CLOSED, null);
		}
	}

	/** No login screen is ever started, so no result belongs to this session. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + ": no login pending");
		return false;
	}

	public void addCallback(StatusCallback callback) {
		synchronized (callbacks) {
			if (!callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}
	}

	public void removeCallback(StatusCallback callback) {
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(permissions);
	}

	/**
	 * Callbacks run synchronously on the calling thread before this returns, so OPENING and OPENED
	 * both arrive inside the one open call. The SDK instead posts each state change to the
	 * callbacks through a Handler.
	 */
	private void changeState(SessionState newState, StatusCallback requestCallback) {
		Log.d(TAG, state + " -> " + newState);
		state = newState;
		List<StatusCallback> toCall = new ArrayList<StatusCallback>();
		if (requestCallback != null) {
			toCall.add(requestCallback);
		}
		synchronized (callbacks) {
			for (StatusCallback c : callbacks) {
				if (c != requestCallback) {
					toCall.add(c);
				}
			}
		}
		for (StatusCallback c : toCall) {
			c.call(this, newState, null);
		}
	}

	private void save() {
		prefs.edit().putString(KEY_TOKEN, accessToken)
				.putString(KEY_PERMISSIONS, TextUtils.join(",", permissions)).commit();
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static List<String> split(String s) {
		return s.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(s.split(",")));
	}
}
