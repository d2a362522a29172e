/*
 * Shows the signed-in user's conferences on two pages of a ViewPager kept in step with a two-tab
 * TabHost. An AsyncTask started from onCreate posts an XML request and parses the XML reply into
 * GetConferenceList items. Native login and conference callbacks, registered through
 * ApplicationJni, only post message codes to a static Handler. That Handler then opens the offline
 * dialog, the incoming-call dialog with a looping ringtone, or the join-conference screen. Static
 * fields (player, caller, callerstatus, app, message_handler) carry state between these callbacks
 * and the dialog buttons.
 */
package com.mibevo.vidyosample.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.mibevo.MibevoClientLib.LmiAndroidJniConferenceCallbacks;
import com.mibevo.MibevoClientLib.LmiAndroidJniLoginCallbacks;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.adapter.GetConferenceListviewAdapter;
import com.mibevo.vidyosample.adapter.MyPagerAdapter;
import com.mibevo.vidyosample.app.ApplicationJni;
import com.mibevo.vidyosample.entities.DialogStyle;
import com.mibevo.vidyosample.entities.GetConferenceList;
import com.mibevo.vidyosample.util.ACache;
import com.mibevo.vidyosample.util.Configure;
import com.mibevo.vidyosample.util.HttpUtil;
import com.widget.time.JudgeDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * The suppression covers MessageHandler, which keeps a strong reference to the activity it was
 * built with.
 */
@SuppressLint("HandlerLeak")
public class MyConferenceListActivity extends Activity implements OnClickListener{
	private static final String TAG = "MyConferenceListActivity";
	/**
	 * Field initialisers run when the instance is built, so this already refers to the activity;
	 * dialogs, toasts and intents all use it.
	 */
	private Context context = MyConferenceListActivity.this;

	private ProgressDialog progressDialog;

	/**
	 * onPostExecute replaces this reference with a new list, so adapters built earlier keep the
	 * list they were given.
	 */
	private List<GetConferenceList> getConferenceListlist;
	private GetConferenceListviewAdapter getConferenceAdapter; 
	private GetConferenceListviewAdapter getConferenceAllAdapter;
	
	private TabHost mTabHost;
	/**
	 * With two pages, an offscreen limit of 2 keeps both page views attached, so getChildAt can
	 * reach either of them.
	 */
	private final static int PAGER_NUM=2;
	ViewPager mViewPager;
	
	private Button dialogclear_btn_cancle,dialogclear_btn_sure;
	private  DialogStyle lixianDiaLog;
	private  TextView content_tv,tishi;
	private DialogStyle theinvitationDialog;
	/**
	 * Static, so one ringtone player is shared by every instance; it is nulled after each release
	 * so later null checks skip it.
	 */
	static MediaPlayer player;
	
	private  Button deletec,cancelc;
	private  DialogStyle isdeletedialog;

	/**
	 * Written by status 105 before the handler runs called(), which reads it.
	 */
	private static String caller=null;
	
	private LmiAndroidJniLoginCallbacks loginCallbacks;
	private LmiAndroidJniConferenceCallbacks conferenceCallbacks;
	
	/**
	 * Stays null when the Application is not an ApplicationJni; constructJniInterface is then
	 * skipped.
	 */
	static ApplicationJni app = null;
	/**
	 * Set to 1 only by the accept button; show_join_conference reads it to decide whether the
	 * progress dialog needs dismissing.
	 */
	private static int callerstatus = 0;//未接受邀请
	
	/**
	 * Message codes (what) that MessageHandler dispatches to called(), show_lixian() and
	 * show_join_conference().
	 */
	public static final int the_invitation_called=1;
	public static final int loign_status_out_lixian=2;
	public static final int loign_join_conference=11;;
	
	
	/**
	 * Reassigned in each onCreate, so native callbacks post to the handler of the most recently
	 * created instance.
	 */
	static Handler message_handler;
	ImageButton my_conference_back;
	ImageView delete_icon;
	private Button dialogclear_btn_lixian;
	boolean iscurrent = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView installs the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_conference_list);
		Configure.addActivity(this);
		
		Application curApp = getApplication();
		// Created before constructJniInterface, so a callback that fires right after registration
		// already has a handler to post to.
		message_handler = new MessageHandler(this);
		if (curApp instanceof ApplicationJni) {
			app = (ApplicationJni) curApp;
		} else {
			app = null;
		}
		if (app != null) {
			Log.d(TAG, "ApplicationJni has been set correct!!!");
			constructJniInterface();
		}
		
		// initView starts the fetch; the task's onPostExecute runs later on the UI thread, after
		// onCreate has set mViewPager.
		initView(MyConferenceListActivity.this);
		
		TabHost mTabHost=(TabHost) findViewById(R.id.tabhost);
		
		initTabHost(MyConferenceListActivity.this);
		initPagerView(MyConferenceListActivity.this);
		
		// Must follow initTabHost and initPagerView, because both listeners dereference mTabHost
		// and mViewPager.
		setListener();
	}
	
	
	private void initView(MyConferenceListActivity myConferenceListActivity) {
		findViewById(R.id.back_my_conference2).setOnClickListener(this);
		
		my_conference_back=(ImageButton)findViewById(R.id.back_my_conference);
		delete_icon=(ImageView)findViewById(R.id.delete_icon);
		
		
		getConferenceListlist=new ArrayList<GetConferenceList>();
		// getData returns the field unchanged, so at this point the list is still the empty one
		// created above.
		getConferenceListlist=getData();
		
		// Confirmation dialog for deleting checked conferences; its two buttons are looked up
		// inside the dialog's own layout.
		isdeletedialog=new DialogStyle(context, 300, 240, R.layout.dialog_delete_conference_info, R.style.Theme_dialog);
		deletec=(Button)isdeletedialog.findViewById(R.id.dialogclear_delete_btn_suress);
		cancelc=(Button)isdeletedialog.findViewById(R.id.dialogclear_delete_btn_cancles);

		deletec.setOnClickListener(this);
		cancelc.setOnClickListener(this);
		delete_icon.setOnClickListener(this);
		my_conference_back.setOnClickListener(this);
		
		// Incoming-call dialog; called() fills content_tv before showing it.
		theinvitationDialog=new DialogStyle(context, 300, 240, R.layout.dialog_the_invitation, R.style.Theme_dialog);
		dialogclear_btn_sure=(Button)theinvitationDialog.findViewById(R.id.dialogclear_btn_suress);
		dialogclear_btn_cancle=(Button)theinvitationDialog.findViewById(R.id.dialogclear_btn_cancles);
		content_tv=(TextView)theinvitationDialog.findViewById(R.id.content_tv);
		dialogclear_btn_sure.setOnClickListener(this);
		dialogclear_btn_cancle.setOnClickListener(this);
		
		// Signed-out dialog; its single button leads back to LoginActivity.
		lixianDiaLog=new DialogStyle(context, 300, 240, R.layout.dialog_show_lixian_tishi, R.style.Theme_dialog);
		dialogclear_btn_lixian=(Button)lixianDiaLog.findViewById(R.id.dialogclear_btn_lixian);
		dialogclear_btn_lixian.setOnClickListener(this);
		
	}


	private List<GetConferenceList> getData() {
		// Without a network the task never runs, so no progress dialog appears and both pages keep
		// the empty list.
		if (Configure.checkNet(this)){		
			  GetConferencelTask meetingTask_refs =  new GetConferencelTask(this);      
			  meetingTask_refs.execute();
		  } else {
			  Configure.showDialog(this, "您的网络没连接好，请检查后重试！");
		  }
		
		return getConferenceListlist;
	}
	
	private void setListener() {
		
		// Paired with the page listener below: a tab change moves the pager, and a page change
		// moves the tab.
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				//切换到哪个标签，就显示哪个标签下的ViewPager
				int currentIndex =mTabHost.getCurrentTab();
				mViewPager.setCurrentItem(currentIndex);
			}
		});
		

		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				hightLightCurrentTabhost(position);
				// Each selection rebuilds that page's adapters from the current list.
				switch (position) {
				case 0:
					initPagerItem (mViewPager.getChildAt(position), getConferenceListlist);
					break;
				case 1:
					initPagerItemview2(mViewPager.getChildAt(position), getConferenceListlist);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
	}
	
	protected void hightLightCurrentTabhost(int position) {
		mTabHost.setCurrentTab(position);
	}

	private void initPagerView(Context context) {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		LayoutInflater lf = LayoutInflater.from(context);
		// Inflated without a parent; list order fixes page 0 as the list_current page and page 1
		// as the list_all/listb page, matching tabs A and B.
		View view1 = lf.inflate(R.layout.activity_current_conference, null);
		View view2 = lf.inflate(R.layout.activity_all_conference, null);
		
		List<View> viewlist = new ArrayList<View>();
		viewlist.add(view1);
		viewlist.add(view2);
		MyPagerAdapter myPagerAdapter = new MyPagerAdapter(viewlist);
		mViewPager.setAdapter(myPagerAdapter);
		// Both pages stay alive, so their list views survive page switches.
		mViewPager.setOffscreenPageLimit(PAGER_NUM);
	}

	//初始化一个的pagerview中的内容
	 private void initPagerItem(View view1,final List<GetConferenceList> lists){
			ListView list=(ListView) view1.findViewById(R.id.list_current);
			list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					Intent intent=new Intent(context, MyConferenceListDetailsInfoAcitvity.class);
					// The adapter maps the clicked position to its conference.
					String id=((GetConferenceList) parent.getItemAtPosition(position)).getId().toString();
					System.out.println("====="+"current"+"====="+id );
					intent.putExtra("id", id);
					startActivity(intent);
				}
			});
			// The adapter's third argument differs per list: here a string that
			// JudgeDate.get_yyyyHHdd derives from the current time, on page 1 the literals "all"
			// and "current_day_before".
			SimpleDateFormat dffff=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
			String current_time=JudgeDate.get_yyyyHHdd(dffff.format(new Date()));
			System.out.println("+========="+"current_time"+"======="+current_time);
			// Replaced on every rebuild; the delete button reads whichever adapter is current when
			// it is pressed.
			getConferenceAdapter=new GetConferenceListviewAdapter(this,lists,current_time);
			list.setAdapter(getConferenceAdapter);
		}
	 
	 private void initPagerItemview2(View view1,final List<GetConferenceList> lists){
				ListView lista=(ListView)view1.findViewById(R.id.list_all);
				ListView listb=(ListView)view1.findViewById(R.id.listb);
				lista.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {
						Intent intent=new Intent(context, MyConferenceListDetailsInfoAcitvity.class);
						String id=((GetConferenceList) parent.getItemAtPosition(position)).getId().toString();
						System.out.println("==="+"a"+"======="+id);
						intent.putExtra("id", id);
						startActivity(intent);
					}
				});
				
				listb.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {
						Intent intent=new Intent(context, MyConferenceListDetailsInfoAcitvity.class);
						String id=((GetConferenceList) parent.getItemAtPosition(position)).getId().toString();
						System.out.println("======"+"b"+"==="+id);
						intent.putExtra("id", id);
						startActivity(intent);
					}
				});
				// Both lists share one list. Deleting on this page goes through list_all's adapter.
				getConferenceAllAdapter=new GetConferenceListviewAdapter(this,lists,"all");
				lista.setAdapter(getConferenceAllAdapter);
				
				// No field keeps this adapter, so listb is refreshed only when page 1 is selected
				// again.
				listb.setAdapter(new GetConferenceListviewAdapter(this,lists,"current_day_before"));
			}
	 

	private void initTabHost(Context context) {
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// setup() must run before addTab when a TabHost is found by id rather than hosted by a
		// TabActivity.
		mTabHost.setup();
		// Both tabs point at the same tabcontent; the content that changes is the pager, switched
		// by the tab listener.
		mTabHost.addTab(mTabHost.newTabSpec("A").setIndicator("今天").setContent(android.R.id.tabcontent));
		mTabHost.addTab(mTabHost.newTabSpec("B").setIndicator("全部").setContent(android.R.id.tabcontent));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_icon:
			isdeletedialog.show();
			break;
		case R.id.back_my_conference:
			// Both back controls, and the Back key in dispatchKeyEvent, restart MainActivity and
			// finish this activity.
			startActivity(new Intent(MyConferenceListActivity.this,MainActivity.class));		
			finish();
			break;
		case R.id.back_my_conference2:
			startActivity(new Intent(MyConferenceListActivity.this,MainActivity.class));		
			finish();
			break;
		case R.id.dialogclear_delete_btn_cancles:
			isdeletedialog.cancel();
			break;
		case R.id.dialogclear_delete_btn_suress:
			// The checked states come from the adapter of the page shown: page 0's or list_all's,
			// none (nothing checked) until the list has come.
			GetConferenceListviewAdapter shown = mViewPager.getCurrentItem() == 0 ? getConferenceAdapter : getConferenceAllAdapter;
			ArrayList<Boolean> states = shown != null ? shown.getCheckedStateArray() : new ArrayList<Boolean>();
			Log.v("!", "size=" + states.size());
			// Walks from the last index down so that removing index i cannot shift indices still
			// to be checked; for states [true, false, true] it removes 2, then 0.
			for (int i = states.size() - 1; i >= 0; i--) {
				if (states.get(i)) {
					shown.remove(i);
				}
			}
			// Page 0 is rebuilt from the shared list whichever page was shown; page 1 is rebuilt
			// only when it is next selected.
			initPagerItem (mViewPager.getChildAt(0), getConferenceListlist);
			
			isdeletedialog.cancel();
			break;
			
		case R.id.dialogclear_btn_lixian:
			Intent startMain = new Intent(MyConferenceListActivity.this,LoginActivity.class);
			startActivity(startMain);
			finish();
			break;
		case R.id.dialogclear_btn_cancles:
			System.out.println("+====================="+"邀请拒绝"+"邀请拒绝"+"========                    ==");
			// The ringtone is stopped before rejecting; the null check covers a player already
			// released by onPause.
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			app.LmiAndroidJniRejectCall();
		
			theinvitationDialog.cancel();
			break;
		case R.id.dialogclear_btn_suress:
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			System.out.println("+==========================="+"邀请接受"+"========                ==");
			// Set before accepting, so that when status 101 later leads to show_join_conference,
			// the progress-dialog dismissal is skipped.
			callerstatus = 1;
			app.LmiAndroidJniAcceptCall();
			
			theinvitationDialog.cancel();
			break;
		default:
			break;
		}
	}
	
	private void initResult(String returnMessage, String mobile) {
		
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatchKeyEvent = false;
		// Only Back's down event is consumed; every other event, including Back's up event, goes
		// to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(MyConferenceListActivity.this, MainActivity.class);
			startActivity(intent);  
			finish();
			dispatchKeyEvent = true;
		}else {
			 dispatchKeyEvent = super.dispatchKeyEvent(event);
		}
		return dispatchKeyEvent;
	}
	
	/**
	 * The native library finds these callbacks by the class path and method names given as
	 * strings, so renaming or moving mibevoLoginStatusCallback, mibevoConferenceStatusCallback or
	 * this class must be matched in these strings.
	 */
	public void constructJniInterface() { 
		// Registers this class's login callback with the native layer through the application
		// object.
		loginCallbacks = new LmiAndroidJniLoginCallbacks(
				"com/mibevo/vidyosample/activity/MyConferenceListActivity",
				"mibevoLoginStatusCallback");
		app.LmiAndroidJniLoginSetCallbacks(loginCallbacks);
		
		conferenceCallbacks = new LmiAndroidJniConferenceCallbacks(
				"com/mibevo/vidyosample/activity/MyConferenceListActivity",
				"mibevoConferenceStatusCallback",
				"mibevoConferenceEventCallback",
				"mibevoConferenceShareEventCallback",
				"mibevoFeccCameraControl",
				"mibevoCameraSwitchCallback",
				"mibevoNotifyParticipantsChanged");
		// Registers the conference callbacks named above with the native layer through the
		// application object.
		app.LmiAndroidJniConferenceSetCallbacks(conferenceCallbacks);
		
	}
	
	public void mibevoLoginStatusCallback(int loginStatus, int loginError, String loginMsg){
		Log.d(TAG, "applicationJniLoginStatusCallback: loginStatus=" + loginStatus + ", loginError=" + loginError);
		
	    // Status 2 is the only login status acted on; it ends in the signed-out dialog by way of
	    // the handler.
	    switch (loginStatus) {
	    case 2:
	    	signedOutCallback( loginMsg);
	    	break;
	    default:
	      break;
	    }
		
	}
	private void signedOutCallback(String loginMsg) {
		Log.d(TAG, "Signed Out received!");
		// Only a message code is posted; show_lixian then runs on the thread that owns
		// message_handler.
		message_handler.sendEmptyMessage(loign_status_out_lixian);
	}

	public void mibevoConferenceStatusCallback(int status, int error, String message) {
		Log.d(TAG, "applicationJniConferenceStatusCallback: loginStatus=" + status + ", loginError=" + error);

	    // Status 101 with error 0 opens the join screen, and a nonzero error shows the message as
	    // a toast. Status 105 starts the invitation flow, while 103, 104 and every other status
	    // are only printed or ignored.
	    switch (status) {
	    case 101:
	    	System.out.println("+======="+"tester"+"======"+"main"+"===="+"STATUS_JOIN_COMPLETE");
	    	if (error == 0) {
	    		callStartedCallback(error);
	    	}else {
	    		Toast.makeText(context, "+======="+message, Toast.LENGTH_SHORT).show();
	    	}
	      break;
	    case 103:
	    	System.out.println("+======="+"tester"+"======"+"main"+"===="+"STATUS_GUEST_JOIN_ERROR");
	    	break;
	    case 104:
	    	System.out.println("+======="+"tester"+"====="+"main"+"====="+"STATUS_CALL_ENDED");
	    	break;
	    case 105:
	      System.out.println("+======="+"tester"+"======myconference===="+"STATUS_INCOMING_CALL_REQUEST="+message);
		  // Stored before the message is posted, so the static field is set by the time called()
		  // reads it.
		  caller=message;
	      mibevoIncomingCallRequest(message);
	      break;
	    default:
	      break;
	    }
		
	}
	
	private void callStartedCallback(int error) {
		  message_handler.sendEmptyMessage(loign_join_conference);
	}
	
	public void mibevoIncomingCallRequest(String caller) {
		System.out.println("+===="+"caller"+"======"+caller);
		// The caller parameter shadows the static field here; called() reads the static field.
		message_handler.sendEmptyMessage(the_invitation_called);
		Log.d(TAG, "GOT INCOMING CALL FROM " + caller);
	}
	
	
	private static final class MessageHandler extends Handler {
		MyConferenceListActivity activity;

		public MessageHandler(MyConferenceListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Drops messages that arrive once the activity is finishing, for example after
			// show_join_conference has called finish().
			if (activity.isFinishing())
				return;

			switch (msg.what) {
			case the_invitation_called:
				activity.called();
				break;
			case loign_status_out_lixian:
				activity.show_lixian();
				break;
			case loign_join_conference:
				activity.show_join_conference();
				break;
			}
		}
	}
	
	public void show_lixian(){
		lixianDiaLog.show();
	}
	
	
	@SuppressLint("NewApi") 
	public void called(){
		// The ringtone loops until the invitation dialog's accept or reject button stops it, until
		// onPause or onDestroy releases it, or until a newer invitation's ringtone replaces it.
		if (player != null) {
			// A previous invitation's player is released before its reference is overwritten.
			player.release();
		}
		player = MediaPlayer.create(context, R.raw.incomingcall);
		try {
			player.start();
			// Looping is set after start, so the ringtone keeps repeating until something stops or
			// releases the player.
			player.setLooping(true);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// Drops the first 21 characters of caller and shows the rest; caller must be at least 21
		// characters long, or substring throws.
		String calername=caller.substring(21, caller.length());
		content_tv.setText(calername+"邀请你才加会议！");
		theinvitationDialog.show();
	}
	
	public void show_join_conference(){
		// After an accepted invitation the progress dialog is left alone; otherwise it is
		// dismissed before the join screen opens.
		if (callerstatus!=1) {
			Configure.exitProgressDialog(progressDialog);
		}
		Intent intent=new Intent(MyConferenceListActivity.this,JoinConferenceActivity.class);
		intent.putExtra("intentKey", "loginsuccessConference");
		startActivity(intent);
		// Finishing here makes MessageHandler ignore any later messages for this instance.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground silences and frees the ringtone, even while the invitation dialog
		// is still waiting for an answer.
		if(player!=null){
			player.release();
			player = null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	if(player!=null){
		player.release();
		player = null;
	}
	// Open dialogs are dismissed so that their windows are not left attached to a destroyed
	// activity.
	if (lixianDiaLog != null) {
		lixianDiaLog.dismiss();
	}
	if (theinvitationDialog!=null) {
		theinvitationDialog.dismiss();
	}
	}
	
	//AsyncTask<Params, Progress, Result>获取会议列表信息数据
	  public class GetConferencelTask extends AsyncTask<String, Integer, String>{
			ProgressDialog pdialog;
		/**
		 * The constructor runs on the caller's thread and shows the activity-wide progressDialog;
		 * onPostExecute or show_join_conference dismisses it.
		 */
		public GetConferencelTask(Context context) {
			progressDialog = new ProgressDialog(MyConferenceListActivity.this);
			Configure.showProgressDialog(progressDialog);
			super.onPreExecute();
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty if the request throws, so onPostExecute then finds no Conference
			// elements and produces an empty list.
			String str_result="";
			try {
				String userid = ACache.get(MyConferenceListActivity.this).getAsString("userid");
				//传递的数据是xml
				StringBuffer  strxml = new StringBuffer();
				// Builds the request body by hand: a userid of 42 gives a GetConference element
				// containing <UserId>42</UserId>. The value is not escaped.
				strxml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Request>\n<GetConference>\n");	
				strxml.append("<UserId>").append(userid).append("</UserId>\n");
				strxml.append("</GetConference>\n</Request>");
				Log.d("传递的stringxml参数", strxml.toString());
				//连接服务器，获取服务器地址:端口
				String serverAdress_sp = getSharedPreferences("login_serverAddress_sp",MODE_PRIVATE).getString("login_serverAddress_sp", "");
				String gmt=HttpUtil.getStringContent_getgmt();
				// The URL is assembled by HttpUtil from the server address, the operation name and
				// the gmt string it just fetched.
				String url_login = HttpUtil.getUrl(serverAdress_sp, "getConference",gmt);
				System.out.println("+========="+"url_login"+"=========="+url_login);
				//通过Httputil类里面的相关方法调用服务器端接口查询数据
				 str_result = HttpUtil.httppostUrl(strxml.toString(),url_login,MyConferenceListActivity.this);
				 System.out.println("++++++++++++++++++SSS+++++++++++++==++?>>>>>>>>>>>>>>str_SSresult="+str_result);
			} catch (ConnectTimeoutException  e) {
				// doInBackground runs on a worker thread, so the timeout toast is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MyConferenceListActivity.this, "服务器响应超时!", Toast.LENGTH_SHORT).show();
					}
				});
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return str_result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onProgressUpdate(Integer... values) {
				System.out.println(""+values[0]);
			  pdialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String str_result) {
			// Parsed in XML mode; each matched Conference element becomes one GetConferenceList,
			// in document order.
			Document doc = Jsoup.parse(str_result, "", Parser.xmlParser());
			Elements eles = doc.select("Conference");
			getConferenceListlist=new ArrayList<GetConferenceList>();
			String title=null,id=null,no=null,password=null,description=null,startDate=null,duration=null,endpoints=null,status=null,userId=null;
			for (Element ele : eles) {
				GetConferenceList getcl=new GetConferenceList();
				List<Node> nodeList = ele.childNodes();
				// Children are matched by node name against lowercase tag names; whitespace text
				// nodes report "#text" and match none of them.
				for (Node n : nodeList) {
					// An empty tag reads as "".
					if (n.nodeName().equals("id")) {		
						id = ((Element) n).text();
					}
				if (n.nodeName().equals("no")) {
					no = ((Element) n).text();
					}
				if (n.nodeName().equals("title")) {
						title = ((Element) n).text();
						System.out.println("+=title==="+title);
					}
				if (n.nodeName().equals("password")) {
						System.out.println("+=========== n.childNodes()========="+n.childNodes().toString());
						System.out.println("+=========== n.childNodes()========="+n.childNodes().size());
						// password and description are read from their first child cast to a text
						// node; a tag with no children gives "".
						if(n.childNodes().size()==0){
							password="";
						}else {
							password = ((TextNode) n.childNode(0)).text();
							System.out.println("+=password==="+password);
						}
						
					}
				if (n.nodeName().equals("description")) {
					if(n.childNodes().size()==0){
						description="";
					}else {
						description = ((TextNode) n.childNode(0)).text();
						System.out.println("+=description==="+description);
					}
					
					}
				if (n.nodeName().equals("startdate")) {
					startDate = ((Element) n).text();
					System.out.println("+=StartDate==="+startDate);
					}
				if (n.nodeName().equals("duration")) {
					duration = ((Element) n).text();
					System.out.println("+=Duration==="+duration);
					}
				if (n.nodeName().equals("endpoints")) {
					endpoints = ((Element) n).text();
					}
				if (n.nodeName().equals("status")) {
					status = ((Element) n).text();
					}
				if (n.nodeName().equals("userid")) {
					userId = ((Element) n).text();
					}
				
			}
			
				getcl.setTitle(title);
				getcl.setId(id);
				getcl.setNo(no);
				getcl.setPassword(password);
				getcl.setDescription(description);
				getcl.setStartDate(startDate);
				getcl.setDuration(duration);
				getcl.setEndpoints(endpoints);
				getcl.setStatus(status);
				getcl.setUserId(userId);
				System.out.println("+==========");
				getConferenceListlist.add(getcl);
			}

			// Only page 0 is refreshed with the fetched list; page 1 picks it up when it is
			// selected.
			initPagerItem (mViewPager.getChildAt(0), getConferenceListlist);
			// Dismisses the dialog that the task's constructor showed.
			if (progressDialog != null) {
				Configure.exitProgressDialog(progressDialog);
			}
			super.onPostExecute(str_result);
		}
		  
	  }
	
	
}
