/*
 * Shows a description and an editable field prefilled with a default value, and leaves the confirm
 * action to the caller's listener. The views are created in onCreate, so getInput works only after
 * the dialog has been shown. The clear button empties the field. The negative button runs the
 * caller's cancel listener, or simply dismisses when none was given. Confirming never dismisses
 * the dialog by itself.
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
import android.widget.EditText;
import android.widget.TextView;

import com.calvotra.utilities.CalvotraUIManager;
import com.mibevo.vidyosample.R;

public class InputDialog extends Dialog {

	private Activity activity;
	private String defaultContent;
	private String description;
	private String btn_txt;
	private View.OnClickListener confirmListener;
	private View.OnClickListener cancelListener;

	private Dialog   dialog;
	private EditText txt_input;
	private Button   btn_confirm;
	private Button   btn_clear;
	private Button   btn_ignore;
	private TextView txt_description;

	/**
	 * Only stores its arguments. The views that use them are built when the dialog is first shown.
	 */
	public InputDialog( Activity a , String defaultContent , String desc , View.OnClickListener confirmListener , View.OnClickListener cancelListener) {
		super( a );
		this.activity = a;
		this.defaultContent = defaultContent;
		this.description = desc;
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		getWindow( ).setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.dialog_input );
		setCanceledOnTouchOutside(false);
		
		txt_description = (TextView) findViewById( R.id.txt_description );
		txt_description.setTypeface( CalvotraUIManager.defaultFont );
		txt_description.setText( description );
		
		txt_input = (EditText) findViewById( R.id.txt_input );
		txt_input.setText( defaultContent );
		
		btn_clear = (Button) findViewById( R.id.clear_btn );
		btn_clear.setOnClickListener( new View.OnClickListener( ) {
			
			@Override
			public void onClick( View v ) {
				txt_input.setText( "" );
			}
		} );

		btn_confirm = (Button) findViewById( R.id.positive_button );
		// Attached as given. If the caller's listener wants the dialog closed, it must call
		// dismiss itself.
		btn_confirm.setOnClickListener( confirmListener );
		
		btn_ignore = (Button) findViewById( R.id.negative_button );
		// A non-null cancelListener replaces dismissal entirely, so that listener is responsible
		// for closing the dialog.
		btn_ignore.setOnClickListener( cancelListener == null ? new View.OnClickListener( ) {
			
			@Override
			public void onClick( View v ) {
				dismiss( );
			}
		} : cancelListener );
	}
	
	/**
	 * Returns the field's current text. Before onCreate, txt_input is null and this throws a
	 * NullPointerException.
	 */
	public String getInput(){
		return txt_input.getText().toString();
	}

}
