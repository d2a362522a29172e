/*
 * Handles a broadcast that carries an int "state" extra by switching the speakerphone off for 1
 * and on for 0.
 */
package com.calvotra.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Routes conference audio to the headset while one is plugged in, otherwise to the speaker.
 */
public class AudioReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent){
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// A missing extra gives -1, which matches neither branch, so the audio route is left as it
		// is.
		int state = intent.getIntExtra("state", -1);
		if(state == 1)
			audioManager.setSpeakerphoneOn(false);
		else if(state == 0)
			audioManager.setSpeakerphoneOn(true);
	}
}
