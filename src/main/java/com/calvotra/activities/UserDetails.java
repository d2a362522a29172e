/*
 * Shows one contact's details: name, extension, a presence-driven call button, an
 * add/remove-contact toggle and a list of that contact's rooms. Network work runs in AsyncTasks on
 * the thread pool, and each task writes its result back to the views in onPostExecute. A Timer
 * started in onResume posts to the UI thread every listUpdateInterval and relaunches the room and
 * presence refresh tasks. It only does so while updateModeActive is set and the network is
 * connected. Several fields are static so that stopPlayer, changeHeaderUI and the static
 * JoinUserRoomTask can reach the shown user, the targeted room, the dialogs and the ringing player
 * without an activity instance.
 */
package com.calvotra.activities;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.calvotra.adapters.RoomAdapter;
import com.calvotra.data.Conference;
import com.calvotra.data.Contacts;
import com.calvotra.data.Search;
import com.calvotra.dialogs.AnnounceDialog;
import com.calvotra.dialogs.ConnectingDialog;
import com.calvotra.dialogs.DialpadDialog;
import com.calvotra.listeners.SpinnerOnItemSelectedListener;
import com.calvotra.structures.Entity;
import com.calvotra.utilities.ALWrapper;
import com.calvotra.utilities.CalvotraUIManager;
import com.calvotra.views.MyIcsSpinner;
import com.calvotra.views.MyIcsSpinnerAdapter;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.MibevoSampleApplication;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UserDetails extends SherlockActivity {

	/**
	 * Initialised by a substring test for "true" on the contact flag. It is passed to
	 * AddRemMyContactsTask to choose add or remove, and is inverted only when that task succeeds.
	 */
	private boolean isThisUserInMyContact = false;
	/**
	 * Static so the static JoinUserRoomTask can read the display name. AppUserDataLoaderTask
	 * replaces it from a background thread on every refresh.
	 */
	public static Entity user = null;
	private static ImageView header;
	private ImageView userIcon, add_rem_contact;
	private Button call_btn;
	private AppUserDataLoaderTask appUserDataLoaderTask;
	private RoomDataUpdateTask roomDataUpdateTask;
	private RoomAdapter room_adapter;
	private ListView room_list;
	/**
	 * The adapter holds this exact list object, so updates must clear and refill it; assigning a
	 * new list would leave the adapter showing the old one.
	 */
	private static ArrayList<Entity> roomList;
	private TextView userRooms_txt;
	/**
	 * Gates the timer's relaunches. It is set in onResume and cleared when leaving for a
	 * conference or going back.
	 */
	private static boolean updateModeActive;

	/**
	 * Shown before a call or room join, and dismissed on failure or on the next onResume.
	 */
	public static ConnectingDialog connectingDialog;
	/**
	 * Set on a room click and read later by JoinUserRoomTask, including joins that go through the
	 * PIN dialpad.
	 */
	public static Entity targetedRoom;

	/**
	 * Holds the looping ringing tone of an outgoing call. Only stopPlayer stops and releases it.
	 */
	private static MediaPlayer player;

	/**
	 * A new Timer is created in each onResume, and onPause and onDestroy cancel it.
	 */
	private Timer updateUserDataTimer;

	MyIcsSpinner options_spinner;

	static AnnounceDialog anDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MibevoSampleApplication.foregroundActivity = this;
		// The "friend" extra must be an Entity. getExtras() returns null when the intent carries
		// no extras, which would throw here.
		user = (Entity) getIntent().getExtras().get("friend");
		isThisUserInMyContact = user.getIsInMyContacts().contains("true");
		setContentView(R.layout.activity_user_details);

		View view = ( (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE) ).inflate(R.layout.actionbar_logo, null);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
				| Gravity.LEFT);
		getSupportActionBar().setCustomView(view, lp);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		// Must run before the tasks start, because their onPostExecute writes to roomList,
		// room_adapter, userIcon and call_btn, which are set up here.
		initUI();

		// executeOnExecutor with the thread pool lets both lookups run in parallel instead of
		// queueing one behind the other.
		roomDataUpdateTask = new RoomDataUpdateTask();
		roomDataUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		appUserDataLoaderTask = new AppUserDataLoaderTask();
		appUserDataLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void initUI() {

		header = (ImageView) findViewById(R.id.page_header_top);
		userIcon = (ImageView) findViewById(R.id.user_icon);
		add_rem_contact = (ImageView) findViewById(R.id.add_rem_user_icon);

		TextView txt = ( (TextView) findViewById(R.id.txt_title));
		txt.setTypeface(CalvotraUIManager.defaultFont);
		txt.setText(ALWrapper.getString(getString(R.string.user_details_title_fa)));

		TextView txt1 = ( (TextView) findViewById(R.id.txt_user_owner_name));
		txt1.setTypeface(CalvotraUIManager.defaultFont);
		txt1.setText(ALWrapper.getString(user.getDisplayName()));

		TextView txt2 = ( (TextView) findViewById(R.id.txt_user_owner_id));
		txt2.setTypeface(CalvotraUIManager.defaultFont);
		txt2.setText("Ext. " + user.getExtension());

		call_btn = ( (Button) findViewById(R.id.btn_call_user));
		call_btn.setTypeface(CalvotraUIManager.defaultFont);
		call_btn.setText(ALWrapper.getString(getString(R.string.call_user_fa)));
		call_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Resets the shared flags before CallTask starts. conferenceStatus false makes its
				// loop wait for a new conference, and deservesWaiting true keeps it sleeping until
				// something clears it.
				MibevoSampleApplication.deservesWaiting = true;
				MibevoSampleApplication.cancelEnabled = false;
				MibevoSampleApplication.conferenceStatus = false;
				connectingDialog.show();
				// Disabled so a second call can't start while one is pending.
				// CallTask.onPostExecute enables it again.
				call_btn.setEnabled(false);
				call_btn.setBackgroundResource(R.drawable.btn_2);
				new CallTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user);
			}
		});

		// Offline is tested first, so a status containing both "Offline" and "Busy" counts as
		// offline. Any status with neither word enables calling.
		if (user.getMemberStatus().contains("Offline")) {
			userIcon.setImageResource(R.drawable.user_offline);
			call_btn.setEnabled(false);
			call_btn.setBackgroundResource(R.drawable.btn_2);
		} else {
			if (user.getMemberStatus().contains("Busy")) {
				userIcon.setImageResource(R.drawable.user_busy);
				call_btn.setEnabled(false);
				call_btn.setBackgroundResource(R.drawable.btn_2);
			} else {
				userIcon.setImageResource(R.drawable.user_available);
				call_btn.setEnabled(true);
				call_btn.setBackgroundResource(R.drawable.btn_1);
			}
		}

		connectingDialog = new ConnectingDialog(this, true);

		add_rem_contact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AddRemMyContactsTask task = new AddRemMyContactsTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isThisUserInMyContact);
			}
		});

		Log.w("UserDetails", "Recent User" + user.toString());
		// The icon shows what a tap will do: remove when already a contact, add otherwise.
		add_rem_contact.setBackgroundResource(isThisUserInMyContact ? R.drawable.remove : R.drawable.add);

		userRooms_txt = ( (TextView) findViewById(R.id.txt_user_rooms_title));
		userRooms_txt.setTypeface(CalvotraUIManager.defaultFont);
		userRooms_txt.setText(ALWrapper.getString(getString(R.string.user_room_list_title_fa)));

		roomList = new ArrayList<Entity>();
		room_list = (ListView) findViewById(R.id.user_room_list);
		room_adapter = new RoomAdapter(this, roomList);
		room_list.setAdapter(room_adapter);
		room_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored before branching so the PIN path, which leaves through DialpadDialog,
				// still knows which room was picked.
				targetedRoom = roomList.get(position);
				// A PIN takes precedence over a lock. A pinned room asks for the PIN, a locked
				// room only shows a notice, and any other room is joined at once with no PIN.
				if (roomList.get(position).hasPIN().contains("true")) {
					anDialog = new AnnounceDialog(MibevoSampleApplication.foregroundActivity, MibevoSampleApplication.foregroundActivity
							.getString(R.string.dialog_pinned_room_message_title_fa), MibevoSampleApplication.foregroundActivity
							.getString(R.string.dialog_pinned_room_message_desc_fa), new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							anDialog.dismiss();
							new DialpadDialog(UserDetails.this, false).show();
						}
					});
					anDialog.show();
				} else if (roomList.get(position).getIsLocked().contains("true")) {
					new AnnounceDialog(MibevoSampleApplication.foregroundActivity, MibevoSampleApplication.foregroundActivity
							.getString(R.string.dialog_locked_room_message_title_fa), MibevoSampleApplication.foregroundActivity
							.getString(R.string.dialog_locked_room_message_desc_fa), null).show();
				} else {
					MibevoSampleApplication.cancelEnabled = false;
					connectingDialog.show();
					JoinUserRoomTask task = new JoinUserRoomTask(false, "");
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cleared before leaving so any timer tick that fires before onPause does no work. The
		// activity then reopens UserActivity with the portal address and finishes.
		updateModeActive = false;
		Intent i = new Intent(this, UserActivity.class);
		i.putExtra("portal", LoginActivity.nakedPortalAddress);
		startActivity(i);
		finish();
	}

	/**
	 * A playing player is stopped. Any player is then released and dropped.
	 */
	public static void stopPlayer() {
		// Stops only a playing player but releases any player, then nulls the field. A second call
		// finds null and does nothing, and the next CallTask builds a fresh player.
		if (player != null && player.isPlaying())
			player.stop();
		if (player != null)
			player.release();
		player = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		MibevoSampleApplication.foregroundActivity = this;
		// With "Background Action" off (it defaults to on), keepApplicationLive here pairs with
		// killApplication in onPause.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Background Action", true)) {
			MibevoSampleApplication.keepApplicationLive();
		}
		options_spinner = (MyIcsSpinner) findViewById(R.id.options_spinner);
		ArrayList<String> items = new ArrayList<String>();
		items.add(ALWrapper.getString(getString(R.string.options_close_fa)).toString());
		items.add(ALWrapper.getString(getString(R.string.options_about_us_fa)).toString());
		items.add(ALWrapper.getString(getString(R.string.options_settings_fa)).toString());
		items.add(ALWrapper.getString(getString(R.string.options_exit_fa)).toString());
		options_spinner.setAdapter(new MyIcsSpinnerAdapter(this, items));
		// The visible options button forwards its click to the spinner so the spinner's list
		// opens.
		findViewById(R.id.options_spinner_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				options_spinner.performClick();
			}
		});
		options_spinner.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());

		// Set before the timer starts, because the first tick has zero delay and checks this flag.
		updateModeActive = true;
		updateUserData();
		// Closes a connecting dialog left open when coming back from a conference or a failed
		// attempt.
		if (connectingDialog.isShowing())
			connectingDialog.dismiss();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Background Action", true)) {
			MibevoSampleApplication.killApplication();
		}
		updateUserDataTimer.cancel();
		// cancel stops further ticks and purge drops the cancelled task from the queue. The next
		// onResume builds a new Timer.
		updateUserDataTimer.purge();
	}

	public void updateUserData() {
		// Created on the thread calling updateUserData (the UI thread from onResume). The timer's
		// background thread therefore hands each tick to the UI thread, where AsyncTasks are
		// started.
		final Handler handler = new Handler();

		updateUserDataTimer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (updateModeActive && MibevoSampleApplication.networkConnected) {
								// Each task calls cancel(true) at the end of onPostExecute, which
								// marks it cancelled. Only tasks that have finished are
								// relaunched, and one still running is left alone, so at most one
								// of each kind is in flight.
								if (roomDataUpdateTask.isCancelled()) {
									roomDataUpdateTask = new RoomDataUpdateTask();
									roomDataUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								if (appUserDataLoaderTask.isCancelled()) {
									appUserDataLoaderTask = new AppUserDataLoaderTask();
									appUserDataLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
							}
						} catch (Exception e) {

						}
					}
				});
			}
		};
		// First run immediately, then one run every listUpdateInterval milliseconds.
		updateUserDataTimer.schedule(doAsynchronousTask, 0, MibevoSampleApplication.listUpdateInterval);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		updateUserDataTimer.cancel();
		updateUserDataTimer.purge();
	}

	/**
	 * Status 0 sets the standard header image and 1 the alternate one; any other value leaves the
	 * header unchanged. The static header is null until some instance has run initUI.
	 */
	public static void changeHeaderUI(int status) {
		switch (status) {
		case 0:
			header.setImageResource(R.drawable.activity_header_top);
			break;
		case 1:
			header.setImageResource(R.drawable.activity_header_top_dc);
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isIntercepted = true;

		// The hardware menu key opens the options spinner and is consumed; every other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
			options_spinner.performClick();
		} else {
			isIntercepted = super.onKeyUp(keyCode, event);
		}

		return isIntercepted;
	}

	/**
	 * Plays a looping ringing tone from the assets, places a direct call to the passed Entity,
	 * then waits for the shared conference flag. The result decides between opening
	 * ConferenceActivity and showing a failure dialog.
	 */
	public class CallTask extends AsyncTask<Entity, Void, Boolean> {
		Entity target;
		long startTime, endTime;
		boolean waitingCancelled;

		@Override
		protected Boolean doInBackground(Entity... params) {
			try {
				// A tone that fails to load or play is only logged and released; the call still
				// goes ahead silently.
				AssetFileDescriptor afd = MibevoSampleApplication.foregroundActivity.getAssets().openFd("ringing_phone.mp3");
				player = new MediaPlayer();
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				player.prepare();
				player.start();
				player.setLooping(true);
			} catch (Exception e) {
				e.printStackTrace();
				stopPlayer();
			}
			Boolean result = null;

			target = params[0];

			try {
				// A false return from directCall fails at once without entering the wait loop.
				boolean state = Conference.directCall(target);
				if (state) {
					try {
						startTime = System.currentTimeMillis();

						LoginActivity.app.EnableVideoDock(false);
						LoginActivity.app.EnableStatusBar(false);

						// Polls once a second. It ends with success when conferenceStatus becomes
						// true, or with failure when deservesWaiting is cleared elsewhere.
						while (!MibevoSampleApplication.conferenceStatus) {
							Log.w("Call Task", "des waiting:" + MibevoSampleApplication.deservesWaiting);
							endTime = System.currentTimeMillis();
							if (MibevoSampleApplication.deservesWaiting) {
								Thread.sleep(1000);
							} else {
								Log.w("Call Task", "waiting:" + (endTime - startTime));
								stopPlayer();
								return false;
							}
						}
					} catch (InterruptedException e) {
					}
					result = true;
				} else {
					Log.w("Calling", "Leaking point 2!");
					stopPlayer();
					result = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				stopPlayer();
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The icon and button are reset on both outcomes before branching.
			userIcon.setImageResource(R.drawable.user_available);
			call_btn.setEnabled(true);
			if (success) {
				stopPlayer();
				Log.w("Calling", "The reciepient answered the call!");
				updateModeActive = false;
				Intent i = new Intent(UserDetails.this, ConferenceActivity.class);
				startActivity(i);
			} else {
				// On failure the pending entry is cancelled and the conference left.
				// deservesWaiting still true means the wait never ended normally, so the
				// server-access dialog is shown.
				LoginActivity.app.CancelEnteringConference();
				connectingDialog.dismiss();
				LoginActivity.app.LeaveConference();
				if (MibevoSampleApplication.deservesWaiting)
					new AnnounceDialog(MibevoSampleApplication.foregroundActivity, MibevoSampleApplication.foregroundActivity
							.getString(R.string.dialog_server_access_error_title_fa), MibevoSampleApplication.foregroundActivity
							.getString(R.string.dialog_server_access_error_desc_fa), null).show();
				else {
					// With waiting ended and no user cancel, the call counts as declined. The
					// "contact_name" placeholder in the message is replaced by the callee's
					// display name, for example "contact_name declined" becomes "Sara declined".
					if (!MibevoSampleApplication.cancelEnabled) {
						String bodyText = MibevoSampleApplication.foregroundActivity.getString(R.string.dialog_declined_call_message_desc_fa);
						bodyText = bodyText.replace("contact_name", target.getDisplayName());
						new AnnounceDialog(MibevoSampleApplication.foregroundActivity, MibevoSampleApplication.foregroundActivity
								.getString(R.string.dialog_declined_call_message_title_fa), bodyText, null).show();
					}
				}
			}
			cancel(true);
		}
	}

	/**
	 * Static, so it can be built without a UserDetails instance. It relies on the static
	 * targetedRoom, user, connectingDialog and anDialog. hasPIN only chooses the failure dialog,
	 * and insPIN is sent with the join request.
	 */
	public static class JoinUserRoomTask extends AsyncTask<Void, Void, Boolean> {
		long startTime, endTime;
		boolean hasPin;
		String requiredPIN = "";

		public JoinUserRoomTask(boolean hasPIN, String insPIN) {
			this.hasPin = hasPIN;
			this.requiredPIN = insPIN;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = null;
			try {
				startTime = System.currentTimeMillis();

				LoginActivity.app.EnableVideoDock(false);
				LoginActivity.app.EnableStatusBar(false);
				// The microphone is muted before joining, and the "muteEnter" extra tells
				// ConferenceActivity it entered muted.
				LoginActivity.app.MuteMicrophone(true);

				boolean state = Conference.joinARoom(targetedRoom.getEntityID(), requiredPIN);
				if (state) {
					// Reset after a successful join request so a flag left over from an earlier
					// conference can't end the wait early.
					MibevoSampleApplication.conferenceStatus = false;
					while (!MibevoSampleApplication.conferenceStatus) {
						endTime = System.currentTimeMillis();
						// Gives up when elapsed time passes waitingThreshold milliseconds or the
						// user cancels. Because checks are a second apart, the real wait can
						// overshoot the threshold by up to about a second.
						if ((endTime - startTime) > MibevoSampleApplication.waitingThreshold || MibevoSampleApplication.cancelEnabled) {
							LoginActivity.app.CancelEnteringConference();
							return false;
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
					result = true;
				} else
					result = false;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				updateModeActive = false;
				// Uses foregroundActivity as the context because this static task has no activity
				// reference.
				Intent i = new Intent(MibevoSampleApplication.foregroundActivity, ConferenceActivity.class);
				String enterMuteKey = "muteEnter";
				i.putExtra(enterMuteKey, true);
				i.putExtra(ConferenceActivity.OWNER_DISPLAYNAME, user.getDisplayName());
				MibevoSampleApplication.foregroundActivity.startActivity(i);
			} else {
				connectingDialog.dismiss();
				// On a PIN join, failure reopens the dialpad through the wrong-PIN dialog. Other
				// failures show the server-access dialog, unless the user cancelled.
				if (hasPin) {
					anDialog = new AnnounceDialog(MibevoSampleApplication.foregroundActivity, MibevoSampleApplication.foregroundActivity
							.getString(R.string.dialog_wrong_pin_error_title_fa), MibevoSampleApplication.foregroundActivity
							.getString(R.string.dialog_wrong_pin_error_desc_fa), new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Reopens the dialpad so the user can enter the PIN again.
							new DialpadDialog(MibevoSampleApplication.foregroundActivity, false).show();
							anDialog.dismiss();
						}
					});
					anDialog.show();
				} else {
					// A join the user cancelled shows no dialog.
					if (!MibevoSampleApplication.cancelEnabled) {
						LoginActivity.app.LeaveConference();
						new AnnounceDialog(MibevoSampleApplication.foregroundActivity, MibevoSampleApplication.foregroundActivity
								.getString(R.string.dialog_server_access_error_title_fa), MibevoSampleApplication.foregroundActivity
								.getString(R.string.dialog_server_access_error_desc_fa), null).show();
					}
				}
			}
			cancel(true);
		}
	}

	/**
	 * Fetches the contact's rooms. A null result from a failed lookup keeps the list already
	 * shown.
	 */
	public class RoomDataUpdateTask extends AsyncTask<Void, Void, ArrayList<Entity>> {
		@Override
		protected ArrayList<Entity> doInBackground(Void... params) {
			ArrayList<Entity> tempRooms = null;
			try {
				tempRooms = Search.getRooms(user.getEntityID());
			} catch (Exception e) {
				e.printStackTrace();
				tempRooms = null;
			}
			return tempRooms;
		}

		@Override
		protected void onPostExecute(ArrayList<Entity> rooms) {
			if (rooms != null) {
				// Refills the same list the adapter holds, then notifies it so the ListView
				// redraws.
				roomList.clear();
				roomList.addAll(rooms);
				room_adapter.notifyDataSetChanged();
			}
			cancel(true);
		}
	}

	public class AddRemMyContactsTask extends AsyncTask<Boolean, Void, Boolean> {
		Boolean wasInMyContacts;

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// The flag captured at launch decides whether to remove or add. It also decides the
			// icon and the new state in onPostExecute.
			wasInMyContacts = params[0];
			return wasInMyContacts ? Contacts.removeFromMyContacts(user.getEntityID()) : Contacts.addToMyContacts(user.getEntityID());
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				// After success the icon offers the opposite action. For example, a removed
				// contact shows the add icon and the flag becomes false.
				add_rem_contact.setBackgroundResource(wasInMyContacts ? R.drawable.add : R.drawable.remove);
				isThisUserInMyContact = !wasInMyContacts;
			} else {
				new AnnounceDialog(MibevoSampleApplication.foregroundActivity, MibevoSampleApplication.foregroundActivity
						.getString(R.string.dialog_server_access_error_title_fa), MibevoSampleApplication.foregroundActivity
						.getString(R.string.dialog_server_access_error_desc_fa), null).show();
			}
			cancel(true);
		}
	}

	public class AppUserDataLoaderTask extends AsyncTask<Void, Void, Entity> {
		@Override
		protected Entity doInBackground(Void... params) {
			Entity temp = null;
			try {
				// Replaces the static user from this background thread, so later reads, including
				// the next call's display name, see the refreshed entity.
				user = Search.updateUser(user);
				temp = user;
			} catch (Exception e) {
				e.printStackTrace();
				temp = null;
			}
			return temp;
		}

		@Override
		protected void onPostExecute(Entity temp) {
			if (temp != null) {
				// Same status-to-icon mapping as initUI.
				if (temp.getMemberStatus().contains("Offline")) {
					userIcon.setImageResource(R.drawable.user_offline);
					call_btn.setEnabled(false);
					call_btn.setBackgroundResource(R.drawable.btn_2);
				} else {
					if (temp.getMemberStatus().contains("Busy")) {
						userIcon.setImageResource(R.drawable.user_busy);
						call_btn.setEnabled(false);
						call_btn.setBackgroundResource(R.drawable.btn_2);
					} else {
						userIcon.setImageResource(R.drawable.user_available);
						call_btn.setEnabled(true);
						call_btn.setBackgroundResource(R.drawable.btn_1);
					}
				}

				// A "Legacy" entity keeps the call button enabled whatever its status says.
				if (temp.getEntityType().equals("Legacy")) {
					call_btn.setEnabled(true);
					call_btn.setBackgroundResource(R.drawable.btn_1);
				}
			}
			cancel(true);
		}
	}
}
