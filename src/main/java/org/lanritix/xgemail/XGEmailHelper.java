/*
 * Opens the system chooser for sending an email with a given subject and body, using the Activity
 * stored by Init; CXGEmailCpp2Java.SendEmail forwards here. Init must run before SendEmail,
 * because both starting the chooser and the fallback dialog go through that stored Activity.
 */
package org.lanritix.xgemail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

public class XGEmailHelper {
    static Activity s_mainActivity;
    
    public static void Init(Activity mainActivity) {
        s_mainActivity = mainActivity;
    }

    
    public static void SendEmail(String strEmailSubject, String strEmailBody) {
    	Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type means the chooser lists only apps that accept ACTION_SEND for
        // that MIME type; the null chooser title leaves the system default.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_SUBJECT, strEmailSubject);
        i.putExtra(Intent.EXTRA_TEXT   , strEmailBody);
        Intent mailer = Intent.createChooser(i, null);
        
        try {
            // SHOW LIST OF EMAIL CLIENTS HERE:
            s_mainActivity.startActivity(mailer);
        }
        catch (ActivityNotFoundException ex) {
            // The alert is posted with runOnUiThread, so the dialog is built on the UI thread
            // whatever thread called SendEmail; its OK listener does nothing beyond the dialog
            // closing on click.
            s_mainActivity.runOnUiThread(new Runnable(){
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder( s_mainActivity );
                    alert.setTitle("Error");
                    alert.setMessage("You don't have any installed apps to send email");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int whichButton) {
                           
                       }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();   
                }
            });
        }
    }
}
