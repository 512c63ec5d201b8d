/*
 * Chooses a push service at runtime: Amazon ADM when its class loads, otherwise GCM. It registers
 * with that service and reports the token or an error code to native code through
 * CXGNotificationJava2Cpp. init must run first, since registration, token lookup and onResume all
 * use the stored Activity and sender id. postNotification builds a system notification whose tap
 * reopens the main activity with the message in extras, and onResume reads those extras back to
 * forward a tapped message to native code.
 */
package org.lanritix.xgnotification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.amazon.device.messaging.ADM;
import com.google.android.gcm.GCMRegistrar;

import org.lanritix.xglogger.Log;

public class CXGNotificationHelper {

	/**
	 * Set by init; every registration, token and resume path uses it.
	 */
	private static Activity s_mainActivity;
	private static String s_gcmSenderID;
	private static final String TAG = "CXGNotificationHelper";
	/**
	 * Created only in registerADM, so GetDeviceToken on Amazon returns null until a token request
	 * has run.
	 */
	private static ADM s_adm = null;

	public static final String ALERT_KEY = "alert";
	public static final String MSG_KEY = "message";
	public static final String INTENT_ACTION_KEY = "org.lanritix.xgnotification.ON_MESSAGE";
	public static final String CLASS_NAME_KEY = "class_name";
	public static final String TIME_KEY = "timeStamp";
    public static final String MSG_ID_KEY = "msg_id";
	
	public enum NotificationStatus
	{
		BACKGROUND(0),
		ACTIVE(1);

		private int value;
		private NotificationStatus(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return this.value;
		}

		/**
		 * Linear search over the constants; any number other than 0 or 1 yields null.
		 */
		public static NotificationStatus valueOf(int value)
		{
			for (NotificationStatus action : values())
			{
				if (action.getValue() == value)
					return action;
			}
			return null;
		}
	}
	
	/**
	 * These numbers are what native code receives as nErrorCode in OnRequestToken.
	 */
	public enum NotificationErrorCode
	{
		eNil(0),
		eSuccess(1),
		eConnectionBrokenError(2),
		eRequestTokenError(3),
		eFailToRegister(4);
		private final int code;

		private NotificationErrorCode(int code) {
			this.code = code;
		}
		public int value() { return this.code; }
	}

	/**
	 * Detects an Amazon device by whether the ADM class can be loaded; the lookup repeats on every
	 * call.
	 */
	public static Boolean IsAmazon() {
        try {
            Class.forName("com.amazon.device.messaging.ADM");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
	}

	public static void init(Activity mainActivity, String gcmSenderID)
	{
		s_mainActivity = mainActivity;
		s_gcmSenderID = gcmSenderID;
	}

	/**
	 * Results come back through OnRequestToken: at once when a token is already cached, otherwise
	 * later from the platform's registration callback.
	 */
	public static void RequestDeviceToken() {
	    if (IsAmazon()) {
	        registerADM();
	    } else {
	    	registerGCM();
	    }
	}

	private static void registerGCM()
	{
		try
		{
			GCMRegistrar.checkDevice(s_mainActivity);
			GCMRegistrar.checkManifest(s_mainActivity);
			String token = GCMRegistrar.getRegistrationId(s_mainActivity);
			// An empty id means not yet registered; register returns without a token, which
			// arrives later in CXGNotificationIntentService.onRegistered.
			if (token.equals("")) {
				Log.d(TAG, "register user");
				GCMRegistrar.register(s_mainActivity, s_gcmSenderID);
			} else {
				Log.d(TAG, "already exist");
				CXGNotificationJava2Cpp.OnRequestToken(NotificationErrorCode.eSuccess.value(), token);
			}
		}
		catch(UnsupportedOperationException e)
		{
			// A failed device or manifest check is reported as eRequestTokenError with an empty
			// token.
			Log.d(TAG,"UnsupportedOperationException :"+e.toString());
			CXGNotificationJava2Cpp.OnRequestToken(NotificationErrorCode.eRequestTokenError.value(), "");
		}
	}

    private static void registerADM()
    {
        try
        {
        	Log.d(TAG, "register() BEGIN");
        	s_adm = new ADM(s_mainActivity);
        	// When ADM is unsupported, eRequestTokenError is reported to native code.
        	if (s_adm.isSupported())
        	{
        		Log.d(TAG, "adm supported");
        		// A null id means not yet registered; startRegister finishes later in
        		// ADMMessageHandler.onRegistered.
        		if (s_adm.getRegistrationId() == null)
        		{
        			Log.d(TAG, "adm startRegister");
        			s_adm.startRegister();
        		} else
        		{
            		Log.d(TAG, "already exist");
        			CXGNotificationJava2Cpp.OnRequestToken(NotificationErrorCode.eSuccess.value(), s_adm.getRegistrationId());
        		}
        	} else
        	{
        		CXGNotificationJava2Cpp.OnRequestToken(NotificationErrorCode.eRequestTokenError.value(), "");
        	}
            Log.d(TAG, "register() END");
        }
        catch(Exception e)
        {
        	Log.d(TAG,"Exception :"+e.toString());
        	// Any other exception, such as one from creating ADM, is reported as eFailToRegister,
        	// kept apart from the unsupported case.
        	CXGNotificationJava2Cpp.OnRequestToken(NotificationErrorCode.eFailToRegister.value(), "");
        }
    }

    /**
     * Reads the token synchronously and never starts registration; on GCM an unregistered device
     * yields the empty id that registerGCM checks for.
     */
    public static String GetDeviceToken()
    {
    	if (IsAmazon())
    	{
    		if (s_adm == null)
    			return null;
    		return s_adm.getRegistrationId();
    	} else
    	{
    		return GCMRegistrar.getRegistrationId(s_mainActivity);	
    	}
    	
    }

	public static void onReceiveNotification(NotificationStatus notificationState, int msgId, String message)
    {
    	// forward the notification to the c++ layer
    	Log.i(TAG, "reset server Badge with msg_id = " + msgId);
    	CXGNotificationJava2Cpp.OnReceiveNotification(notificationState.getValue(), msgId, message);
    }

    /**
     * Meant for the activity's resume: it checks whether the current intent came from tapping a
     * notification and forwards that message as BACKGROUND; msgId defaults to 0 when the extra is
     * absent.
     */
    public static void onResume()
    {
    	Intent callingIntent = null;
    	String msg = null;
    	int msgId = 0;
    	
    	if ((callingIntent = s_mainActivity.getIntent()) != null) {

            msg = callingIntent.getStringExtra(MSG_KEY);
            msgId = callingIntent.getIntExtra(MSG_ID_KEY, 0);
            
            if (IsAmazon()) {
        	    String srvTimeStamp = callingIntent.getStringExtra(TIME_KEY);

			     // check in notification is coming from clicking ADM notification
			     // if so, then we tell c++ layer server got notification
			     if (srvTimeStamp != null && msg != null) {
			        Log.i(TAG, "onResume() coming from clicking:" + msg);
			        NotificationManager mNotificationManager = (NotificationManager) s_mainActivity
			        		.getSystemService(Context.NOTIFICATION_SERVICE);
			        // Cancels notification id 0, which matches the notification from
			        // postNotification only when that call used type 0.
			        mNotificationManager.cancel(0);
			        onReceiveNotification(NotificationStatus.BACKGROUND, msgId, msg);
			        // Clearing the intent stops a later resume from forwarding the same message
			        // again.
			        s_mainActivity.setIntent(null);
			     }
        	} else {
        		// On GCM, a tapped notification is recognised only by a class_name extra equal to
        		// "Notification.class".
        		String intentName = callingIntent.getStringExtra(CLASS_NAME_KEY);
				if (intentName != null && intentName.equals("Notification.class")) {
					// tell c++ ui layer
					onReceiveNotification(NotificationStatus.BACKGROUND, msgId, msg);
					s_mainActivity.setIntent(null);
				}        		
        	}
        }
	
    }

	/**
	 * type doubles as the notification id, so a new post replaces any earlier notification of the
	 * same type.
	 */
	public static void postNotification(Context context, int type, String appName, int icon, Class<?> mainActivityClass,
			String msg, int msgId, String time)
	{
	    Log.d(TAG, "postNotification() BEGIN");
	    NotificationManager mNotificationManager = (NotificationManager) context
	            .getSystemService(Context.NOTIFICATION_SERVICE);
	    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
	    Intent notificationIntent = new Intent(context, mainActivityClass);

	    // set the pending intent to SingleTop, so it will not relaunches the game's MainActivity
	    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    notificationIntent.putExtra(MSG_KEY, msg);
	    if (time != null)
	    	notificationIntent.putExtra(TIME_KEY, time);
	    notificationIntent.putExtra(MSG_ID_KEY, msgId);
	    // Appending time gives each post its own action, so PendingIntents with different times do
	    // not match; a null time makes the action end in "null".
	    notificationIntent.setAction(INTENT_ACTION_KEY + time);

	    // A matching earlier PendingIntent takes this intent's extras.
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
	    		PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = notificationBuilder
				.setSmallIcon(icon)
				.setContentTitle(appName).setContentText(msg)
				.setContentIntent(contentIntent).setAutoCancel(true)
				.getNotification();

	    mNotificationManager.cancel(type);
	    mNotificationManager.notify(type, notification);  
	    Log.d(TAG, "postNotification() END");
	}
	


}
