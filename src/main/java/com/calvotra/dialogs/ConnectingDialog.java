/*
 * Shows a non-dismissable waiting dialog with a flipping loading animation and a cancel button
 * while a conference is being entered. Cancelling by button or back key takes the same path. It
 * sets MibevoSampleApplication.cancelEnabled, asks the app to stop entering the conference and
 * dismisses the dialog. If the foreground screen is exactly UserDetails, it also stops that
 * screen's player.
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
import android.widget.ViewFlipper;

import com.calvotra.activities.LoginActivity;
import com.calvotra.activities.UserDetails;
import com.calvotra.utilities.CalvotraUIManager;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.MibevoSampleApplication;

public class ConnectingDialog extends Dialog{

    private Button cancelButton;
    private TextView connecting_text;
    private ViewFlipper viewFlipper;
    private boolean dialogForCalling = false;

    public ConnectingDialog(Activity act, boolean isCalling) {
        super(act);
        dialogForCalling = isCalling;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_waiting);
        setCanceledOnTouchOutside(false);

        connecting_text = (TextView) findViewById(R.id.connecting_wait);
        connecting_text.setTypeface(CalvotraUIManager.defaultFont);

        viewFlipper = (ViewFlipper) findViewById(R.id.connecting_loading_flipper);
        // Advances the loading frames every 500 ms until the dialog closes.
        viewFlipper.setFlipInterval(500);
        viewFlipper.startFlipping();

        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the button through onBackPressed so that both cancel paths share one
                // sequence.
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is set before CancelEnteringConference runs, so code that checks it sees the
        // cancel request.
        MibevoSampleApplication.cancelEnabled = true;

        LoginActivity.app.CancelEnteringConference();
        this.dismiss();
        // The check compares classes exactly, so a subclass of UserDetails does not stop the
        // player.
        if(MibevoSampleApplication.foregroundActivity.getClass() == UserDetails.class)
        {
            UserDetails.stopPlayer();
        }
    }
}
