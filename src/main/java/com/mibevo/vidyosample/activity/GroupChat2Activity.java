/*
 * Group chat screen for a conference. The messages live in the shared static Configure.mDataArrays
 * list, which onCreate empties, refills from indexed ACache entries and hands to the list adapter.
 * Sending passes the text to the JNI application object and appends an own-message entry. Incoming
 * messages arrive through a native callback that posts to MessageHandler, which appends them.
 * After every append the whole list is written back to the cache, so the next onCreate can rebuild
 * it.
 */
package com.mibevo.vidyosample.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mibevo.MibevoClientLib.LmiAndroidJniChatCallbacks;
import com.mibevo.MibevoClientLib.LmiAndroidJniMessageCallbacks;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.adapter.ChatMsgViewAdapter;
import com.mibevo.vidyosample.app.ApplicationJni;
import com.mibevo.vidyosample.entities.ChatMsgEntity;
import com.mibevo.vidyosample.util.ACache;
import com.mibevo.vidyosample.util.Configure;
import com.mibevo.vidyosample.util.SPUtils;

import org.jivesoftware.smack.Chat;

public class GroupChat2Activity extends Activity implements View.OnClickListener {
	private static final String TAG = "GroupChat2Activity";
	private Context context = this;
	private ListView mListView;
	private EditText mEditTextContent;
	private Button mBtnSend;
	ImageButton back;
	private ChatMsgViewAdapter mAdapter;
	private static String chat_message_txt = null;
	private static String chat_name_txt = null;
	private Chat mChat;
	static ApplicationJni app;
	private LmiAndroidJniChatCallbacks chatCallbacks;
	private LmiAndroidJniMessageCallbacks messageCallbacks;
	/**
	 * Static, so the native callback reaches the handler of the most recently created instance.
	 */
	static Handler message_handler;
	/**
	 * Value of Message.what for an incoming group chat message; the handler ignores any other
	 * value.
	 */
	private static final int group_chat_message = 1;
    private TextView group_all_chat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configure.addConferenceActivity(this);
		setContentView(R.layout.activity_group_chat2);
		Application application = getApplication();
		if (application instanceof ApplicationJni)
			app = (ApplicationJni) application;
		if (app != null)
			// 信令初始
			constructJniInterface();
		// 处理后台传递过来的消息
		message_handler = new MessageHandler(this);
		init();

		// 集合每次开始都把数据清空
		Configure.mDataArrays.clear();
        // 从自定义的集合对象中读取数据到适配器集合中去 把以前会议聊天列表数据读出来
        ACache aca = ACache.get(context);
		// The count is stored as a string, and when it is null or empty nothing is restored; a
		// value that is not a number would make parseInt throw.
		if(!"".equals(aca.getAsString("SendMessageListSize")) && aca.getAsString("SendMessageListSize") != null){
			int SendMessageListSize = Integer.parseInt(aca.getAsString("SendMessageListSize"));//把字符串List得长度变成一个数字传进for循环里
			if (SendMessageListSize > 0) {
				// Each entry i is rebuilt from four keys ending in i; for example, a count of "2"
				// reads SendMessageDate0 through SendMessageText1. The type string is parsed back
				// to a boolean, true for received and false for sent.
				for (int i = 0; i < SendMessageListSize; i++) {
					ChatMsgEntity chatmsgentity = new ChatMsgEntity();
					chatmsgentity.setDate(aca.getAsString("SendMessageDate"+i));
					chatmsgentity.setName(aca.getAsString("SendMessageName"+i));
					boolean SendMessageMsgType;
					SendMessageMsgType = Boolean.parseBoolean(aca.getAsString("SendMessageMsgType"+i));
					chatmsgentity.setMsgType(SendMessageMsgType);
					chatmsgentity.setText(aca.getAsString("SendMessageText"+i));
					Configure.mDataArrays.add(chatmsgentity);
				}
				// Only logs the restored message types.
				for (ChatMsgEntity chatMsg : Configure.mDataArrays) {
					Log.d(TAG, "-----------------去出来得 从实体---------------------->"
							+chatMsg.getMsgType());
				}
			}
		}
		// mListView is assigned in init, so the adapter can only be set after that call.
		mAdapter = new ChatMsgViewAdapter(this, Configure.mDataArrays);
		mListView.setAdapter(mAdapter);
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.back);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		back.setOnClickListener(this);
		findViewById(R.id.back2).setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			//写一个账号---随会议状态而改变得配置文件
			SPUtils.toGoConferenceStatusSP("backConferences", this);
			finish();
			break;
		case R.id.back2:
			//写一个账号---随会议状态而改变得配置文件
			SPUtils.toGoConferenceStatusSP("backConferences", this);
			finish();
			break;
		case R.id.btn_send:
			send();
			break;
		}
	}

	private void send() {
		String contString = mEditTextContent.getText().toString();
		// Empty input does nothing: no send, no entry and no cache write.
		if (contString.length() > 0) {
			app.LmiAndroidJniSendGroupChatMsg(contString + "");

			ChatMsgEntity entity = new ChatMsgEntity();
			ACache mCache = ACache.get(context);
			String username_val = mCache.getAsString("username");
			entity.setDate(Configure.getDate());
			entity.setName(username_val);
			// false marks the entry as sent by this user; received entries use true.
			entity.setMsgType(false);
			entity.setText(contString);
			Configure.mDataArrays.add(entity);

			// 把发送短信的数据存到本地数据
			mCache.put("SendMessageListSize",
					Configure.mDataArrays.size() + "");
			for (int j = 0; j < Configure.mDataArrays.size(); j++) {
				mCache.put("SendMessageDate" + j,
						Configure.mDataArrays.get(j).getDate());
				mCache.put("SendMessageName" + j,
						Configure.mDataArrays.get(j).getName());
				mCache.put("SendMessageMsgType" + j,
						Configure.mDataArrays.get(j).getMsgType() + "");
				mCache.put("SendMessageText" + j,
						Configure.mDataArrays.get(j).getText());
			}

			mAdapter.notifyDataSetChanged();
			mEditTextContent.setText("");

			// Scrolls to the last row so the new message is visible.
			mListView.setSelection(mListView.getCount() - 1);
		}
	}

	@SuppressLint("NewApi")
	public void groupChatmessage(String name, String message) {
		ChatMsgEntity chatmsgentity = new ChatMsgEntity();
		chatmsgentity.setName(name);
		chatmsgentity.setDate(Configure.getDate());
		chatmsgentity.setMsgType(true);
		chatmsgentity.setText(message);
		Configure.mDataArrays.add(chatmsgentity);

		// 把接收到的短信息存到本地数据
		ACache acache = ACache.get(context);
		acache.put("SendMessageListSize", Configure.mDataArrays.size() + "");
		for (int j = 0; j < Configure.mDataArrays.size(); j++) {
			acache.put("SendMessageDate" + j, Configure.mDataArrays.get(j)
					.getDate());
			acache.put("SendMessageName" + j, Configure.mDataArrays.get(j)
					.getName());
			acache.put("SendMessageMsgType" + j,
					Configure.mDataArrays.get(j).getMsgType() + "");
			acache.put("SendMessageText" + j,
					Configure.mDataArrays.get(j).getText());

		}

		mAdapter.notifyDataSetChanged();

		mListView.setSelection(mListView.getCount() - 1);
	}

	/**
	 * The class path and method names match this class and its public callback methods, which the
	 * native side invokes by these names.
	 */
	public void constructJniInterface() {
		chatCallbacks = new LmiAndroidJniChatCallbacks(
				"com/mibevo/vidyosample/activity/GroupChat2Activity",
				"mibevoChatMsgRcvCallback");
		app.LmiAndroidJniChatSetCallbacks(chatCallbacks);

		messageCallbacks = new LmiAndroidJniMessageCallbacks(
				"com/mibevo/vidyosample/activity/GroupChat2Activity",
				"mibevoMessageOutMsgCallback");
		app.LmiAndroidJniMessageSetCallbacks(messageCallbacks);
	}

	/**
	 * Called by the native side under the name registered above. The text passes in the handler's
	 * message and is shown by the handler on the thread that created it, which is the main thread
	 * here.
	 */
	public void mibevoChatMsgRcvCallback(boolean group, String recipient,
			String name, String message) {

		Log.d(TAG, "Got chat message from: " + name);
		Log.d(TAG, "Chat msg: " + message);
		chat_message_txt = message;
		chat_name_txt = name;
		// 读取髙并传递到消息队列中即可
		message_handler.obtainMessage(group_chat_message, new String[] { name, message }).sendToTarget();
	}

	/**
	 * Only logs the outgoing message text and keeps it in a static field; nothing is added to the
	 * list.
	 */
	public void mibevoMessageOutMsgCallback(String message) {

		chat_message_txt = message;
		Log.d(TAG, "Got Message: " + message);
	}

	private static final class MessageHandler extends Handler {
		GroupChat2Activity activity;

		public MessageHandler(GroupChat2Activity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while the activity is finishing are dropped, so they are
			// neither shown nor cached.
			if (activity.isFinishing()) { // In the middle of destroying
				return;
			}
			switch (msg.what) {
			case group_chat_message:
				String[] chat = (String[]) msg.obj;
				activity.groupChatmessage(chat[0], chat[1]);
				break;
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Unlike the two back buttons, the back key closes the screen without writing the
			// "backConferences" status.
			finish();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
