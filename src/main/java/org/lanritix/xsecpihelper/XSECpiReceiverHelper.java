/*
 * Handles an install-referrer broadcast in two stages. First it parses the referrer extra and
 * stores its source and campaign in default shared preferences. Then it hands the same intent to
 * several optional receivers that it loads by class name. Each stage sits in its own try block, so
 * a missing class or a failure in one stage is logged and the next stage still runs.
 */
package org.lanritix.xsecpihelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;

import org.lanritix.xglogger.Log;

public class XSECpiReceiverHelper extends BroadcastReceiver
{
    protected static final String TAG = "XSECpiReceiverHelper";
    
    /**
     * Name of the intent extra that holds the referrer query string.
     */
    protected static final String m_strReferrerKey = "referrer";
    /**
     * These two keys are looked up in the parsed referrer and also used as the preference keys
     * under which the results are stored.
     */
    protected static final String m_UtmSourceKey = "utm_source";
    protected static final String m_UtmCampaignKey = "utm_campaign";
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        
        // Referrer
        try
        {
        	// This runs first, so the preferences are written even if every forwarding stage below
        	// fails; a null extra makes setAdNetwork store nothing.
        	String strReferrer = intent.getStringExtra( m_strReferrerKey );
        	setAdNetwork( strReferrer, context );
        }
        catch( Exception e )
        {
        	Log.e( TAG, "onReceive setAdNetwork error", e );
        }

        // Google Analytics
        try
        {
        	Log.d( TAG, "Google Analytics" );
            // Load the class by name so the library stays optional.
            String classpath = "com.google.analytics.tracking.android.CampaignTrackingReceiver";
            // Class.forName throws when the library is not bundled, and the catch logs that and
            // moves on; the class also needs a public no-argument constructor, or getConstructor
            // throws.
            Class <?> c = Class.forName( classpath );
            Constructor<?> cons = c.getConstructor();
            Object obj = cons.newInstance();
            // Wire into the onReceive method.
            Method m = c.getMethod( "onReceive", Context.class, Intent.class );
            // The loaded receiver gets the same context and intent, so it parses the referrer on
            // its own.
            m.invoke( obj, context, intent );
            Log.d( TAG, "onReceiveGA() Success" );
        }
        catch( Exception e )
        {
        	Log.e( TAG, "onReceive Google Analytics error", e );
        }
        
        // w3i
        try
        {
        	Log.d( TAG, "w3i" );
            // Load the class.
            String classpath = "com.w3i.advertiser.ReferralReceiver";
            // This uses the same reflective pattern as above, but its failure is logged at debug
            // level instead of error.
            Class <?> c = Class.forName( classpath );
            Constructor<?> cons = c.getConstructor();
            Object obj = cons.newInstance();
            // Wire into the onReceive method.
            Method m = c.getMethod( "onReceive", Context.class, Intent.class );
            m.invoke( obj, context, intent );
            Log.d( TAG, "onReceiveW3I() Success" );
        }
        catch( Exception e )
        {
        	Log.d( TAG, "onReceive w3i error", e );
        }
        
        // SponsorPay
        try
        {
        	Log.d( TAG, "sponsorpay" );
            // Load the class.
            String classpath = "com.sponsorpay.sdk.android.advertiser.InstallReferrerReceiver";
            // These are the same load, construct and invoke steps; any exception thrown inside the
            // target's onReceive arrives wrapped by invoke and is caught here too.
            Class <?> c = Class.forName( classpath );
            Constructor<?> cons = c.getConstructor();
            Object obj = cons.newInstance();
            // Wire into the onReceive method.
            Method m = c.getMethod( "onReceive", Context.class, Intent.class );
            m.invoke( obj, context, intent );
            Log.d( TAG, "onReceiveSponsorpay() Success" );
        }
        catch( Exception e )
        {
        	Log.e( TAG, "onReceive sponsorpay error", e );
        }
        
        // Aarki
        try
        {
        	Log.d( TAG, "Aarki" );
            // Load the class.
            String classpath = "com.aarki.AarkiInstallReceiver";
            // Same pattern again; the stages share nothing but the context and the intent.
            Class <?> c = Class.forName( classpath );
            Constructor<?> cons = c.getConstructor();
            Object obj = cons.newInstance();
            // Wire into the onReceive method.
            Method m = c.getMethod( "onReceive", Context.class, Intent.class );
            m.invoke( obj, context, intent );
            Log.d( TAG, "onReceiveAarki() Success" );
        }
        catch( Exception e )
        {
        	Log.e( TAG, "onReceive Aarki error", e );
        }
        
        // Mdotm
        try
        {
        	Log.d( TAG, "Mdotm" );
            // Load the class.
            String classpath = "org.lanritix.xsecpihelper.MdotmReceiver";
            // This receiver is loaded by name like the others even though it sits in this package,
            // so its absence is handled the same way.
            Class <?> c = Class.forName( classpath );
            Constructor<?> cons = c.getConstructor();
            Object obj = cons.newInstance();
            // Wire into the onReceive method.
            Method m = c.getMethod( "onReceive", Context.class, Intent.class );
            m.invoke( obj, context, intent );
            Log.d( TAG, "onReceiveMdotm() Success" );
        }
        catch( Exception e )
        {
        	Log.e( TAG, "onReceive MdotmReceiver error", e );
        }
    }
    
    /**
     * Turns a referrer such as utm_source=12&utm_campaign=spring into a key/value map, then writes
     * the source and campaign strings to default shared preferences; a null referrer writes
     * nothing.
     */
    public void setAdNetwork( String strAdNetwork, Context context )
    {

            Log.d(TAG,"setAdNetwork: " + strAdNetwork);

            if(strAdNetwork != null)
            {
                String strAdNetworkSource = null;
                String strAdNetworkCampaign = null;
                
                // Parse the referrer query string into key/value pairs
                HashMap<String,String> values=new HashMap<String, String>();
                // Any exception, such as a malformed percent escape rejected by URLDecoder, stops
                // the parsing and keeps the pairs read so far.
                try   
                {
                    // Decoding happens after the split, so an encoded = survives in a value; for
                    // example, a=b%3Dc gives key a and value b=c.
                    String[] referrers = strAdNetwork.split("&");   
                    for (String keyValue: referrers)
                    {   
                        String[] pairs = keyValue.split("=");   
                        // A segment without "=" gets an empty value, so later pairs are still read
                        values.put(URLDecoder.decode(pairs[0]), (pairs.length > 1) ? URLDecoder.decode(pairs[1]) : "");   
                    }   
                }
                catch(Exception e){}
                
                // A missing or non-numeric source becomes "0": utm_source=abc, or no utm_source at
                // all, stores "0", while utm_source=12 stores "12".
                strAdNetworkSource = values.get( m_UtmSourceKey );
                if( !isInteger(strAdNetworkSource) )
                    strAdNetworkSource = "0";
                // The campaign is stored as found, with no validation, and is null when absent.
                strAdNetworkCampaign = values.get( m_UtmCampaignKey );
                
                Log.d( TAG, m_UtmSourceKey + ": " + strAdNetworkSource + ", " + m_UtmCampaignKey + ":" + strAdNetworkCampaign );
                SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor mEditor = mPerferences.edit();
                mEditor.putString( m_UtmSourceKey, strAdNetworkSource );
                mEditor.putString( m_UtmCampaignKey, strAdNetworkCampaign );
                // commit writes synchronously on the receiving thread before the log line below.
                mEditor.commit();
            }
        
        Log.d(TAG,"setAdNetwork: End");
    }
    
    /**
     * Returns true only when Integer.parseInt accepts s, so null, "", "1.5" and out-of-range
     * values such as "3000000000" all return false.
     */
    public boolean isInteger( String s ) {
        boolean isValid = false;
        try
        {
            Integer.parseInt(s);
            isValid = true;
        } catch (NumberFormatException e) {
        }
        return isValid;
    }
}
