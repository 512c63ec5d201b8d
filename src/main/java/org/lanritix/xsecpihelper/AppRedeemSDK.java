/*
 * Gathers device identifiers once in initialize, then reports numbered engagement actions to a
 * server as HTTP GET requests that carry MD5 keys. initialize must run before registerEngagement,
 * because it fills the static identifier fields, chooses UUID from them and precomputes the app
 * key, and the request builder reads all of these. Both keys hash UUID together with a secret
 * number built from four integers. Each engagement request runs on its own thread.
 */
package org.lanritix.xsecpihelper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.lanritix.xglogger.Log;

public class AppRedeemSDK {
	
	private static String SDK_VERSION = "3";
	private static String SERVER = "https://d1.appredeem.com";
	public static void setServer(String server) { SERVER = server; }
	
	private static String APP_ID;
	private static String AndroidID;
	private static String IMEI;
	private static String SerialNum;
	private static String UUID;
	private static String HASHED_ID_SECRET;
	
	/**
	 * These four integers make the secret number ((SecA + SecB) * SecC) + SecD; each stays 0 until
	 * initialize sets it.
	 */
	private static int SecA =0;
	private static int SecB =0;
	private static int SecC =0;
	private static int SecD =0;

	public static void initialize(final Context context, String appid, int iSecA, int iSecB, int iSecC, int iSecD)
	{
		SecA = iSecA;
		SecB = iSecB;
		SecC = iSecC;
		SecD = iSecD;
        try
        {
		    // Every identifier starts as an empty string, so a failed lookup below still leaves a
		    // non-null value for the fallback chain and the request string.
		    UUID = "";
		    AndroidID = "";
		    IMEI = "";
		    SerialNum = "";
		    
		    // Imei
		    try
		    {
			    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			    if(telephonyManager != null)
			    {
			        String strImei = telephonyManager.getDeviceId();
			        if(strImei != null)
			            IMEI = strImei;
			    }
		    }
		    catch( Exception e )
		    {
		    }
		    
		    // Serial Num
		    try
		    {
			    // The system properties class is reached by reflection because it is not part of
			    // the public SDK; any failure here leaves SerialNum empty.
			    Class<?> c = Class.forName("android.os.SystemProperties");
			    Method get = c.getMethod("get", String.class);
			    String strSerial = (String)get.invoke(c, "ro.serialno");
			    if(strSerial != null)
			        SerialNum = strSerial;
		    }
		    catch( Exception e )
		    {
		    }
		    
		    // Android ID
		    try
		    {
		        AndroidID = Settings.Secure.getString(context.getContentResolver() , Settings.Secure.ANDROID_ID);
		    }
		    catch(Exception e)
		    {
		        
		    }
		    
		    // Prefer IMEI, then serial number, then Android ID
		    UUID = IMEI;
		    // IMEI wins when it is present. For example, with no IMEI but a serial "abc", UUID
		    // becomes "abc" and the Android ID is never used.
		    if(UUID.equalsIgnoreCase(""))
		    	UUID = SerialNum;
		    if(UUID.equalsIgnoreCase(""))
		    	UUID = AndroidID;
		    
		    try
		    {
			    context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			}
		    
				catch (PackageManager.NameNotFoundException e1)
				{
					e1.printStackTrace();
				}

				APP_ID = appid;
				// This runs last because it reads UUID and the Sec values set above; if an
				// exception escapes to the outer catch, this step is skipped.
				HASHED_ID_SECRET = hashedUUIDandAppSecret();
        }catch(Exception e){}
	}

	/*
	 * Reports an engagement action to the AppRedeem server on a background thread.
	 */

	public static void registerEngagement(final int actionId)
	{
		// The network call runs on a new thread so that the caller never blocks; every call starts
		// its own thread and its own client.
		new Thread(new Runnable() {
			@Override
			public void run() 
			{
				String request = SERVER+"/redeem_android.php?uuid="+UUID+"&sid="+AndroidID+"&imei="+IMEI+"&sernum="+URLEncoder.encode(SerialNum)+"&v="+SDK_VERSION+"&appid="+APP_ID+"&k="+HASHED_ID_SECRET.toUpperCase();
				// The action key hashes UUID, the action id and the secret number, so each action
				// id gets a different key; both keys are sent in uppercase.
				request += "&actionid="+actionId+"&actionidk="+hashedActionIdAndSecret(actionId).toUpperCase();
				
			    HttpResponse rp = null;
			    DefaultHttpClient client = new DefaultHttpClient();
			    
			    try {
			         rp = client.execute(new HttpGet(request));
			    } 
			    catch (ClientProtocolException e) {
	                e.printStackTrace();
	            } 
			    catch (IOException e) {
			    	e.printStackTrace();
	            }
			    // rp stays null after a protocol or I/O failure; only a 200 status is logged, and
			    // any other response passes silently.
			    if(rp != null)
			    {
			        if(rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			        {
		        		Log.i("AppRedeem","Engagement Registered");
			        }
			    }
			    // This runs whether or not the request succeeded, and it releases the client's
			    // connections.
			    client.getConnectionManager().shutdown();
			}
		}).start();
	}

	/*
	 * Helpers that build the MD5 hashes sent with the requests.
	 */

	private static String hashedUUIDandAppSecret()
	{
		// For example, SecA=1, SecB=2, SecC=3 and SecD=4 give (1+2)*3+4 = 13, so the hashed string
		// is UUID followed by "13".
		int appSecret = ((SecA + SecB)*SecC)+SecD;
		String idAndSecret = UUID+appSecret;
		return md5(idAndSecret);
	}

	private static String hashedActionIdAndSecret(int actionId)
	{
		int appSecret = ((SecA + SecB)*SecC)+SecD;
		// The secret number is the same, but the action id sits between UUID and it: UUID "abc",
		// action 7 and secret 13 hash the string "abc713".
		String idAndSecret = UUID+actionId+appSecret;
		return md5(idAndSecret);
	}

	public static String md5(String str)
	{
		String md5="";
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes(), 0, str.length());
			// Signum 1 makes BigInteger read the digest as a positive number, so toString(16)
			// gives lowercase hex with no sign, but it drops leading zeros.
			md5 = new BigInteger(1, digest.digest()).toString(16);

			// This loop puts those zeros back, so the result always has 32 hex digits; a 31-digit
			// value gets one leading 0.
			while (md5.length() < 32)
			{
				md5 = "0" + md5;
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		// If MD5 is unavailable, the empty string set at the start is returned.
		return md5;
	}
}
