/*
 * Static entry point that passes the message straight to XGSmsHelper.SendSms.
 */
package org.lanritix.xgsms;

public class CXGSmsCpp2Java
{
	public static void SendSms( String strMessage )
	{
		XGSmsHelper.SendSms( strMessage );
	}
}
