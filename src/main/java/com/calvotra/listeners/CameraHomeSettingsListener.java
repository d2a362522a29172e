/*
 * Stores a chosen "home orientation" for the front or back camera in the default shared
 * preferences, then updates the dialog's look. Each instance is bound to one option value and one
 * camera when it is built. On a click it writes that value under the camera's key. It then passes
 * the same value to CameraHomeSettingsDialog.applyBackground and commits the edit.
 */
package com.calvotra.listeners;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.calvotra.activities.SettingsActivity;
import com.calvotra.dialogs.CameraHomeSettingsDialog;
import com.mibevo.vidyosample.MibevoSampleApplication;

public class CameraHomeSettingsListener implements android.view.View.OnClickListener {

	private int item;
	private boolean isFrontCamera;
	
	
	public CameraHomeSettingsListener(int i, boolean isFrontCamera){
		this.item  = i;
		this.isFrontCamera = isFrontCamera;
	}
	
	SharedPreferences appSavedSettings;
	SharedPreferences.Editor edit;

	@Override
	public void onClick(View v) {
		
		// Preferences come from MibevoSampleApplication.foregroundActivity at click time, so that
		// field must be set before any click arrives.
		appSavedSettings = PreferenceManager.getDefaultSharedPreferences(MibevoSampleApplication.foregroundActivity);
		edit = appSavedSettings.edit();
		
		// Each case writes its own constant, which equals item. A value matching none of the five
		// constants writes nothing but still goes to applyBackground and commit.
		switch (this.item) {
		
			case SettingsActivity.CAMERA_HOME_ORIENTATION_UP:
				edit.putInt(this.isFrontCamera?"Front Camera Home Orientation":"Back Camera Home Orientation", SettingsActivity.CAMERA_HOME_ORIENTATION_UP);
				break;
			case SettingsActivity.CAMERA_HOME_ORIENTATION_DOWN:
				edit.putInt(this.isFrontCamera?"Front Camera Home Orientation":"Back Camera Home Orientation", SettingsActivity.CAMERA_HOME_ORIENTATION_DOWN);
				break;
			case SettingsActivity.CAMERA_HOME_ORIENTATION_LEFT:
				edit.putInt(this.isFrontCamera?"Front Camera Home Orientation":"Back Camera Home Orientation", SettingsActivity.CAMERA_HOME_ORIENTATION_LEFT);
				break;
			case SettingsActivity.CAMERA_HOME_ORIENTATION_RIGHT:
				edit.putInt(this.isFrontCamera?"Front Camera Home Orientation":"Back Camera Home Orientation", SettingsActivity.CAMERA_HOME_ORIENTATION_RIGHT);
				break;
			case SettingsActivity.CAMERA_HOME_ORIENTATION_AUTOMATIC:
				edit.putInt(this.isFrontCamera?"Front Camera Home Orientation":"Back Camera Home Orientation", SettingsActivity.CAMERA_HOME_ORIENTATION_AUTOMATIC);
				break;
			default:
				break;
		}
		CameraHomeSettingsDialog.applyBackground(item);
		// commit() writes to storage on the calling thread. Here that is the UI thread, after the
		// background change.
		edit.commit();
	}

}
