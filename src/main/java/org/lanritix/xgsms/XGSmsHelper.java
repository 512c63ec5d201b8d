/*
 * Opens the device's messaging app with the given text filled in, using an activity that Init
 * stores once. Init must run before SendSms, because both the intent launch and the fallback error
 * dialog go through that stored activity.
 */
package org.lanritix.xgsms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

public class XGSmsHelper
{
    /**
     * Set by Init and shared by every SendSms call; it starts the messaging intent and hosts the
     * error dialog.
     */
    static Activity s_mainActivity;

    public static void Init( Activity activity )
    {
        s_mainActivity = activity;
    }

    public static void SendSms( String strMessage )
    {
        Intent sendIntent = new Intent( Intent.ACTION_VIEW );
        sendIntent.putExtra( "sms_body", strMessage );
        // The sms_body extra and this MIME type let a messaging app open with the text already
        // filled in; no recipient is set.
        sendIntent.setType( "vnd.android-dir/mms-sms" );
        try
        {
            s_mainActivity.startActivity( sendIntent );
        }
        catch (ActivityNotFoundException ex)
        {
            // Reached when no installed app handles the intent; the dialog is built inside
            // runOnUiThread because dialogs must be shown on the UI thread.
            s_mainActivity.runOnUiThread( new Runnable() {
                @Override
                public void run()
                {
                    AlertDialog.Builder alert = new AlertDialog.Builder( s_mainActivity );

                    alert.setTitle( "Error" );
                    alert.setMessage( "You don't have any installed apps to send sms" );
                    // The OK handler does nothing, so pressing it only dismisses the dialog.
                    alert.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int whichButton )
                        {
                        }
                    } );

                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }
            } );
        }
    }
}
