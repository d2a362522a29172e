/*
 * Stores a chosen "rotated camera orientation" for the front or back camera in the default shared
 * preferences, then updates the dialog. Each instance holds one option value and a camera flag
 * from construction. On a click it writes that value under the camera's key, calls
 * CameraRotateSettingsDialog.applyBackground with it, and commits.
 */
package com.calvotra.listeners;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.calvotra.activities.SettingsActivity;
import com.calvotra.dialogs.CameraRotateSettingsDialog;
import com.mibevo.vidyosample.MibevoSampleApplication;

public class CameraRotateSettingsListener implements android.view.View.OnClickListener {

	private int item;
	private boolean isFrontCamera;
	
	public CameraRotateSettingsListener(int i, boolean isFrontCamera){
		this.item  = i;
		this.isFrontCamera = isFrontCamera;
	}
	
	SharedPreferences appSavedSettings;
	SharedPreferences.Editor edit;

	@Override
	public void onClick(View v) {
		
		// Preferences come from the foreground activity at click time, so
		// MibevoSampleApplication.foregroundActivity must be non-null when this runs.
		appSavedSettings = PreferenceManager.getDefaultSharedPreferences(MibevoSampleApplication.foregroundActivity);
		edit = appSavedSettings.edit();
		// Only the three listed constants are written. Any other item changes no preference but is
		// still passed to applyBackground.
		switch (item) {
		case SettingsActivity.ROTATE_CAMERA_ORIENTATION_NORMAL:
			edit.putInt(this.isFrontCamera?"Front Camera Rotated Camera Orientation":"Back Camera Rotated Camera Orientation", SettingsActivity.ROTATE_CAMERA_ORIENTATION_NORMAL);
			break;
		case SettingsActivity.ROTATE_CAMERA_ORIENTATION_FLIPPED:
			edit.putInt(this.isFrontCamera?"Front Camera Rotated Camera Orientation":"Back Camera Rotated Camera Orientation", SettingsActivity.ROTATE_CAMERA_ORIENTATION_FLIPPED);
			break;
		case SettingsActivity.ROTATE_CAMERA_ORIENTATION_AUTOMATIC:
			edit.putInt(this.isFrontCamera?"Front Camera Rotated Camera Orientation":"Back Camera Rotated Camera Orientation", SettingsActivity.ROTATE_CAMERA_ORIENTATION_AUTOMATIC);
			break;
		default:
			break;
		}
		CameraRotateSettingsDialog.applyBackground(item);
		edit.commit();
		
	}

}
