/*
 * Decides, once per installation, which advertising SDKs to start, and reports each decision to a
 * tracking server. Init stores the activity, device id and server, then reads the stored install
 * source. It either maps that source to one CPI id or, when there is no source, loads a send
 * percentage for every id from the server. Each per-network init method starts its SDK by
 * reflection only when the install source matches and a random draw falls within that id's
 * percentage, reporting started ids as cids and held-back ones as dcids. A persisted initOnce
 * flag, written by setInitOnce, makes later launches skip all of this, so Init must run before any
 * other call.
 */
package org.lanritix.xsecpihelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lanritix.xglogger.Log;

/**
 * All state is static, so a process holds a single configuration, and every public method reads
 * fields that Init fills.
 */
public class XSECpiHelper {

	private final static String VERSION = "1.0";
	private final static String TAG = "XSECpiHelper";

	/**
	 * Base address that getCPISettings and trackCpiInfo prepend to their endpoint paths; Init
	 * replaces it with its argument.
	 */
	private static String mXslSvrAddr = "http://cpi-server.example";
	private static int mAppId = 1;
	/**
	 * Context for the preferences, the reflective SDK calls and setInitOnce; it stays null until
	 * Init runs, so those calls need Init first.
	 */
	private static Activity s_mainActivity;

	/**
	 * In-memory copy of the persisted initOnce preference; once it is true, Init, onStart and
	 * every per-network init method return without doing anything.
	 */
	private static Boolean mIsInitOnce = false;
	/**
	 * Install source as an ECpiId value, or 0 when no utm_source is stored or its code has no
	 * case; 0 lets every network pass the source filter.
	 */
	private static int mCpiId = 0;
	/**
	 * Device identifier sent as unique_id with every tracking request.
	 */
	private static String mOpenUdid = "";
	/**
	 * Key passed to the session start in onStart; it stays empty until initFlurry runs.
	 */
	private static String mStrFlurryApiKey = "";
	
	/**
	 * Send percentage per CPI id. ShouldSendCpi draws 1 to 100 and starts the SDK when the draw is
	 * at or below this value, so 90 gives about nine starts in ten and 0 gives none.
	 */
	private static Map<Integer, Integer> mCpiProptList = new HashMap<Integer, Integer>();

	/**
	 * Numeric CPI ids exchanged with the server; these differ from the utm_source codes, which
	 * ConvertUtmSourceToCpiId translates.
	 */
	public enum ECpiId	{
		XSE_CPIID_TAPJOY(1),
		XSE_CPIID_SPONSORPAY(2),
		XSE_CPIID_APPREDEEM(3),
		XSE_CPIID_FLURRY(4),
		XSE_CPIID_CHARTBOOST(5),
		XSE_CPIID_LEADBOLT(6),
		XSE_CPIID_W3I(7),
		XSE_CPIID_FACEBOOK(8),
		XSE_CPIID_GOOGLE_CONVERSION_TRACKING(9),
		XSE_CPIID_PLAYHAVEN(10),
		XSE_CPIID_FIKSU(11),
		XSE_CPIID_FEATUREPOINTS(12),
		XSE_CPIID_FAAD(13),
		XSE_CPIID_MDOTM(14),
		XSE_CPIID_APPFLOOD(15),
		XSE_CPIID_TAPFORTAP(16),
		XSE_CPIID_AARKI(17),
		XSE_CPIID_MMEDIA(18),
		XSE_CPIID_AIRPUSH(19);
		
		
		private final int cpiid;
		private ECpiId(int id){ cpiid = id; }
		/**
		 * The number written into cids, dcids and the send_rate keys.
		 */
		int value(){ return cpiid; }
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	// Main methods
	/////////////////////////////////////////////////////////////////////////////////////

	public static void Init(Activity activity, String strOpenUdid, String strXslSvrAddr, int appid) {
		
		// Any exception lands in the catch below, which only prints it, including a non-numeric
		// utm_source rejected by Integer.parseInt; the trailing tracking call is then skipped.
		try {
			
			Log.d(TAG, "Init() BEGIN");
			
			// These fields are assigned before the initOnce check, so onStop still has a context
			// on launches where the rest of Init is skipped.
			s_mainActivity = activity;
			mOpenUdid = strOpenUdid;
			mXslSvrAddr = strXslSvrAddr;
			mAppId = appid;
			
			// Check if the ad network SDK is initialized before.
			SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(s_mainActivity);
			// A true flag from an earlier launch ends Init here, leaving mCpiId at 0 and the rate
			// map empty; the per-network init methods and onStart then stop at the same flag.
			mIsInitOnce =  mPerferences.getBoolean("initOnce", false);
			if (mIsInitOnce) { 
				Log.d(TAG, "Init() CpiHelper is initialized once. Do nothing");
				return; 
			}
			
			// Get utm_source
			String utm = mPerferences.getString("utm_source", null);
			Log.d(TAG, "utm_source: " + utm);
			// With no stored source the install is not attributed to any network, so every id is
			// offered and each one gets its own percentage.
			if (utm == null) {
				
				// The install is non-cpi.
				Log.d(TAG, "Non-cpi referal. All CPIs would be dialed.");
				
				int[] cpiList = new int[] {
						ECpiId.XSE_CPIID_TAPJOY.value(), ECpiId.XSE_CPIID_SPONSORPAY.value(), ECpiId.XSE_CPIID_APPREDEEM.value(), 
						ECpiId.XSE_CPIID_FLURRY.value(), ECpiId.XSE_CPIID_CHARTBOOST.value(), ECpiId.XSE_CPIID_LEADBOLT.value(),
						ECpiId.XSE_CPIID_W3I.value(), ECpiId.XSE_CPIID_FACEBOOK.value(), ECpiId.XSE_CPIID_GOOGLE_CONVERSION_TRACKING.value(),
						ECpiId.XSE_CPIID_PLAYHAVEN.value(), ECpiId.XSE_CPIID_FIKSU.value(), ECpiId.XSE_CPIID_FEATUREPOINTS.value(),
						ECpiId.XSE_CPIID_FAAD.value(), ECpiId.XSE_CPIID_MDOTM.value(), ECpiId.XSE_CPIID_APPFLOOD.value(), 
						ECpiId.XSE_CPIID_TAPFORTAP.value(), ECpiId.XSE_CPIID_AARKI.value(), ECpiId.XSE_CPIID_MMEDIA.value(),
						ECpiId.XSE_CPIID_AIRPUSH.value(), };
				
				// Seeding each id with 90 gives ShouldSendCpi a rate even when the server answers
				// without success, since getCPISettings then leaves the map as it is.
				for (int i=0; i<cpiList.length; i++)
				{
					mCpiProptList.remove(cpiList[i]);
					mCpiProptList.put(cpiList[i] , 90);
				}

				// Replaces the seeded rates with server values; on an exception every id is set
				// back to 90.
				getCPISettings(mAppId, cpiList, mCpiProptList);

			} else {
				// Calculate the current CpiId
				mCpiId = ConvertUtmSourceToCpiId(utm);
				Log.d(TAG, "Current CPI ID: " + mCpiId);
			}
			
			// Runs in both branches, so ids 14 and 19 are reported as started on every first
			// launch, with no percentage draw.
			int[] array = new int[2] ;
			array[0] = ECpiId.XSE_CPIID_MDOTM.value();
			array[1] = ECpiId.XSE_CPIID_AIRPUSH.value();
			trackCpiInfo(mAppId, array, null, mOpenUdid);
			
			
			Log.d(TAG, "Init() END");
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Persists the flag so the next launch's Init returns early. For unattributed installs this or
	 * onStart is what ends the once-per-install work, since the per-network init methods set the
	 * flag only when mCpiId is nonzero.
	 */
	public static void InitFinalize() {

		// Write a flag to indicate perform only once time.
		setInitOnce();
	}

	
	////////////////////////////////////////////////////////////////////////////////////
	// Common function
	////////////////////////////////////////////////////////////////////////////////////
	private static int ConvertUtmSourceToCpiId(String strUtmSource) {
		
		int cpiId = 0;
		// Integer.parseInt throws NumberFormatException for non-numeric text, and Init's catch
		// handles it. Example: "2" selects XSE_CPIID_FLURRY, so the method returns 4.
		int iUtmSource = Integer.parseInt(strUtmSource);
		
		switch (iUtmSource) {

		case 1:
			cpiId = ECpiId.XSE_CPIID_TAPJOY.value();
			break;

		case 2: 
			cpiId = ECpiId.XSE_CPIID_FLURRY.value();
			break;

		case 3: 
			cpiId = ECpiId.XSE_CPIID_FEATUREPOINTS.value();
			break;

		case 4: 
			cpiId = ECpiId.XSE_CPIID_LEADBOLT.value();
			break;

		case 5: 
			cpiId = ECpiId.XSE_CPIID_W3I.value();
			break;

		case 6: 
			cpiId = ECpiId.XSE_CPIID_FIKSU.value();
			break;

		case 7: 
			cpiId = ECpiId.XSE_CPIID_PLAYHAVEN.value();
			break;

		case 8: 
			cpiId = ECpiId.XSE_CPIID_APPREDEEM.value();
			break;

		case 19: 
			cpiId = ECpiId.XSE_CPIID_MMEDIA.value();
			break;

		case 26: 
			cpiId = ECpiId.XSE_CPIID_CHARTBOOST.value();
			break;

		case 29: 
			cpiId = ECpiId.XSE_CPIID_AARKI.value();
			break;

		case 30: 
			cpiId = ECpiId.XSE_CPIID_SPONSORPAY.value();
			break;

		case 31: 
			cpiId = ECpiId.XSE_CPIID_FACEBOOK.value();
			break;

		case 32: 
			cpiId = ECpiId.XSE_CPIID_GOOGLE_CONVERSION_TRACKING.value();
			break;

		case 33: 
			cpiId = ECpiId.XSE_CPIID_TAPFORTAP.value();
			break;

		case 35: 
			cpiId = ECpiId.XSE_CPIID_MDOTM.value();
			break;

		case 37: 
			cpiId = ECpiId.XSE_CPIID_APPFLOOD.value();
			break;

		// A code with no case, such as 9, gives 0, which callers treat like an unattributed
		// install.
		default:
			cpiId = 0;
			break;
		}
		
		return cpiId;
	}

	/**
	 * Posts {"app_id":..,"cids":[..]} to getSendRate.php and copies send_rate[id] into the map for
	 * each requested id. It returns true even when suc is not 1, and in that case the map is left
	 * untouched; it returns false only after an exception.
	 */
	private static Boolean getCPISettings(int appID, int[] cpiList, Map<Integer, Integer> mCpiProptList) {
	
		try {
			JSONObject obj = new JSONObject();
			String urlParameters = "";
			
			obj.put("app_id", appID);
			
			JSONArray list = new JSONArray();
			
			for (int i=0; i<cpiList.length; i++) {
				list.put(cpiList[i]);
			}
	
			obj.put("cids", list);
			urlParameters = "data=" + obj.toString();
	
			Log.d(TAG, "getSendRate Request: " + urlParameters);
			String response = HttpHelper.excutePost(mXslSvrAddr + "/r/getSendRate.php", urlParameters);
			Log.d(TAG, "getSendRate Response: " + response);		
	
			// Parser result
			JSONObject jObject = new JSONObject(response);
			// Example: the response {"suc":1,"send_rate":{"4":70}} for cpiList [4] stores 4 to 70.
			if(jObject.getInt("suc") == 1) {

				JSONObject sendRateObject = jObject.getJSONObject("send_rate");

				for (int i=0; i<cpiList.length; i++) {
					String strLabel = Integer.toString(cpiList[i]);
					// getInt throws if a requested id is missing from send_rate, which sends
					// control to the catch.
					int value = sendRateObject.getInt(strLabel);
					Log.d(TAG, strLabel + ":" + value);

					mCpiProptList.remove(cpiList[i]);
					mCpiProptList.put(cpiList[i] , value);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
			// Resets every requested id to 90, including ids already written from the response
			// before the exception, so a partly read answer never leaves mixed rates.
			for (int i=0; i<cpiList.length; i++) {
				// default percentage 90%
				Log.d(TAG, "default percentage 90");
				int value = 90;
				mCpiProptList.remove(cpiList[i]);
				mCpiProptList.put(cpiList[i] , value);
			}
			
			return false;
		}
		return true;
	}
	
	/**
	 * Reports to track.php which ids were started (cids) and which were held back (dcids),
	 * together with app_id and unique_id; a null list becomes an empty JSON array. The response is
	 * only logged, and true means only that no exception was raised.
	 */
	private static Boolean trackCpiInfo(int appID, int[] cpiList, int[] dcpiList, String strOpenUdid) {

			try {
				JSONObject obj = new JSONObject();
				String urlParameters = "";
				
				obj.put("app_id", appID);
				
				JSONArray list = new JSONArray();
				if (cpiList != null) {
					for (int i=0; i<cpiList.length; i++) {
						list.put(cpiList[i]);
					}
				}
				obj.put("cids", list);
				
				JSONArray list2 = new JSONArray();
				if (dcpiList !=null) {
					for (int i=0; i<dcpiList.length; i++) {
						list2.put(dcpiList[i]);
					}
				}
				
				obj.put("dcids", list2);
				obj.put("unique_id", strOpenUdid);

				urlParameters = "data=" + obj.toString();
	
				Log.d(TAG, "track Request: " + urlParameters);
				String response = HttpHelper.excutePost(mXslSvrAddr + "/r/track.php", urlParameters);
				Log.d(TAG, "track Response: " + response);		
	
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		
			return true;
	}

	private static Boolean ShouldSendCpi(int cpiid) {
		
		try {
			// For an attributed install, the rate of that one id is fetched again on every call,
			// so a server change applies at once; unattributed installs keep the rates Init
			// loaded.
			if (mCpiId != 0) {
				int[] array = new int[1];
				array[0] = mCpiId;
				getCPISettings(mAppId, array, mCpiProptList);
			}
			Random rand = new Random();
			// nextInt(100) gives 0 to 99, so value spans 1 to 100. With a rate of 90, draws 1 to
			// 90 pass and 91 to 100 fail; a rate of 100 or more always passes.
			int value = rand.nextInt(100) + 1;
			// Unboxing throws when no rate is stored for cpiid, for example if Init never filled
			// the map; the catch then makes the method return false.
			int rate = mCpiProptList.get(cpiid);
			
			return value <= rate;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Sets the flag in memory, so further calls in this run stop, and in the default preferences,
	 * so later launches stop in Init.
	 */
	private static void setInitOnce() {
		
		Log.d(TAG, "setInitOnce()");
		mIsInitOnce = true;
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(s_mainActivity);
		SharedPreferences.Editor mEditor = mPerferences.edit();
		mEditor.putBoolean("initOnce", true);
		// commit writes synchronously, so the flag is stored before the method returns.
		mEditor.commit();
	}
	
	
	
	////////////////////////////////////////////////////////////////////////////////////
	// SDK Version
	////////////////////////////////////////////////////////////////////////////////////
	public static String getVersion() {
		return VERSION;
	}
	
	
	
	////////////////////////////////////////////////////////////////////////////////////
	// Tapjoy
	////////////////////////////////////////////////////////////////////////////////////
	public static Boolean initTapjoy(String strTapjoyID, String strTapjoySecret) {
		
		// Same gate order as the other per-network init methods: the once flag first, then the
		// source filter, then the percentage draw.
		if (mIsInitOnce) { 
			Log.d(TAG, "Tapjoy: CpiHelper is initialized once. Do nothing");
			return false;
		}
		
		// An install attributed to another network returns false and reports nothing; with mCpiId
		// at 0, every network continues.
		if (mCpiId != 0) {
			// Filter with actual cpi installation
			if (mCpiId != ECpiId.XSE_CPIID_TAPJOY.value()) {
				Log.d(TAG, "Tapjoy: Not installed from this cpi. Do nothing");
				return false;
			} 
		} 

		int[] array = new int[1] ;
		array[0] = ECpiId.XSE_CPIID_TAPJOY.value();

		if (!ShouldSendCpi(ECpiId.XSE_CPIID_TAPJOY.value())) {
			Log.d(TAG, "Tapjoy: Filter by server percentage.");
			// A held-back start is still reported, as a dcid, so the server sees both outcomes.
			trackCpiInfo(mAppId, null, array, mOpenUdid);
		} else {
			Log.d(TAG, "Ad Network - Init Tapjoy. TAPJOY_ID = " + strTapjoyID);
			try {
				Class<?> c = Class.forName("com.tapjoy.TapjoyConnect");
				Method m = c.getMethod("requestTapjoyConnect", Context.class, String.class, String.class);
				m.invoke(c, s_mainActivity, strTapjoyID , strTapjoySecret);

				// Reported only after the reflective call returns; an exception skips the report
				// and is only logged.
				trackCpiInfo(mAppId, array, null, mOpenUdid);
				Log.d(TAG, "initTapjoy() Success");
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "initTapjoy() FAIL");
			}
		}
		
		// Setup init flag
		if (mCpiId != 0) {
			setInitOnce();
		}
		
		// true means the gates were passed, not that the SDK started.
		return true;
	}
	
	
	
	////////////////////////////////////////////////////////////////////////////////////
	// Chartboost
	////////////////////////////////////////////////////////////////////////////////////
	public static Boolean initChartboost(String strChartBoostAppID, String strChartBoostAppSignature) {
		
		// Unlike the sibling methods, the success path here reports nothing to track.php and sets
		// no flag. The held-back branch sets the flag even for unattributed installs, which stops
		// every later init method and onStart in this run.
		if (mIsInitOnce) { 
			Log.d(TAG, "Chartboost: CpiHelper is initialized once. Do nothing"); 
			return false;
		}
		
		if (mCpiId != 0) {
			// Filter with actual cpi installation
			if (mCpiId != ECpiId.XSE_CPIID_CHARTBOOST.value()) {
				Log.d(TAG, "Chartboost: Not installed from this cpi. Do nothing");
				return false;
			} 
		} 
		
		int[] array = new int[1] ;
		array[0] = ECpiId.XSE_CPIID_CHARTBOOST.value();

		if (!ShouldSendCpi(ECpiId.XSE_CPIID_CHARTBOOST.value())) {
			Log.d(TAG, "Chartboost: Filter by server percentage.");
			trackCpiInfo(mAppId, null, array, mOpenUdid);
			
			// Setup init flag
			setInitOnce();
			
		} else {
			Log.d(TAG, "Ad Network - Init ChartBoost. CHARTBOOST_APP_ID = " + strChartBoostAppID);
			try {
				Class<?> c = Class.forName("com.chartboost.sdk.Chartboost");
				Method method1 = c.getDeclaredMethod("sharedChartboost");
				Object chartboost = method1.invoke(c);
				
				// onCreate is called without a delegate
				Class c2 = Class.forName("com.chartboost.sdk.ChartboostDelegate");
				// The delegate argument is null. getDeclaredMethod needs exact parameter types, so
				// the delegate class is loaded only to name the fourth type.
				Method m = c.getDeclaredMethod("onCreate", Activity.class, String.class, String.class, c2);
				m.invoke(chartboost, s_mainActivity, strChartBoostAppID, strChartBoostAppSignature, null);
				
				// startSession is invoked on the same shared instance that sharedChartboost
				// returned.
				Method m2 = c.getDeclaredMethod("startSession");
				m2.invoke(chartboost);
				Log.d(TAG, "initChartboost() Success");
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "initChartboost() FAIL");
			}
		}
		
		return true;
	}
	
	
	
	////////////////////////////////////////////////////////////////////////////////////
	// PlayHaven
	////////////////////////////////////////////////////////////////////////////////////
	public static Boolean initPlayHaven(String strPlayHavenToken, String strPlayHavenSecret) {
		
		if (mIsInitOnce) { 
			Log.d(TAG, "PlayHaven: CpiHelper is initialized once. Do nothing");
			return false;
		}
		
		if (mCpiId != 0) {
			// Filter with actual cpi installation
			if (mCpiId != ECpiId.XSE_CPIID_PLAYHAVEN.value()) {
				Log.d(TAG, "PlayHaven: Not installed from this cpi. Do nothing");
				return false;
			} 
		} 
		
		int[] array = new int[1] ;
		array[0] = ECpiId.XSE_CPIID_PLAYHAVEN.value();
	
		if (!ShouldSendCpi(ECpiId.XSE_CPIID_PLAYHAVEN.value())) {
			Log.d(TAG, "PlayHaven: Filter by server percentage.");
			trackCpiInfo(mAppId, null, array, mOpenUdid);
			
			// Setup init flag
			setInitOnce();
			
		} else {
			// substring(0, 4) sits outside the try, so a null secret, or one shorter than four
			// characters, throws to the caller before any SDK call.
			Log.d(TAG, "Ad Network - Init PlayHeven. PLAYHAVEN_TOKEN = " + strPlayHavenToken + ", PLAYHAVEN_SECRET = " + strPlayHavenSecret.substring(0, 4));
			try {
				Class<?> c = Class.forName("com.playhaven.src.common.PHConfig");
				Field fieldToken = c.getField("token");
				// The static fields are set with a null target, and both are in place before the
				// open request is built and sent.
				fieldToken.set(null, strPlayHavenToken);
				
			    Field fieldSecret = c.getField("secret");
				fieldSecret.set(null, strPlayHavenSecret);
	
				Class<?> c2 = Class.forName("com.playhaven.src.publishersdk.open.PHPublisherOpenRequest");
	
				Constructor<?> cons = c2.getConstructor(Context.class);
				Object request = cons.newInstance(s_mainActivity);
	
				Method m = c2.getMethod("send");
				m.invoke(request);
				trackCpiInfo(mAppId, array, null, mOpenUdid);
				Log.d(TAG, "initPlayHaven() SUCCESS");
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "initPlayHaven() FAIL");
			}
		}

		// Setup init flag
		if (mCpiId != 0) {
			setInitOnce();
		}
		
		return true;
	}
	

	
	////////////////////////////////////////////////////////////////////////////////////
	// App Redeem 																	
	////////////////////////////////////////////////////////////////////////////////////
	public static Boolean initAppRedeem(String strAppRedeemAppid, int iSecA, int iSecB, int iSecC, int iSecD) {
		
		if (mIsInitOnce) { 
			Log.d(TAG, "AppRedeem: CpiHelper is initialized once. Do nothing");
			return false;
		}
		
		if (mCpiId != 0) {
			// Filter with actual cpi installation
			if (mCpiId != ECpiId.XSE_CPIID_APPREDEEM.value()) {
				Log.d(TAG, "AppRedeem: Not installed from this cpi. Do nothing");
				return false;
			} 
		} 
	
		int[] array = new int[1] ;
		array[0] = ECpiId.XSE_CPIID_APPREDEEM.value();
	
		if (!ShouldSendCpi(ECpiId.XSE_CPIID_APPREDEEM.value())) {
			Log.d(TAG, "AppRedeem: Filter by server percentage.");
			trackCpiInfo(mAppId, null, array, mOpenUdid);
		} else {
			Log.d(TAG, "Ad Network - Init AppRedeem, APP_ID: " + strAppRedeemAppid);
			Log.d(TAG, "SecA: " + Integer.toString(iSecA));
			Log.d(TAG, "SecB: " + Integer.toString(iSecB));
			Log.d(TAG, "SecC: " + Integer.toString(iSecC));
			Log.d(TAG, "SecD: " + Integer.toString(iSecD));

			try {
				Class<?> c = Class.forName("org.lanritix.xsecpihelper.AppRedeemSDK");
				Method m = c.getMethod("initialize", Context.class, String.class, int.class, int.class, int.class, int.class);
				// Static methods, so the receiver given to invoke is ignored; the four int
				// arguments are passed through as given after being logged.
				m.invoke(c, s_mainActivity, strAppRedeemAppid, iSecA, iSecB, iSecC, iSecD);
	
				Method m2 = c.getMethod("registerEngagement", int.class);
				// registerEngagement is called with 0, right after initialize has returned.
				m2.invoke(c, 0);
	
				trackCpiInfo(mAppId, array, null, mOpenUdid);
				Log.d(TAG, "initAppRedeem() Success");
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "initAppRedeem() FAIL");
			}
		}
	
		// Setup init flag
		if (mCpiId != 0) {
			setInitOnce();
		}
		
		return true;
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////
	// W3i
	////////////////////////////////////////////////////////////////////////////////////
	public static Boolean initW3I(int iW3iAppId) {
		
		if (mIsInitOnce) { 
			Log.d(TAG, "W3I: CpiHelper is initialized once. Do nothing");
			return false;
		}
		
		if (mCpiId != 0) {
			// Filter with actual cpi installation
			if (mCpiId != ECpiId.XSE_CPIID_W3I.value()) {
				Log.d(TAG, "W3I: Not installed from this cpi. Do nothing");
				return false;
			} 
		} 
	
		int[] array = new int[1] ;
		array[0] = ECpiId.XSE_CPIID_W3I.value();
	
		if (!ShouldSendCpi(ECpiId.XSE_CPIID_W3I.value())) {
			Log.d(TAG, "W3I: Filter by server percentage.");
			trackCpiInfo(mAppId, null, array, mOpenUdid);
		} else {
			Log.d(TAG, "Ad Network - Init W3I. W3I_APP_ID = " + iW3iAppId );		
			try {
				Class<?> c = Class.forName("com.w3i.advertiser.W3iConnect");
				
				// The constructor's boolean argument is always true here.
				Constructor<?> cons = c.getConstructor(Activity.class, boolean.class);
				Object connectNet = cons.newInstance(s_mainActivity, true);
	
				Method m = c.getMethod("appWasRun", int.class);
				
				m.invoke(connectNet, iW3iAppId);
				trackCpiInfo(mAppId, array, null, mOpenUdid);
				Log.d(TAG, "initW3I() Success");
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "initW3I() FAIL");
			}
		}
	
		// Setup init flag
		if (mCpiId != 0) {
			setInitOnce();
		}
		
		return true;
	}

	
	 
	////////////////////////////////////////////////////////////////////////////////////
	// SponsorPay	 																	
	////////////////////////////////////////////////////////////////////////////////////
	public static Boolean initSponsorPay(String strSponsorPayAppId) {
		
		if (mIsInitOnce) { 
			Log.d(TAG, "SponsorPay: CpiHelper is initialized once. Do nothing");
			return false;
		}
		
		if (mCpiId != 0) {
			// Filter with actual cpi installation
			if (mCpiId != ECpiId.XSE_CPIID_SPONSORPAY.value()) {
				Log.d(TAG, "SponsorPay: Not installed from this cpi. Do nothing");
				return false;
			}
		}
	
		int[] array = new int[1] ;
		array[0] = ECpiId.XSE_CPIID_SPONSORPAY.value();
	
		if (!ShouldSendCpi(ECpiId.XSE_CPIID_SPONSORPAY.value())) {
			Log.d(TAG, "SponsorPay: Filter by server percentage.");
			trackCpiInfo(mAppId, null, array, mOpenUdid);
		} else {
			Log.d(TAG, "Ad Network - Init SponsorPay. SPONSORPAY_APP_ID = " + strSponsorPayAppId);		
			try {
				Class<?> c = Class.forName("com.sponsorpay.sdk.android.SponsorPay");
	
				Method m = c.getMethod("start", String.class, String.class, String.class, Context.class);
				// The two middle string arguments are null, and the SDK gets the application
				// context rather than the activity.
				m.invoke(c, strSponsorPayAppId, null, null, s_mainActivity.getApplicationContext());
	
				trackCpiInfo(mAppId, array, null, mOpenUdid);
				Log.d(TAG, "initSponsorPay() Success");
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "initSponsorPay() FAIL");
			}
		}
	
		// Setup init flag
		if (mCpiId != 0) {
			setInitOnce();
		}
		
		return true;
	}
	

	 
	////////////////////////////////////////////////////////////////////////////////////
	// AARKI	 																	
	////////////////////////////////////////////////////////////////////////////////////
	public static Boolean initAarki(String strAarkiAppId, String strAarkiAppSecretKey) {
		
		if (mIsInitOnce) { 
			Log.d(TAG, "Aarki: CpiHelper is initialized once. Do nothing");
			return false;
		}
		
		if (mCpiId != 0) {
			// Filter with actual cpi installation
			if (mCpiId != ECpiId.XSE_CPIID_AARKI.value()) {
				Log.d(TAG, "Aarki: Not installed from this cpi. Do nothing");
				return false;
			} 
		} 
		
		int[] array = new int[1] ;
		array[0] = ECpiId.XSE_CPIID_AARKI.value();
	
		if (!ShouldSendCpi(ECpiId.XSE_CPIID_AARKI.value())) {
			Log.d(TAG, "Aarki: Filter by server percentage.");
			trackCpiInfo(mAppId, null, array, mOpenUdid);
		} else {
			// Needs the same secret-key precondition as initPlayHaven: non-null and at least four
			// characters, since the substring runs outside the try.
			Log.d(TAG, "Ad Network - Init Aarki. AARKI_APP_ID = " + strAarkiAppId + ", AARKI_APP_SECRET_KEY = " + strAarkiAppSecretKey.substring(0, 4));
			try {
				Class<?> c = Class.forName("com.aarki.AarkiContact");	
				Method m = c.getMethod("registerApp", Context.class, String.class, String.class);
				// The secret key is passed before the app id, the reverse of this method's
				// parameter order.
				m.invoke(c, s_mainActivity, strAarkiAppSecretKey, strAarkiAppId);
	
				trackCpiInfo(mAppId, array, null, mOpenUdid);
				Log.d(TAG, "initAarki() Success");
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "initAarki() FAIL");
			}
		}
	
		// Setup init flag
		if (mCpiId != 0) {
			setInitOnce();
		}
		
		return true;
	}

	
	
	
		
	////////////////////////////////////////////////////////////////////////////////////
	// Fiksu																	
	////////////////////////////////////////////////////////////////////////////////////
	public static Boolean initfreeMyApps() {
	
		// Gated on XSE_CPIID_FIKSU (11); the SDK receives the Application rather than the
		// activity.
		if (mIsInitOnce) { 
			Log.d(TAG, "freeMyApps: CpiHelper is initialized once. Do nothing");
			return false;
		}
		
		if (mCpiId != 0) {
			// Filter with actual cpi installation
			if (mCpiId != ECpiId.XSE_CPIID_FIKSU.value()) {
				Log.d(TAG, "freeMyApps: Not installed from this cpi. Do nothing");
				return false;
			} 
		} 
		
		int[] array = new int[1] ;
		array[0] = ECpiId.XSE_CPIID_FIKSU.value();
	
		if (!ShouldSendCpi(ECpiId.XSE_CPIID_FIKSU.value())) {
			Log.d(TAG, "freeMyApps: Filter by server percentage.");
			trackCpiInfo(mAppId, null, array, mOpenUdid);
		} else {
			Log.d(TAG, "ad Network - Init myFreeApps");
			try {
				Class<?> c = Class.forName("com.fiksu.asotracking.FiksuTrackingManager");
				Method m = c.getMethod("initialize", Application.class);		
				m.invoke(c, s_mainActivity.getApplication());
				
				trackCpiInfo(mAppId, array, null, mOpenUdid);
				Log.d(TAG, "initfreeMyApps() Success");
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "initfreeMyApps() FAIL");
			}
		}
	
		// Setup init flag
		if (mCpiId != 0) {
			setInitOnce();
		}
		
		return true;
	}
	
	
	
	////////////////////////////////////////////////////////////////////////////////////
	// mMedia																	
	////////////////////////////////////////////////////////////////////////////////////
	public static Boolean initmMedia(String strMMediaAppId) {
		
		if (mIsInitOnce) { 
			Log.d(TAG, "mMedia: CpiHelper is initialized once. Do nothing");
			return false;
		}
		
		if (mCpiId != 0) {
			// Filter with actual cpi installation
			if (mCpiId != ECpiId.XSE_CPIID_MMEDIA.value()) {
				Log.d(TAG, "mMedia: Not installed from this cpi. Do nothing");
				return false;
			} 
		} 
	
		int[] array = new int[1] ;
		array[0] = ECpiId.XSE_CPIID_MMEDIA.value();
	
		if (!ShouldSendCpi(ECpiId.XSE_CPIID_MMEDIA.value())) {
			Log.d(TAG, "mMedia: Filter by server percentage.");
			trackCpiInfo(mAppId, null, array, mOpenUdid);
		} else {
			Log.d(TAG, "Ad Network - Init mMedia. MMedia_APP_ID = " + strMMediaAppId);
			try {
				Class<?> c = Class.forName("com.millennialmedia.android.MMAdView");	
				Method m = c.getMethod("startConversionTrackerWithGoalId", Context.class, String.class);
				// The app id is passed as the goal id argument.
				m.invoke(c, s_mainActivity, strMMediaAppId);
	
				trackCpiInfo(mAppId, array, null, mOpenUdid);
				Log.d(TAG, "initmMedia() Success");
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "initmMedia() FAIL");
			}
		}
	
		// Setup init flag
		if (mCpiId != 0) {
			setInitOnce();
		}
		
		return true;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Leadbolt																	
	////////////////////////////////////////////////////////////////////////////////////
	public static Boolean initLeadbolt(String strLeadboltCampaignTrackId, String strLeadboltCampaignSecretKey) {
	
		if (mIsInitOnce) { 
			Log.d(TAG, "Leadbolt: CpiHelper is initialized once. Do nothing");
			return false;
		}
		
		if (mCpiId != 0) {
			// Filter with actual cpi installation
			if (mCpiId != ECpiId.XSE_CPIID_LEADBOLT.value()) {
				Log.d(TAG, "Leadbolt: Not installed from this cpi. Do nothing");
				return false;
			} 
		} 
		
		int[] array = new int[1] ;
		array[0] = ECpiId.XSE_CPIID_LEADBOLT.value();
	
		if (!ShouldSendCpi(ECpiId.XSE_CPIID_LEADBOLT.value())) {
			Log.d(TAG, "Leadbolt: Filter by server percentage.");
			trackCpiInfo(mAppId, null, array, mOpenUdid);
		} else {
			try {
				Class<?> c = Class.forName("com.trx.android.LBTracker");
	
				// The tracker is built with the activity and both campaign strings, then
				// loadTracker is invoked on that instance.
				Constructor<?> cons = c.getConstructor(Context.class, String.class, String.class);
				Object lbTracker = cons.newInstance(s_mainActivity, strLeadboltCampaignTrackId, strLeadboltCampaignSecretKey);

				Method m = c.getMethod("loadTracker");
				m.invoke(lbTracker);
				
				trackCpiInfo(mAppId, array, null, mOpenUdid);
				Log.d(TAG, "initLeadbolt() Success");
				
	
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "initLeadbolt() FAIL");
			}
		}
	
		// Setup init flag
		if (mCpiId != 0) {
			setInitOnce();
		}
		
		return true;
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// Flurry																	
	////////////////////////////////////////////////////////////////////////////////////
	public static void initFlurry(String strFlurryApiKey) {
		// Only stores the key, which is logged as given. The session starts in onStart, so this
		// call must come before onStart.
		Log.d(TAG, "Ad Network - Flurry init. API KEY = " + strFlurryApiKey);
		mStrFlurryApiKey = strFlurryApiKey;
	}
	
	
	
	
	////////////////////////////////////////////////////////////////////////////////////
	//
	// Ad Network - onStart 
	//
	////////////////////////////////////////////////////////////////////////////////////
	public static void onStart() {

		int[] array;

		// onStart sets the flag at its end whatever the outcome, so init methods called after it
		// stop at their first check; on later launches it returns here.
		if (mIsInitOnce) { 
			Log.d(TAG, "onStart() CpiHelper is initialized once. Do nothing");
			return;
		}
		
		// Runs for an install attributed to this id or for any unattributed install.
		if (mCpiId == ECpiId.XSE_CPIID_FLURRY.value() || mCpiId == 0) {
			
			array = new int[1] ;
			array[0] = ECpiId.XSE_CPIID_FLURRY.value();

			if (!ShouldSendCpi(ECpiId.XSE_CPIID_FLURRY.value())) {
				Log.d(TAG, "Flurry: Filter by server percentage.");
				trackCpiInfo(mAppId, null, array, mOpenUdid);
			} else {
				Log.d(TAG, "Ad Network - Flurry onStart.");
				try {
					// public static void onStartSession(Context context, String apiKey)
					Class<?> c = Class.forName("com.flurry.android.FlurryAgent");
					Method m = c.getMethod("onStartSession", Context.class, String.class);
					m.invoke(c, s_mainActivity, mStrFlurryApiKey);
					
					trackCpiInfo(mAppId, array, null, mOpenUdid);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "Flurry not found.");
				}
			}
		}
		
		// This branch has no percentage draw and no dcids report; it reports id 5 as started
		// whenever the reflective calls succeed.
		if (mCpiId == ECpiId.XSE_CPIID_CHARTBOOST.value() || mCpiId == 0) {
			
			array = new int[1] ;
			array[0] = ECpiId.XSE_CPIID_CHARTBOOST.value();
			
			Log.d(TAG, "Ad Network - ChartBoost onStart");
			try {
				// com.chartboost.sdk.Chartboost
				// public void onStart(Activity startActivity)
				Class<?> c = Class.forName("com.chartboost.sdk.Chartboost");
				Method method1 = c.getDeclaredMethod("sharedChartboost");
				Object chartboost = method1.invoke(c);
				Method m = c.getDeclaredMethod("onStart", Activity.class);
				m.invoke(chartboost, s_mainActivity);

				trackCpiInfo(mAppId, array, null, mOpenUdid);
			} catch (Exception e) {
				e.printStackTrace();

				Log.d(TAG, "ChartBoost not found.");
			}
		}

		// Setup init flag
		setInitOnce();
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	//
	// Ad Network - onStop 
	//
	////////////////////////////////////////////////////////////////////////////////////	
	public static void onStop() {
		
		// onStop does not check the initOnce flag, so it runs on every call, on later launches
		// too; with mCpiId at 0 both networks' stop calls are made.
		if (mCpiId == ECpiId.XSE_CPIID_FLURRY.value() || mCpiId == 0) {
			Log.d(TAG, "Ad Network - Flurry onStop.");
			try {
				Class<?> c = Class.forName("com.flurry.android.FlurryAgent");
				Method m = c.getMethod("onEndSession", Context.class);
				m.invoke(c, s_mainActivity);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "Flurry not found.");
			}
		}

		if (mCpiId == ECpiId.XSE_CPIID_CHARTBOOST.value() || mCpiId == 0) {
			Log.d(TAG, "Ad Network - ChartBoost onStop");
			try {
				Class<?> c = Class.forName("com.chartboost.sdk.Chartboost");
				Method method1 = c.getDeclaredMethod("sharedChartboost");
				Object chartboost = method1.invoke(c);
				Method m = c.getDeclaredMethod("onStop", Activity.class);
				m.invoke(chartboost, s_mainActivity);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "ChartBoost not found.");
			}
		}
	}

}
