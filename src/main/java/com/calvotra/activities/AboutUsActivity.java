/*
 * Shows an about screen with a custom action bar, a styled title and a feedback button that sends
 * the device log. onCreate builds the action bar and wires the button, then initUI fills the
 * title, which needs the content view set first. onResume and onPause read the same "Background
 * Action" preference: when it is false, resuming keeps the application alive and pausing kills it.
 * Resuming also records this activity as the application's foreground activity.
 */
package com.calvotra.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.calvotra.structures.Arguments;
import com.calvotra.utilities.ALWrapper;
import com.calvotra.utilities.ExceptionLogger;
import com.calvotra.utilities.LogSender;
import com.calvotra.utilities.CalvotraUIManager;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.MibevoSampleApplication;

public class AboutUsActivity extends SherlockActivity {

    private Button feedbackButton;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        LayoutInflater inflater;
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the placement comes from the layout params passed to
        // setCustomView below.
        View view = inflater.inflate(R.layout.actionbar_logo, null);

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
                | Gravity.LEFT);

        getSupportActionBar().setCustomView(view, lp);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // With title and home hidden, the custom logo view is the only content of the action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        
        feedbackButton = (Button)findViewById(R.id.feedback_button);
        
        feedbackButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				// Disabled before sending so further taps cannot send the log again; nothing in
				// this class enables it again.
				feedbackButton.setEnabled( false );
		        LogSender logSender;
				String log = ExceptionLogger.extractLogToFile(AboutUsActivity.this);
	
		        logSender = new LogSender(AboutUsActivity.this);
		        // The message text is the user string, then " reported from ", then the portal
		        // string.
		        logSender.sendLogFiles(Arguments.userString + " reported from " + Arguments.portalString, log);
			}
		});
        
        String packageVersion = "Unknown";
		try {
			packageVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Must run after setContentView, because initUI finds txt_title in that layout.
		initUI();
    }
    
    public void initUI() 
    {
    	TextView txt = ( TextView ) findViewById( R.id.txt_title );	
		txt.setTypeface( CalvotraUIManager.defaultFont );
		txt.setText( ALWrapper.getString( getString( R.string.about_us_title_fa )));
    }
    
    @Override
    public void onBackPressed() 
    {
    	super.onBackPressed();
    	finish();
    }
    
    @Override
	public void onResume() {
    	super.onResume();
    	MibevoSampleApplication.foregroundActivity = this;
        // The default of true means a missing preference changes nothing; only an explicit false
        // calls keepApplicationLive here and killApplication in onPause.
        if (!PreferenceManager.getDefaultSharedPreferences( this ).getBoolean( "Background Action", true )){
        	MibevoSampleApplication.keepApplicationLive();
        }
	}
    
    @Override
	public void onPause() {
    	super.onPause();
    	if (!PreferenceManager.getDefaultSharedPreferences( this ).getBoolean( "Background Action", true )){
        	MibevoSampleApplication.killApplication();	
        }
	}

}
