/*
 * Shows room settings whose PIN and lock buttons reflect the state of RoomDetails.room, read once
 * in onCreate. The PIN button either opens the keypad in PIN mode or starts the PIN task with an
 * empty value and false. The lock button starts the lock task with the inverse of the lock state
 * read at creation. Only the room-setting button closes this dialog.
 */
package com.calvotra.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.calvotra.activities.RoomDetails;
import com.calvotra.utilities.CalvotraUIManager;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.MibevoSampleApplication;

public class RoomSettingDialog extends Dialog {
	Activity activity;
	/**
	 * These public static fields are reassigned on every onCreate, so they point at the most
	 * recently created dialog's views.
	 */
	public static Button btn_room_setting;
	public static Button pin_button;
	public static Button lock_button;

	public RoomSettingDialog( Activity activity ) {
		super( activity );
		this.activity = activity;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		getWindow( ).setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.dialog_room_setting );
		setCanceledOnTouchOutside( false );

		btn_room_setting = (Button) findViewById( R.id.btn_room_setting );
		btn_room_setting.setTypeface( CalvotraUIManager.defaultFont );
		btn_room_setting.setOnClickListener( new View.OnClickListener( ) {

			@Override
			public void onClick( View v ) {
				dismiss( );

			}
		} );

		pin_button = (Button) findViewById( R.id.btn_room_pin );
		pin_button.setTypeface( CalvotraUIManager.defaultFont );
		pin_button.setCompoundDrawablesWithIntrinsicBounds( RoomDetails.room.hasPIN( ).contains( "true" ) ? R.drawable.pinned : R.drawable.unpinned , 0 , 0 , 0 );
		// Treats any state text containing "true" as pinned. For example, "true" counts as pinned,
		// while "false" or "" counts as unpinned. The value is captured once, so it does not
		// change until the dialog is created again.
		final boolean isPinned = RoomDetails.room.hasPIN( ).contains( "true" );
		pin_button.setCompoundDrawablesWithIntrinsicBounds( isPinned ? R.drawable.pinned : R.drawable.unpinned , 0 , 0 , 0 );
		pin_button.setOnClickListener( new View.OnClickListener( ) {

			@SuppressLint("NewApi")
            @Override
			public void onClick( View v ) {
				if( !isPinned ) {
					// A dialpad created with true sends its confirmed digits to
					// RoomDetails.SetRemovePINTask with true.
					new DialpadDialog( MibevoSampleApplication.foregroundActivity , true ).show( );
				}else {
					// Runs when a PIN already exists, passing an empty string and false. The
					// dialog stays open.
					new RoomDetails.SetRemovePINTask( "" ).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR , false );
				}
			}
		} );

		lock_button = (Button) findViewById( R.id.btn_room_lock );
		lock_button.setTypeface( CalvotraUIManager.defaultFont );
		// Uses the same "contains true" test as the PIN state. The result is captured once and is
		// not refreshed after the task below runs.
		final boolean isLocked = RoomDetails.room.getIsLocked( ).contains( "true" );
		lock_button.setCompoundDrawablesWithIntrinsicBounds( isLocked ? R.drawable.locked : R.drawable.unlocked , 0 , 0 , 0 );
		lock_button.setOnClickListener( new View.OnClickListener( ) {

			@SuppressLint("NewApi")
            @Override
			public void onClick( View v ) {
				// Sends the opposite of the state captured at creation. For example, a room shown
				// as locked gives false.
				new RoomDetails.LockUnLockMyRoomTask( ).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR , !isLocked );

			}
		} );
	}

}
