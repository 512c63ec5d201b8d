/*
 * Wraps the Facebook Android SDK session, Graph requests and web dialogs in static methods whose
 * results go back through XGFBJava2Cpp callbacks, each tagged with the caller's iCallbackAddr.
 * init must run first, because it stores the activity weakly along with the app id, and any method
 * that needs the activity replies with a failure when that reference is empty. Graph calls build a
 * Request whose callback turns the response or error into a success flag, error code, message and
 * payload, then start it through a RequestAsyncTask on the UI thread. Dialogs are built and shown
 * on the UI thread the same way. Session state lives in the SDK's shared active session, which
 * login opens and the other methods read. Posting can pass through _authPostWithGraphPath to ask
 * for publish permissions before posting again.
 */
package org.lanritix.xgfacebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.widget.WebDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanritix.xglogger.Log;

public class XGFBHelper
{
	private static final String TAG = "XGFBHelper";

	///////////////////////////////////////////////////////////////////////////
	// public constants - publish permissions
	public static final List<String>	PUBLISH_PERMISSIONS	= Arrays.asList("publish_stream", "publish_actions");

	/**
	 * Held weakly so this static field does not keep a finished activity alive. get() returns null
	 * before init or after the activity is collected, and each caller treats that as a failure and
	 * replies at once.
	 */
	private static WeakReference<Activity>	mWeakActivity	= new WeakReference<Activity>(null);
	/**
	 * Set only by init and read only by publishInstall. It stays empty until init runs.
	 */
	private static String					mAppId			= "";

	///////////////////////////////////////////////////////////////////////////
	// public methods
	public static void init(Activity activity, String appId)
	{
		// Replaces any earlier activity and app id. Call it again when the activity is recreated,
		// because the old reference may already be cleared.
		mWeakActivity = new WeakReference<Activity>(activity);
		mAppId = appId;
	}

	/**
	 * Must be called from the activity's own onActivityResult so the login and permission screens
	 * started by the SDK hand their result to the active session. With no active session the
	 * result is only logged and dropped.
	 */
	public static void onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult");
		if (Session.getActiveSession() != null)
		{
			// The SDK session decides whether the request code belongs to it, so every result can
			// be forwarded here.
			Session.getActiveSession().onActivityResult(currentActivity, requestCode, resultCode, data);
		}
		else
		{
			Log.w(TAG, "onActivityResult - session is null");
		}
	}

	/**
	 * Opens the active session for reading and reports through OnSessionStateChanged. A reply
	 * comes at once for early failures, or later from statusCallback as the SDK moves the session
	 * through its states, so one call may produce several replies.
	 */
	public static void login(final int iCallbackAddr, final List<String> vecPermissions, final boolean isAllowUI)
	{
		Log.d(TAG, "login");

		final Activity activity = mWeakActivity.get();
		if (activity == null)
		{
			// Every early failure in login reports success false with state UNKNOWN (-1).
			Log.e(TAG, "login - cannot get activity from weak reference");
			XGFBJava2Cpp.OnSessionStateChanged(	iCallbackAddr,
												false,
												0,
												"cannot get activity from weak reference",
												XGFBSessionState.UNKNOWN);
			return;
		}

		Session session = Session.getActiveSession();
		// A closed session cannot be reopened, so a fresh one is built and made active. An
		// existing session in any other state is kept and reused.
		if ((session == null) || session.isClosed())
		{
			Log.d(TAG, "login - create new session");
			session = new Session(activity);
			Session.setActiveSession(session);
		}

		// Shared by both opening paths below. It turns each state change into one reply: success
		// unless the SDK passes an exception, an error code of 0, and the state converted by
		// convertSessionState.
		Session.StatusCallback statusCallback = new Session.StatusCallback()
		{
			@Override
			public void call(Session session, SessionState state, Exception exception)
			{
				Log.d(TAG, "Session.StatusCallback");

				boolean bIsSuccess = true;
				int iErrorCode = 0;
				String strErrorMsg = "";
				try
				{
					// A closed state alone does not count as a failure here. Only an exception
					// turns bIsSuccess false.
					if (state.isClosed())
					{
						Log.d(TAG, "Session.StatusCallback - session closed");
					}
					if (exception != null)
					{
						bIsSuccess = false;
						iErrorCode = 0;
						strErrorMsg = exception.getMessage();
						// The message may be null, so a fixed text takes its place and the reply
						// always carries a non-null message.
						if (strErrorMsg == null)
						{
							strErrorMsg = "unknown error; get null from exception.getMessage()";
						}
					}
					int iSessionState = XGFBHelper.convertSessionState(state);

					Log.d(TAG, "Session.StatusCallback - bIsSuccess: " + bIsSuccess);
					Log.d(TAG, "Session.StatusCallback - iErrorCode: " + iErrorCode);
					Log.d(TAG, "Session.StatusCallback - strErrorMsg: " + strErrorMsg);
					Log.d(TAG, "Session.StatusCallback - iSessionState: " + iSessionState);

					// Sent for every state the SDK reports, intermediate ones included, so the
					// receiver should look at iSessionState rather than treat the first reply as
					// final.
					XGFBJava2Cpp.OnSessionStateChanged(	iCallbackAddr,
														bIsSuccess,
														iErrorCode,
														strErrorMsg,
														iSessionState);
				}
				catch (Exception e)
				{
					Log.e(TAG, "Session.StatusCallback - exception: ", e);
					// UNKNOWN is the state code when the reply is built from a caught exception.
					XGFBJava2Cpp.OnSessionStateChanged(	iCallbackAddr,
														false,
														0,
														"exception: " + e.getMessage(),
														XGFBSessionState.UNKNOWN);
				}
			}
		};

		// Only an unopened session goes through the open calls guarded by the catch below. An
		// opened one goes to the else branch.
		if (!session.isOpened())
		{
			try
			{
				// With a cached token, or when no login UI is allowed, openActiveSession is used.
				// When isAllowUI is false, it may only open silently; with no cached token it
				// returns null without calling statusCallback, so the failure is reported here.
				// vecPermissions is not applied on this path.
				if ((session.getState() == SessionState.CREATED_TOKEN_LOADED) || (isAllowUI == false))
				{
					Log.d(TAG, "login - token loaded and not allow UI");
					if (Session.openActiveSession(activity, isAllowUI, statusCallback) == null)
					{
						XGFBJava2Cpp.OnSessionStateChanged(	iCallbackAddr,
															false,
															0,
															"no cached token and login UI not allowed",
															XGFBSessionState.UNKNOWN);
					}
				}
				else
				{
					Log.d(TAG, "login - no token or allow UI");
					// Interactive login with the requested read permissions. The outcome arrives
					// in statusCallback once onActivityResult passes the login result to the
					// session.
					Session.OpenRequest openRequest = new Session.OpenRequest(activity);
					openRequest.setCallback(statusCallback);
					openRequest.setPermissions(vecPermissions);
					session.openForRead(openRequest);
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, "login - exception: ", e);
				// This catch reports only errors thrown while starting the open. Errors during
				// login arrive later through statusCallback.
				XGFBJava2Cpp.OnSessionStateChanged(	iCallbackAddr,
													false,
													0,
													"exception: " + e.getMessage(),
													XGFBSessionState.UNKNOWN);
			}
		}
		else
		{
			Log.d(TAG, "login - session is opened");
			// An already opened session still goes through openActiveSession with the same
			// callback, and this method sends no reply of its own on this path.
			Session.openActiveSession(activity, isAllowUI, statusCallback);
		}
	}

	/**
	 * Closes the session and also clears the cached token, so a later login with isAllowUI false
	 * finds no token and reports a failure. Sends no reply, and a missing or closed session is
	 * only logged.
	 */
	public static void logout()
	{
		Log.d(TAG, "logout");
		Session session = Session.getActiveSession();
		if ((session == null) || session.isClosed())
		{
			Log.w(TAG, "logout - session is null or closed");
			return;
		}

		session.closeAndClearTokenInformation();
	}

	/**
	 * Sends no reply. It only logs when the activity is gone, and it uses the app id stored by
	 * init.
	 */
	public static void publishInstall()
	{
		Log.d(TAG, "publishInstall");
		Activity activity = mWeakActivity.get();
		if (activity == null)
		{
			Log.e(TAG, "publishInstall - cannot get activity from weak reference");
			return;
		}
		Settings.publishInstallAsync(activity, mAppId);
	}

	/**
	 * Reads the shared active session without changing it and returns its state converted by
	 * convertSessionState.
	 */
	public static int getActiveSessionState()
	{
		Log.d(TAG, "getActiveSessionState");
		// UNKNOWN (-1) means there is no active session.
		int iState = XGFBSessionState.UNKNOWN;
		Session session = Session.getActiveSession();
		if (session != null)
		{
			iState = XGFBHelper.convertSessionState(session.getState());
		}
		else
		{
			Log.w(TAG, "getActiveSessionState - session is null");
		}
		return iState;
	}

	/**
	 * Returns "" when there is no active session. Otherwise it returns what the session holds at
	 * call time.
	 */
	public static String getAccessToken()
	{
		Log.d(TAG, "getAccessToken");
		String token = "";
		Session session = Session.getActiveSession();
		if (session != null)
		{
			token = session.getAccessToken();
		}
		else
		{
			Log.w(TAG, "getAccessToken - session is null");
		}
		return token;
	}

	/**
	 * Fetches the fields listed in vecFields for the "me" node of the active session and replies
	 * through OnUserInfoReceived with a flat string map. Example: ["id", "name"] is sent as
	 * fields=id,name.
	 */
	public static void getUserInfo(final int iCallbackAddr, final List<String> vecFields)
	{
		Log.d(TAG, "getUserInfo");

		final Activity activity = mWeakActivity.get();
		if (activity == null)
		{
			Log.e(TAG, "getUserInfo - cannot get activity from weak reference");
			XGFBJava2Cpp.OnUserInfoReceived(iCallbackAddr,
											false,
											0,
											"cannot get activity from weak reference",
											new HashMap<String, String>());
			return;
		}

		Bundle params = new Bundle();
		// joinString yields "" for a null or empty list, so the fields parameter is then empty.
		params.putString("fields", joinString(vecFields, ","));

		// The request is built here but sent only from the UI thread below. Its callback runs
		// after the network call completes.
		final Request request = new Request(Session.getActiveSession(), "me", params,
				HttpMethod.GET, new Request.Callback()
				{
					@Override
					public void onCompleted(Response response)
					{
						Log.d(TAG, "getUserInfo - onCompleted");
						boolean bIsSuccess = true;
						int iErrorCode = 0;
						String strErrorMsg = "";
						Map<String, String> info = new HashMap<String, String>();
						try
						{
							// On success every field is flattened by convertGraphObject, with
							// picture replaced by its URL. Any exception thrown while reading the
							// response, such as from a missing graph object, is reported by the
							// catch below with an empty map.
							if (response.getError() == null)
							{
								JSONObject graphObj = response.getGraphObject()
										.getInnerJSONObject();
								info = XGFBHelper.convertGraphObject(graphObj);
							}
							else
							{
								bIsSuccess = false;
								// Unlike the session and dialog replies, Graph errors carry their
								// own numeric code into the reply.
								iErrorCode = response.getError().getErrorCode();
								strErrorMsg = response.getError().getErrorMessage();
								if (strErrorMsg == null)
								{
									strErrorMsg = "unknown error; get null from response.getError().getErrorMessage()";
								}
							}

							Log.d(TAG, "getUserInfo onCompleted - bIsSuccess: " + bIsSuccess);
							Log.d(TAG, "getUserInfo onCompleted - iErrorCode: " + iErrorCode);
							Log.d(TAG, "getUserInfo onCompleted - strErrorMsg: " + strErrorMsg);
							Log.d(TAG, "getUserInfo onCompleted - info: " + info.toString());
							XGFBJava2Cpp.OnUserInfoReceived(iCallbackAddr,
															bIsSuccess,
															iErrorCode,
															strErrorMsg,
															info);
						}
						catch (Exception e)
						{
							Log.e(TAG, "getUserInfo onCompleted - exception: ", e);
							XGFBJava2Cpp.OnUserInfoReceived(iCallbackAddr,
															false,
															0,
															"exception: " + e.getMessage(),
															new HashMap<String, String>());
						}
					}
				});

		// AsyncTask.execute is called from the UI thread, so the start is posted there. If
		// starting fails, the same callback is used so the caller still gets a reply.
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					RequestAsyncTask task = new RequestAsyncTask(request);
					task.execute();
				}
				catch (Exception e)
				{
					Log.e(TAG, "getUserInfo - exception: ", e);
					XGFBJava2Cpp.OnUserInfoReceived(iCallbackAddr,
													false,
													0,
													"exception :" + e.getMessage(),
													new HashMap<String, String>());
				}
			}
		});
	}

	/**
	 * Follows the same flow as getUserInfo but reads me/friends and replies with the raw JSON text
	 * of the response's data array instead of a map. Example: a response {"data":[{"id":"1"}]}
	 * yields strJson [{"id":"1"}].
	 */
	public static void getFriendList(final int iCallbackAddr, final List<String> vecFields)
	{
		Log.d(TAG, "getFriendList");

		final Activity activity = mWeakActivity.get();
		if (activity == null)
		{
			Log.e(TAG, "getFriendList - cannot get activity from weak reference");
			XGFBJava2Cpp.OnFriendListReceived(iCallbackAddr,
												false,
												0,
												"cannot get activity from weak reference",
												"");
			return;
		}

		Bundle params = new Bundle();
		params.putString("fields", joinString(vecFields, ","));

		final Request request = new Request(Session.getActiveSession(),
				"me/friends", params, HttpMethod.GET, new Request.Callback()
				{
					@Override
					public void onCompleted(Response response)
					{
						Log.d(TAG, "getFriendList - onCompleted");
						try
						{
							boolean bIsSuccess = true;
							int iErrorCode = 0;
							String strErrorMsg = "";
							String strJson = "";
							if (response.getError() == null)
							{
								JSONObject innerJSONObject = response
										.getGraphObject().getInnerJSONObject();
								try
								{
									// A response without a data array ends here with its own "json
									// exception" reply and returns, so the general reply below is
									// not sent as well.
									JSONArray frdList = innerJSONObject
											.getJSONArray("data");
									strJson = frdList.toString();
								}
								catch (JSONException e)
								{
									Log.e(TAG, "getFriendList onCompleted - json exception: ", e);
									XGFBJava2Cpp.OnFriendListReceived(iCallbackAddr,
																	false,
																	0,
																	"json exception: " + e.getMessage(),
																	"");
									return;
								}
							}
							else
							{
								bIsSuccess = false;
								iErrorCode = response.getError().getErrorCode();
								strErrorMsg = response.getError().getErrorMessage();
								if (strErrorMsg == null)
								{
									strErrorMsg = "unknown error; get null from response.getError().getErrorMessage()";
								}
							}

							Log.d(TAG, "getFriendList onCompleted - bIsSuccess: " + bIsSuccess);
							Log.d(TAG, "getFriendList onCompleted - iErrorCode: " + iErrorCode);
							Log.d(TAG, "getFriendList onCompleted - strErrorMsg: " + strErrorMsg);
							Log.d(TAG, "getFriendList onCompleted - strJson: " + strJson);
							XGFBJava2Cpp.OnFriendListReceived(iCallbackAddr,
															bIsSuccess,
															iErrorCode,
															strErrorMsg,
															strJson);
						}
						catch (Exception e)
						{
							Log.e(TAG, "getFriendList onCompleted - exception: ", e);
							XGFBJava2Cpp.OnFriendListReceived(iCallbackAddr,
															false,
															0,
															"exception: " + e.getMessage(),
															"");
						}
					}

				});

		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					RequestAsyncTask task = new RequestAsyncTask(request);
					task.execute();
				}
				catch (Exception e)
				{
					Log.e(TAG, "getFriendList - exception: ", e);
					XGFBJava2Cpp.OnFriendListReceived(iCallbackAddr,
													false,
													0,
													"exception: " + e.getMessage(),
													"");
				}
			}
		});
	}

	/**
	 * Shows the feed dialog with mapParams as its fields and replies through OnWallPosted with an
	 * action of "post", "cancel", or empty on failure. Unlike the Graph methods, it checks for an
	 * opened session first, because the dialog builder is given the session.
	 */
	public static void postToWall(final int iCallbackAddr, final Map<String, String> mapParams)
	{
		Log.d(TAG, "postToWall");

		Session session = Session.getActiveSession();
		if ((session == null) || !session.isOpened())
		{
			Log.w(TAG, "postToWall - session is null");
			XGFBJava2Cpp.OnWallPosted(iCallbackAddr,
									false,
									0,
									"An active access token is required.",
									"",
									"");
			return;
		}

		final Activity activity = mWeakActivity.get();
		if (activity == null)
		{
			Log.e(TAG, "postToWall - cannot get activity from weak reference");
			XGFBJava2Cpp.OnWallPosted(iCallbackAddr,
									false,
									0,
									"cannot get activity from weak reference",
									"",
									"");
			return;
		}

		Bundle params = new Bundle();
		// Each map entry becomes a string parameter. mapParams must not be null, since this loop
		// runs outside any catch.
		for (Map.Entry<String, String> entry : mapParams.entrySet())
		{
			params.putString(entry.getKey(), entry.getValue());
		}

		// The builder is created and given its listener here, but build and show run on the UI
		// thread.
		final WebDialog.FeedDialogBuilder builder = new WebDialog.FeedDialogBuilder(activity,
						session, params);
		builder.setOnCompleteListener(new WebDialog.OnCompleteListener()
		{
			@Override
			public void onComplete(Bundle values, FacebookException error)
			{
				Log.d(TAG, "postToWall - onCompleted");
				try
				{
					boolean bIsSuccess = true;
					int iErrorCode = 0;
					String strErrorMsg = "";
					String strAction = "";
					String strPostId = "";
					// Three outcomes end as success. No error with post_id means posted. No error
					// without post_id means the user closed the dialog, and a cancel exception
					// also counts as cancel. Both cancel cases keep bIsSuccess true, so a receiver
					// must check strAction as well as the flag. Example: values {post_id: "12_34"}
					// gives action "post" and post id "12_34".
					if (error == null)
					{
						if (values.containsKey("post_id"))
						{
							strAction = "post";
							strPostId = values.getString("post_id");
						}
						else
						{
							strAction = "cancel";
						}
					}
					else if (error instanceof FacebookOperationCanceledException)
					{
						strAction = "cancel";
					}
					else
					{
						// Other dialog errors have no numeric code, so iErrorCode stays 0 and only
						// the message tells them apart.
						bIsSuccess = false;
						iErrorCode = 0;
						strErrorMsg = error.getMessage();
						if (strErrorMsg == null)
						{
							strErrorMsg = "unknown error; get null from error.getMessage()";
						}
					}

					Log.d(TAG, "postToWall onCompleted - bIsSuccess: " + bIsSuccess);
					Log.d(TAG, "postToWall onCompleted - iErrorCode: " + iErrorCode);
					Log.d(TAG, "postToWall onCompleted - strErrorMsg: " + strErrorMsg);
					Log.d(TAG, "postToWall onCompleted - strAction: " + strAction);
					Log.d(TAG, "postToWall onCompleted - strPostId: " + strPostId);
					XGFBJava2Cpp.OnWallPosted(iCallbackAddr,
												bIsSuccess,
												iErrorCode,
												strErrorMsg,
												strAction,
												strPostId);
				}
				catch (Exception e)
				{
					Log.e(TAG, "postToWall onCompleted - exception: ", e);
					XGFBJava2Cpp.OnWallPosted(iCallbackAddr,
												false,
												0,
												"exception: " + e.getMessage(),
												"",
												"");
				}
			}

		});

		// The dialog is built and shown on the UI thread. A failure here is reported through the
		// same callback with an empty action and post id.
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					WebDialog dialog = builder.build();
					dialog.show();
				}
				catch (Exception e)
				{
					Log.e(TAG, "postToWall - exception: ", e);
					XGFBJava2Cpp.OnWallPosted(iCallbackAddr,
												false,
												0,
												"exception: " + e.getMessage(),
												"",
												"");
				}
			}
		});
	}

	/**
	 * Shows the app requests dialog and replies through OnRequestSent with action "send" or
	 * "cancel" plus the request id, using the same outcome rules as postToWall.
	 */
	public static void sendRequest(final int iCallbackAddr, final Map<String, String> mapParams)
	{
		Log.d(TAG, "sendRequest");

		Session session = Session.getActiveSession();
		// The requests dialog needs an opened session, as the feed dialog does.
		if ((session == null) || !session.isOpened())
		{
			Log.w(TAG, "sendRequest - session is null");
			XGFBJava2Cpp.OnRequestSent(iCallbackAddr,
									false,
									0,
									"An active access token is required.",
									"",
									"");
			return;
		}

		final Activity activity = mWeakActivity.get();
		if (activity == null)
		{
			Log.e(TAG, "sendRequest - cannot get activity from weak reference");
			XGFBJava2Cpp.OnRequestSent(iCallbackAddr,
				false,
				0,
				"cannot get activity from weak reference",
				"",
				"");
			return;
		}

		Bundle params = new Bundle();
		for (Map.Entry<String, String> entry : mapParams.entrySet())
		{
			params.putString(entry.getKey(), entry.getValue());
		}

		final WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(activity, session, params);
		builder.setOnCompleteListener(new WebDialog.OnCompleteListener()
		{
			@Override
			public void onComplete(Bundle values, FacebookException error)
			{
				Log.d(TAG, "sendRequest - onCompleted");
				try
				{
					boolean bIsSuccess = true;
					int iErrorCode = 0;
					String strErrorMsg = "";
					String strAction = "";
					String strRequestId = "";
					if (error == null)
					{
						// The dialog returns the new request id under the key "request". If that
						// key is absent and there is no error, the user closed the dialog.
						// Example: values {request: "987"} gives action "send" and id "987".
						if (values.containsKey("request"))
						{
							strAction = "send";
							strRequestId = values.getString("request");
						}
						else
						{
							strAction = "cancel";
						}
					}
					else if (error instanceof FacebookOperationCanceledException)
					{
						strAction = "cancel";
					}
					else
					{
						bIsSuccess = false;
						iErrorCode = 0;
						strErrorMsg = error.getMessage();
						if (strErrorMsg == null)
						{
							strErrorMsg = "unknown error; get null from error.getMessage()";
						}
					}

					Log.d(TAG, "sendRequest onCompleted - bIsSuccess: " + bIsSuccess);
					Log.d(TAG, "sendRequest onCompleted - iErrorCode: " + iErrorCode);
					Log.d(TAG, "sendRequest onCompleted - strErrorMsg: " + strErrorMsg);
					Log.d(TAG, "sendRequest onCompleted - strAction: " + strAction);
					Log.d(TAG, "sendRequest onCompleted - strRequestId: " + strRequestId);
					XGFBJava2Cpp.OnRequestSent(	iCallbackAddr,
												bIsSuccess,
												iErrorCode,
												strErrorMsg,
												strAction,
												strRequestId);
				}
				catch (Exception e)
				{
					Log.e(TAG, "sendRequest onCompleted - exception: ", e);
					XGFBJava2Cpp.OnRequestSent(	iCallbackAddr,
												false,
												0,
												"exception: " + e.getMessage(),
												"",
												"");
				}
			}
		});

		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					WebDialog dialog = builder.build();
					dialog.show();
				}
				catch (Exception e)
				{
					Log.e(TAG, "sendRequest - exception: ", e);
					XGFBJava2Cpp.OnRequestSent(	iCallbackAddr,
												false,
												0,
												"exception: " + e.getMessage(),
												"",
												"");
				}
			}
		});
	}

	/**
	 * Asks the me node for its apprequests field and replies with one map per pending request,
	 * each built by convertAppRequest. A response with no apprequests field is a success with an
	 * empty list.
	 */
	public static void getOutstandingRequests(final int iCallbackAddr)
	{
		Log.d(TAG, "getOutstandingRequests");

		final Activity activity = mWeakActivity.get();
		if (activity == null)
		{
			Log.e(TAG, "getOutstandingRequests - cannot get activity from weak reference");
			XGFBJava2Cpp.OnOutstandingRequestsReceived(	iCallbackAddr,
														false,
														0,
														"cannot get activity from weak reference",
														new ArrayList<Map<String,String>>());
			return;
		}

		Bundle params = new Bundle();
		params.putString("fields", "apprequests");

		final Request request = new Request(Session.getActiveSession(), "me", params,
				HttpMethod.GET, new Request.Callback()
				{
					@Override
					public void onCompleted(Response response)
					{
						Log.d(TAG, "getOutstandingRequests - onCompleted");
						boolean bIsSuccess = true;
						int iErrorCode = 0;
						String strErrorMsg = "";
						List<Map<String, String>> appRequests = new ArrayList<Map<String, String>>();
						try
						{
							if (response.getError() == null)
							{
								JSONObject graphObj = response.getGraphObject().getInnerJSONObject();
								try
								{
									if (graphObj.has("apprequests"))
									{
										// Requests sit under apprequests.data. A request that
										// convertAppRequest cannot fully read still adds its
										// partial map, and the whole list does not fail.
										JSONArray requests = graphObj.getJSONObject("apprequests").getJSONArray("data");
										for (int i = 0; i < requests.length(); i++)
										{
											appRequests.add(XGFBHelper.convertAppRequest(requests
													.getJSONObject(i)));
										}
									}
								}
								catch (JSONException e)
								{
									// A malformed apprequests value ends the call with a json
									// exception reply and an empty list. Any maps already gathered
									// are dropped.
									Log.e(TAG, "getOutstandingRequests onCompleted - json exception: ",
											e);
									XGFBJava2Cpp.OnOutstandingRequestsReceived(	iCallbackAddr,
																				false,
																				0,
																				"json exception: " + e.getMessage(),
																				new ArrayList<Map<String,String>>());
									return;
								}
							}
							else
							{
								bIsSuccess = false;
								iErrorCode = response.getError().getErrorCode();
								strErrorMsg = response.getError().getErrorMessage();
								if (strErrorMsg == null)
								{
									strErrorMsg = "unknown error; get null from response.getError().getErrorMessage()";
								}
							}

							Log.d(TAG, "getOutstandingRequests onCompleted - bIsSuccess: " + bIsSuccess);
							Log.d(TAG, "getOutstandingRequests onCompleted - iErrorCode: " + iErrorCode);
							Log.d(TAG, "getOutstandingRequests onCompleted - strErrorMsg: " + strErrorMsg);
							Log.d(TAG, "getOutstandingRequests onCompleted - appRequests: " + appRequests.toString());
							XGFBJava2Cpp.OnOutstandingRequestsReceived(	iCallbackAddr,
																		bIsSuccess,
																		iErrorCode,
																		strErrorMsg,
																		appRequests);
						}
						catch (Exception e)
						{
							Log.e(TAG, "getOutstandingRequests onCompleted - exception: ", e);
							XGFBJava2Cpp.OnOutstandingRequestsReceived(	iCallbackAddr,
																		false,
																		0,
																		"exception: " + e.getMessage(),
																		new ArrayList<Map<String,String>>());
						}
					}

				});

		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					RequestAsyncTask task = new RequestAsyncTask(request);
					task.execute();
				}
				catch (Exception e)
				{
					Log.e(TAG, "getOutstandingRequests - exception: ", e);
					XGFBJava2Cpp.OnOutstandingRequestsReceived(	iCallbackAddr,
																false,
																0,
																"exception: " + e.getMessage(),
																new ArrayList<Map<String,String>>());
				}
			}
		});
	}

	/**
	 * Reads one request object, using its id as the whole graph path. It replies with the same map
	 * shape that getOutstandingRequests gives for each item.
	 */
	public static void getRequest(final int iCallbackAddr, final String strRequestId)
	{
		Log.d(TAG, "getRequest");

		final Activity activity = mWeakActivity.get();
		if (activity == null)
		{
			Log.e(TAG, "getRequest - cannot get activity from weak reference");
			XGFBJava2Cpp.OnRequestReceived(	iCallbackAddr,
											false, 
											0,
											"cannot get activity from weak reference",
											new HashMap<String, String>());
			return;
		}

		Bundle params = new Bundle();

		final Request request = new Request(Session.getActiveSession(), strRequestId, params,
				HttpMethod.GET, new Request.Callback()
				{
					@Override
					public void onCompleted(Response response)
					{
						Log.d(TAG, "getRequest - onCompleted");
						boolean bIsSuccess = true;
						int iErrorCode = 0;
						String strErrorMsg = "";
						Map<String, String> appRequest = new HashMap<String, String>();
						try
						{
							if (response.getError() == null)
							{
								JSONObject graphObj = response.getGraphObject().getInnerJSONObject();
								appRequest = XGFBHelper.convertAppRequest(graphObj);
							}
							else
							{
								bIsSuccess = false;
								iErrorCode = response.getError().getErrorCode();
								strErrorMsg = response.getError().getErrorMessage();
								if (strErrorMsg == null)
								{
									strErrorMsg = "unknown error; get null from response.getError().getErrorMessage()";
								}
							}

							Log.d(TAG, "getRequest onCompleted - bIsSuccess: " + bIsSuccess);
							Log.d(TAG, "getRequest onCompleted - iErrorCode: " + iErrorCode);
							Log.d(TAG, "getRequest onCompleted - strErrorMsg: " + strErrorMsg);
							Log.d(TAG, "getRequest onCompleted - appRequest: " + appRequest.toString());
							XGFBJava2Cpp.OnRequestReceived(	iCallbackAddr,
															bIsSuccess,
															iErrorCode,
															strErrorMsg,
															appRequest);
						}
						catch (Exception e)
						{
							Log.e(TAG, "getRequest onCompleted - exception: ", e);
							XGFBJava2Cpp.OnRequestReceived(iCallbackAddr,
															false,
															0,
															"exception: " + e.getMessage(),
															new HashMap<String, String>());
						}
					}

				});

		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					RequestAsyncTask task = new RequestAsyncTask(request);
					task.execute();
				}
				catch (Exception e)
				{
					Log.e(TAG, "getRequest - exception: ", e);
					XGFBJava2Cpp.OnRequestReceived(	iCallbackAddr,
													false,
													0,
													"exception: " + e.getMessage(),
													new HashMap<String, String>());
				}
			}
		});
	}

	/**
	 * Sends a DELETE for the request id and replies only with success, code and message. The
	 * response body is not read, so success means only that no Graph error came back.
	 */
	public static void deleteRequest(final int iCallbackAddr, final String strRequestId)
	{
		Log.d(TAG, "deleteRequest");

		final Activity activity = mWeakActivity.get();
		if (activity == null)
		{
			Log.e(TAG, "deleteRequest - cannot get activity from weak reference");
			XGFBJava2Cpp.OnRequestDeleted(	iCallbackAddr,
										false,
										0,
										"cannot get activity from weak reference");
			return;
		}

		Bundle params = new Bundle();

		final Request request = new Request(Session.getActiveSession(), strRequestId, params,
				HttpMethod.DELETE, new Request.Callback()
				{
					@Override
					public void onCompleted(Response response)
					{
						Log.d(TAG, "deleteRequest - onCompleted");
						boolean bIsSuccess = true;
						int iErrorCode = 0;
						String strErrorMsg = "";
						try
						{
							if (response.getError() != null)
							{
								bIsSuccess = false;
								iErrorCode = response.getError().getErrorCode();
								strErrorMsg = response.getError().getErrorMessage();
								if (strErrorMsg == null)
								{
									strErrorMsg = "unknown error; get null from response.getError().getErrorMessage()";
								}
							}

							Log.d(TAG, "deleteRequest onCompleted - bIsSuccess: " + bIsSuccess);
							Log.d(TAG, "deleteRequest onCompleted - iErrorCode: " + iErrorCode);
							Log.d(TAG, "deleteRequest onCompleted - strErrorMsg: " + strErrorMsg);
							XGFBJava2Cpp.OnRequestDeleted(	iCallbackAddr,
														bIsSuccess,
														iErrorCode,
														strErrorMsg);
						}
						catch (Exception e)
						{
							Log.e(TAG, "deleteRequest onCompleted - exception: ", e);
							XGFBJava2Cpp.OnRequestDeleted(	iCallbackAddr,
														false,
														0,
														"exception: " + e.getMessage());
						}
					}

				});

		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					RequestAsyncTask task = new RequestAsyncTask(request);
					task.execute();
				}
				catch (Exception e)
				{
					Log.e(TAG, "deleteRequest - exception: ", e);
					XGFBJava2Cpp.OnRequestDeleted(	iCallbackAddr,
												false,
												0,
												"exception: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Runs a GET on any graph path, turning an optional query string into request parameters, and
	 * replies with the whole response object as JSON text.
	 */
	public static void getDataWithGraphPath(final int iCallbackAddr, final String strGraphPath)
	{
		Log.d(TAG, "getDataWithGraphPath");

		final Activity activity = mWeakActivity.get();
		if (activity == null)
		{
			Log.e(TAG, "getDataWithGraphPath - cannot get activity from weak reference");
			XGFBJava2Cpp.OnGraphDataReceived(iCallbackAddr,
										false,
										0,
										"cannot get activity from weak reference",
										"");
			return;
		}

		Bundle params = new Bundle();
		// The string is parsed as a URI only to split the path from its query.
		Uri uri = Uri.parse(strGraphPath);
		if (uri.getQuery() != null)
		{
			String[] query_params = uri.getQuery().split("&");
			for (String s : query_params)
			{
				String[] pair = s.split("=");
				// Each query item has the form key=value. Example: "me/friends?limit=5" yields
				// path "me/friends" and params {limit: "5"}. An item without a value gets "".
				params.putString(pair[0], (pair.length > 1) ? pair[1] : "");
			}
		}
		// uri.getPath() drops the query, so its parameters reach the request only through params.
		final Request request = new Request(Session.getActiveSession(), uri.getPath(), params,
				HttpMethod.GET, new Request.Callback()
				{
					@Override
					public void onCompleted(Response response)
					{
						Log.d(TAG, "getDataWithGraphPath - onCompleted");
						try
						{
							boolean bIsSuccess = true;
							int iErrorCode = 0;
							String strErrorMsg = "";
							String strJson = "";
							if (response.getError() == null)
							{
								JSONObject graphObj = response.getGraphObject().getInnerJSONObject();
								// Unlike getFriendList, the whole object is returned, not just its
								// data array.
								strJson = graphObj.toString();
							}
							else
							{
								bIsSuccess = false;
								iErrorCode = response.getError().getErrorCode();
								strErrorMsg = response.getError().getErrorMessage();
								if (strErrorMsg == null)
								{
									strErrorMsg = "unknown error; get null from response.getError().getErrorMessage()";
								}
							}

							Log.d(TAG, "getDataWithGraphPath onCompleted - bIsSuccess: " + bIsSuccess);
							Log.d(TAG, "getDataWithGraphPath onCompleted - iErrorCode: " + iErrorCode);
							Log.d(TAG, "getDataWithGraphPath onCompleted - strErrorMsg: " + strErrorMsg);
							Log.d(TAG, "getDataWithGraphPath onCompleted - strJson: " + strJson);
							XGFBJava2Cpp.OnGraphDataReceived(	iCallbackAddr,
															bIsSuccess,
															iErrorCode,
															strErrorMsg,
															strJson);
						}
						catch (Exception e)
						{
							Log.e(TAG, "getDataWithGraphPath onCompleted - exception: ", e);
							XGFBJava2Cpp.OnGraphDataReceived(	iCallbackAddr,
															false,
															0,
															"exception: " + e.getMessage(),
															"");
						}
					}

				});

		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					RequestAsyncTask task = new RequestAsyncTask(request);
					task.execute();
				}
				catch (Exception e)
				{
					Log.e(TAG, "getDataWithGraphPath - exception: ", e);
					XGFBJava2Cpp.OnGraphDataReceived(	iCallbackAddr,
													false,
													0,
													"exception: " + e.getMessage(),
													"");
				}
			}
		});
	}

	/**
	 * True only for an opened session that holds every listed permission. A null list means
	 * nothing to check, and an empty list passes containsAll too. Example: granted
	 * [publish_actions] checked against PUBLISH_PERMISSIONS gives false, because publish_stream is
	 * also required.
	 */
	public static boolean checkPermission(Session session, List<String> permissions)
	{
		if ((session != null) && session.isOpened())
		{
			if (permissions == null)
			{
				return true;
			}
			List<String> grantedPermissions = session.getPermissions();
			Log.d(TAG, "checkPermissions");

			if (grantedPermissions.containsAll(permissions))
			{
				return true;
			}
		}
		else
		{
			Log.w(TAG, "checkPermission - session is null or not opened");
		}
		return false;
	}

	/**
	 * Asks for publish permissions when they are missing, then repeats postWithGraphPath with the
	 * same arguments. A declined request or an unopened session is reported as a failed post.
	 */
	protected static void _authPostWithGraphPath(final int iCallbackAddr,
			final String strGraphPath, final Map<String, String> mapParams)
	{
		Log.d(TAG, "_authPostWithGraphPath");

		final Activity activity = mWeakActivity.get();
		if (activity == null)
		{
			Log.e(TAG, "_authPostWithGraphPath - cannot get activity from weak reference");
			XGFBJava2Cpp.OnGraphDataPosted(iCallbackAddr,
										false,
										0,
										"cannot get activity from weak reference",
										"");
			return;
		}

		// Permissions may have been granted since the first post failed, so they are checked again
		// before asking the user.
		Session session = Session.getActiveSession();
		if (XGFBHelper.checkPermission(session, PUBLISH_PERMISSIONS))
		{
			postWithGraphPath(iCallbackAddr, strGraphPath, mapParams);
		}
		else
		{
			// New permissions can only be requested on an opened session. Otherwise the post fails
			// with the same message postToWall uses.
			if ((session != null) && session.isOpened())
			{
				Log.d(TAG, "_authPostWithGraphPath - request new permission");

				// Registered on the session instead of on the request, so it sees later state
				// changes until it removes itself at the end of its first call.
				Session.StatusCallback statusCallback = new Session.StatusCallback()
				{
					@Override
					public void call(Session session, SessionState state, Exception exception)
					{
						Log.d(TAG, "_authPostWithGraphPath - call");

						if (state.isClosed())
						{
							// A closed session has its token cleared, as logout does, so a later
							// login starts without the cached token.
							Session.getActiveSession().closeAndClearTokenInformation();
						}

						// Posts only if both publish permissions are granted now. A declined
						// request is reported as a failed post.
						if (XGFBHelper.checkPermission(session, PUBLISH_PERMISSIONS))
						{
							// Retries with the original arguments. That post then sends the reply
							// for iCallbackAddr.
							postWithGraphPath(iCallbackAddr, strGraphPath, mapParams);
						}
						else
						{
							XGFBJava2Cpp.OnGraphDataPosted(iCallbackAddr,
															false,
															0,
															(exception != null) ? "exception: " + exception.getMessage()
																: "publish permissions not granted",
															"");
						}

						if (session != null)
						{
							Log.d(TAG, "_authPostWithGraphPath - removeCallback");
							// Removing itself makes this a one-shot callback, so later session
							// changes do not post again or send extra replies.
							session.removeCallback(this);
						}
					}
				};

				try
				{
					// Asks for both publish permissions at once. checkPermission passes only when
					// both are granted.
					Session.NewPermissionsRequest reauthRequest = new Session.NewPermissionsRequest(
							activity, PUBLISH_PERMISSIONS);
					// The callback is added before the request starts so no state change it causes
					// is missed.
					session.addCallback(statusCallback);
					session.requestNewPublishPermissions(reauthRequest);
				}
				catch (Exception e)
				{
					Log.e(TAG, "_authPostWithGraphPath exception: ", e);
					XGFBJava2Cpp.OnGraphDataPosted(iCallbackAddr,
													false,
													0,
													"exception: " + e.getMessage(),
													"");
				}
			}
			else
			{
				Log.i(TAG, "_authPostWithGraphPath - invalid session");
				XGFBJava2Cpp.OnGraphDataPosted(iCallbackAddr,
												false,
												0,
												"An active access token is required.",
												"");
			}
		}
	}

	/**
	 * Posts mapParams to strGraphPath. A permission error while publish permissions are missing
	 * starts a permission request and a retry instead of a reply.
	 */
	public static void postWithGraphPath(final int iCallbackAddr, final String strGraphPath, final Map<String, String> mapParams)
	{
		Log.d(TAG, "postWithGraphPath");

		final Activity activity = mWeakActivity.get();
		if (activity == null)
		{
			Log.e(TAG, "postWithGraphPath - cannot get activity from weak reference");
			XGFBJava2Cpp.OnGraphDataPosted(iCallbackAddr,
										false,
										0,
										"cannot get activity from weak reference",
										"");
			return;
		}

		// Each map entry becomes a string parameter of the POST. mapParams must not be null.
		Bundle params = new Bundle();
		for (Map.Entry<String, String> entry : mapParams.entrySet())
		{
			params.putString(entry.getKey(), entry.getValue());
		}

		// Uses the active session as it is at this moment. The request itself is sent later from
		// the UI thread.
		final Request request = new Request(Session.getActiveSession(), strGraphPath, params,
				HttpMethod.POST, new Request.Callback()
				{
					@Override
					public void onCompleted(Response response)
					{
						Log.d(TAG, "postWithGraphPath - onCompleted");
						boolean bIsSuccess = true;
						int iErrorCode = 0;
						String strErrorMsg = "";
						String strJson = "";
						try
						{
							if (response.getError() == null)
							{
								JSONObject graphObj = response.getGraphObject().getInnerJSONObject();
								strJson = graphObj.toString();
							}
							else
							{
								// Example: error code 200 with only publish_actions granted leads
								// to the permission request below instead of a reply. Code 300
								// falls outside the range and is reported as is.
								bIsSuccess = false;
								iErrorCode = response.getError().getErrorCode();
								strErrorMsg = response.getError().getErrorMessage();
								if (strErrorMsg == null)
								{
									strErrorMsg = "unknown error; get null from response.getError().getErrorMessage()";
								}
							}
							
							// permission errors while publish permissions are missing: request
							// them, then post again
							if (((iErrorCode == 10)
								|| ((iErrorCode >= 200) && (iErrorCode <= 299)))
								&& !XGFBHelper.checkPermission(Session.getActiveSession(), PUBLISH_PERMISSIONS))
							{
								Log.d(TAG, "postWithGraphPath - onCompleted. err_code: " + iErrorCode
										+ ", err_msg: " + strErrorMsg);
								// Permission errors (code 10 or 200 through 299) without both
								// publish permissions get no OnGraphDataPosted here. The reply to
								// iCallbackAddr comes from _authPostWithGraphPath: the post it
								// makes once publish permissions are granted, or its failure.
								XGFBHelper._authPostWithGraphPath(iCallbackAddr, strGraphPath, mapParams);
							}
							else
							{
								Log.d(TAG, "postWithGraphPath onCompleted - bIsSuccess: " + bIsSuccess);
								Log.d(TAG, "postWithGraphPath onCompleted - iErrorCode: " + iErrorCode);
								Log.d(TAG, "postWithGraphPath onCompleted - strErrorMsg: " + strErrorMsg);
								Log.d(TAG, "postWithGraphPath onCompleted - strJson: " + strJson);
								XGFBJava2Cpp.OnGraphDataPosted(	iCallbackAddr,
																bIsSuccess,
																iErrorCode,
																strErrorMsg,
																strJson);
							}
						}
						catch (Exception e)
						{
							Log.e(TAG, "postWithGraphPath onCompleted - exception: ", e);
							XGFBJava2Cpp.OnGraphDataPosted(iCallbackAddr,
															false,
															0,
															"exception: " + e.getMessage(),
															"");
						}
					}
				});

		// Posted to the UI thread like the GET methods. A failure to start is reported at once
		// through OnGraphDataPosted.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					RequestAsyncTask task = new RequestAsyncTask(request);
					task.execute();
				}
				catch (Exception e)
				{
					Log.e(TAG, "postWithGraphPath - exception: ", e);
					XGFBJava2Cpp.OnGraphDataPosted(iCallbackAddr,
													false,
													0,
													"exception: " + e.getMessage(),
													"");
				}
			}
		});
	}

	///////////////////////////////////////////////////////////////////////////
	// private methods
	private static String joinString(List<String> items, String delimiter)
	{
		// Appends each item followed by the delimiter, then cuts one trailing character. That
		// removes the last delimiter because the callers pass the one-character ",". Example: [id,
		// name] builds "id,name," and returns "id,name". A null or empty list returns "".
		String str = "";
		if (items != null)
		{
			for (String item : items)
			{
				str += item + delimiter;
			}
			if (str.length() > 0)
			{
				str = str.substring(0, str.length() - 1);
			}
		}
		return str;
	}

	/**
	 * Maps SessionState to the integer codes sent to the native side: 0 through 6 in the order
	 * below. Any other state gives UNKNOWN (-1). Callers also use it for "no session" and for
	 * failures where no state is known.
	 */
	private static int convertSessionState(SessionState state)
	{
		// Starts at UNKNOWN so any state without a case below leaves it unchanged.
		int iState = XGFBSessionState.UNKNOWN;
		switch (state)
		{
			case CREATED:
				iState = XGFBSessionState.CREATED;
				break;

			case CREATED_TOKEN_LOADED:
				iState = XGFBSessionState.CREATED_TOKEN_LOADED;
				break;

			case OPENING:
				iState = XGFBSessionState.CREATED_OPENING;
				break;

			case OPENED:
				iState = XGFBSessionState.OPEN;
				break;

			case OPENED_TOKEN_UPDATED:
				iState = XGFBSessionState.OPEN_TOKEN_EXTENDED;
				break;

			case CLOSED_LOGIN_FAILED:
				iState = XGFBSessionState.CLOSED_LOGIN_FAILED;
				break;

			case CLOSED:
				iState = XGFBSessionState.CLOSED;
				break;
		}

		return iState;
	}

	/**
	 * Flattens one level of a graph object into strings. Each value goes through getString, except
	 * picture, whose nested data.url replaces it. A key that cannot be read is skipped after its
	 * stack trace is printed. Example: {id: "1", picture: {data: {url: "u"}}} gives {id: "1",
	 * picture: "u"}.
	 */
	private static Map<String, String> convertGraphObject(JSONObject graphObj)
	{
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = graphObj.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			if (!key.equals("picture"))
			{
				try
				{
					// getString turns numbers and booleans into text, and nested objects and
					// arrays come through as their JSON text.
					map.put(key, graphObj.getString(key));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					String url = graphObj.getJSONObject(key).getJSONObject("data").getString("url");
					map.put(key, url);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		return map;
	}

	/**
	 * Copies the fields of one request into fixed keys. Reading stops at the first missing field,
	 * leaving only the keys put before it. For instance, a request without message keeps
	 * strRequestId, strSenderId and strSenderName only.
	 */
	private static Map<String, String> convertAppRequest(JSONObject appRequest)
	{
		Map<String, String> map = new HashMap<String, String>();
		try
		{
			map.put("strRequestId", appRequest.getString("id"));
			map.put("strSenderId", appRequest.getJSONObject("from").getString("id"));
			map.put("strSenderName", appRequest.getJSONObject("from").getString("name"));
			map.put("strMessage", appRequest.getString("message"));
			map.put("strCreatedTime", appRequest.getString("created_time"));
			// data is optional, so strData is "" when the request has none, while the fields above
			// it are required.
			if (appRequest.has("data"))
			{
				map.put("strData", appRequest.getString("data"));
			}
			else
			{
				map.put("strData", "");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return map;
	}
}
