/*
 * Presents a three-field form for changing the user's password and submits it in the background.
 * onCreate applies the saved language, wires up the fields through initUI, and shows a dialog that
 * closes the screen if there is no network. Tapping save runs attemptPasswordChange, which checks
 * the fields locally and, only if every check passes, hands the old and new passwords to
 * ChangePasswordTask through executeChangePasswordTask. The task's result code decides what
 * happens on the UI thread: a 200 sets a success flag on the application, and any other code shows
 * an error dialog whose dismissal allows another submission. The changePasswordTask field is the
 * shared state that blocks a second submission while one is pending and after a success.
 */
package com.calvotra.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.calvotra.data.Conference;
import com.calvotra.dialogs.AnnounceDialog;
import com.calvotra.utilities.ALWrapper;
import com.calvotra.utilities.CalvotraUIManager;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.MibevoSampleApplication;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class UpdatePasswordActivity extends SherlockActivity 
{
	
	private Button saveChangedPass, clear_button_oldPass, clear_button_newPass,
											clear_button_confirm_newPass;
	private EditText oldPassword, newPassword, confirmNewPassword;
	
	private RelativeLayout changePassFormContainer; 
	public AnnounceDialog changePassError;
	private AnnounceDialog disconnectedNetworkDialog;
	
	/**
	 * Non-null means a submission is in flight or has succeeded; attemptPasswordChange refuses to
	 * start another while it is set, and only the error dialogs put it back to null.
	 */
	private ChangePasswordTask changePasswordTask = null;
	
	private static LoginActivity.CheckCalvotraServerAvailibilityTask serverAvailabilityTask;
	private String oldPasswordString ,newPasswordString, confirmedNewPassString;
	private SharedPreferences appSettings;  
	private String languageToLoad;
	
	private static TimerTask checkNetworkTimerTask;
	private static boolean firstTimeCheckingNetwork = true;
	private static Timer checkNetworkTimer;
	
	private static NetworkInfo netInfo;
	private static ConnectivityManager cm;

	
	private static Context context;
	
	public static MibevoSampleApplication app;
	
	public static Handler message_handler;
	
	WeakReference<LoginActivity> loginActivityWeakRef;
	
	
	boolean isHttps = false;
	
	private boolean remember_me = false;

	private int retryCount = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		
		appSettings = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Falls back to "fa" when no language has been saved. The locale becomes the JVM default
		// and is pushed into the resources, so later getString calls in this activity resolve
		// strings for that language.
		languageToLoad = appSettings.getString("applicationLanguage", "fa");
		
	    Locale locale = new Locale(languageToLoad); 
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config,
	      getBaseContext().getResources().getDisplayMetrics());
	    
	    getSupportActionBar().hide();
		
		changePassFormContainer = (RelativeLayout) findViewById(R.id.update_password_form_container);
		
		ShapeDrawable rectShapeDrawable = new ShapeDrawable();
		// get the Paint object
		Paint paint = rectShapeDrawable.getPaint();
		paint.setColor(Color.LTGRAY);
		// stroke style with border width
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(15);
				
		// Kept in a static field, and this instance is registered as the application's foreground
		// activity, so both outlive a single instance.
		context = getApplicationContext();
		MibevoSampleApplication.foregroundActivity = this;

		CalvotraUIManager.init(getApplicationContext());
		
        initUI();
        
        
        // Checked once at startup; if offline, the dialog's button closes the screen instead of
        // leaving the form usable.
        if (networkIsDisconnected(getApplicationContext())) 
        {
			disconnectedNetworkDialog = new AnnounceDialog(this, getString(R.string.dialog_network_error_title_fa),
					getString(R.string.dialog_network_error_desc_fa), new OnClickListener() {
						
						public void onClick(View v) {
							finishActivity();
						}
					});
			disconnectedNetworkDialog.show();
		}
        
	}

	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs every time the screen returns to the front, so the keyboard is hidden for the
		// old-password field on each return.
		CalvotraUIManager.hideSoftKey(this, oldPassword);
	}

	private void finishActivity() {

    	UpdatePasswordActivity.this.finish();
    }
	
	/**
	 * Treats "no active network" (null info) the same as a network that exists but is not
	 * connected. As a side effect, the lookups are also left in the static cm and netInfo fields.
	 */
	public static boolean networkIsDisconnected(Context context){
		
		boolean networkIsDisconnected = false;
		
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		netInfo = cm.getActiveNetworkInfo();
		
		if (netInfo == null || !netInfo.isConnected()) {
			networkIsDisconnected = true;
		}
		
		return networkIsDisconnected;
	}

	private void initUI() 
	{
		saveChangedPass = (Button) findViewById(R.id.save_new_password_button);
		saveChangedPass.setTypeface(CalvotraUIManager.defaultFont);
		
		saveChangedPass.setText(ALWrapper.getString(getString(R.string.save_new_password)));
		
		oldPassword = (EditText) findViewById(R.id.old_password_edit);
		clear_button_oldPass = (Button) findViewById(R.id.clear_btn_1);
		clear_button_oldPass.setVisibility(View.GONE);
		
		newPassword = (EditText) findViewById(R.id.new_password_edit);
		clear_button_newPass = (Button) findViewById(R.id.clear_btn_2);
		clear_button_newPass.setVisibility(View.GONE);

		confirmNewPassword = (EditText) findViewById(R.id.confirm_new_password_edit);
		clear_button_confirm_newPass = (Button) findViewById(R.id.clear_btn_3);
		clear_button_confirm_newPass.setVisibility(View.GONE);
		
		// Each of the three fields gets the same watcher pattern. Once the text has any non-blank
		// character, the clear button appears and the text aligns left. An empty or
		// whitespace-only value hides the button and aligns right, so "   " counts as empty here.
		oldPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				String content = s.toString();
				
				if(content.trim().length() > 0)
				{
					clear_button_oldPass.setVisibility(View.VISIBLE);
					oldPassword.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
				}
				else
				{
					clear_button_oldPass.setVisibility(View.GONE);
					oldPassword.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
				}
			}
		});
		
		clear_button_oldPass.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Setting empty text fires afterTextChanged above, which hides this button again.
				oldPassword.setText("");
			}
		});
		
		newPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				String content = s.toString();
				
				if(content.trim().length() > 0)
				{
					clear_button_newPass.setVisibility(View.VISIBLE);
					newPassword.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
				}
				else
				{
					clear_button_newPass.setVisibility(View.GONE);
					newPassword.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
				}
			}
		});
		
		clear_button_newPass.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				newPassword.setText("");
			}
		});
		
		confirmNewPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				String content = s.toString();
				
				if(content.trim().length() > 0)
				{
					clear_button_confirm_newPass.setVisibility(View.VISIBLE);
					confirmNewPassword.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
				}
				else
				{
					clear_button_confirm_newPass.setVisibility(View.GONE);
					confirmNewPassword.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
				}
			}
		});
		
		clear_button_confirm_newPass.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				confirmNewPassword.setText("");
			}
		});

		
		oldPassword.setTypeface(CalvotraUIManager.defaultFont);
		newPassword.setTypeface(CalvotraUIManager.defaultFont);
		confirmNewPassword.setTypeface(CalvotraUIManager.defaultFont);
		
		oldPassword.setHint(ALWrapper.getString(getString(R.string.old_password_hint)));
		newPassword.setHint(ALWrapper.getString(getString(R.string.new_password_hint)));
		confirmNewPassword.setHint(ALWrapper.getString(getString(R.string.new_password_hint)));
		
		// Setup button click
		saveChangedPass.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				Log.w("Login", "Login process started");
				attemptPasswordChange();
			}
		});

	}
	
	@Override
	public void onBackPressed()
	{	
		finish();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	public void attemptPasswordChange() 
	{
		// prevent weird concurrency
		if (changePasswordTask != null) {
			return;
		}

		// Reset errors.
		oldPassword.setError(null);
		newPassword.setError(null);
		confirmNewPassword.setError(null);

		// Store values at the time of the login attempt.
		oldPasswordString = oldPassword.getText().toString();
		newPasswordString = newPassword.getText().toString();
		confirmedNewPassString = confirmNewPassword.getText().toString();
		
		appSettings = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Every check below runs even after an earlier one fails, so each bad field gets its own
		// error, and focusView ends on the last failing field.
		boolean cancel = false;
		View focusView = null;
		
		
		// Only the empty string is rejected here; unlike in the clear-button watcher, a value made
		// of spaces passes.
		if (TextUtils.isEmpty(oldPasswordString)) 
		{
			oldPassword.setError(ALWrapper.getString(getString(R.string.error_field_required_fa)));
			focusView = oldPassword;
			cancel = true;
		}

		if (TextUtils.isEmpty(newPasswordString)) 
		{
			newPassword.setError(ALWrapper.getString(getString(R.string.error_field_required_fa)));
			focusView = newPassword;
			cancel = true;
			
		}
		else if(!newPasswordString.matches("((?=.*\\d)(?=.*[a-z]).{8,20})"))
		{
			newPassword.setError(ALWrapper.getString(getString(R.string.error_invalid_username_fa)));
			focusView = newPassword;
			cancel = true;
		}
		
		if (TextUtils.isEmpty(confirmedNewPassString)) 
		{
			confirmNewPassword.setError(ALWrapper.getString(getString(R.string.error_field_required_fa)));
			focusView = confirmNewPassword;
			cancel = true;
		}
		else if(!confirmedNewPassString.matches("((?=.*\\d)(?=.*[a-z]).{8,20})"))
		{
			confirmNewPassword.setError(ALWrapper.getString(getString(R.string.error_invalid_username_fa)));
			focusView = confirmNewPassword;
			cancel = true;
		}
		
		// This exact, case-sensitive comparison runs regardless of the checks above. With new
		// "abc12345" and an empty confirmation, it replaces the required-field error set earlier
		// on the confirm field.
		if(!confirmedNewPassString.equals(newPasswordString))
		{
			confirmNewPassword.setError(ALWrapper.getString(getString(R.string.error_invalid_username_fa)));
			focusView = confirmNewPassword;
			cancel = true;
		}

		if (cancel) 
		{
			// There was an error; don't attempt login and focus the last
			// form field with an error.
			focusView.requestFocus();
		} 
		else 
		{
			// Reached only when every check above has passed.
			executeChangePasswordTask();
		}
	}
	
	
	/**
	 * Recurses through the whole view tree. The skip test compares the exact class, so a plain
	 * Button keeps its state while a subclass of Button is still toggled. Children of a ViewGroup
	 * are visited either way.
	 */
	public static void enableDisableView(View view, boolean enabled) 
	{
		if (!(view.getClass() == Button.class)) 
		{
			view.setEnabled(enabled);
		}

		if (view instanceof ViewGroup) 
		{
			ViewGroup group = (ViewGroup) view;
			for (int idx = 0; idx < group.getChildCount(); idx++)
				enableDisableView(group.getChildAt(idx), enabled);
		}
	}
	
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Consumes the menu key release, so the default menu handling never runs.
		if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_UP))
		{
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	
	
	private void executeChangePasswordTask()
	{	
		// The network is checked again at submit time. When offline, the local dialog closes the
		// activity and no task is created, so changePasswordTask stays null.
		if (networkIsDisconnected(getApplicationContext())) {
		    
			AnnounceDialog disconnectedNetworkDialog = new AnnounceDialog(this, getString(R.string.dialog_network_error_title_fa),
					getString(R.string.dialog_network_error_desc_fa), new OnClickListener() {
						
						public void onClick(View v) {
							finishActivity();
						}
					});
			disconnectedNetworkDialog.show();
		

		}
		else
		{
			changePasswordTask = new ChangePasswordTask();
			// The thread-pool executor lets this task run alongside other AsyncTasks instead of
			// queueing behind them on the serial executor. Only the old and new passwords are
			// passed; the confirmation is checked only locally.
			changePasswordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oldPasswordString, newPasswordString);
		}
	}
	
	public class ChangePasswordTask extends AsyncTask<String, Void, Integer> 
	{
			
		@Override
		protected Integer doInBackground(String... params) {
				
			Integer httpStatusCode = 0;
			
			try 
	    	{
				Log.d("changePass", "debug");
				
				// params[0] is the old password and params[1] the new one, in the order
				// executeChangePasswordTask passes them. The returned value is treated as an HTTP
				// status code.
				httpStatusCode = Conference.changePassword(params[0], params[1]);

			} 
	    	catch (Exception exc) 
			{
				// Any exception is folded into 0, which onPostExecute handles with the generic
				// error dialog.
				httpStatusCode =0;
			}
				
			return httpStatusCode;
		}

		@Override
		protected void onPostExecute(final Integer httpStatusCode) 
		{	
			// Runs on the UI thread. On 200, only an application-wide flag is set; no dialog is
			// shown and the screen stays open.
			if(httpStatusCode == 200)
			{
				Log.i("changePass","password changed successfully.");
				
				MibevoSampleApplication.passwordChangedSuccessfully = true;
				
			}
			else if (httpStatusCode == 401)
			{
				// A 401 is taken to mean the old password was wrong. Dismissing the dialog clears
				// changePasswordTask so the form can be submitted again.
				changePassError = new AnnounceDialog(UpdatePasswordActivity.this, getString(R.string.change_user_pass_problem_dialog_title)
													, getString(R.string.change_user_pass_wrong_oldpass_dialog_message),
													new OnClickListener() {
														
														public void onClick(View v) 
														{
															changePassError.dismiss();
															changePasswordTask = null;
														}
												});
				changePassError.show();
			}
			else {
				// Covers every other code, including the 0 from a failed call. Dismissing this
				// dialog likewise clears changePasswordTask, so the form can be submitted again.
				Log.i("changePass","problem with password changing.");

				changePassError = new AnnounceDialog(UpdatePasswordActivity.this, getString(R.string.change_user_pass_problem_dialog_title)
														, getString(R.string.change_user_pass_problem_dialog_message),
														new OnClickListener() {
															
															public void onClick(View v) 
															{
																changePassError.dismiss();
																changePasswordTask = null;
															}
													});
				changePassError.show();

			}
		}	
	}

	
}
