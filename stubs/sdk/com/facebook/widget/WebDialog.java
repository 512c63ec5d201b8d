// Stand-in for the Facebook SDK 3.x WebDialog (feed and requests dialogs): built only on an open
// session; shown, it completes as if the user sent it, writing the post or the app requests to the
// in-memory GraphStore.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.GraphStore;
import com.facebook.Session;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class WebDialog extends Dialog {
	private static final String TAG = "FacebookWebDialog";

	private final String action;
	private final Session session;
	private final Bundle params;
	private final OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static class Builder<T extends Builder<T>> {
		private final Context context;
		private final Session session;
		private final Bundle params;
		private final String action;
		private OnCompleteListener listener;

		Builder(Context context, Session session, Bundle params, String action) {
			if (session == null || !session.isOpened()) {
				throw new FacebookException("Attempted to use a Session that was not open.");
			}
			this.context = context;
			this.session = session;
			this.params = params == null ? new Bundle() : params;
			this.action = action;
		}

		@SuppressWarnings("unchecked")
		public T setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return (T) this;
		}

		public WebDialog build() {
			return new WebDialog(context, action, session, params, listener);
		}
	}

	public static class FeedDialogBuilder extends Builder<FeedDialogBuilder> {
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			super(context, session, params, "feed");
		}
	}

	public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder> {
		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			super(context, session, params, "apprequests");
		}
	}

	private WebDialog(Context context, String action, Session session, Bundle params, OnCompleteListener listener) {
		super(context);
		this.action = action;
		this.session = session;
		this.params = new Bundle(params);
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		Log.i(TAG, action + " dialog shown with " + params);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Bundle values = new Bundle();
				FacebookException error = null;
				try {
					send(values);
				} catch (Exception e) {
					error = e instanceof FacebookException ? (FacebookException) e : new FacebookException(e.getMessage());
				}
				Log.i(TAG, action + " dialog done: " + values + (error == null ? "" : ", error " + error.getMessage()));
				dismiss();
				if (listener != null) {
					listener.onComplete(values, error);
				}
			}
		});
	}

	/** What the user's "send" does: the post or the requests go to the graph. */
	private void send(Bundle values) throws Exception {
		if (session == null || !session.isOpened()) {
			throw new FacebookException("The dialog needs an open session.");
		}
		JSONObject me = GraphStore.get("me");
		JSONObject from = new JSONObject().put("id", me.getString("id")).put("name", me.getString("name"));
		String now = now();
		if (action.equals("feed")) {
			// The post always goes to me/feed and the created post still keeps a to parameter,
			// whereas the SDK's feed dialog posts to the profile named in to.
			JSONObject post = fromParams().put("from", from).put("created_time", now);
			values.putString("post_id", GraphStore.add("me/feed", post));
			return;
		}
		String to = params.getString("to");
		// A missing to ends with empty values and a null error, whereas the SDK tells the listener
		// about a dialog the user closed by passing a FacebookOperationCanceledException.
		if (to == null) {
			return; // nobody chosen: the user closed the dialog
		}
		String[] ids = to.split(",");
		for (int i = 0; i < ids.length; i++) {
			String toId = ids[i].trim();
			JSONObject request = fromParams().put("from", from).put("created_time", now);
			request.remove("to");
			request.put("to", new JSONObject().put("id", toId));
			String id = GraphStore.add(toId + "/apprequests", request);
			if (i == 0) {
				values.putString("request", id);
			}
			values.putString("to[" + i + "]", toId);
		}
	}

	private JSONObject fromParams() throws Exception {
		JSONObject json = new JSONObject();
		for (String key : params.keySet()) {
			json.put(key, params.getString(key));
		}
		return json;
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}
