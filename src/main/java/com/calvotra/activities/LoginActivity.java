package com.calvotra.activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockActivity;
import com.evtevel.android.appupdater.UIManager;
import com.evtevel.android.appupdater.Util;
import com.calvotra.data.NetworkCheck;
import com.calvotra.dialogs.AnnounceDialog;
import com.calvotra.dialogs.CallAnsweringDialog;
import com.calvotra.dialogs.QuestionDialog;
import com.calvotra.listeners.SpinnerOnItemSelectedListener;
import com.calvotra.structures.Arguments;
import com.calvotra.utilities.ALWrapper;
import com.calvotra.utilities.CalvotraUIManager;
import com.calvotra.views.MyIcsSpinner;
import com.calvotra.views.MyIcsSpinnerAdapter;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.MibevoSampleApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends SherlockActivity {
	// UIs
	private AutoCompleteTextView txt_server;
	private EditText txt_username;
	private EditText txt_password;
	private Button login_button;
	private Button clear_button_server;
	private Button clear_button_username;
	private Button clear_button_password;
	private CheckedTextView txt_remember;
	private static ViewFlipper loginLoadingFlipper;
	private RelativeLayout loginFormContainer;

	private MyIcsSpinner options_spinner;

	// Global Variables
	public static Handler message_handler;
	public static MibevoSampleApplication app;
	public static String caFileName;
	public static QuestionDialog answerCall;
	static Context context;
	private static boolean enteredAppFirstTime = true;
	private static boolean firstTimeCheckingNetwork = true;
	private static Timer checkNetworkTimer;
	private static TimerTask checkNetworkTimerTask;
	private static CheckCalvotraServerAvailibilityTask serverAvailabilityTask;
	private static AnnounceDialog signedInFromAnotherDeviceDialog;
	private static AnnounceDialog signedOutFromServerDialog;
	private static ConnectivityManager cm;
	private static NetworkInfo netInfo;

	// Used for saving last loginData & fetching latest login data from
	// SharedPreferences
	private static StringBuffer serverString, usernameString;

	// Used for tracking down latest successful login data
	public static String nakedPortalAddress, portal;
	private static String loginString;

	// Used for main functionalities
	private AppLoginTask loginTask = null;

	boolean isHttps = false;

	// Used for keeping some login data
	private SharedPreferences appSettings;
	private boolean remember_me = false;

	// Used for UI showing purposes
	private boolean logingInStarted = false;

	// Caller of the incoming call
	private static String invitingMan;
	// Unlocked for the incoming call; locked again when the call or its conference ends
	public static KeyguardLock keyguardLock;

	// Used for checking that this activity is still alive before showing
	// dialogs
	WeakReference<LoginActivity> loginActivityWeakRef;

	public static class CheckCalvotraServerAvailibilityTask extends
			AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return NetworkCheck.isPortalReliable();
		}

		@Override
		protected void onPostExecute(Boolean isReliable) {
			if (isReliable) {
				MibevoSampleApplication.networkReliable = true;
			} else {
				MibevoSampleApplication.networkReliable = false;
			}
			cancel(true);
		}
	}

	// Used for retry mechanism
	private int retryCount = 0;
	private AnnounceDialog disconnectedNetworkDialog;
	private AnnounceDialog wrongUsernamePasswordDialog;
	private AnnounceDialog wrongPortalDialog;
	private AnnounceDialog firewallProblemDialog;
	private AnnounceDialog generalErroDialog;
	private AnnounceDialog loginCancellingDialog;
	private AnnounceDialog invalidLicenseDialog;

	// Application language
	private String languageToLoad;

	private LinearLayout appLanguageLL;
	private TextView appLanguageTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViewById(R.id.sample_login).setVisibility(View.GONE);

		appSettings = PreferenceManager.getDefaultSharedPreferences(this);

		languageToLoad = appSettings.getString("applicationLanguage", "fa"); // your
																				// language

		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		getSupportActionBar().hide();

		loginFormContainer = (RelativeLayout) findViewById(R.id.login_form_container);

		ShapeDrawable rectShapeDrawable = new ShapeDrawable();
		message_handler = new CalvotraHandler();

		app = MibevoSampleApplication.getInstance();
		app.setHandler(message_handler);

		// For checking for updates
		if (enteredAppFirstTime) {
			Util.init(getString(R.string.update_url),
					getString(R.string.update_file)); // link to
														// description file and
														// backup apk download
														// link
			UIManager.setIconResourse(R.drawable.ic_launcher); // icon
																// resource of
																// the
																// application
			UIManager.setDescColor(Color.WHITE);
			UIManager.setBackgroundResource(R.color.green);

			UIManager.setRTL(true);
			Util.setUpdateTitle(R.string.update_title_fa);
			Util.setUpdateText(R.string.update_text_fa);

			// checks for update
			Util.checkForUpdates(Util.getAppVersion(this), this);
			enteredAppFirstTime = false;
		}

		if (appSettings.getBoolean("Web Proxy Settings Enabled", false)) {
			app.setManualProxySettings(
					appSettings.getString("Web Proxy Server Address", ""),
					appSettings.getString("Web Proxy Connection Port", ""),
					appSettings.getString("Web Proxy Username", ""),
					appSettings.getString("Web Proxy Password", ""));
		}

		Paint borderPaint = rectShapeDrawable.getPaint();
		borderPaint.setColor(Color.LTGRAY);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setStrokeWidth(15);

		context = this.getApplicationContext();

		MibevoSampleApplication.foregroundActivity = this;

		CalvotraUIManager.init(this.getApplicationContext());

		caFileName = writeCaCertificates();

		initUI();

		initGloabalVariables();

		if (networkIsDisconnected(getApplicationContext())) {
			disconnectedNetworkDialog = new AnnounceDialog(
					LoginActivity.this,
					getString(R.string.dialog_network_error_title_fa), getString(R.string.dialog_network_error_desc_fa),
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							finishActivity();
						}
					});
			loginActivityWeakRef = new WeakReference<LoginActivity>(this);
			if ((loginActivityWeakRef.get() != null)
					&& (!loginActivityWeakRef.get().isFinishing())) {
				disconnectedNetworkDialog.show();
			}

		} else if (firstTimeCheckingNetwork) {
			checkNetworkStatus();
			firstTimeCheckingNetwork = false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		String languageToLoad = appSettings.getString("applicationLanguage",
				"fa"); // your language
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * Sets up the options spinner every time the activity is resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MibevoSampleApplication.foregroundActivity = this;

		options_spinner = (MyIcsSpinner) findViewById(R.id.options_spinner);

		ArrayList<String> items = new ArrayList<String>();

		items.add(ALWrapper.getString(getString(R.string.options_close_fa))
				.toString());
		items.add(ALWrapper.getString(getString(R.string.options_about_us_fa))
				.toString());
		items.add(ALWrapper
				.getString(getString(R.string.options_settings_fa)).toString());

		options_spinner.setAdapter(new MyIcsSpinnerAdapter(this, items));

		findViewById(R.id.options_spinner_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						options_spinner.performClick();
					}
				});

		options_spinner
				.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());

		CalvotraUIManager.hideSoftKey(this, txt_server);
	}

	/**
	 * Finish this activity by calling finish() function
	 */
	private void finishActivity() {
		finish();
	}

	/*** Start of Initializing Section ***/

	/**
	 * 
	 * Write Certificates
	 */
	private String writeCaCertificates() {
		try {
			InputStream caCertStream = getResources().openRawResource(
					R.raw.ca_certificates);
			File caCertFileName = getFileStreamPath("ca-certficates.crt");
			FileOutputStream caCertFile = new FileOutputStream(caCertFileName);
			byte[] buf = new byte[1024];
			int len;
			while ((len = caCertStream.read(buf)) != -1) {
				caCertFile.write(buf, 0, len);
			}
			caCertStream.close();
			caCertFile.close();

			return caCertFileName.getPath();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean networkIsDisconnected(Context context) {
		cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		netInfo = cm.getActiveNetworkInfo();
		if ((netInfo != null) && (netInfo.isConnected())) {
			return false;
		}
		return true;
	}

	/* A certificate check helper function */
	public static boolean isUncertified(Activity activity) {
		if (app != null) {
			if (!app.initialize(caFileName, activity))
				return true;
		} else {
			app = MibevoSampleApplication.getInstance();
			if (!app.initialize(caFileName, activity))
				return true;
		}
		return false;
	}

	/**
	 * initializing user interface (UI)
	 */
	private void initUI() {
		// Fetch last login data from SharedPreferences
		// ----------------------------------------------------
		if (loginString == null) {
			loginString = appSettings.getString("last_login_data", "");
		}
		StringTokenizer sToken = new StringTokenizer(loginString, "/");
		serverString = new StringBuffer(sToken.hasMoreElements() ? sToken
				.nextToken() : "");
		usernameString = new StringBuffer(sToken.hasMoreElements() ? sToken
				.nextToken() : "");

		// Initializing login form
		// ----------------------------------------------------
		txt_remember = (CheckedTextView) findViewById(R.id.login_remember);
		txt_remember.setTypeface(CalvotraUIManager.defaultFont);
		txt_remember.setText(ALWrapper.getString(getString(R.string.remember_me_fa)));
		txt_remember.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View config) {
				// Perform action on click
				txt_remember.toggle();
			}
		});

		login_button = (Button) findViewById(R.id.login_button);
		login_button.setTypeface(CalvotraUIManager.defaultFont);
		login_button.setText(ALWrapper.getString(getString(R.string.login_fa)));

		loginLoadingFlipper = (ViewFlipper) findViewById(R.id.login_loading_flipper);
		loginLoadingFlipper
				.setFlipInterval((int) MibevoSampleApplication.flipperInterval);
		loginLoadingFlipper.setVisibility(ViewFlipper.GONE);

		txt_server = (AutoCompleteTextView) this
				.findViewById(R.id.vidyoportal_edit);
		clear_button_server = (Button) findViewById(R.id.clear_btn_1);
		clear_button_server.setVisibility(Button.GONE);

		txt_username = (EditText) this.findViewById(R.id.username_edit);
		clear_button_username = (Button) findViewById(R.id.clear_btn_2);
		clear_button_username.setVisibility(Button.GONE);

		txt_password = (EditText) this.findViewById(R.id.password_edit);
		clear_button_password = (Button) findViewById(R.id.clear_btn_3);
		clear_button_password.setVisibility(Button.GONE);

		String[] data = { appSettings.getString("login_data_1", ""),
				appSettings.getString("login_data_2", ""),
				appSettings.getString("login_data_3", ""),
				appSettings.getString("login_data_4", "") };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, data);
		txt_server.setAdapter(adapter);

		txt_server.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				StringTokenizer sToken = new StringTokenizer(
						(String) parent.getItemAtPosition(position), "/");
				serverString = new StringBuffer(sToken.hasMoreElements() ? sToken
						.nextToken() : "");
				usernameString = new StringBuffer(sToken.hasMoreElements() ? sToken
						.nextToken() : "");
				txt_server.setText(serverString.subSequence(0,
						serverString.length()));
				txt_username.setText(usernameString.subSequence(0,
						usernameString.length()));
			}
		});

		txt_server.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				if (content.trim().length() > 0) {
					clear_button_server.setVisibility(Button.VISIBLE);
					txt_server.setGravity(Gravity.CENTER_VERTICAL
							| Gravity.LEFT);
				} else {
					clear_button_server.setVisibility(Button.GONE);
					txt_server.setGravity(Gravity.CENTER_VERTICAL
							| Gravity.RIGHT);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		clear_button_server.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_server.setText("");
			}
		});

		txt_username.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				if (content.trim().length() > 0) {
					clear_button_username.setVisibility(EditText.VISIBLE);
					txt_username.setGravity(Gravity.CENTER_VERTICAL
							| Gravity.LEFT);
				} else {
					clear_button_username.setVisibility(EditText.GONE);
					txt_username.setGravity(Gravity.CENTER_VERTICAL
							| Gravity.RIGHT);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		clear_button_username.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_username.setText("");
			}
		});

		txt_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				if (content.trim().length() > 0) {
					clear_button_password.setVisibility(EditText.VISIBLE);
					txt_password.setGravity(Gravity.CENTER_VERTICAL
							| Gravity.LEFT);
				} else {
					clear_button_password.setVisibility(EditText.GONE);
					txt_password.setGravity(Gravity.CENTER_VERTICAL
							| Gravity.RIGHT);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		clear_button_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_password.setText("");
			}
		});

		txt_server.setTypeface(CalvotraUIManager.defaultFont);
		txt_username.setTypeface(CalvotraUIManager.defaultFont);
		txt_password.setTypeface(CalvotraUIManager.defaultFont);

		txt_server.setHint(ALWrapper.getString(getString(R.string.portal_addr_fa)));
		txt_username.setHint(ALWrapper.getString(getString(R.string.username_fa)));
		txt_password.setHint(ALWrapper.getString(getString(R.string.password_fa)));

		txt_server.setText(serverString.subSequence(0, serverString.length()));
		txt_username.setText(usernameString.subSequence(0,
				usernameString.length()));

		login_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginActivity.this.logingInStarted) {
					Log.w("Login", "Cancelling Login started");
					LoginActivity.this.cancelLogin();
				} else {

					Log.w("Login", "Login process started");

					// Used for setting appropriate proxy server
					if (appSettings.getBoolean("Use Mibevo Proxy", false)) {
						app.SetForceMibevoProxy(true);
					} else {
						app.SetForceMibevoProxy(false);
					}

					nakedPortalAddress = txt_server.getEditableText()
							.toString();
					portal = "";
					if (nakedPortalAddress.contains("://"))
						portal = nakedPortalAddress;
					else if (nakedPortalAddress.contains(".")
							&& !nakedPortalAddress.contains("://"))
						portal = "https://" + nakedPortalAddress;
					else if (!nakedPortalAddress.contains(".")
							&& !nakedPortalAddress.contains("://"))
						portal = "http://" + nakedPortalAddress + ".videoportal.example";

					// updating serverString
					// ----------------------------------------------------
					serverString = new StringBuffer(txt_server.getEditableText()
							.toString());

					if (LoginActivity.this.txt_remember.isChecked()) {
						remember_me = true;
					} else {
						remember_me = false;
					}

					attemptLogin();
				}
			}
		});

		appLanguageLL = (LinearLayout) findViewById(R.id.login_page_language_chooser_container);

		appLanguageTV = (TextView) findViewById(R.id.login_page_language_chooser);

		appLanguageTV
				.setText(languageToLoad.equals("en") ? getResources().getString(
						R.string.persian_language_item) : getResources()
						.getString(R.string.english_language_item));

		final Editor editor = appSettings.edit();

		appLanguageLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (languageToLoad.equals("fa")) {
					editor.putString("applicationLanguage", "en");
				} else {
					editor.putString("applicationLanguage", "fa");
				}
				editor.commit();

				restartActivity();
			}
		});

	}

	private void restartActivity() {

		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	class CalvotraHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MibevoSampleApplication.CALL_ENDED:
				MibevoSampleApplication.conferenceStatus = false;
				if (MibevoSampleApplication.foregroundActivity.getClass() == ConferenceActivity.class) {
					try {
						MibevoSampleApplication.foregroundActivity.onBackPressed();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case MibevoSampleApplication.CALL_RECEIVED:
				MibevoSampleApplication.deservesRinging = true;
				MibevoSampleApplication.userReactedToCall = false;
				LoginActivity.invitingMan = (String) msg.obj;

				if (MibevoSampleApplication.loggedIn) {

					KeyguardLock kl;
					Intent intent;
					// Device needs to be unlocked
					// --------------------------------------------
					KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					kl = km.newKeyguardLock("My_App");
					kl.disableKeyguard();
					keyguardLock = kl;
					// Device needs to be woken up
					// --------------------------------------------
					PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
					WakeLock wl;
					wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "My_App");

					wl.acquire();

					// Starting CallAnsweringDialog (UI)
					// --------------------------------------------
					intent = getIntent(getApplicationContext(),
							CallAnsweringDialog.class);
					intent.putExtra("invitingMan", LoginActivity.invitingMan);
					intent.putExtra("directCall", true);
					startActivity(intent);

					wl.release();
				}
				break;
			case MibevoSampleApplication.CALL_STARTED:
				MibevoSampleApplication.conferenceStatus = true;
				Log.w("CalvotraHandler", "Hey!!!! Call Started !!!");
				break;
			case MibevoSampleApplication.SWITCH_CAMERA:
				MibevoSampleApplication.usingFrontCamera = !MibevoSampleApplication.usingFrontCamera;
				break;
			case MibevoSampleApplication.LOGIN_SUCCESSFUL:
				MibevoSampleApplication.loggedIn = true;
				break;
			case MibevoSampleApplication.END_RINGING:
				MibevoSampleApplication.deservesRinging = false;
				break;
			case MibevoSampleApplication.END_CALLING:
				MibevoSampleApplication.deservesWaiting = false;
				break;
			case MibevoSampleApplication.WRONG_USERNAME_PASSWORD:
				MibevoSampleApplication.wrongUsernameOrPassword = true;
				break;
			case MibevoSampleApplication.SIGNED_IN_FROM_ANOTHER_DEVICE:
				MibevoSampleApplication.signedInFromAnotherDevice = true;
				break;
			case MibevoSampleApplication.WRONG_PORTAL_ADDRESS:
				MibevoSampleApplication.wrongPortalAddress = true;
				break;
			case MibevoSampleApplication.SIGN_OUT:
				MibevoSampleApplication.signedOutFromServer = true;
				break;
			case 12:
				MibevoSampleApplication.invalidLicense = true;
				break;
			case MibevoSampleApplication.FIREWALL_PROBLEM:
				MibevoSampleApplication.firewallProblem = true;
				break;
			case MibevoSampleApplication.DISPLAY_MESSAGE: {
				int messageType = Integer.parseInt(msg.obj.toString());
				displayCorrespondingMessage(messageType);
				break;
			}
			case MibevoSampleApplication.PRIVATE_CHAT: {
				String message = (String) msg.obj;
				handlePrivateChatMessage(message);
				break;
			}
			case MibevoSampleApplication.INVITATION_RECIEVED:
				MibevoSampleApplication.deservesRinging = true;
				MibevoSampleApplication.userReactedToCall = false;
				LoginActivity.invitingMan = (String) msg.obj;
				if (MibevoSampleApplication.loggedIn) {

					KeyguardLock kl;
					Intent intent;
					// Device needs to be unlocked
					// --------------------------------------------
					KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					kl = km.newKeyguardLock("My_App");
					kl.disableKeyguard();
					keyguardLock = kl;
					// Device needs to be woken up
					// --------------------------------------------
					PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
					WakeLock wl;
					wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "My_App");

					wl.acquire();

					// Starting CallAnsweringDialog (UI)
					// --------------------------------------------
					intent = getIntent(getApplicationContext(),
							CallAnsweringDialog.class);
					intent.putExtra("invitingMan", LoginActivity.invitingMan);
					intent.putExtra("directCall", false);
					startActivity(intent);

					wl.release();
				}
				break;
			default:
				break;
			}
		}

	}

	private static void changeHeaderUI() {
		if (MibevoSampleApplication.foregroundActivity.getClass() == UserActivity.class) {
			UserActivity.changeHeaderUI(MibevoSampleApplication.networkReliable ? 0
					: 1);
		} else if (MibevoSampleApplication.foregroundActivity.getClass() == UserDetails.class) {
			UserDetails.changeHeaderUI(MibevoSampleApplication.networkReliable ? 0
					: 1);
		} else if (MibevoSampleApplication.foregroundActivity.getClass() == RoomDetails.class) {
			RoomDetails.changeHeaderUI(MibevoSampleApplication.networkReliable ? 0
					: 1);
		}
	}

	/**
	 * checks whether network is reliable or not
	 */
	private void checkNetworkStatus() {
		final Handler handler = new Handler();
		checkNetworkTimer = new Timer();

		checkNetworkTimerTask = new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						// Check for network reliability
						// --------------------------------------------
						Log.w("Login", "Number of threads:" + Thread.activeCount());

						if (MibevoSampleApplication.loggedIn) {
							if (serverAvailabilityTask == null
									|| serverAvailabilityTask.isCancelled()) {
								serverAvailabilityTask = new CheckCalvotraServerAvailibilityTask();
								serverAvailabilityTask
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}

							// 1) If user signs in from another device:
							// -------------------------------------------------
							if (MibevoSampleApplication.signedInFromAnotherDevice
									&& (signedInFromAnotherDeviceDialog == null || !signedInFromAnotherDeviceDialog
											.isShowing())) {
								signedInFromAnotherDeviceDialog = new AnnounceDialog(
										MibevoSampleApplication.foregroundActivity,
										MibevoSampleApplication.foregroundActivity
												.getString(R.string.dialog_signed_in_from_another_device_title_fa),
										MibevoSampleApplication.foregroundActivity
												.getString(R.string.dialog_signed_in_from_another_device_desc_fa),
										new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												signedInFromAnotherDeviceDialog
														.dismiss();
												MibevoSampleApplication.foregroundActivity
														.finish();
												MibevoSampleApplication.foregroundActivity
														.startActivity(new Intent(
																MibevoSampleApplication.foregroundActivity,
																LoginActivity.class));
												new UserActivity.AppLogoutTask()
														.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
												MibevoSampleApplication.signedInFromAnotherDevice = false;
											}
										});
								signedInFromAnotherDeviceDialog.show();
							}

							// 2) If user is signed out by the server:
							// -------------------------------------------------

							if (MibevoSampleApplication.signedOutFromServer
									&& (signedOutFromServerDialog == null || !signedOutFromServerDialog
											.isShowing())) {
								signedOutFromServerDialog = new AnnounceDialog(
										MibevoSampleApplication.foregroundActivity,
										MibevoSampleApplication.foregroundActivity
												.getString(R.string.dialog_signed_out_from_server_title_fa),
										MibevoSampleApplication.foregroundActivity
												.getString(MibevoSampleApplication.passwordChangedSuccessfully ? R.string.dialog_password_changed_signed_out_desc
														: R.string.dialog_signed_out_from_server_desc_fa),
										new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												signedOutFromServerDialog
														.dismiss();
												MibevoSampleApplication.foregroundActivity
														.finish();
												MibevoSampleApplication.foregroundActivity
														.startActivity(new Intent(
																MibevoSampleApplication.foregroundActivity,
																LoginActivity.class));
												new UserActivity.AppLogoutTask()
														.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
												MibevoSampleApplication.signedOutFromServer = false;
												MibevoSampleApplication.passwordChangedSuccessfully = false;
											}
										});
								signedOutFromServerDialog.show();
							}
							changeHeaderUI();
						}

						MibevoSampleApplication.networkConnected = !networkIsDisconnected(context);
					}
				});
			}
		};

		checkNetworkTimer.schedule(checkNetworkTimerTask, 0,
				MibevoSampleApplication.networkCheckingInterval);
	}

	/**
	 * 
	 * COME HERE FOR EMPTYING APP STATIC FIELDS USED FOR FLOW MANAGEMENT
	 */
	private void initGloabalVariables() {
		MibevoSampleApplication.conferenceStatus = false;
		MibevoSampleApplication.deservesWaiting = true;
		MibevoSampleApplication.deservesRinging = true;
		MibevoSampleApplication.wrongUsernameOrPassword = false;
		MibevoSampleApplication.signedInFromAnotherDevice = false;
		MibevoSampleApplication.wrongPortalAddress = false;
		MibevoSampleApplication.signedOutFromServer = false;
		MibevoSampleApplication.keepMeLive = true;
		MibevoSampleApplication.networkReliable = true;
		MibevoSampleApplication.networkConnected = true;
		MibevoSampleApplication.usingFrontCamera = true;
		MibevoSampleApplication.userReactedToCall = false;
		MibevoSampleApplication.cancelEnabled = false;
		MibevoSampleApplication.loggedIn = false;
		MibevoSampleApplication.invalidLicense = false;
		MibevoSampleApplication.firewallProblem = false;
		MibevoSampleApplication.passwordChangedSuccessfully = false;
	}

	/**
	 * 
	 * "onBackPressed" executes when user hits back button.
	 * 
	 * 
	 */
	@Override
	public void onBackPressed() {
		if (logingInStarted) {
			cancelLogin();
		} else {
			new QuestionDialog(
					LoginActivity.this,
					getString(R.string.dialog_exit_message_title_fa),
					getString(R.string.dialog_exit_message_desc_fa),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					},
					null).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void cancelLogin() {
		app.CancelLogin();
		logingInStarted = false;
		loginLoadingFlipper.stopFlipping();
		login_button.setText(getString(R.string.login_fa));
		if (loginTask != null)
			loginTask.cancel(true);
		loginCancellingDialog = new AnnounceDialog(
				MibevoSampleApplication.foregroundActivity,
				getString(R.string.dialog_login_cancelled_title_fa),
				getString(R.string.dialog_login_cancelled_desc_fa),
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finishActivity();
						startActivity(new Intent(LoginActivity.this,
								LoginActivity.class));
					}
				});
		loginCancellingDialog.setCanceledOnTouchOutside(false);
		loginCancellingDialog.show();

	}

	private static void displayCorrespondingMessage(int messageType) {
		switch (messageType) {
		case 90:
			Toast.makeText(context, "CALL_TIMED_OUT", Toast.LENGTH_LONG).show();
			MibevoSampleApplication.conferenceStatus = false;

			break;
		case 35:
			MibevoSampleApplication.conferenceStatus = false;
			Toast.makeText(context, "START_AUDIO_INTERNAL_ERROR",
					Toast.LENGTH_LONG).show();
			break;
		case 34:
			app.SetCameraDevice(0);
			app.SetCameraDevice(1);
			break;
		case 39:
			// Once the conference screen is left, tell the user the call was
			// hung up
			AsyncTask<Void, Void, Void> hangUpNoticeTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					while (MibevoSampleApplication.foregroundActivity.getClass() == ConferenceActivity.class) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					MibevoSampleApplication.foregroundActivity
							.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Do some UI related actions here
									String content = context
											.getString(R.string.call_hanged_up);
									AnnounceDialog announceDialog = new AnnounceDialog(
											MibevoSampleApplication.foregroundActivity,
											context.getString(R.string.call_hanged_up),
											content, null);
									announceDialog.show();
								}
							});

					return null;
				}

			};
			hangUpNoticeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case 78:
			MibevoSampleApplication.conferenceStatus = false;
			// Network Error
			// and the call should be dropped
			AsyncTask<Void, Void, Void> connectionLostNoticeTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					while (MibevoSampleApplication.foregroundActivity.getClass() == ConferenceActivity.class) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					MibevoSampleApplication.foregroundActivity
							.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Do some UI related actions here
									String content = context
											.getString(R.string.dialog_connection_lost_message_desc_fa);
									AnnounceDialog announceDialog = new AnnounceDialog(
											MibevoSampleApplication.foregroundActivity,
											context.getString(R.string.dialog_connection_lost_message_desc_fa),
											content, null);
									announceDialog.show();
								}
							});

					return null;
				}

			};
			connectionLostNoticeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case 84:
		case 85:
			MibevoSampleApplication.conferenceStatus = false;
			// Network Error
			// and the call should be dropped
			AsyncTask<Void, Void, Void> proxyProblemNoticeTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					while (MibevoSampleApplication.foregroundActivity.getClass() == ConferenceActivity.class) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					MibevoSampleApplication.foregroundActivity
							.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Do some UI related actions here
									String content = context
											.getString(R.string.dialog_connection_proxy_message_desc_fa);
									AnnounceDialog announceDialog = new AnnounceDialog(
											MibevoSampleApplication.foregroundActivity,
											context.getString(R.string.dialog_connection_proxy_message_desc_fa),
											content, null);
									announceDialog.show();
								}
							});

					return null;
				}

			};
			proxyProblemNoticeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		}
	}

	private static void handlePrivateChatMessage(String message) {

		MibevoSampleApplication.foregroundActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (MibevoSampleApplication.foregroundActivity.getClass() == ConferenceActivity.class) {
					if (message.equalsIgnoreCase("@ MuteAudio \u0001")) {
						ConferenceActivity.letConferenceManagerMuteAudio();
					} else if (message.equalsIgnoreCase("@ UnMuteAudio \u0001")) {
						ConferenceActivity.letConferenceManagerUnMuteAudio();
					} else if (message.equalsIgnoreCase("@ MuteVideo \u0001")) {
						ConferenceActivity.letConferenceManagerMuteVideo();
					} else if (message.equalsIgnoreCase("@ UnMuteVideo \u0001")) {
						ConferenceActivity.letConferenceManagerUnMuteVideo();
					} else if (message
							.equalsIgnoreCase("@ LeaveConference \u0001")) {
						ConferenceActivity.letConferenceManagerKickYouOut();
					} else {
						Toast.makeText(context, message, Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});
	}

	private static Intent getIntent(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}

	/**
	 * starts login task
	 */
	public void attemptLogin() {
		if (loginTask == null) {
			// Reset errors.
			txt_username.setError(null);
			txt_password.setError(null);

			username = txt_username.getText().toString();
			password = txt_password.getText().toString();
			appSettings = PreferenceManager.getDefaultSharedPreferences(this);

			// Check for a valid password.
			boolean cancel = false;
			View focusView = null;
			if (TextUtils.isEmpty(password)) {
				txt_password.setError(ALWrapper.getString(getString(R.string.error_field_required_fa)));
				focusView = txt_password;
				cancel = true;
			}

			// Check for a valid username.
			if (TextUtils.isEmpty(username)) {
				txt_username.setError(ALWrapper.getString(getString(R.string.error_field_required_fa)));
				focusView = txt_username;
				cancel = true;
			} else if (!username
					.matches("[a-zA-Z0-9.\\-_]{1,}")) {
				txt_username.setError(ALWrapper.getString(getString(R.string.error_invalid_username_fa)));
				focusView = txt_username;
				cancel = true;
			}

			if (cancel) {
				// There was an error; don't attempt login and focus the first
				// form field with an error.
				focusView.requestFocus();
			} else {
				executeLoginTask();
			}
		}
	}

	private String username;
	private String password;

	public static void enableDisableView(View view, boolean enabled) {
		if (view.getClass() != Button.class)
			view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;

			for (int idx = 0; idx < group.getChildCount(); idx++) {
				enableDisableView(group.getChildAt(idx), enabled);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		if ((keyCode == KeyEvent.KEYCODE_MENU)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			options_spinner.performClick();
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}

		return handled;
	}

	private void executeLoginTask() {
		// Login needs a connected network and initialized certificates
		// ---------------------------------------------------------------------
		if (networkIsDisconnected(getApplicationContext())
				|| isUncertified(this)) {
			new AnnounceDialog(this,
					getString(R.string.dialog_network_error_title_fa),
					getString(R.string.dialog_network_error_desc_fa),
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							finishActivity();
						}
					}).show();
		} else {
			// Show a progress spinner, and kick off a background task to
			// perform the user login attempt.
			// ---------------------------------------------------------------------
			logingInStarted = true;
			MibevoSampleApplication.wrongUsernameOrPassword = false;
			MibevoSampleApplication.wrongPortalAddress = false;
			loginLoadingFlipper.setVisibility(ViewFlipper.VISIBLE);
			loginLoadingFlipper.startFlipping();
			enableDisableView(loginFormContainer, false);
			login_button.setText(getString(R.string.login_ignore));
			loginTask = new AppLoginTask();
			loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					portal);
		}
	}

	/**
	 * 
	 * Represents an asynchronous login task used to authenticate the user.
	 * 
	 */
	public class AppLoginTask extends AsyncTask<String, Void, Boolean> {
		private String portal;
		boolean dueToWrongUsernamePassword = false;
		boolean dueToWrongPortalAddress = false;
		boolean dueToInvalidLicense = false;
		boolean dueToFirewallProblem = false;
		boolean dueToGeneralFailure = false;
		long startTime, endTime;

		@Override
		protected Boolean doInBackground(String... params) {
			portal = params[0];
			if (portal.contains("http://"))
				portal = portal.replace("http://", "");
			else if (portal.contains("https://"))
				portal = portal.replace("https://", "");

			// Create an Arguments class instance and store it in the
			// application object.
			MibevoSampleApplication.args = new Arguments(portal,
					txt_username.getText().toString(), txt_password.getText()
							.toString(), LoginActivity.this);
			startTime = System.currentTimeMillis();
			app.Login(portal, txt_username.getEditableText().toString(),
					txt_password.getEditableText().toString());

			while (true) {
				if (MibevoSampleApplication.loggedIn) {
					return true;
				}
				if (MibevoSampleApplication.wrongUsernameOrPassword) {
					dueToWrongUsernamePassword = true;
					return false;
				}
				if (MibevoSampleApplication.wrongPortalAddress) {
					dueToWrongPortalAddress = true;
					return false;
				}
				if (MibevoSampleApplication.invalidLicense) {
					dueToInvalidLicense = true;
					return false;
				}
				if (MibevoSampleApplication.firewallProblem) {
					dueToFirewallProblem = true;
					return false;
				}
				if (MibevoSampleApplication.signedOutFromServer) {
					dueToGeneralFailure = true;
					return false;
				}
				endTime = System.currentTimeMillis();
				if ((endTime - startTime) > MibevoSampleApplication.waitingThreshold
						|| !logingInStarted) {
					app.CancelLogin();
					return false;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return false;
				}

			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			loginLoadingFlipper.setVisibility(ViewFlipper.GONE);
			loginLoadingFlipper.stopFlipping();
			loginLoadingFlipper.setDisplayedChild(0);
			String portalAddress = String.valueOf(nakedPortalAddress);
			loginString = new StringBuilder(portalAddress).append("/")
					.append(username).toString();
			enableDisableView(loginFormContainer, true);
			Editor edit = appSettings.edit();
			edit.putString("last_login_data", loginString);

			if (success) {
				if (remember_me
						&& !Arrays.asList(
								new String[] {
										appSettings
												.getString("login_data_1", ""),
										appSettings
												.getString("login_data_2", ""),
										appSettings
												.getString("login_data_3", ""),
										appSettings
												.getString("login_data_4", "") })
								.contains(loginString)) {
					edit.putString("login_data_4",
							appSettings.getString("login_data_3", ""));
					edit.putString("login_data_3",
							appSettings.getString("login_data_2", ""));
					edit.putString("login_data_2",
							appSettings.getString("login_data_1", ""));
					edit.putString("login_data_1", loginString);
				}

				Intent intent;
				if (isPasswordComplex(password)) {
					intent = new Intent(LoginActivity.this, UserActivity.class);
					intent.putExtra("portal", nakedPortalAddress);
				} else {
					intent = new Intent(LoginActivity.this,
							UpdatePasswordActivity.class);
				}
				logingInStarted = false;
				startActivity(intent);

				finishActivity();
				loginTask.cancel(true);
			} else {
				if (dueToWrongUsernamePassword) {
					wrongUsernamePasswordDialog = new AnnounceDialog(
							LoginActivity.this,
							getString(R.string.dialog_login_wrong_username_password_error_title_fa),
							getString(R.string.dialog_login_wrong_username_password_error_desc_fa),
							new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									finishActivity();
									startActivity(new Intent(
											LoginActivity.this,
											LoginActivity.class));
								}
							});
					loginActivityWeakRef = new WeakReference<LoginActivity>(
							LoginActivity.this);
					if ((loginActivityWeakRef.get() != null)
							&& (!loginActivityWeakRef.get().isFinishing())) {
						wrongUsernamePasswordDialog.show();
					}

				} else if (dueToWrongPortalAddress) {
					wrongPortalDialog = new AnnounceDialog(
							LoginActivity.this,
							getString(R.string.dialog_login_wrong_portal_address_error_title_fa),
							getString(R.string.dialog_login_wrong_portal_address_error_desc_fa),
							new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									finishActivity();
									startActivity(new Intent(
											LoginActivity.this,
											LoginActivity.class));
								}
							});
					loginActivityWeakRef = new WeakReference<LoginActivity>(
							LoginActivity.this);
					if ((loginActivityWeakRef.get() != null)
							&& (!loginActivityWeakRef.get().isFinishing())) {
						wrongPortalDialog.show();
					}

				} else if (dueToFirewallProblem) {
					firewallProblemDialog = new AnnounceDialog(
							LoginActivity.this,
							getString(R.string.dialog_login_firewall_problem_error_title_fa),
							getString(R.string.dialog_login_firewall_problem_error_desc_fa),
							new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									finishActivity();
									startActivity(new Intent(
											LoginActivity.this,
											LoginActivity.class));
								}
							});
					loginActivityWeakRef = new WeakReference<LoginActivity>(
							LoginActivity.this);
					if ((loginActivityWeakRef.get() != null)
							&& (!loginActivityWeakRef.get().isFinishing())) {
						firewallProblemDialog.show();
					}

				} else {

					if (retryCount > 5) {
						retryCount = 0;
						generalErroDialog = new AnnounceDialog(
								LoginActivity.this,
								getString(R.string.dialog_login_error_title_fa),
								getString(R.string.dialog_login_error_desc_fa),
								new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										finishActivity();
										startActivity(new Intent(
												LoginActivity.this,
												LoginActivity.class));
									}
								});
						loginActivityWeakRef = new WeakReference<LoginActivity>(
								LoginActivity.this);
						if ((loginActivityWeakRef.get() != null)
								&& (!loginActivityWeakRef.get().isFinishing())) {
							generalErroDialog.show();
						}

					} else {
						retryCount++;
						initGloabalVariables();
						executeLoginTask();
					}
				}
			}
			edit.commit();
		}

		private boolean isPasswordComplex(String password) {
			return password.matches("((?=.*\\d)(?=.*[a-z]).{8,20})");
		}

	}

}
