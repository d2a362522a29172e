package com.calvotra.activities;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.calvotra.receivers.AudioReceiver;
import com.mibevo.LmiDeviceManager.LmiDeviceManagerView;
import com.mibevo.LmiDeviceManager.LmiVideoCapturer;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.MibevoSampleApplication;

public class ConferenceActivity extends SherlockActivity implements
		LmiDeviceManagerView.Callback, SensorEventListener {
    private final static String TAG="ConferenceActivity";

	public static String OWNER_DISPLAYNAME = "ownerName";

	private boolean doRender;
	private ImageView hangout;
	private static ImageView cameraView;
	private static ImageView micView;
	private ImageView speakerView;
	private static ImageView raisehandView;
	public static boolean handRaised;

	private static SharedPreferences.Editor edit;

	public static LmiDeviceManagerView bcView;

	private static MibevoSampleApplication app;
	private EndConferenceTask endTask;
	private AudioManager audioManager;
	private int oldAudioMode;
	private boolean isSpeakerPhoneOn;
	private boolean saveSettingsMicState;
	ViewFlipper connecting_loading_flipper;

	private int cameraOrientationOption;
	private int currentOrientation;

	private AudioReceiver aRec;
	private IntentFilter iFilter;

	private Bundle extras;

	private SensorManager sensorManager;
	private Sensor gSensor;
	private Sensor mSensor;
	final float degreePerRadian = 57.29578f;
	final int ORIENTATION_UP = 0;
	final int ORIENTATION_DOWN = 1;
	final int ORIENTATION_LEFT = 2;
	final int ORIENTATION_RIGHT = 3;
	private SharedPreferences appSettings;
	private float[] mGData = new float[3];
	private float[] mMData = new float[3];
	private float[] mR = new float[16];
	private float[] mI = new float[16];
	private float[] mOrientation = new float[3];
	private boolean firstEntered = true;

	private Boolean isMute = false;
    String enterMuteKey = "muteEnter";

	private String ownerDisplayname;

	public static void letConferenceManagerMuteAudio() {
		raisehandView.setImageDrawable(MibevoSampleApplication.foregroundActivity
				.getResources().getDrawable(
						R.drawable.ic_conference_raised_hand_off));
		raisehandView.setEnabled(true);
		handRaised = false;

		// mute the Mic forcibly
		app.MuteMicrophone(true);

		// change temporarily microphone icon to mute, and set temporarily
		// preference false
		edit.putBoolean("Enable Microphone", false);
		edit.commit();
		micView.setImageDrawable(MibevoSampleApplication.foregroundActivity
				.getResources().getDrawable(R.drawable.icon_mic_off));
		micView.setEnabled(false);

	}

	public static void letConferenceManagerUnMuteAudio() {
		if (handRaised) {
			raisehandView
					.setImageDrawable(MibevoSampleApplication.foregroundActivity
							.getResources().getDrawable(
									R.drawable.ic_conference_raised_hand));
			raisehandView.setEnabled(false);
		}

		// unmute the Mic forcibly
		app.MuteMicrophone(false);

		// change temporarily microphone icon to unmuted, and set
		// temporarily preference true
		edit.putBoolean("Enable Microphone", true);
		edit.commit();
		micView.setImageDrawable(MibevoSampleApplication.foregroundActivity
				.getResources().getDrawable(R.drawable.icon_mic_on));
		micView.setEnabled(true);
	}

	public static void letConferenceManagerMuteVideo() {
		// mute the Camera forcibly
		app.MuteCamera(true);

		// change temporarily camera icon to mute, and reset the stored
		// camera state
		edit.putInt("Camera State", SettingsActivity.CAMERA_STATE_PRIVATE);
		edit.commit();
		cameraView
				.setImageDrawable(MibevoSampleApplication.foregroundActivity
						.getResources().getDrawable(R.drawable.icon_camera_off));
		cameraView.setEnabled(false);
	}

	public static void letConferenceManagerUnMuteVideo() {
		// unmute the Camera forcibly and use the front camera
		app.MuteCamera(false);
		app.SetCameraDevice(1);

		// change temporarily camera icon to front camera, and store the
		// front camera's state
		edit.putInt("Camera State", SettingsActivity.CAMERA_STATE_FRONT);
		edit.commit();
		cameraView
				.setImageDrawable(MibevoSampleApplication.foregroundActivity
						.getResources().getDrawable(R.drawable.icon_front_camera));
		cameraView.setEnabled(true);
	}

	public static void letConferenceManagerKickYouOut() {
		// forcibly quit the Conference
		app.LeaveConference();
		MibevoSampleApplication.foregroundActivity.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.w(TAG,"entering onCreate");
		super.onCreate(savedInstanceState);

		extras = getIntent().getExtras();
		if (extras != null) {
			isMute = extras.getBoolean(enterMuteKey);
			ownerDisplayname = extras.getString(OWNER_DISPLAYNAME);
		}

		//Make sure that the hand raised icon is cleared for each new conference
		handRaised = false;

		//Keep screen lit up during conference
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		aRec = new AudioReceiver();
		iFilter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
		registerReceiver(aRec, iFilter);

		app = (MibevoSampleApplication) getApplicationContext();
		appSettings = PreferenceManager.getDefaultSharedPreferences(this);
		edit = appSettings.edit();

		// Apply the echo cancellation setting
		app.SetEchoCancellation(appSettings
				.getBoolean("Echo Cancellation", true));

	}

	@Override
	public void onStart() {
		super.onStart();
		MibevoSampleApplication.foregroundActivity = this;
		Log.w(TAG,"entering onStart");

		//Full screen, laid out without window limits
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        |   WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN
						|   WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);


        setContentView(R.layout.conference);

		// setup actionbar layout
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_logo, null);

		ActionBar.LayoutParams lp1 = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
		getSupportActionBar().setCustomView(v, lp1);

		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bg));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		// Set up UI

		// Replace the placeholder view with the video view
		bcView = new LmiDeviceManagerView(this, this);
		View glsurfaceView = findViewById(R.id.glsurfaceview);
		ViewGroup parent = (ViewGroup) glsurfaceView.getParent();
		int index = parent.indexOfChild(glsurfaceView);
		parent.removeView(glsurfaceView);
		parent.addView(bcView, index);

		hangout = (ImageView) findViewById(R.id.action_stop);
		hangout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				app.LeaveConference();
				onBackPressed();
			}
		});

		cameraView = (ImageView) findViewById(R.id.action_camera_icon);
		cameraView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int state = appSettings.getInt("Camera State", SettingsActivity.CAMERA_STATE_FRONT);

				switch (state) {
				// camera off state
				case SettingsActivity.CAMERA_STATE_PRIVATE:
					cameraView
							.setImageDrawable(getResources().getDrawable(
									R.drawable.icon_front_camera));

					// change camera state to front camera
					edit.putInt("Camera State", SettingsActivity.CAMERA_STATE_FRONT);
					edit.commit();

					// switch to front camera
					app.MuteCamera(false);
					app.SetCameraDevice(1);
					break;

				// front camera state
				case SettingsActivity.CAMERA_STATE_FRONT:
					cameraView.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_back_camera));

					// change camera state to back camera
					edit.putInt("Camera State", SettingsActivity.CAMERA_STATE_BACK);
					edit.commit();

					// switch to back camera
					app.SetCameraDevice(0);

					break;

				// back camera state
				case SettingsActivity.CAMERA_STATE_BACK:
					cameraView
							.setImageDrawable(getResources().getDrawable(
									R.drawable.icon_camera_off));

					// change camera state to no camera
					edit.putInt("Camera State", SettingsActivity.CAMERA_STATE_PRIVATE);
					edit.commit();

					// stop camera device
					app.MuteCamera(true);

					break;

				default:
					break;
				}
			}
		});

		micView = (ImageView) findViewById(R.id.action_mic_icon);
		micView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean enabled = appSettings.getBoolean("Enable Microphone",
						true);
				micView.setImageDrawable(getResources().getDrawable(
						enabled ? R.drawable.icon_mic_off
								: R.drawable.icon_mic_on));
				edit.putBoolean("Enable Microphone", !enabled);
				edit.commit();
				app.MuteMicrophone(!appSettings.getBoolean(
						"Enable Microphone", true));
			}
		});

		speakerView = (ImageView) findViewById(R.id.action_volume_icon);

		speakerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean enabled = appSettings.getBoolean("Enable Speaker", true);
				speakerView.setImageDrawable(getResources().getDrawable(
						enabled ? R.drawable.audio_mute
								: R.drawable.audio_speaker));
				edit.putBoolean("Enable Speaker", !enabled);
				edit.commit();
				app.MuteSpeaker(!appSettings.getBoolean("Enable Speaker", true));
			}
		});

		raisehandView = (ImageView) findViewById(R.id.action_lecture_raise_hand_icon);
		raisehandView.setVisibility(View.INVISIBLE);
		if (isMute) {
			raisehandView.setVisibility(View.VISIBLE);
		}
		raisehandView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!handRaised) {
					String[][] ownerParticipantsList = app.GetParticipants();
					for (int j = 0; j < ownerParticipantsList[0].length; j++) {
						if (ownerParticipantsList[0][j]
								.equals(ownerDisplayname)) {
							Log.i("Participant",
									"owner displayname is matched.");
							app.SendPrivateChat(ownerParticipantsList[1][j],
									ownerParticipantsList[0][j],
									"@ HandRise \u0001");
							handRaised = true;
							raisehandView.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.ic_conference_cleared_hand));
						}
					}
				} else {
					handRaised = false;
					raisehandView

							.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.ic_conference_raised_hand_off));
					String[][] ownerParticipantsList = app.GetParticipants();
					for (int j = 0; j < ownerParticipantsList[0].length; j++) {
						if (ownerParticipantsList[0][j]
								.equals(ownerDisplayname)) {
							Log.i("Participant",
									"owner displayname is matched.");
							app.SendPrivateChat(ownerParticipantsList[1][j],
									ownerParticipantsList[0][j],
									"@ CancelHandRise \u0001");
						}
					}
				}
			}
		});

		currentOrientation = -1;
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		gSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sensorManager.registerListener(ConferenceActivity.this,
				gSensor, SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.registerListener(ConferenceActivity.this,
				mSensor, SensorManager.SENSOR_DELAY_NORMAL);

        //Set that the connection is still active
        MibevoSampleApplication.conferenceStatus = true;

        if (LoginActivity.isUncertified(MibevoSampleApplication.foregroundActivity)) {
            MibevoSampleApplication.conferenceStatus = false;
        }

		// Open devices.
		startDevices();

		// Apply camera, microphone and speaker settings for this conference.
		applyConferenceSetting();

		if (endTask == null) {
			endTask = new EndConferenceTask();
			endTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	private void applyConferenceSetting() {
		// All camera of video stream will be muted(removed from the UI) before
		// every conference.

		app.MuteCamera(true);
		app.MuteCamera(false);

		// All video streams will be rendered as previous conference if one's
		// camera state is front camera or off while joining a new conference.
		int camState = appSettings.getInt("Camera State", SettingsActivity.CAMERA_STATE_FRONT);

		if (camState > 0) {
			edit.putInt("Camera State", SettingsActivity.CAMERA_STATE_FRONT);
			edit.commit();
			cameraView.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_front_camera));
		} else {
			app.MuteCamera(true);
			cameraView.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_camera_off));
		}

		// Mute the microphone if the conference was entered muted, unless
		// the activity is coming back from a pause

		if (isMute && !pausedFlag) {
			saveSettingsMicState = appSettings.getBoolean("Enable Microphone",
					true);
			app.MuteMicrophone(true);
			// change temporarily microphone icon to mute, and set temporarily
			// preference false
			edit.putBoolean("Enable Microphone", false);
			edit.commit();
			micView.setImageDrawable(MibevoSampleApplication.foregroundActivity
					.getResources().getDrawable(R.drawable.icon_mic_off));
			micView.setEnabled(false);

		}
		else
		{
			// Otherwise apply the stored microphone setting
			boolean enabled = appSettings.getBoolean("Enable Microphone", true);
			micView.setImageDrawable(getResources().getDrawable(
					enabled ? R.drawable.icon_mic_on : R.drawable.icon_mic_off));
			app.MuteMicrophone(!enabled);
		}

		// Set the state of Speaker phone for the audio routing.
		boolean enabled = appSettings.getBoolean("Enable Speaker", true);
		speakerView.setImageDrawable(getResources().getDrawable(
				enabled ? R.drawable.audio_speaker : R.drawable.audio_mute));
		app.MuteSpeaker(!enabled);

		// Preserving current state of speaker phone for a sake for later
		// restoring, unless the activity is coming back from a pause
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (!pausedFlag) {
			oldAudioMode = audioManager.getMode();
			isSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
		}

		Log.w(TAG,"isSpeakerPhoneOn:" + isSpeakerPhoneOn);

		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(false);
		audioManager.setWiredHeadsetOn(true);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.setSpeakerphoneOn(true);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		app.SetMicVolume(65535);
	}

	private boolean pausedFlag = false;

	@Override
	public void onPause() {

		super.onPause();
		pausedFlag = true;
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"Background Action", true)) {
			MibevoSampleApplication.killApplication();
		}
		Log.w(TAG,"entering onPause");

		if (bcView != null) {
			bcView.onPause();
		}

		LmiVideoCapturer.onActivityPause();

		app.SetPreviewModeON(false);
		app.DisableAllVideoStreams();
		app.MuteSpeaker(true);
		app.MuteMicrophone(true);

		isFinishing();
		Log.d(TAG,"onPause End");

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		stopDevices();

		sensorManager.unregisterListener(ConferenceActivity.this, gSensor);
		sensorManager.unregisterListener(ConferenceActivity.this, mSensor);

		unregisterReceiver(aRec);

		audioManager.setSpeakerphoneOn(isSpeakerPhoneOn);
		audioManager.setMode(oldAudioMode);
		if (LoginActivity.keyguardLock != null)
			LoginActivity.keyguardLock.reenableKeyguard();

		// Back to origin mic mute state after Mute button was pressed
		if (isMute)
			edit.putBoolean("Enable Microphone", saveSettingsMicState);
		edit.commit();

	}

	@Override
	public void onResume() {

		super.onResume();
		pausedFlag = false;
		Log.w(TAG,"entering onResume");

		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"Background Action", true)) {
			MibevoSampleApplication.keepApplicationLive();
		}

		app.SetPreviewModeON(true);
		app.EnableAllVideoStreams();
		
		LmiVideoCapturer.onActivityResume();

		Log.d(TAG,"onResume End");
		app.MuteSpeaker(!appSettings.getBoolean("Enable Speaker", true));
		app.MuteMicrophone(!appSettings.getBoolean("Enable Microphone", true));

		// Open devices.
		startDevices();
	}

	@Override
	public void onStop() {
		super.onStop();
		sensorManager.unregisterListener(ConferenceActivity.this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		app.LeaveConference();
		stopDevices();
		endTask.cancel(true);
		finish();
	}

	void startDevices() {
		doRender = true;
	}

	void stopDevices() {
		doRender = false;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		int orientation = currentOrientation;

		float[] values = null;

		int sensor = event.sensor.getType();

		switch (sensor) {
		case Sensor.TYPE_ACCELEROMETER:
			values = mGData;
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			values = mMData;
			break;
		default:
			return;
		}

		for (int i = 0; i < 3; i++) {
			values[i] = event.values[i];
		}

		Boolean success = SensorManager.getRotationMatrix(mR, mI, mGData,
				mMData);

		if (success) {
			SensorManager.getOrientation(mR, mOrientation);

			Configuration config = getResources().getConfiguration();
			boolean hardKeyboardOrientFix;
			if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
				hardKeyboardOrientFix = true;
			} else {
				hardKeyboardOrientFix = false;
			}

			int pitch = (int) (mOrientation[1] * degreePerRadian);
			int roll = (int) (mOrientation[2] * degreePerRadian);

			if (pitch < -45) {
				// up
				if (hardKeyboardOrientFix)
					orientation = ORIENTATION_LEFT;
				else
					orientation = ORIENTATION_UP;
			} else if (pitch > 45) {
				// down
				if (hardKeyboardOrientFix)
					orientation = ORIENTATION_RIGHT;
				else
					orientation = ORIENTATION_DOWN;
			} else if (roll < -45 && roll > -135) {
				// left
				if (hardKeyboardOrientFix)
					orientation = ORIENTATION_UP;
				else
					orientation = ORIENTATION_RIGHT;
			} else if (roll > 45 && roll < 135) {
				// right
				if (hardKeyboardOrientFix)
					orientation = ORIENTATION_DOWN;
				else
					orientation = ORIENTATION_LEFT;
			}

			orientation = rotateBasedOnOrientationSettings(orientation);

			if (orientation != currentOrientation) {
				currentOrientation = orientation;
				app.SetOrientation(orientation);
			}
		}
	}

	private int rotateBasedOnOrientationSettings(int orientation) {
		int resultOrientation = orientation;
		// 1000 means no home orientation has been chosen
		cameraOrientationOption = appSettings.getInt(
				(MibevoSampleApplication.usingFrontCamera) ? "Front Camera Home Orientation"
						: "Back Camera Home Orientation",
				SettingsActivity.CAMERA_HOME_ORIENTATION_AUTOMATIC);

		int changeOrientation = cameraOrientationOption;
		if (cameraOrientationOption == SettingsActivity.CAMERA_HOME_ORIENTATION_AUTOMATIC) {
			changeOrientation = SettingsActivity.CAMERA_HOME_ORIENTATION_UP;
		}

		switch (changeOrientation) {
		case SettingsActivity.CAMERA_HOME_ORIENTATION_UP:
			resultOrientation = orientation;
			break;

		case SettingsActivity.CAMERA_HOME_ORIENTATION_DOWN:
			resultOrientation = ((orientation * 3) + 1) % 4;
			break;

		case SettingsActivity.CAMERA_HOME_ORIENTATION_LEFT:
			resultOrientation = 3 - orientation;
			break;

		case SettingsActivity.CAMERA_HOME_ORIENTATION_RIGHT:
			resultOrientation = (orientation + 2) % 4;
			break;

		default:
			break;
		}
		return resultOrientation;
	}

	// LmiDeviceManagerView.Callback methods

	public void LmiDeviceManagerViewRender() {
		if (doRender) {
			app.Render();
		}
	}

	public void LmiDeviceManagerViewResize(int w, int h) {
		app.Resize(w, h);
	}

	public void LmiDeviceManagerViewRenderRelease() {
		app.RenderRelease();
	}

	public void LmiDeviceManagerViewTouchEvent(int iD, int nF, int x, int y) {
		app.TouchEvent(iD, nF, x, y);
	}

	public int LmiDeviceManagerMicNewFrame(byte[] data, int numberOfFrames,
			int bytesPerFrame, int numChannels, int bytesPerChannel) {
		return app.SendAudioFrame(data, numberOfFrames, bytesPerFrame,
				numChannels, bytesPerChannel);
	}

	public int LmiDeviceManagerSpeakerNewFrame(byte[] data, int numberOfFrames,
			int bytesPerFrame, int numChannels, int bytesPerChannel) {
		return app.GetAudioFrame(data, numberOfFrames, bytesPerFrame,
				numChannels, bytesPerChannel);
	}

	public class EndConferenceTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... voids) {

            while (MibevoSampleApplication.conferenceStatus && !LoginActivity.networkIsDisconnected(getApplicationContext())) {
                try {
                    Thread.sleep(3 * 1000);
                } catch (InterruptedException e) {
                    //Empty Intentional
                }
            }
            return true;
		}

		@Override
        protected void onPostExecute(final Boolean success) {

            if (success) {
                Log.w(TAG,"Conference Ended");
                app.LeaveConference();
                stopDevices();
                ConferenceActivity.this.finish();
            }
            cancel(true);
		}

	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG,"in onConfigurationChanged");
    }

}
