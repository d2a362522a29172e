/*
 * Lets the user pick a home orientation (automatic, up, down, left or right) for either the front
 * or back camera. onCreate reads the stored choice from default shared preferences, using a key
 * that depends on the camera. It then highlights that choice with applyBackground and attaches a
 * CameraHomeSettingsListener to each option, carrying that option's constant and the camera flag.
 * The buttons are static fields, so applyBackground works on whichever dialog instance ran
 * onCreate last. Tapping the title button closes the dialog.
 */
package com.calvotra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.calvotra.activities.SettingsActivity;
import com.calvotra.listeners.CameraHomeSettingsListener;
import com.calvotra.utilities.CalvotraUIManager;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.MibevoSampleApplication;

public class CameraHomeSettingsDialog extends Dialog {
    /**
     * Static so that the static applyBackground can reach them. They hold the views of the most
     * recently created dialog, and they stay null until the first onCreate.
     */
    private static Button camera_home;
    private static Button btn_automatic;
    private static Button btn_up;
    private static Button btn_down;
    private static Button btn_left;
    private static Button btn_right;


    private boolean isFrontCamera;


    SharedPreferences appSettings;

    public CameraHomeSettingsDialog(Activity activity, boolean isFrontCamera){
        super(activity);
        this.isFrontCamera = isFrontCamera;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        int selectedId = 0;
        // The front and back cameras use separate preference keys; a missing key defaults to UP.
        appSettings = PreferenceManager.getDefaultSharedPreferences(MibevoSampleApplication.foregroundActivity);
        if(isFrontCamera)
            selectedId = appSettings.getInt("Front Camera Home Orientation", SettingsActivity.CAMERA_HOME_ORIENTATION_UP);
        else
            selectedId = appSettings.getInt("Back Camera Home Orientation", SettingsActivity.CAMERA_HOME_ORIENTATION_UP);

        // The content view must be set before the findViewById calls below, or they would find no
        // views.
        setContentView(R.layout.dialog_camera_home_setting);

        camera_home = (Button) findViewById(R.id.btn_dialog_settings_camera_home_orientation_title_fa);
        btn_automatic = (Button) findViewById(R.id.btn_dialog_settings_automatic);
        btn_up = (Button) findViewById(R.id.btn_dialog_settings_up);
        btn_down = (Button) findViewById(R.id.btn_dialog_settings_down);
        btn_left = (Button) findViewById(R.id.btn_dialog_settings_left);
        btn_right = (Button) findViewById(R.id.btn_dialog_settings_right);

        // Highlights the stored choice before any listener is attached, so the dialog opens with
        // its current setting shown.
        applyBackground(selectedId);

        String title = isFrontCamera ? MibevoSampleApplication.foregroundActivity.getString(R.string.dialog_settings_front_camera_home_orientation_title_fa) : MibevoSampleApplication.foregroundActivity.getString(R.string.dialog_settings_back_camera_home_orientation_title_fa);
        camera_home.setTypeface(CalvotraUIManager.defaultFont);
        camera_home.setText(title);
        // The title button doubles as the close control, because touches outside the dialog are
        // disabled.
        camera_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btn_automatic.setTypeface(CalvotraUIManager.defaultFont);
        // Each listener gets its own orientation constant plus the camera flag, so one listener
        // class serves every option and both cameras.
        btn_automatic.setOnClickListener(new CameraHomeSettingsListener(SettingsActivity.CAMERA_HOME_ORIENTATION_AUTOMATIC, isFrontCamera));

        btn_up.setTypeface(CalvotraUIManager.defaultFont);
        btn_up.setOnClickListener(new CameraHomeSettingsListener(SettingsActivity.CAMERA_HOME_ORIENTATION_UP, isFrontCamera));

        btn_down.setTypeface(CalvotraUIManager.defaultFont);
        btn_down.setOnClickListener(new CameraHomeSettingsListener(SettingsActivity.CAMERA_HOME_ORIENTATION_DOWN, isFrontCamera));

        btn_left.setTypeface(CalvotraUIManager.defaultFont);
        btn_left.setOnClickListener(new CameraHomeSettingsListener(SettingsActivity.CAMERA_HOME_ORIENTATION_LEFT, isFrontCamera));

        btn_right.setTypeface(CalvotraUIManager.defaultFont);
        btn_right.setOnClickListener(new CameraHomeSettingsListener(SettingsActivity.CAMERA_HOME_ORIENTATION_RIGHT, isFrontCamera));

        // Only the right button's text color is set here; the other buttons keep the colors from
        // the layout.
        btn_right.setTextColor(Color.parseColor("#ffffff"));

    }

    /**
     * Gives exactly one of the five buttons the selected drawable and the other four the plain
     * one; for example, AUTOMATIC marks only btn_automatic. An id matching no case leaves the
     * backgrounds as they are. It throws NullPointerException if called before any onCreate has
     * filled the static buttons.
     */
    public static void applyBackground(int selectedId){
        switch (selectedId){
            case SettingsActivity.CAMERA_HOME_ORIENTATION_UP:
                btn_automatic.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_up.setBackgroundResource(R.drawable.setting_dialog_btn_selected_bcg);
                btn_down.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_left.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_right.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                break;
            case SettingsActivity.CAMERA_HOME_ORIENTATION_DOWN:
                btn_automatic.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_up.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_down.setBackgroundResource(R.drawable.setting_dialog_btn_selected_bcg);
                btn_left.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_right.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                break;
            case SettingsActivity.CAMERA_HOME_ORIENTATION_LEFT:
                btn_automatic.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_up.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_down.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_left.setBackgroundResource(R.drawable.setting_dialog_btn_selected_bcg);
                btn_right.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                break;
            case SettingsActivity.CAMERA_HOME_ORIENTATION_RIGHT:
                btn_automatic.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_up.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_down.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_left.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_right.setBackgroundResource(R.drawable.setting_dialog_btn_selected_bcg);
                break;
            case SettingsActivity.CAMERA_HOME_ORIENTATION_AUTOMATIC:
                btn_automatic.setBackgroundResource(R.drawable.setting_dialog_btn_selected_bcg);
                btn_up.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_down.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_left.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_right.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                break;
        }
    }
}
