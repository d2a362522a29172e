/*
 * Shows the signed-in user's rooms and contacts, refreshes them on a timer, and swaps them for a
 * search result list while the search field holds text. onCreate reads the portal and calls
 * initUI, which binds views and adapters to static lists. onResume builds the options spinner and
 * starts a Timer whose ticks, while updateModeActive is true, launch the room, contact and search
 * AsyncTasks on the UI thread. Each task copies its result into a static list and notifies that
 * list's adapter. Tapping an item opens a details activity and finishes this one, and the back
 * button offers logout through AppLogoutTask.
 */
package com.calvotra.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.calvotra.adapters.ContactAdapter;
import com.calvotra.adapters.RoomAdapter;
import com.calvotra.adapters.SearchAdapter;
import com.calvotra.data.Contacts;
import com.calvotra.data.MyAccount;
import com.calvotra.data.Search;
import com.calvotra.dialogs.QuestionDialog;
import com.calvotra.listeners.SpinnerOnItemSelectedListener;
import com.calvotra.structures.Entity;
import com.calvotra.utilities.ALWrapper;
import com.calvotra.utilities.CalvotraUIManager;
import com.calvotra.views.MyIcsSpinner;
import com.calvotra.views.MyIcsSpinnerAdapter;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.MibevoSampleApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UserActivity extends SherlockActivity
{
	/**
	 * Replaced on every room refresh with the account from MyAccount, and set to null by nullifyMe
	 * during logout.
	 */
	public static Entity me;
	private static ContactAdapter contact_adapter;
	private static RoomAdapter room_adapter;
	private SearchAdapter search_adapter;
	/**
	 * Static, so initUI reuses the existing lists and a new instance of the activity shows the
	 * previous contents until the next refresh fills them.
	 */
	private static ArrayList<Entity> contactList, roomList, searchList;
	private static ListView contact_list, room_list, search_list;
	private static ViewFlipper search_result_loading_flipper;
	private static TextView myRooms_txt, myContacts_txt;
	private EditText search_field;
	/**
	 * True while the search field holds non-blank text; AppSearchTask shows its results only while
	 * this is true.
	 */
	private static boolean searchModeActive = false;
	private static String searchQuery = "";
	/**
	 * Gates the timer ticks: false while searching, while the logout dialog is open, or when
	 * leaving for a details screen.
	 */
	private static boolean updateModeActive;
	private static ImageView header;
	private static View contacts_title_splitter, rooms_title_splitter;
	private static ImageView icon_search;
	/**
	 * Pending search tasks; a new search cancels and drops earlier entries, and a task removes
	 * itself once it delivers non-null results.
	 */
	private static ArrayList<AppSearchTask> searchTasks = new ArrayList<AppSearchTask>();
	private Timer updateUserListsTimer;
	private static TextView search_title;
	private static String server;

	private MyIcsSpinner options_spinner;

	//for pooling untill activity changes from being offline
	private int iAmOfflineCounter = 0;

	/**
	 * A new task is started only when the field is null or the old task is cancelled; each task
	 * cancels itself at the end of onPostExecute, so a task still running blocks a second one from
	 * starting.
	 */
	private ContactListUpdateTask contactListUpdateTask;
	private RoomListUpdateTask roomListUpdateTask;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Registered so that static code such as AppLogoutTask and the logout dialog can reach the
		// current activity.
		MibevoSampleApplication.foregroundActivity = this;

		// server is static and is only overwritten when the extra is present, so without it the
		// value from an earlier instance stays.
		if (getIntent().hasExtra("portal"))
			server = getIntent().getExtras().getString("portal");

		setContentView(R.layout.activity_user);

		// initializign header bar
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_logo, null);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.CENTER_VERTICAL);
		getSupportActionBar().setCustomView(v, lp);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bg));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		getSherlock().getActionBar().setTitle(server);

		// Set before onResume starts the timer, so the first tick already refreshes.
		updateModeActive = true;

		initUI();
	}

	public void initUI()
	{
		header = (ImageView) findViewById(R.id.page_header_top);

		search_result_loading_flipper = (ViewFlipper) findViewById(R.id.search_result_loading_flipper);
		search_result_loading_flipper.setVisibility(View.GONE);
		search_result_loading_flipper
				.setFlipInterval((int) MibevoSampleApplication.flipperInterval);

		rooms_title_splitter = findViewById(R.id.txt_my_rooms_title_splitter);

		myRooms_txt = (TextView) findViewById(R.id.txt_my_rooms_title);
		myRooms_txt.setTypeface(CalvotraUIManager.defaultFont);

		// Keeps the list left by an earlier instance, so its adapter starts with the previous
		// entries.
		roomList = roomList != null ? roomList : new ArrayList<Entity>();

		room_list = (ListView) findViewById(R.id.room_list);
		room_adapter = new RoomAdapter(this, roomList);
		room_list.setAdapter(room_adapter);

		room_list.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Refresh stops before leaving, so a pending tick does not start tasks for an
				// activity that is finishing.
				updateModeActive = false;

				Intent i = new Intent(UserActivity.this, RoomDetails.class);
				i.putExtra("room", roomList.get(position));
				startActivity(i);
				finish();
			}
		});

		contacts_title_splitter = findViewById(R.id.txt_my_contacts_title_splitter);

		myContacts_txt = (TextView) findViewById(R.id.txt_my_contacts_title);
		myContacts_txt.setTypeface(CalvotraUIManager.defaultFont);
		myContacts_txt.setText(ALWrapper
				.getString(getString(R.string.my_contacts_fa)));

		contactList = contactList != null ? contactList
				: new ArrayList<Entity>();

		contact_list = (ListView) findViewById(R.id.contact_list);
		contact_adapter = new ContactAdapter(this, contactList);
		contact_list.setAdapter(contact_adapter);		

		contact_list.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				updateModeActive = false;

				Intent i = new Intent(UserActivity.this, UserDetails.class);
				i.putExtra("friend", contactList.get(position));
				startActivity(i);
				finish();
			}
		});

		search_field = (EditText) findViewById(R.id.txt_search);
		search_field.setText("");

		CalvotraUIManager.hideSoftKey(UserActivity.this, search_field);

		icon_search = (ImageView) findViewById(R.id.btn_search);
		// Clearing the field makes the TextWatcher below return to the room and contact lists.
		icon_search.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				search_field.setText("");
			}
		});

		search_title = (TextView) findViewById(R.id.txt_search_title);
		search_title.setTypeface(CalvotraUIManager.defaultFont);

		// Unlike the other lists, search results start empty with each initUI.
		searchList = new ArrayList<Entity>();
		search_adapter = new SearchAdapter(this, searchList);

		search_list = (ListView) findViewById(R.id.search_result_list);
		search_list.setAdapter(search_adapter);

		// to catch any text changed event inside the search field
		search_field.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
				searchQuery = s.toString();

				// "*" is turned into "1", the query AppSearchTask recognises for keeping only
				// entities whose status contains "Online".
				if (searchQuery.equals("*"))
					searchQuery = "1";

				// A query made only of spaces counts as empty and shows the lists again.
				if (searchQuery.trim().length() > 0)
				{
					searchModeActive = true;

					myRooms_txt.setVisibility(View.GONE);
					myContacts_txt.setVisibility(View.GONE);

					room_list.setVisibility(View.GONE);
					contact_list.setVisibility(View.GONE);

					rooms_title_splitter.setVisibility(View.GONE);
					contacts_title_splitter.setVisibility(View.GONE);

					icon_search.setImageResource(R.drawable.left_arrow);

					search_result_loading_flipper.setVisibility(View.VISIBLE);
					search_result_loading_flipper.startFlipping();

					// Periodic refresh is paused while searching; the search task sets it false
					// again when results arrive.
					updateModeActive = false;

					// Cancels and drops pending searches so that results for an older query do not
					// replace newer ones.
					for (int i = 0; i < searchTasks.size(); i++)
					{
						AppSearchTask task = searchTasks.get(i);
						task.cancel(true);
						searchTasks.remove(task);
					}

					AppSearchTask searchTask = new AppSearchTask();
					searchTasks.add(searchTask);
					// Runs on the thread pool so the search does not wait behind the room and
					// contact update tasks.
					searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchQuery); // runs AppSearchTask
				} else
				{
					// hidding the search part and showing the lists again
					searchModeActive = false;

					search_title.setVisibility(View.GONE);
					search_list.setVisibility(View.GONE);

					myRooms_txt.setVisibility(View.VISIBLE);
					myContacts_txt.setVisibility(View.VISIBLE);

					room_list.setVisibility(View.VISIBLE);
					contact_list.setVisibility(View.VISIBLE);

					rooms_title_splitter.setVisibility(View.VISIBLE);
					contacts_title_splitter.setVisibility(View.VISIBLE);

					icon_search.setImageResource(R.drawable.magnify);

					search_result_loading_flipper.setVisibility(View.GONE);
					search_result_loading_flipper.startFlipping();

					updateModeActive = true;
				}
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{
			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3)
			{
			}
		});

	}

	/**
	 * Called from AppLogoutTask in the background before the sign-out.
	 */
	public static void nullifyMe()
	{
		me = null;
	}

	// just after creation or coming to foreground
	@Override
	public void onResume()
	{
		super.onResume();

		MibevoSampleApplication.foregroundActivity = this;

		// keeps the application alive if the background option is not checked
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"Background Action", true))
			MibevoSampleApplication.keepApplicationLive();

		// The spinner is rebuilt on each resume with four entries in the order close, about us,
		// settings and exit.
		options_spinner = (MyIcsSpinner) findViewById(R.id.options_spinner);
		ArrayList<String> items = new ArrayList<String>();
		items.add(ALWrapper
				.getString(getString(R.string.options_close_fa))
				.toString());
		items.add(ALWrapper
				.getString(getString(R.string.options_about_us_fa))
				.toString());
		items.add(ALWrapper
				.getString(getString(R.string.options_settings_fa))
				.toString());
		items.add(ALWrapper
				.getString(getString(R.string.options_exit_fa))
				.toString());

		MyIcsSpinnerAdapter adapter = new MyIcsSpinnerAdapter(this, items);
		options_spinner.setAdapter(adapter);

		findViewById(R.id.options_spinner_btn).setOnClickListener(
				new OnClickListener()
				{
					public void onClick(View v)
					{
						options_spinner.performClick();
					}
				});

		options_spinner
				.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());

		// onPause cancels the timer, so each resume turns refresh on and creates a fresh timer.
		updateModeActive = true;
		updateAllLists();
	}

	public void updateAllLists()
	{
		// The Handler is bound to the calling thread, the UI thread when called from onResume, so
		// the posted runnable may start AsyncTasks and touch views.
		final Handler handler = new Handler();
		updateUserListsTimer = new Timer();
		// For schedule method to make a task again and again
		final TimerTask doAsynchronousTask = new TimerTask()
		{

			@Override
			public void run()
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						// Any exception in a tick is swallowed, so one failing tick does not stop
						// later ones.
						try
						{
							if (updateModeActive)
							{
								if (roomListUpdateTask == null || roomListUpdateTask.isCancelled()) {
									  roomListUpdateTask = new RoomListUpdateTask();
									  roomListUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								
								if (contactListUpdateTask == null || contactListUpdateTask.isCancelled()) {
									contactListUpdateTask = new ContactListUpdateTask();
									contactListUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								// While refreshing, each tick also reruns the stored query; for
								// example after returning to the activity with text still saved in
								// searchQuery.
								for (int i = 0; i < searchTasks.size(); i++)
								{
									AppSearchTask task = searchTasks.get(i);
									task.cancel(true);
									searchTasks.remove(task);
								}

								if (searchQuery.length() > 0)
								{
									AppSearchTask searchTask = new AppSearchTask();
									searchTasks.add(searchTask);
									searchTask
											.executeOnExecutor(
													AsyncTask.THREAD_POOL_EXECUTOR,
													searchQuery); //runs AppSearchTask
								}
								else
									search_list.setVisibility(View.GONE);
							}
						} catch (Exception e)
						{
						}
					}
				});
			}
		};

		// First run is immediate (delay 0), then every listUpdateInterval milliseconds until the
		// timer is cancelled.
		updateUserListsTimer.schedule(doAsynchronousTask, 0,
				MibevoSampleApplication.listUpdateInterval);
	}

	public void onDestroy()
	{
		super.onDestroy();

		// onPause has already cancelled this timer; calling cancel again on a Timer has no effect.
		updateUserListsTimer.cancel();
		updateUserListsTimer.purge();
	}

	// back button logout functionality
	@Override
	public void onBackPressed()
	{
		// Refresh pauses while the dialog is open; "No" turns it back on.
		updateModeActive = false;

		QuestionDialog qDialog = new QuestionDialog(
				UserActivity.this,
				getString(R.string.dialog_logout_message_title_fa),
				getString(R.string.dialog_logout_message_desc_fa),
				new OnClickListener()
				{
					// ** Yes **

					public void onClick(View arg0)
					{
						// The login screen is started before the sign-out runs in the background,
						// so the user does not wait for it.
						MibevoSampleApplication.foregroundActivity.finish();
						MibevoSampleApplication.foregroundActivity.startActivity(new Intent(MibevoSampleApplication.foregroundActivity, LoginActivity.class));
						
						new AppLogoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}, new OnClickListener()
				{
					// ** No **: refreshing goes on.
					public void onClick(View arg0)
					{
						updateModeActive = true;
					}
				});

		qDialog.show();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// kills the application if the background option is not checked
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"Background Action", true))
			MibevoSampleApplication.killApplication();

		updateUserListsTimer.cancel();
		updateUserListsTimer.purge();
	}

	/**
	 * Static so it can be called without an instance; it uses the header view found by the latest
	 * initUI, and any status other than 0 or 1 leaves the image unchanged.
	 */
	public static void changeHeaderUI(int status)
	{
		switch (status)
		{
			case 0: // server online
				header.setImageResource(R.drawable.activity_header_top);
				break;
			case 1: // server disconneced
				header.setImageResource(R.drawable.activity_header_top_dc);
				break;
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The hardware menu key opens the same options spinner as the on-screen button.
		if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_UP)
		{
			options_spinner.performClick();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	public class ContactListUpdateTask extends
			AsyncTask<Void, Void, ArrayList<Entity>>
	{
		@Override
		protected ArrayList<Entity> doInBackground(Void... params)
		{
			// Stays null when the network is down or the fetch throws, which onPostExecute treats
			// as two separate cases.
			ArrayList<Entity> list = null;

			try
			{
				if (MibevoSampleApplication.networkConnected)
				{
					list = Contacts.getMyContacts();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Entity> contacts)
		{
			if (contacts != null)
			{
				contactList.clear();
				contactList.addAll(contacts);

				contact_adapter.notifyDataSetChanged();
			} else
			{
				// Without a network the cached contacts are kept but each is marked "Offline";
				// with a network, a null result means the fetch failed and the list is cleared.
				if (!MibevoSampleApplication.networkConnected)
				{
					for (Entity entity : contactList)
					{
						entity.setMemberStatus("Offline");

						contact_adapter.notifyDataSetChanged();
					}
				} else
				{
					contactList.clear();
					contact_adapter.notifyDataSetChanged();
				}
			}
			
			// Marks the finished task as cancelled so the next tick's null-or-cancelled check
			// starts a new one.
			cancel(true);
		}
	}

	public class RoomListUpdateTask extends
			AsyncTask<Void, Void, ArrayList<Entity>>
	{
		@Override
		protected ArrayList<Entity> doInBackground(Void... params)
		{
			// Starts as an empty list, not null, so when offline or when the fetch throws
			// onPostExecute clears the rooms.
			ArrayList<Entity> rooms = new ArrayList<Entity>();

			try
			{
				if (MibevoSampleApplication.networkConnected)
				{
					me = MyAccount.getMyAccount();

					// Counts consecutive refreshes in which the account reports "Offline"; any
					// other status resets it to 0.
					if (me.getMemberStatus().contains("Offline"))
						iAmOfflineCounter++;
					else
						iAmOfflineCounter = 0;

					// checks for emergency logout (when user appeared offline
					// for a specified amount of times)
					if (iAmOfflineCounter > 10)
						MibevoSampleApplication.signedOutFromServer = true;

					rooms = Search.getRooms(me.getEntityID());
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			return rooms;
		}

		@Override
		protected void onPostExecute(ArrayList<Entity> rooms)
		{
			if (rooms != null)
			{
				roomList.clear();
				roomList.addAll(rooms);

				room_adapter.notifyDataSetChanged();
			}
			
			// Same self-cancel as in the contact task, letting the timer start the next room
			// refresh.
			cancel(true);
		}
	}

	/**
	 * Static so it holds no reference to an activity instance; it reaches the UI through
	 * foregroundActivity.
	 */
	public static class AppLogoutTask extends AsyncTask<Void, Void, Boolean>
	{
		long startTime, endTime;

		protected Boolean doInBackground(Void... arg0)
		{
			// Logged-in state and the account are cleared before sign-out, so they are cleared
			// even when SignOut throws.
			MibevoSampleApplication.loggedIn = false;
			UserActivity.nullifyMe();

			try
			{
				LoginActivity.app.SignOut();
				LoginActivity.app.uninitialize();
			} catch (Exception e)
			{
				Log.e("Logout", "ERROR: " + e);
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			// Only on success are the running services listed, up to 50, and the process of each
			// one killed.
			if (success)
			{
				ActivityManager mngr = (ActivityManager) MibevoSampleApplication.foregroundActivity
						.getSystemService(Context.ACTIVITY_SERVICE);

				List<ActivityManager.RunningServiceInfo> current_services = mngr
						.getRunningServices(50);

				for (int i = 0; i < current_services.size(); i++)
				{
					ActivityManager.RunningServiceInfo temp_service = current_services
							.get(i);

					Log.w("Logout", "Service Names:"
							+ current_services.getClass());

					android.os.Process.killProcess(temp_service.pid);
				}
			}
			
			// Cancels the task after it has run, matching the other tasks here.
			cancel(true);
		}
	}

	public class AppSearchTask extends
			AsyncTask<String, Void, ArrayList<Entity>>
	{
		/**
		 * Kept so onPostExecute can tell the status query "1" from ordinary text.
		 */
		private String queryString = "";

		protected ArrayList<Entity> doInBackground(String... params)
		{
			queryString = params[0];
			ArrayList<Entity> result = new ArrayList<Entity>();
			ArrayList<Entity> resultLegacy = new ArrayList<Entity>();

			try
			{
				if (MibevoSampleApplication.networkConnected)
				{
					// Member and Legacy results are tagged with their type so the click handler
					// can route them; Room results keep whatever type they already carry.
					result = Search.getSearchResult(params[0], "Member");

					for (Entity entity : result)
						entity.setEntityType("Member");

					resultLegacy = Search.getSearchResult(params[0], "Legacy");

					for (Entity entity : resultLegacy)
						entity.setEntityType("Legacy");

					result.addAll(resultLegacy);
					result.addAll(Search.getSearchResult(params[0], "Room"));
				}

				// Offline, this returns an empty list; only an exception returns null.
				return result;
			} catch (Exception e)
			{
				e.printStackTrace();

				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Entity> result)
		{
			// A null result leaves the UI as it is: the loading flipper keeps running and the task
			// stays in searchTasks.
			if (result != null)
			{
				searchTasks.remove(this);
				
				searchList.clear();

				// because of option "*" for status search
				if (queryString.equalsIgnoreCase("1"))
				{
					for (Entity entity : result)
					{
						Log.w("member Status", entity.getMemberStatus());
						
						if (entity.getMemberStatus().contains("Online"))
							searchList.add(entity);
					}
				}

				else
				{
					searchList.addAll(result);
				}

				search_adapter.notifyDataSetChanged();

				// A result arriving after the user has left search mode still fills searchList but
				// is not shown.
				if (searchModeActive)
				{
					search_title.setVisibility(View.VISIBLE);
					search_list.setVisibility(View.VISIBLE);

					updateModeActive = false;
				}

				search_list.setOnItemClickListener(new OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						Intent i;
						searchModeActive = false;

						// Member and Legacy entries open UserDetails; any other type, including
						// Room results, opens RoomDetails.
						if (searchList.get(position).getEntityType()
								.equals("Member")
								|| searchList.get(position).getEntityType()
										.equals("Legacy"))
						{
							i = new Intent(UserActivity.this,
									UserDetails.class);
							i.putExtra("friend",
									searchList.get(position));
							startActivity(i);
							finish();
						} else
						{
							i = new Intent(UserActivity.this,
									RoomDetails.class);
							i.putExtra("room",
									searchList.get(position));
							startActivity(i);
							finish();
						}
					}
				});

				// The loading animation stops and goes back to its first child, ready for the next
				// search.
				search_result_loading_flipper.setVisibility(View.GONE);
				search_result_loading_flipper.stopFlipping();
				search_result_loading_flipper.setDisplayedChild(0);
				
				cancel(true);
			}
		}
	}
}
