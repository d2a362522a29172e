/*
 * Collects a keyed-in string through an on-screen keypad and, on OK, hands it to one of two
 * background tasks chosen by the constructor flag: a room PIN task or a join-room task. The views
 * exist only after onCreate runs, so nothing here works before the dialog is shown. One shared
 * listener, tapNumber, matches the tapped view's id against the keypad fields and calls addText or
 * delText. Both helpers rebuild the string from what the TextView currently holds. OK accepts an
 * entry only when its trimmed length exceeds 3, starts a task and then dismisses.
 */
package com.calvotra.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotra.activities.RoomDetails;
import com.calvotra.activities.UserDetails;
import com.mibevo.vidyosample.MibevoSampleApplication;
import com.mibevo.vidyosample.R;

public class DialpadDialog extends Dialog {
	Button    button00;
	Button    button01;
	Button    button02;
	Button    button03;
	Button    button04;
	Button    button05;
	Button    button06;
	Button    button07;
	Button    button08;
	Button    button09;
	ImageView buttonDel;
	Button    buttonPound;
	Button    buttonStar;
	Button    button_ok;
	Button    button_cancel;
	
	TextView dialNumber;
	/**
	 * Set once in the constructor. True sends the confirmed entry to RoomDetails.SetRemovePINTask,
	 * and false sends it to UserDetails.JoinUserRoomTask.
	 */
	private boolean isForSettingPinOnRoom;
	
	/**
	 * Serves all thirteen keypad views registered in onCreate. It compares ids against fields that
	 * onCreate assigns, so it depends on onCreate having run. A view that matches no branch is
	 * ignored.
	 */
	View.OnClickListener tapNumber = new View.OnClickListener() {
		public void onClick( View v ) {
			if( v.getId( ) == button00.getId( ) )
				addText( '0' );
			else if( v.getId( ) == button01.getId( ) )
				addText( '1' );
			else if( v.getId( ) == button02.getId( ) )
				addText( '2' );
			else if( v.getId( ) == button03.getId( ) )
				addText( '3' );
			else if( v.getId( ) == button04.getId( ) )
				addText( '4' );
			else if( v.getId( ) == button05.getId( ) )
				addText( '5' );
			else if( v.getId( ) == button06.getId( ) )
				addText( '6' );
			else if( v.getId( ) == button07.getId( ) )
				addText( '7' );
			else if( v.getId( ) == button08.getId( ) )
				addText( '8' );
			else if( v.getId( ) == button09.getId( ) )
				addText( '9' );
			else if( v.getId( ) == buttonDel.getId( ) )
				delText( );
			else if( v.getId( ) == buttonPound.getId( ) )
				addText( '#' );
			else if( v.getId( ) == buttonStar.getId( ) )
				addText( '*' );
		}
	};
	
	public DialpadDialog( Context context , boolean setPin) {
		super( context );
		isForSettingPinOnRoom=setPin;
	}
	
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		getWindow( ).setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		// Android requires window features to be requested before content is added, so this call
		// must stay ahead of setContentView.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.dialog_dialpad );
		// Touches outside the dialog do not close it. Cancelable is left unchanged, so the back
		// key still can.
		setCanceledOnTouchOutside( false );
		
		button01 = (Button) findViewById( R.id.Button01 );
		button02 = (Button) findViewById( R.id.Button02 );
		button03 = (Button) findViewById( R.id.Button03 );
		button04 = (Button) findViewById( R.id.Button04 );
		button05 = (Button) findViewById( R.id.Button05 );
		button06 = (Button) findViewById( R.id.Button06 );
		button07 = (Button) findViewById( R.id.Button07 );
		button08 = (Button) findViewById( R.id.Button08 );
		button09 = (Button) findViewById( R.id.Button09 );
		button00 = (Button) findViewById( R.id.Button00 );
		buttonDel = (ImageView) findViewById( R.id.button_del );
		buttonPound = (Button) findViewById( R.id.ButtonPound );
		buttonStar = (Button) findViewById( R.id.ButtonStar );
		button_ok = (Button) findViewById( R.id.ok_button );
		button_cancel = (Button) findViewById( R.id.cancel_button );
		dialNumber = (TextView) findViewById( R.id.number );
		// Starts each shown dialog with an empty, editable buffer that addText and delText then
		// replace on every tap.
		dialNumber.setText( "", TextView.BufferType.EDITABLE );
		
		button01.setOnClickListener( tapNumber );
		button02.setOnClickListener( tapNumber );
		button03.setOnClickListener( tapNumber );
		button04.setOnClickListener( tapNumber );
		button05.setOnClickListener( tapNumber );
		button06.setOnClickListener( tapNumber );
		button07.setOnClickListener( tapNumber );
		button08.setOnClickListener( tapNumber );
		button09.setOnClickListener( tapNumber );
		button00.setOnClickListener( tapNumber );
		buttonDel.setOnClickListener( tapNumber );
		buttonPound.setOnClickListener( tapNumber );
		buttonStar.setOnClickListener( tapNumber );
		button_ok.setOnClickListener( new View.OnClickListener( ) {
			@SuppressLint("NewApi")
            @Override
			public void onClick( View v ) {
				// Only the length check uses the trimmed text. For example, "123" is rejected and
				// the dialog stays open with no task started, while "1234" is accepted and passed
				// on untrimmed.
				if( dialNumber.getText( ).toString( ).trim( ).length( ) > 3 ) {
					if (isForSettingPinOnRoom) {
						// The thread pool executor runs the task alongside other AsyncTasks
						// instead of queuing it behind them on the serial default. The entry and
						// true are its arguments.
						new RoomDetails.SetRemovePINTask(dialNumber.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
					}else {
						// Shows UserDetails' static connecting dialog and clears the
						// application-wide cancelEnabled flag before the join task is created.
						UserDetails.connectingDialog.show( );
						MibevoSampleApplication.cancelEnabled = false;
						UserDetails.JoinUserRoomTask join_task = new UserDetails.JoinUserRoomTask( true , dialNumber.getText( ).toString( ) );
						join_task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
					}
					// Reached only after a task has been started, so a rejected short entry leaves
					// the keypad open for more input.
					dismiss();
				}
			}
		} );
		button_cancel.setOnClickListener( new View.OnClickListener( ) {
			
			@Override
			public void onClick( View v ) {
				dismiss( );
			}
		} );
		
	}
	
	/**
	 * Drops the last character: "12#" becomes "12", and an empty field stays empty. After every
	 * delete it also switches the field's input type to phone.
	 */
	void delText( ) {
		CharSequence start = dialNumber.getText( );
		String ret = start.toString( );
		int len = ret.length( );
		if( len > 0 )
			ret = ret.substring( 0 , len - 1 );
		dialNumber.setText( ret , TextView.BufferType.EDITABLE );
		dialNumber.setInputType( InputType.TYPE_CLASS_PHONE );
	}
	
	/**
	 * Appends one character with no length limit. For example, "12" plus '3' gives "123".
	 */
	void addText( char newChar ) {
		CharSequence start = dialNumber.getText( );
		String ret = start.toString( );
		ret += newChar;
		dialNumber.setText( ret , TextView.BufferType.EDITABLE );
	}
	
	
}
