/*
 * Receives Amazon Device Messaging callbacks. A successful registration passes the registration id
 * to native code with the success code, while registration errors and unregistration are only
 * logged. Incoming messages reach onMessage and are dropped there. verifyMD5Checksum recomputes a
 * checksum over the message extras and logs a warning when it differs from the one ADM sent. The
 * nested receiver binds ADM broadcasts to this handler class.
 */
package org.lanritix.xgnotification;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ADMMessageHandler extends ADMMessageHandlerBase {
	private static final String TAG = "ADMMessageHandler";

    public ADMMessageHandler()
    {
        super(ADMMessageHandler.class.getName());
    }

    public ADMMessageHandler(String className)
    {
        super(className);
    }

    @Override
    protected void onMessage(Intent intent)
    {
    }

    /**
     * Builds a map of every extra except the two ADM bookkeeping keys, hashes it with
     * ADMMD5ChecksumCalculator, and compares the result with adm_message_md5 after trimming
     * whitespace on both sides; a mismatch is only logged, never thrown.
     */
    public void verifyMD5Checksum(Bundle extras)
    {
        Set<String> extrasKeySet = extras.keySet();
        Map<String, String> extrasHashMap = new HashMap<String, String>();
        for (String key : extrasKeySet)
        {
            // The md5 key holds the expected value, so it cannot be part of its own input.
            if ( !key.equals("adm_message_md5")  && !key.equals("collapse_key"))
                extrasHashMap.put(key, extras.getString(key));
        }
        ADMMD5ChecksumCalculator checksumCalculator = new ADMMD5ChecksumCalculator();
        String md5 = checksumCalculator.calculateChecksum(extrasHashMap);           
        Log.i(TAG, "ADMMessageHandler:onMessage App md5: " + md5);
        String admMd5 = extras.getString("adm_message_md5");
        Log.i(TAG, "ADMMessageHandler:onMessage ADM md5: " + admMd5);
        if (!admMd5.trim().equals(md5.trim()))
        {
            Log.w(TAG, "ADMMessageHandler:onMessage MD5 checksum verification failure. Message received with errors");               
        }
    }

    @Override
    protected void onRegistrationError(String s)
    {
        Log.e(TAG, "ADMMessageHandler:onRegistrationError " + s);
    }

    @Override
    protected void onRegistered(String s)
    {
        Log.i(TAG, "ADMMessageHandler:onRegistered" + s);
        // This is the same native callback that the GCM service uses, so native code gets the
        // token the same way on both platforms.
        CXGNotificationJava2Cpp.OnRequestToken(CXGNotificationHelper.NotificationErrorCode.eSuccess.value(), s);
    }

    @Override
    protected void onUnregistered(String s)
    {
        Log.i(TAG, "ADMMessageHandler:onUnregistered" + s);
    }
    
    public static class MessageAlertReceiver extends ADMMessageReceiver {

        public MessageAlertReceiver()
        {
            // Passing the handler class tells the ADM receiver which service handles its
            // broadcasts.
            super(ADMMessageHandler.class);
        }
        
    }
    
}
