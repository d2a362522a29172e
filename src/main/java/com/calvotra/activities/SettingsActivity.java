/*
 * Builds a settings screen whose check boxes, proxy text entries and language spinner read and
 * write the app's default SharedPreferences under the string keys declared below. initUI fills
 * every widget from the stored values and wires each section header to switchContainerVisibility,
 * so opening a section hides the one last opened. Proxy host, port, username and password are
 * committed as soon as their input dialog is confirmed. Check box states and the language are
 * written only by saveSettings when back is pressed, which then pushes proxy and echo cancellation
 * values into LoginActivity.app before the activity finishes.
 */
package com.calvotra.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.calvotra.dialogs.AnnounceDialog;
import com.calvotra.dialogs.CameraHomeSettingsDialog;
import com.calvotra.dialogs.CameraRotateSettingsDialog;
import com.calvotra.dialogs.InputDialog;
import com.calvotra.utilities.ALWrapper;
import com.calvotra.utilities.CalvotraUIManager;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.MibevoSampleApplication;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends SherlockActivity
{
	/**
	 * These values are the literal preference keys, so changing a value loses access to anything
	 * already saved under the old key.
	 */
	public static final String
			ECHO_CANCELLATION = "Echo Cancellation",
			BACKGROUND_ACTION = "Background Action",
			WEB_PROXY_SETTINGS_FROM_OS = "Web Proxy Settings Enabled",
			WEB_PROXY_HOST = "Web Proxy Server Address",
			WEB_PROXY_PORT = "Web Proxy Connection Port",
			WEB_PROXY_USERNAME = "Web Proxy Username",
			WEB_PROXY_PASSWORD = "Web Proxy Password",
			MIBEVO_PROXY = "Use Mibevo Proxy",
			APPLICATION_LANGUAGE = "applicationLanguage",
			CAMERA_STATE = "Camera State",
			ENABLE_MICROPHONE = "Enable Microphone",
			ENABLE_SPEAKER = "Enable Speaker";

	/**
	 * Values stored under CAMERA_STATE. initUI shows the camera box checked for any value above
	 * zero, and saveSettings writes only FRONT or PRIVATE, so a stored BACK (2) displays as
	 * checked and becomes FRONT (1) after the next save.
	 */
	public static final int
			CAMERA_STATE_PRIVATE = 0,
			CAMERA_STATE_FRONT = 1,
			CAMERA_STATE_BACK = 2;

	// Camera rotation settings identifiers
	public static final String
			FRONT_CAMERA_HOME_ORIENTATION = "Front Camera Home Orientation",
			FRONT_CAMERA_ROTATE_ORIENTATION = "Front Camera Rotated Camera Orientation",
			BACK_CAMERA_HOME_ORIENTATION = "Back Camera Home Orientation",
			BACK_CAMERA_ROTATE_ORIENTATION = "Back Camera Rotated Camera Orientation";

	// Camera's home orientation constants
	public static final int
			CAMERA_HOME_ORIENTATION_UP = 0,
			CAMERA_HOME_ORIENTATION_DOWN = 1,
			CAMERA_HOME_ORIENTATION_LEFT = 2,
			CAMERA_HOME_ORIENTATION_RIGHT = 3,
			CAMERA_HOME_ORIENTATION_AUTOMATIC = 1000;


	/**
	 * Values for the rotated orientation keys; AUTOMATIC is 1000 here as in the home orientation
	 * set, well apart from the small index values.
	 */
	public static final int
			ROTATE_CAMERA_ORIENTATION_NORMAL = 0,
			ROTATE_CAMERA_ORIENTATION_FLIPPED = 1,
			ROTATE_CAMERA_ORIENTATION_AUTOMATIC = 1000;

	/** settings related var **/
	SharedPreferences appSettings;
	/**
	 * Fetched again in saveSettings from the same default preferences file that appSettings reads,
	 * so reads after the commit there see the new values.
	 */
	SharedPreferences appSavedSettings;
	/**
	 * Shared editor, reassigned by each input dialog's OK handler and by saveSettings; each user
	 * commits its own edits before any other handler replaces it.
	 */
	SharedPreferences.Editor edit;

	/**
	 * Bound in initUI; saveSettings reads isChecked from each, so initUI must have run before back
	 * is pressed.
	 */
	CheckBox	checkBoxEchoCancellation,
				checkBoxBackgroundAction,
				checkBoxOSProxySetting,
				checkBoxMibevoProxy,
				checkBoxEnableCamera,
				checkBoxEnableMicrophone,
				checkBoxEnableSpeaker;

	/**
	 * The most recently created proxy input dialog; its OK and cancel handlers read this field
	 * rather than a local, so they act on whichever dialog was created last.
	 */
	InputDialog inDialog;

	/**
	 * Display text of the spinner item last reported by onItemSelected; it stays null until that
	 * listener has fired, and saveSettings calls equals on it.
	 */
	private String appLanguage;

	/**
	 * currentLanguageindex is the position of the stored language when the screen opened;
	 * selectedLanguageindex is the spinner position the user last picked, starting at 0 as an int
	 * field. onBackPressed compares the two.
	 */
	public int	currentLanguageindex,
				selectedLanguageindex;

	/**
	 * Held in a field so the dialog's own button handler can dismiss it.
	 */
	public AnnounceDialog languageChangedDialog;

	/**
	 * The section container switchContainerVisibility last opened; it starts as the conference
	 * section so the first toggle has something to hide.
	 */
	View visible_settings_container;

	Spinner languageComboBox;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Registered before the dialogs are built, because each InputDialog takes
		// foregroundActivity as its context.
		MibevoSampleApplication.foregroundActivity = this;

		// The layout must be set before initUI, whose findViewById calls would otherwise find
		// nothing.
		setContentView(R.layout.activity_settings);

		/** Set actionbar layout **/
		View v = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.actionbar_logo, null);

		// Logo view sized to its content and placed at the left, centred vertically in the action
		// bar.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);

		getSupportActionBar().setCustomView(v, lp);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bg));

		/** Set up the action bar to show a custom layout with logo and hidden title **/
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// The custom logo view replaces the title and home icon, which the neighbouring calls turn
		// off.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		initUI();
	}

	/**
	 * Reads the stored preferences once, then gives every label the shared font and a string
	 * passed through ALWrapper.getString, sets each check box from its stored value, and attaches
	 * click handlers for section toggles, proxy input dialogs, camera dialogs, the password screen
	 * and the language spinner.
	 */
	public void initUI()
	{
		// instantiate settings var
		appSettings = PreferenceManager.getDefaultSharedPreferences(this);

		visible_settings_container = findViewById(R.id.conference_settings_container);

		// set title
		TextView txtView = (TextView)findViewById(R.id.txt_title);
		txtView.setTypeface(CalvotraUIManager.defaultFont);
		txtView.setText(ALWrapper.getString(this.getString(R.string.settings_title_fa)));

		/** Conference settings **/
		txtView = (TextView)findViewById(R.id.txt_conference_settings);
		txtView.setTypeface(CalvotraUIManager.defaultFont);
		txtView.setText(ALWrapper.getString(this.getString(R.string.settings_conference_fa)));
		// Each section header toggles its own container through switchContainerVisibility; the
		// other headers below follow the same pattern.
		txtView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchContainerVisibility(findViewById(R.id.conference_settings_container));
			}
		});

		checkBoxEnableCamera = (CheckBox)findViewById(R.id.enable_camera);
		checkBoxEnableCamera.setTypeface(CalvotraUIManager.defaultFont);
		checkBoxEnableCamera.setText(ALWrapper.getString(this.getString(R.string.settings_enable_camera_fa)));
		// The default is FRONT, so the box appears checked until PRIVATE (0) has been saved.
		checkBoxEnableCamera.setChecked(appSettings.getInt(CAMERA_STATE, CAMERA_STATE_FRONT) > 0);

		checkBoxEnableMicrophone = (CheckBox)findViewById(R.id.enable_microphone);
		checkBoxEnableMicrophone.setTypeface(CalvotraUIManager.defaultFont);
		checkBoxEnableMicrophone.setText(ALWrapper.getString(this.getString(R.string.settings_enable_microphone_fa)));
		// Microphone, speaker, background action and echo cancellation all default to true when no
		// value is stored.
		checkBoxEnableMicrophone.setChecked(appSettings.getBoolean(ENABLE_MICROPHONE, true));

		checkBoxEnableSpeaker = (CheckBox)findViewById(R.id.enable_speaker);
		checkBoxEnableSpeaker.setTypeface(CalvotraUIManager.defaultFont);
		checkBoxEnableSpeaker.setText(ALWrapper.getString(this.getString(R.string.settings_enable_speaker_fa)));
		checkBoxEnableSpeaker.setChecked(appSettings.getBoolean(ENABLE_SPEAKER, true));

		/** General settings **/
		txtView = (TextView)findViewById(R.id.txt_general_settings);
		txtView.setTypeface(CalvotraUIManager.defaultFont);
		txtView.setText(ALWrapper.getString(this.getString(R.string.settings_general_fa)));
		txtView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchContainerVisibility(findViewById(R.id.general_settings_container));
			}
		});

		checkBoxBackgroundAction = (CheckBox)findViewById(R.id.background_activity);
		checkBoxBackgroundAction.setTypeface(CalvotraUIManager.defaultFont);
		checkBoxBackgroundAction.setText(ALWrapper.getString(this.getString(R.string.settings_background_activity_fa)));
		checkBoxBackgroundAction.setChecked(appSettings.getBoolean(BACKGROUND_ACTION, true));

		checkBoxEchoCancellation = (CheckBox)findViewById(R.id.ech_cancellation);
		checkBoxEchoCancellation.setTypeface(CalvotraUIManager.defaultFont);
		checkBoxEchoCancellation.setText(ALWrapper.getString(this.getString(R.string.settings_echo_cancellation_fa)));
		checkBoxEchoCancellation.setChecked(appSettings.getBoolean(ECHO_CANCELLATION, true));

		/** Network settings **/
		txtView = (TextView)findViewById(R.id.txt_network_settings);
		txtView.setTypeface(CalvotraUIManager.defaultFont);
		txtView.setText(ALWrapper.getString(this.getString(R.string.settings_network_fa)));
		txtView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchContainerVisibility(findViewById(R.id.network_settings_container));
			}
		});

		checkBoxMibevoProxy = (CheckBox)findViewById(R.id.video_proxy);
		checkBoxMibevoProxy.setTypeface(CalvotraUIManager.defaultFont);
		checkBoxMibevoProxy.setText(ALWrapper.getString(this.getString(R.string.settings_video_proxy_fa)));
		// Defaults to false, as does the OS proxy box below.
		checkBoxMibevoProxy.setChecked(appSettings.getBoolean(MIBEVO_PROXY, false));
		// Applies the new state to LoginActivity.app at once, separately from saveSettings, which
		// only stores the value later when back is pressed.
		checkBoxMibevoProxy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked)
			{
				if(isChecked)
					LoginActivity.app.SetForceMibevoProxy(true);
				else
					LoginActivity.app.SetForceMibevoProxy(false);
			}
		});

		txtView = (TextView)findViewById(R.id.txt_web_proxy_settings);
		txtView.setTypeface(CalvotraUIManager.defaultFont);
		txtView.setText(ALWrapper.getString(this.getString(R.string.settings_web_proxy_fa)));
		txtView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchContainerVisibility(findViewById(R.id.web_proxy_settings_container));
			}
		});

		checkBoxOSProxySetting = (CheckBox)findViewById(R.id.os_proxy_settings);
		checkBoxOSProxySetting.setTypeface(CalvotraUIManager.defaultFont);
		checkBoxOSProxySetting.setText(ALWrapper.getString(this.getString(R.string.settings_proxy_os_defaults_fa)));
		checkBoxOSProxySetting.setChecked(appSettings.getBoolean(WEB_PROXY_SETTINGS_FROM_OS, false));

		txtView = (TextView)findViewById(R.id.manual_proxy_host_txt);
		txtView.setTypeface(CalvotraUIManager.defaultFont);
		txtView.setText(ALWrapper.getString(this.getString(R.string.settings_proxy_host_fa)));
		txtView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A fresh dialog is built on every click, pre-filled with the stored host or an
				// empty string if none was saved.
				inDialog = null;

				inDialog = new InputDialog(MibevoSampleApplication.foregroundActivity,
						appSettings.getString(WEB_PROXY_HOST, ""),
						MibevoSampleApplication.foregroundActivity.getString(R.string.dialog_settings_webproxy_host),
						new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								// commit writes synchronously, so the value is already stored even
								// if the user later leaves without pressing back.
								edit = appSettings.edit();
								// Whatever text the dialog holds is stored as a string; the port,
								// username and password handlers below follow the same pattern.
								edit.putString(WEB_PROXY_HOST, inDialog.getInput());
								edit.commit();

								inDialog.dismiss();
							}
						},
						new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								// Cancel only closes the dialog, leaving the stored value as it
								// was.
								inDialog.dismiss();
							}
						});

				inDialog.show();
			}
		});

		txtView = (TextView)findViewById(R.id.manual_proxy_port_txt);
		txtView.setTypeface(CalvotraUIManager.defaultFont);
		txtView.setText(ALWrapper.getString(this.getString(R.string.settings_proxy_port_fa)));
		txtView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				inDialog = null;

				inDialog = new InputDialog(MibevoSampleApplication.foregroundActivity,
						appSettings.getString(WEB_PROXY_PORT, ""),
						MibevoSampleApplication.foregroundActivity.getString(R.string.dialog_settings_webproxy_port),
						new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								edit = appSettings.edit();
								edit.putString(WEB_PROXY_PORT, inDialog.getInput());
								edit.commit();

								inDialog.dismiss();
							}
						},
						new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								inDialog.dismiss();
							}
						});

				inDialog.show();
			}
		});

		txtView = (TextView)findViewById(R.id.manual_proxy_username_txt);
		txtView.setTypeface(CalvotraUIManager.defaultFont);
		txtView.setText(ALWrapper.getString(this.getString(R.string.settings_proxy_username_fa)));
		txtView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				inDialog = null;

				inDialog = new InputDialog(MibevoSampleApplication.foregroundActivity,
						appSettings.getString(WEB_PROXY_USERNAME, ""),
						MibevoSampleApplication.foregroundActivity.getString(R.string.dialog_settings_webproxy_username),
						new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								edit = appSettings.edit();
								edit.putString(WEB_PROXY_USERNAME, inDialog.getInput());
								edit.commit();

								inDialog.dismiss();
							}
						},
						new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								inDialog.dismiss();
							}
						});

				inDialog.show();
			}
		});

		txtView = (TextView)findViewById(R.id.manual_proxy_password_txt);
		txtView.setTypeface(CalvotraUIManager.defaultFont);
		txtView.setText(ALWrapper.getString(this.getString(R.string.settings_proxy_password_fa)));
		txtView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				inDialog = null;

				inDialog = new InputDialog(MibevoSampleApplication.foregroundActivity,
						appSettings.getString(WEB_PROXY_PASSWORD, ""),
						MibevoSampleApplication.foregroundActivity.getString(R.string.dialog_settings_webproxy_password),
						new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								edit = appSettings.edit();
								edit.putString(WEB_PROXY_PASSWORD, inDialog.getInput());
								edit.commit();

								inDialog.dismiss();
							}
						},
						new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								inDialog.dismiss();
							}
						});

				inDialog.show();
			}
		});

		/** Front camera settings **/
		txtView = (TextView)findViewById(R.id.txt_front_camera_settings);
		txtView.setTypeface(CalvotraUIManager.defaultFont);
		txtView.setText(ALWrapper.getString(this.getString(R.string.settings_front_camera_fa)));
		txtView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchContainerVisibility(findViewById(R.id.front_camera_settings_container));
			}
		});

		txtView = (TextView)findViewById(R.id.front_camera_direction_txt);
		txtView.setTypeface(CalvotraUIManager.defaultFont);
		txtView.setText(ALWrapper.getString(this.getString(R.string.settings_front_camera_direction_fa)));
		txtView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes true from the front camera section; the rear camera handlers below pass
				// false to the same dialog classes.
				new CameraHomeSettingsDialog(SettingsActivity.this, true).show();
			}
		});

		txtView = (TextView)findViewById(R.id.front_camera_rotation_txt);
		txtView.setTypeface(CalvotraUIManager.defaultFont);
		txtView.setText(ALWrapper.getString(this.getString(R.string.settings_front_camera_rotation_fa)));
		txtView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new CameraRotateSettingsDialog(SettingsActivity.this, true).show();
			}
		});

		/** Rear camera settings **/
		txtView = (TextView)findViewById(R.id.txt_rear_camera_settings);
		txtView.setTypeface(CalvotraUIManager.defaultFont);
		txtView.setText(ALWrapper.getString(this.getString(R.string.settings_rear_camera_fa)));
		txtView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchContainerVisibility(findViewById(R.id.rear_camera_settings_container));
			}
		});

		txtView = (TextView)findViewById(R.id.rear_camera_direction_txt);
		txtView.setTypeface(CalvotraUIManager.defaultFont);
		txtView.setText(ALWrapper.getString(this.getString(R.string.settings_rear_camera_direction_fa)));
		txtView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new CameraHomeSettingsDialog(SettingsActivity.this, false).show();
			}
		});

		txtView = (TextView)findViewById(R.id.rear_camera_rotation_txt);
		txtView.setTypeface(CalvotraUIManager.defaultFont);
		txtView.setText(ALWrapper.getString(this.getString(R.string.settings_rear_camera_rotation_fa)));
		txtView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new CameraRotateSettingsDialog(SettingsActivity.this, false).show();
			}
		});

		/** User settings **/
		txtView = (TextView)findViewById(R.id.txt_user_settings);
		txtView.setTypeface(CalvotraUIManager.defaultFont);
		txtView.setText(ALWrapper.getString(this.getString(R.string.settings_user_fa)));
		txtView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchContainerVisibility(findViewById(R.id.user_settings_container));
			}
		});
		txtView = (TextView)findViewById(R.id.change_password_setting_txt);
		txtView.setTypeface(CalvotraUIManager.defaultFont);
		txtView.setText(ALWrapper.getString(this.getString(R.string.settings_change_user_password_fa)));
		txtView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the password screen on top of this one; this activity is not finished
				// here.
				Intent intent = new Intent(SettingsActivity.this, UpdatePasswordActivity.class);
				startActivity(intent);
			}
		});

		/** Language settings **/
		if (appSettings.getString(APPLICATION_LANGUAGE, "fa").equals("fa"))
		{
			// A stored "fa", or no stored value, maps to 0 and any other code such as "en" maps to
			// 1, matching the item order in the list below.
			currentLanguageindex = 0;
		}
		else
		{
			currentLanguageindex = 1;
		}

		languageComboBox = (Spinner) findViewById(R.id.settings_language_spinner);

		// Item order must match the index mapping above: Persian at position 0, English at
		// position 1.
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.persian_language_item));
		list.add(getString(R.string.english_language_item));

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				list);

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageComboBox.setAdapter(dataAdapter);
		// Starts the spinner on the stored language so that, with no user change, the two indexes
		// compared in onBackPressed can match.
		languageComboBox.setSelection(currentLanguageindex);

		languageComboBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// saveSettings maps this text, not the position, to a code: if the English item's
				// resource text reads exactly English, picking position 1 stores en; any other
				// text stores fa.
				appLanguage = languageComboBox.getSelectedItem().toString();
				System.out.println(appLanguage);
				selectedLanguageindex = position;
				System.out.println(selectedLanguageindex);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{

			}
		});
	}

	/**
	 * Toggles one section. For a hidden target it hides the remembered section, shows the target
	 * and remembers it; for a shown target it only hides it and keeps it remembered. For example,
	 * with conference open, clicking network hides conference and shows network; clicking network
	 * again hides it, and visible_settings_container still points to it.
	 */
	private void switchContainerVisibility(View settings_container)
	{
		if(settings_container.getVisibility() == View.GONE)
		{
			visible_settings_container.setVisibility(View.GONE);
			settings_container.setVisibility(View.VISIBLE);
			visible_settings_container = settings_container;
		}
		else
		{
			settings_container.setVisibility(View.GONE);
		}
	}

	/**
	 * Always saves first, so leaving by back keeps every check box and the language choice; the
	 * language notice only delays finish until its button is pressed.
	 */
	@Override
	public void onBackPressed()
	{
		saveSettings();
		// For example, stored fa gives currentLanguageindex 0; picking English sets
		// selectedLanguageindex to 1, so the notice is shown before finishing.
		if(currentLanguageindex != selectedLanguageindex)
		{
			languageChangedDialog = new AnnounceDialog(this,
					this.getString(R.string.application_language_changed_dialog_title),
					this.getString(R.string.application_language_changed_dialog_message),
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							languageChangedDialog.dismiss();
							finish();
						}
					});
			languageChangedDialog.show();
		}
		else
		{
			finish();
		}
	}

	/**
	 * Writes every check box and the language code in one commit, then reads the committed values
	 * back to configure proxy and echo cancellation on LoginActivity.app.
	 */
	private void saveSettings()
	{
		appSavedSettings = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
		edit = appSavedSettings.edit();

		// The check box only chooses between FRONT and PRIVATE, so BACK is never written here.
		edit.putInt(CAMERA_STATE, checkBoxEnableCamera.isChecked() ? CAMERA_STATE_FRONT : CAMERA_STATE_PRIVATE);
		edit.putBoolean(ENABLE_MICROPHONE, checkBoxEnableMicrophone.isChecked());
		edit.putBoolean(ENABLE_SPEAKER, checkBoxEnableSpeaker.isChecked());
		edit.putBoolean(BACKGROUND_ACTION, checkBoxBackgroundAction.isChecked());
		edit.putBoolean(ECHO_CANCELLATION, checkBoxEchoCancellation.isChecked());
		edit.putBoolean(MIBEVO_PROXY, checkBoxMibevoProxy.isChecked());
		edit.putBoolean(WEB_PROXY_SETTINGS_FROM_OS, checkBoxOSProxySetting.isChecked());

		// Exactly "English" stores en; every other display text stores fa.
		if(appLanguage.equals("English"))
		{
			edit.putString(APPLICATION_LANGUAGE, "en");
		}
		else
		{
			edit.putString(APPLICATION_LANGUAGE, "fa");
		}

		// Committed before the reads below, which depend on the values just written.
		edit.commit();


		// When the OS proxy box was saved checked, the four manually stored strings are passed,
		// each falling back to an empty string; otherwise four empty strings are passed.
		if(appSavedSettings.getBoolean(WEB_PROXY_SETTINGS_FROM_OS, false))
		{
			LoginActivity.app.setManualProxySettings
					(
							appSavedSettings.getString(WEB_PROXY_HOST, ""),
							appSavedSettings.getString(WEB_PROXY_PORT, ""),
							appSavedSettings.getString(WEB_PROXY_USERNAME, ""),
							appSavedSettings.getString(WEB_PROXY_PASSWORD, "")
					);
		}
		else
		{
			LoginActivity.app.setManualProxySettings("", "", "", "");
		}

		// Pushed on every save whether or not the value changed, defaulting to true when the key
		// is missing.
		if(appSavedSettings.getBoolean(ECHO_CANCELLATION, true))
			LoginActivity.app.SetEchoCancellation(true);
		else
			LoginActivity.app.SetEchoCancellation(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registered again on every resume so that dialogs opened after returning from another
		// screen use this activity as their context.
		MibevoSampleApplication.foregroundActivity = this;
		MibevoSampleApplication.keepApplicationLive();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Reads the stored value, not the check box, so unchecking background action takes effect
		// only once saveSettings has committed it; on back, saveSettings runs before finish, so
		// the pause that follows already sees the new value.
		if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(SettingsActivity.BACKGROUND_ACTION, true))
			MibevoSampleApplication.killApplication();
	}
}
