/*
 * Asks a yes or no question by showing a description with confirm and cancel buttons. The confirm
 * button runs the caller's listener unchanged and does not dismiss. The cancel button always
 * dismisses first and then calls the optional cancel listener, so passing null gives a plain
 * close.
 */
package com.calvotra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calvotra.utilities.CalvotraUIManager;
import com.mibevo.vidyosample.R;

public class QuestionDialog extends Dialog {

	private Activity activity;
	private String title;
	private String description;
	private String btn_txt;
	private View.OnClickListener confirmListener;
	private View.OnClickListener cancelListener;

	private Dialog   dialog;
	private Button   btn_confirm;
	private Button   btn_ignore;
	private TextView txt_description;

	public QuestionDialog( Activity a , String title , String desc , View.OnClickListener confirmListener , View.OnClickListener cancelListener ) {
		super( a );
		this.activity = a;
		this.title = title;
		this.description = desc;
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		getWindow( ).setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.dialog_question );
		// Touches outside are ignored, so the user must answer through one of the two buttons or
		// the back key.
		setCanceledOnTouchOutside( false );

		txt_description = (TextView) findViewById( R.id.txt_description );
		txt_description.setTypeface( CalvotraUIManager.defaultFont );
		txt_description.setText( description );

		btn_confirm = (Button) findViewById( R.id.positive_button );
		// Closing the dialog after a confirm is left to the caller's listener.
		btn_confirm.setOnClickListener( confirmListener );

		btn_ignore = (Button) findViewById( R.id.negative_button );
		// Dismisses before calling the caller's listener and passes the clicked view through. A
		// null listener only closes the dialog.
		btn_ignore.setOnClickListener( new View.OnClickListener( ) {

			@Override
			public void onClick( View v ) {
				dismiss( );
				if( cancelListener != null ) {
					cancelListener.onClick( v );
				}
			}
		} );
	}

}
