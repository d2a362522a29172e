/*
 * Turns spinner selections into navigation. Position 1 opens the about screen and position 2 opens
 * settings. Position 3 logs out by finishing the current activity, opening the login screen and
 * starting UserActivity.AppLogoutTask on the thread pool. The first callback after creation is
 * ignored, and position 0 does nothing.
 */
package com.calvotra.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.calvotra.activities.AboutUsActivity;
import com.calvotra.activities.LoginActivity;
import com.calvotra.activities.SettingsActivity;
import com.calvotra.activities.UserActivity;
import com.mibevo.vidyosample.MibevoSampleApplication;

public class SpinnerOnItemSelectedListener implements IcsAdapterView.OnItemSelectedListener  {
	
    

    public void onItemSelected(IcsAdapterView<?> parent, View view, int pos,
            long id) {
        String selection = (String)parent.getItemAtPosition(pos);
        Log.w("Spinner", "Chosen Item:"+selection);
        
        // The first selection is fired by the spinner's own initialization
        if(!this.initializedView){
        	this.initializedView = true;
        	return;
        }
        // Navigation goes through runningActivity, which was captured when the listener was built,
        // not when the selection happens.
        if(pos==1)
        	runningActivity.startActivity(new Intent(runningActivity, AboutUsActivity.class));
        else if(pos==2)
        	runningActivity.startActivity(new Intent(runningActivity, SettingsActivity.class));
        else if(pos==3){
        	// If finish, startActivity or starting the logout task throws any exception, the whole
        	// process is killed instead of the error being reported.
        	try{
		        runningActivity.finish();
		        runningActivity.startActivity(new Intent(runningActivity, LoginActivity.class));
		        new UserActivity.AppLogoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        	}catch(Exception ex){
        		android.os.Process.killProcess(android.os.Process.myPid());
        	}
        }
                
    }

    /**
     * Read once when the listener is constructed. A listener outliving that activity keeps using
     * the old one.
     */
    Activity runningActivity = MibevoSampleApplication.foregroundActivity;
    private boolean initializedView = false;
    
    public void onNothingSelected(IcsAdapterView<?> parent) {
    }
}
