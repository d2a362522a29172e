package com.calvotra.listeners;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.calvotra.dialogs.CameraHomeSettingsDialog;
import com.mibevo.vidyosample.MibevoSampleApplication;

/**
 * Click handler for one option of the camera home-orientation dialog; stores the option index
 * under the front- or back-camera preference key.
 */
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
		
		appSavedSettings = PreferenceManager.getDefaultSharedPreferences(MibevoSampleApplication.foregroundActivity);
		edit = appSavedSettings.edit();
		
		// Only 0-3 and 1000 are stored; any other item leaves the preference unchanged, but the
		// dialog background is still updated with it.
		switch (this.item) {
		
			case 0:
				edit.putInt(this.isFrontCamera?"Front Camera Home Orientation":"Back Camera Home Orientation", 0);
				break;
			case 1:
				edit.putInt(this.isFrontCamera?"Front Camera Home Orientation":"Back Camera Home Orientation", 1);
				break;
			case 2:
				edit.putInt(this.isFrontCamera?"Front Camera Home Orientation":"Back Camera Home Orientation", 2);
				break;
			case 3:
				edit.putInt(this.isFrontCamera?"Front Camera Home Orientation":"Back Camera Home Orientation", 3);
				break;
			case 1000:
				edit.putInt(this.isFrontCamera?"Front Camera Home Orientation":"Back Camera Home Orientation", 1000);
				break;
			default:
				break;
		}
		CameraHomeSettingsDialog.applyBackground(item);
		edit.commit();
	}

}
