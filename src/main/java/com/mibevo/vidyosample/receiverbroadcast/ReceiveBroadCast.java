/*
 * Broadcast receiver that logs each delivery and toasts the intent's "yaner" string extra. When
 * the action equals ACTION_NAME it shows a second toast.
 */
package com.mibevo.vidyosample.receiverbroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/*
 * 广播接受者
 */
public  class ReceiveBroadCast extends BroadcastReceiver {
	
	private final String ACTION_NAME = "12";
	
	//定义上下文变量
	private Context context;

	public ReceiveBroadCast(Context context) {
		this.context = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("+================广播接收者接收！=============");
		String action = intent.getAction();
		Toast.makeText(context,intent.getStringExtra("yaner"), 200).show();

		// Only the action "12" triggers the second toast; every intent gets the first one.
		if (action.equals(ACTION_NAME)) {
			Toast.makeText(context, "处理action名字相对应的广播", 200).show();
			
		}
		
	}

}
