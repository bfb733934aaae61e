/*
 * Shows a first-run notice in a dialog over the loading layout and makes the links in its message
 * tappable. Pressing Close calls acceptNoticeAndLoad, which stores isFirstRun as false, starts
 * LoadActivity and finishes this activity.
 */
package com.alsavo.freechristmas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

public class LegalNotice extends Activity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	final SpannableString s = new SpannableString(this.getString(R.string.cookie_message));
    	// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
    	// message into link spans.
    	Linkify.addLinks(s, Linkify.ALL);

        // The dialog is not cancelable, so Back cannot dismiss it and Close is the way on.
        final AlertDialog alert =     new AlertDialog.Builder(this)
                                      .setTitle(this.getString(R.string.cookie_title))
                                      .setMessage(s)
                                      .setCancelable(false)
                                      .setPositiveButton(R.string.close,
                                    		  
                                    		  		              new DialogInterface.OnClickListener(){
	                                    		  		            	  public void onClick(final DialogInterface dialog, final int whichButton)
	                                    		  		            	  {
	                                    		  		            		  acceptNoticeAndLoad();
	                                    		  		                    }
	                                                                    })
                                      .create();

        // The message view is styled after show(); LinkMovementMethod is what lets taps on the
        // link spans open them.
        alert.show(); //display the dialog

        ((TextView)alert.findViewById(android.R.id.message)).setTextSize(12);
        ((TextView)alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        
	}

    protected void acceptNoticeAndLoad()
    {
    	// commit() writes the flag synchronously, before the activity switch.
    	getSharedPreferences("localPreferences", MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
    	final Intent myIntent = new Intent(this, LoadActivity.class);
    	// If LoadActivity is already in the task, the activities above it are cleared and that
    	// instance gets the intent.
    	myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	this.startActivityForResult(myIntent, 0);
    	finish();
    }
	
}
