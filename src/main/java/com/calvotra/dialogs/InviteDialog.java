/*
 * Builds an invitation text from a string resource by replacing placeholder tokens with the room
 * URL, the portal address and the inviter's display name. Its buttons copy the room URL, share the
 * text by email or SMS, or simply close. All inputs come from static fields (UserActivity.me,
 * LoginActivity.nakedPortalAddress, RoomDetails.roomURL,
 * MibevoSampleApplication.foregroundActivity), so these must be set before show is called. Every
 * button dismisses the dialog after its action.
 */
package com.calvotra.dialogs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.calvotra.activities.LoginActivity;
import com.calvotra.activities.RoomDetails;
import com.calvotra.activities.UserActivity;
import com.calvotra.utilities.CalvotraUIManager;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.MibevoSampleApplication;

public class InviteDialog extends Dialog {

	/**
	 * Static fields that are reassigned on each onCreate, so they always refer to the views of the
	 * most recently created dialog.
	 */
	private static Button btn_copy;
	private static Button btn_email;
	private static Button btn_sms;
	private static Button btn_invite;
	private String invitationBody;


	public InviteDialog( Activity a ) {
		super( a );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setCanceledOnTouchOutside(false);

		String inviterName = UserActivity.me.getDisplayName();
		String portalAddress = LoginActivity.nakedPortalAddress;
		String nakedPortalAddress = portalAddress.replace( "http://", "" );
		invitationBody=MibevoSampleApplication.foregroundActivity.getString( R.string.invitation_txt_fa );
		// String.replace substitutes every occurrence of a token, so a token repeated in the
		// resource text is filled everywhere.
		invitationBody=invitationBody.replace( "RoomURL", RoomDetails.roomURL);
		invitationBody=invitationBody.replace( "portaladdress", LoginActivity.nakedPortalAddress);
		invitationBody=invitationBody.replace( "invitername", inviterName);
		invitationBody=invitationBody.replace( "portaladdress", portalAddress);
		invitationBody=invitationBody.replace( "inviterlink", inviterName+"@"+nakedPortalAddress);

		getWindow().setBackgroundDrawable( new ColorDrawable( android.graphics.Color.TRANSPARENT ) );
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.dialog_invite );
		// This button does nothing but close the dialog.
		btn_invite = (Button) findViewById( R.id.btn_room_link );
		btn_copy = (Button) findViewById( R.id.btn_copy );
		btn_email = (Button) findViewById( R.id.btn_email );
		btn_sms = (Button) findViewById( R.id.btn_sms );
		
		btn_invite.setTypeface( CalvotraUIManager.defaultFont );
		btn_invite.setOnClickListener( new View.OnClickListener( ) {
			
			@Override
			public void onClick( View v ) {
				dismiss( );

			}
		} );
		
		btn_copy.setTypeface( CalvotraUIManager.defaultFont );
		btn_copy.setOnClickListener( new View.OnClickListener( ) {
				@SuppressLint("NewApi") 
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick( View v ) {
				
				// Versions below Honeycomb use the older text clipboard API, and newer ones use
				// ClipData. In both cases only the room URL is copied, not the whole invitation.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) MibevoSampleApplication.foregroundActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText( RoomDetails.roomURL);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) MibevoSampleApplication.foregroundActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", RoomDetails.roomURL);
					    clipboard.setPrimaryClip(clip);
				}
				dismiss( );

			}
		} );
		
		btn_email.setTypeface( CalvotraUIManager.defaultFont );
		btn_email.setOnClickListener( new View.OnClickListener( ) {
			
			@Override
			public void onClick( View v ) {
				// ACTION_SEND with the message/rfc822 type limits the chooser to apps that handle
				// email. createChooser shows the picker every time, titled from a resource.
				final Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND );

				emailIntent.putExtra( android.content.Intent.EXTRA_SUBJECT , "Join Calvotra Video Conference" );
				emailIntent.putExtra( android.content.Intent.EXTRA_TEXT , invitationBody );
				emailIntent.setType( "message/rfc822" );
				MibevoSampleApplication.foregroundActivity.startActivity(Intent.createChooser( emailIntent , MibevoSampleApplication.foregroundActivity.getString( R.string.email_client_choosing_title_fa )));

				dismiss( );

			}
		} );

		btn_sms.setTypeface( CalvotraUIManager.defaultFont );
		btn_sms.setOnClickListener( new View.OnClickListener( ) {
			
			@Override
			public void onClick( View v ) {
				// If no app handles the SMS intent, startActivity throws and the catch closes the
				// dialog. The normal path reaches the dismiss call below as well.
				try {
			         Intent smsIntent = new Intent ( Intent.ACTION_VIEW );                     
			         smsIntent.putExtra ( "sms_body" , invitationBody);
			         smsIntent.setType ( "vnd.android-dir/mms-sms" );
			         MibevoSampleApplication.foregroundActivity.startActivity ( smsIntent );
			      }catch ( Exception e ) {     	  
			    	  dismiss( );
			      }
				dismiss( );
				
			}
		} );
	}

}
