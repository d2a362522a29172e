/*
 * Shows one room's details screen and keeps it current. The room Entity arrives in the launching
 * intent; initUI fills the labels, the room icon and the participant list from it and wires the
 * join, settings and invite actions. While the screen is in front, a Timer fires every
 * listUpdateInterval ms. Each tick posts to the main thread and starts a participant fetch and a
 * room refresh when neither is pending. State lives in static fields (room, roomURL, dialogs, icon
 * and header views) so the static task classes and the settings dialog can read and update it. The
 * timer is created in onResume and cancelled in onPause, onBackPressed and onDestroy.
 */
package com.calvotra.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.calvotra.adapters.SimpleParticipantAdapter;
import com.calvotra.data.Conference;
import com.calvotra.data.MyAccount;
import com.calvotra.data.Search;
import com.calvotra.dialogs.AnnounceDialog;
import com.calvotra.dialogs.ConnectingDialog;
import com.calvotra.dialogs.DialpadDialog;
import com.calvotra.dialogs.InviteDialog;
import com.calvotra.dialogs.RoomSettingDialog;
import com.calvotra.listeners.SpinnerOnItemSelectedListener;
import com.calvotra.structures.Entity;
import com.calvotra.utilities.ALWrapper;
import com.calvotra.utilities.CalvotraUIManager;
import com.calvotra.views.MyIcsSpinner;
import com.calvotra.views.MyIcsSpinnerAdapter;
import com.calvotra.views.TriangularView;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.MibevoSampleApplication;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RoomDetails extends SherlockActivity {

	private ListView										member_list;
	/**
	 * Static so the static task classes and modifyRoomIcon can reach it; each successful
	 * RoomUpdateTask replaces it with the refreshed copy.
	 */
	public static Entity									room						= null;
	/**
	 * Copied from room just before the invite dialog opens, so it reflects the latest refreshed
	 * room.
	 */
	public static String									roomURL						= null;
	private static ConnectingDialog							connectingDialog;
	/**
	 * Backing list handed to the adapter; it is only ever cleared and refilled in place, so the
	 * adapter's reference stays valid between refreshes.
	 */
	private static ArrayList<Entity>						participantList;
	private SimpleParticipantAdapter						participant_adapter;

	private static ImageView								roomIcon, settingsIcon, header;
	private static RoomSettingDialog						rs_dialog;
	private static InviteDialog								invite_dialog;

	/**
	 * Null or cancelled means no fetch is pending and the next timer tick may start a new one.
	 */
	private ParticipantsUpdateTask							participantsUpdateTask;
	private RoomUpdateTask									roomUpdateTask;
	private Timer											updateRoomTimer;
	/**
	 * Gates every timer tick; set false once a join succeeds or the user goes back, so no refresh
	 * runs after leaving.
	 */
	private boolean											updateModeActive;
	MyIcsSpinner											options_spinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MibevoSampleApplication.foregroundActivity = this;

		// Must be read before initUI, which dereferences room at once to fill the labels and pick
		// the icon.
		room = (Entity) getIntent().getExtras().get("room");

		setContentView(R.layout.activity_room_details);

		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_logo, null);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.CENTER_VERTICAL);
		getSupportActionBar().setCustomView(v, lp);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		// Runs after setContentView because every findViewById call inside needs the inflated
		// layout.
		initUI();
	}

	private void initUI() {

		header = (ImageView) findViewById(R.id.page_header_top);

		invite_dialog = new InviteDialog(RoomDetails.this);

		rs_dialog = new RoomSettingDialog(RoomDetails.this);

		connectingDialog = new ConnectingDialog(RoomDetails.this, false);

		roomIcon = (ImageView) findViewById(R.id.room_icon);

		settingsIcon = (ImageView) findViewById(R.id.settings_icon);

		TextView txt = (TextView) findViewById(R.id.txt_title);
		txt.setTypeface(CalvotraUIManager.defaultFont);
		txt.setText(ALWrapper.getString(getString(R.string.room_details_title_fa)));

		TextView txt1 = (TextView) findViewById(R.id.txt_room_owner_name);
		txt1.setTypeface(CalvotraUIManager.defaultFont);
		txt1.setText(ALWrapper.getString(room.getDisplayName()));

		TextView txt2 = (TextView) findViewById(R.id.txt_room_owner_id);
		txt2.setTypeface(CalvotraUIManager.defaultFont);
		// Builds two lines, e.g. extension 1234 and tenant "Main" give "Ext. 1234" then "Tenant:
		// Main".
		txt2.setText("Ext. " + room.getExtension() + "\nTenant: " + ALWrapper.getString(room.getTenant()));

		settingsIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				rs_dialog.show();
			}
		});

		Button join_btn = (Button) findViewById(R.id.btn_join_room);
		join_btn.setTypeface(CalvotraUIManager.defaultFont);
		join_btn.setText(ALWrapper.getString(getString(R.string.join_room_fa)));
		join_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// Clears any earlier cancel request; otherwise the join's wait loop would see it
				// and give up on its first pass.
				MibevoSampleApplication.cancelEnabled = false;

				connectingDialog.show();
				JoinMyRoomTask task = new JoinMyRoomTask();
				// The thread-pool executor lets the join run alongside the periodic update tasks
				// instead of queuing behind them on the serial executor.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		TextView txt3 = (TextView) findViewById(R.id.txt_room_members_title);
		txt3.setTypeface(CalvotraUIManager.defaultFont);
		txt3.setText(ALWrapper.getString(getString(R.string.room_members_title_fa)));

		TextView txt4 = (TextView) findViewById(R.id.txt_room_invite);
		txt4.setTypeface(CalvotraUIManager.defaultFont);
		txt4.setText(ALWrapper.getString(getString(R.string.room_invite_fa)));

		member_list = (ListView) findViewById(R.id.room_member_list);
		participantList = new ArrayList<Entity>();
		participant_adapter = new SimpleParticipantAdapter(RoomDetails.this, participantList);
		member_list.setAdapter(participant_adapter);

		TriangularView room_invite_icon = (TriangularView) findViewById(R.id.room_invite_icon);
		room_invite_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				roomURL = RoomDetails.room.getRoomURL();
				invite_dialog.show();
			}
		});

		// Sets the icon from the intent's room data; the timer's first refresh may change it
		// again.
		modifyRoomIcon(room);
	}

	@Override
	public void onResume() {
		super.onResume();

		MibevoSampleApplication.foregroundActivity = this;
		options_spinner = (MyIcsSpinner) findViewById(R.id.options_spinner);
		ArrayList<String> items = new ArrayList<String>();
		items.add(ALWrapper.getString(getString(R.string.options_close_fa)).toString());
		items.add(ALWrapper.getString(getString(R.string.options_about_us_fa)).toString());
		items.add(ALWrapper.getString(getString(R.string.options_settings_fa)).toString());
		items.add(ALWrapper.getString(getString(R.string.options_exit_fa)).toString());
		options_spinner.setAdapter(new MyIcsSpinnerAdapter(RoomDetails.this, items));
		findViewById(R.id.options_spinner_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				options_spinner.performClick();
			}
		});
		options_spinner.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// With "Background Action" off (it defaults to on), the app is kept alive here and
		// killApplication is called under the same check in onPause.
		if (!prefs.getBoolean("Background Action", true))
			MibevoSampleApplication.keepApplicationLive();

		// onPause cancels the timer, and a cancelled Timer cannot be rescheduled, so each resume
		// re-enables updates and builds a fresh timer.
		updateModeActive = true;
		updateRoom();

		// Closes a connecting dialog left open from a join, e.g. when coming back from the
		// conference screen.
		if (connectingDialog.isShowing())
			connectingDialog.dismiss();
	}

	public void updateRoom() {
		// Created on the main thread, so the posted runnables run there, which is where AsyncTask
		// execution has to start.
		final Handler handler = new Handler();
		updateRoomTimer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// A tick does nothing while offline or after update mode is switched
							// off; the timer keeps firing regardless.
							if (!updateModeActive || !MibevoSampleApplication.networkConnected)
								return;

							// A task only counts as finished once its onPostExecute calls
							// cancel(true), so a fetch still in flight is never doubled up.
							if (participantsUpdateTask == null || participantsUpdateTask.isCancelled()) {
								participantsUpdateTask = new ParticipantsUpdateTask();
								participantsUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}

							if (roomUpdateTask == null || roomUpdateTask.isCancelled()) {
								roomUpdateTask = new RoomUpdateTask();
								roomUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}

						} catch (Exception e) {
						}
					}
				});
			}
		};

		// First tick runs immediately, then repeats with a fixed delay of listUpdateInterval ms
		// between ticks.
		updateRoomTimer.schedule(doAsynchronousTask, 0, MibevoSampleApplication.listUpdateInterval);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Timer.cancel may be called more than once, so this is harmless after onPause has already
		// cancelled it.
		updateRoomTimer.cancel();
		updateRoomTimer.purge();
	}

	/**
	 * Asks the server to join the room, then polls until the conference is entered, a timeout
	 * passes or the user cancels.
	 */
	private class JoinMyRoomTask extends AsyncTask<Void, Void, Boolean> {

		long	startTime, endTime;

		protected Boolean doInBackground(Void... params) {
			try {

				// Start of the timeout window checked on every poll below.
				startTime = System.currentTimeMillis();

				// Turn off the video dock
				LoginActivity.app.EnableVideoDock(false);

				// Turn off the Mibevo Client status bar
				LoginActivity.app.EnableStatusBar(false);

				// A false result means the request was rejected; the wait loop is skipped.
				boolean joinRoomResult = Conference.joinMyRoom(room.getEntityID());
				if (!joinRoomResult) {
					Log.w("Join My Room", "Web Service returned Server Error");
					return false;
				}

				// Reset before polling so a value left from an earlier conference cannot end the
				// loop; only other code setting it true lets the loop succeed.
				MibevoSampleApplication.conferenceStatus = false;

				// Checks once per second, so the loop gives up within about a second of passing
				// waitingThreshold or of cancelEnabled being set, and cancels entry into the
				// conference before returning false.
				while (!MibevoSampleApplication.conferenceStatus) {
					endTime = System.currentTimeMillis();
					if ((endTime - startTime > MibevoSampleApplication.waitingThreshold) || MibevoSampleApplication.cancelEnabled) {
						LoginActivity.app.CancelEnteringConference();
						Log.w("Join My Room", "TimeOut");
						return false;
					}

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}

				return true;

			} catch (Exception e) {
				e.printStackTrace();
				Log.w("Join My Room", "Web Service returned Server Error");
				return false;
			}
		}

		/**
		 * Success stops the refresh ticks and opens the conference screen; failure closes the
		 * dialog, leaves the conference unless the user cancelled, and shows a server-access
		 * error.
		 */
		protected void onPostExecute(Boolean result) {
			if (result) {
				updateModeActive = false;
				Intent intent = new Intent(RoomDetails.this, ConferenceActivity.class);
				startActivity(intent);
			} else {
				connectingDialog.dismiss();
				if (!MibevoSampleApplication.cancelEnabled)
					LoginActivity.app.LeaveConference();
				new AnnounceDialog(RoomDetails.this, getString(R.string.dialog_server_access_error_title_fa), getString(R.string.dialog_server_access_error_desc_fa), null).show();
			}
			cancel(true);
		}
	}

	/**
	 * Fetches a fresh copy of the shared room; static, so it works only through the static room
	 * and roomIcon fields.
	 */
	private static class RoomUpdateTask extends AsyncTask<Void, Void, Entity> {
		protected Entity doInBackground(Void... params) {
			Entity updated_room = null;
			try {
				updated_room = Search.updateRoom(room);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return updated_room;
		}

		protected void onPostExecute(Entity updated_room) {
			// A null result, from a failed or throwing request, keeps the current room and icon
			// unchanged.
			if (updated_room != null) {
				room = updated_room;
				modifyRoomIcon(room);
			}
			cancel(true);
		}
	}

	/**
	 * Fetches the room's participant list and swaps it into the list view.
	 */
	public class ParticipantsUpdateTask extends AsyncTask<Void, Void, ArrayList<Entity>> {
		protected ArrayList<Entity> doInBackground(Void... params) {
			return MyAccount.getMyRoomParticipants(room.getEntityID());
		}

		protected void onPostExecute(ArrayList<Entity> participants) {
			// Clears and refills the shared list in place, then notifies the adapter so the view
			// redraws with the new rows.
			participantList.clear();
			participantList.addAll(participants);
			participant_adapter.notifyDataSetChanged();
			// Marks the task cancelled after it has finished; updateRoom relies on this flag to
			// start the next fetch.
			cancel(true);
		}
	}

	/**
	 * Chooses one of seven icons from three flags read as substring matches on the room's string
	 * fields. Locked takes precedence, then pinned, then occupied. A room that is locked and
	 * pinned gets the locked-pinned icon whatever its status. A room that is unlocked and pinned
	 * with status "Occupied" gets occupied_pinned_room.
	 */
	private static void modifyRoomIcon(Entity updatedRoom) {
		boolean isLocked = updatedRoom.getIsLocked().contains("true");
		boolean isPinned = updatedRoom.hasPIN().contains("true");
		boolean isOccupied = updatedRoom.getRoomStatus().contains("Occupied");

		if (isLocked)
			if (isPinned)
				roomIcon.setImageResource(R.drawable.locked_pinned_room);
			else if (isOccupied)
				roomIcon.setImageResource(R.drawable.occupied_locked_room);
			else
				roomIcon.setImageResource(R.drawable.locked_room);
		else if (isPinned)
			if (isOccupied)
				roomIcon.setImageResource(R.drawable.occupied_pinned_room);
			else
				roomIcon.setImageResource(R.drawable.pinned_room);
		else if (isOccupied)
			roomIcon.setImageResource(R.drawable.occupied_room);
		else
			roomIcon.setImageResource(R.drawable.room_default_large);
	}

	/**
	 * Locks the room when given true and unlocks it when given false, authorising with the room's
	 * moderator PIN.
	 */
	public static class LockUnLockMyRoomTask extends AsyncTask<Boolean, Void, Boolean> {

		Boolean	requestedLockMode;

		protected Boolean doInBackground(Boolean... params) {
			requestedLockMode = params[0];
			try {
				boolean res;
				if (requestedLockMode) res = MyAccount.lockRoom(room.getEntityID(), room.getModeratorPIN());
				else res = MyAccount.unlockRoom(room.getEntityID(), room.getModeratorPIN());
				return res;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		protected void onPostExecute(Boolean result) {
			// On success the lock button shows the new state, and its click now sends the opposite
			// request, so each tap toggles the lock.
			if (result) {
				RoomSettingDialog.lock_button.setCompoundDrawablesWithIntrinsicBounds((requestedLockMode) ? R.drawable.locked : R.drawable.unlocked, 0, 0, 0);
				RoomSettingDialog.lock_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						new LockUnLockMyRoomTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, !requestedLockMode);
					}
				});
			} else {
				// Static task with no activity of its own, so the error dialog opens on whichever
				// activity is currently in front.
				new AnnounceDialog(MibevoSampleApplication.foregroundActivity, MibevoSampleApplication.foregroundActivity.getString(R.string.dialog_server_access_error_title_fa), MibevoSampleApplication.foregroundActivity.getString(R.string.dialog_server_access_error_desc_fa), null).show();
			}
			cancel(true);
		}
	}

	/**
	 * Given true, sets the PIN passed to the constructor; given false, removes the room's PIN and
	 * ignores the stored value.
	 */
	public static class SetRemovePINTask extends AsyncTask<Boolean, Void, Boolean> {

		Boolean	requestedPinMode;
		String	PIN	= "";

		public SetRemovePINTask(String insPIN) {
			PIN = insPIN;
		}

		protected Boolean doInBackground(Boolean... params) {
			requestedPinMode = params[0];
			try {
				boolean res;
				if (requestedPinMode) res = MyAccount.setRoomPIN(room.getEntityID(), PIN);
				else res = MyAccount.removeRoomPIN(room.getEntityID());
				return res;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				// Updates the pin button icon and rebinds its click to the opposite action, so
				// each success toggles what the next tap does.
				RoomSettingDialog.pin_button.setCompoundDrawablesWithIntrinsicBounds((requestedPinMode) ? R.drawable.pinned : R.drawable.unpinned, 0, 0, 0);
				RoomSettingDialog.pin_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// After removal a tap opens the dialpad to enter a new PIN; after setting,
						// a tap removes the PIN straight away.
						if (!requestedPinMode) new DialpadDialog(MibevoSampleApplication.foregroundActivity, true).show();
						else new SetRemovePINTask("").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
					}
				});
			} else {
				new AnnounceDialog(MibevoSampleApplication.foregroundActivity, MibevoSampleApplication.foregroundActivity.getString(R.string.dialog_server_access_error_title_fa), MibevoSampleApplication.foregroundActivity.getString(R.string.dialog_server_access_error_desc_fa), null).show();
			}
			cancel(true);
		}
	}

	/**
	 * Asks the server to create a new URL for the room; the outcome is only logged.
	 */
	public static class RoomURLGenerateTask extends AsyncTask<Void, Void, Boolean> {

		protected Boolean doInBackground(Void... arg0) {
			try {
				return MyAccount.createRoomURL(room.getEntityID());
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				Log.w("Update Room URL", "Room URL successfully updated.");
			} else {
				Log.w("Update Room URL", "Room URL update failed.");
			}
			cancel(true);
		}
	}

	/**
	 * Stops the updates, returns to the user screen with the portal address and finishes, so this
	 * screen is not left in the back stack.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		updateModeActive = false;
		Intent intent = new Intent(RoomDetails.this, UserActivity.class);
		intent.putExtra("portal", LoginActivity.nakedPortalAddress);
		startActivity(intent);
		updateRoomTimer.cancel();
		updateRoomTimer.purge();
		finish();
	}

	/**
	 * The timer is cancelled on every pause, so no refresh runs while the screen is hidden.
	 */
	@Override
	public void onPause() {
		super.onPause();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (!prefs.getBoolean("Background Action", true))
			MibevoSampleApplication.killApplication();

		updateRoomTimer.cancel();
		updateRoomTimer.purge();
	}

	/**
	 * Static so code outside this activity can switch the header image; 0 and 1 pick the two
	 * images, and any other value leaves it unchanged.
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

	/**
	 * The hardware menu key opens the options spinner and reports the key as handled; every other
	 * key goes to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) options_spinner.performClick();
		else res = super.onKeyUp(keyCode, event);
		return res;
	}
}
