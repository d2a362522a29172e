/*
 * Lets the user pick a rotated-camera orientation (automatic, normal or flipped) for the front or
 * back camera. onCreate loads the stored value under a camera-specific key and highlights it with
 * the static applyBackground. It then wires a CameraRotateSettingsListener with the matching
 * constant and camera flag to each option. The title button dismisses the dialog, since outside
 * touches do not.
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
import com.calvotra.listeners.CameraRotateSettingsListener;
import com.calvotra.utilities.CalvotraUIManager;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.MibevoSampleApplication;

public class CameraRotateSettingsDialog extends Dialog {
    /**
     * Static so that applyBackground can be called without a dialog instance. They refer to the
     * views of the dialog that ran onCreate last.
     */
    private static Button camera_rotate;
    private static Button btn_automatic;
    private static Button btn_normal;
    private static Button btn_flipped;



    private boolean isFrontCamera;


    SharedPreferences appSettings;

    public CameraRotateSettingsDialog(Activity activity, boolean isFrontCamera){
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
        // A missing preference falls back to NORMAL for either camera.
        appSettings = PreferenceManager.getDefaultSharedPreferences(MibevoSampleApplication.foregroundActivity);
        if(isFrontCamera)
            selectedId = appSettings.getInt("Front Camera Rotated Camera Orientation", SettingsActivity.ROTATE_CAMERA_ORIENTATION_NORMAL);
        else
            selectedId = appSettings.getInt("Back Camera Rotated Camera Orientation", SettingsActivity.ROTATE_CAMERA_ORIENTATION_NORMAL);

        // Must come before the findViewById calls below so that the buttons resolve.
        setContentView(R.layout.dialog_camera_rotate_setting);

        camera_rotate = (Button) findViewById(R.id.btn_dialog_settings_camera_rotate_orientation_title_fa);
        btn_automatic = (Button) findViewById(R.id.btn_dialog_settings_automatic);
        btn_normal = (Button) findViewById(R.id.btn_dialog_settings_normal);
        btn_flipped = (Button) findViewById(R.id.btn_dialog_settings_flipped);


        // The current setting is highlighted before the listeners are attached.
        applyBackground(selectedId);

        String title = isFrontCamera ? MibevoSampleApplication.foregroundActivity.getString(R.string.dialog_settings_front_rotated_camera_orientation_title_fa) : MibevoSampleApplication.foregroundActivity.getString(R.string.dialog_settings_back_rotated_camera_orientation_title_fa);
        camera_rotate.setTypeface(CalvotraUIManager.defaultFont);
        camera_rotate.setText(title);
        camera_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btn_automatic.setTypeface(CalvotraUIManager.defaultFont);
        // Every option shares the listener class, told apart by the constant and the camera flag.
        btn_automatic.setOnClickListener(new CameraRotateSettingsListener(SettingsActivity.ROTATE_CAMERA_ORIENTATION_AUTOMATIC, isFrontCamera));

        btn_normal.setTypeface(CalvotraUIManager.defaultFont);
        btn_normal.setOnClickListener(new CameraRotateSettingsListener(SettingsActivity.ROTATE_CAMERA_ORIENTATION_NORMAL, isFrontCamera));

        btn_flipped.setTypeface(CalvotraUIManager.defaultFont);
        btn_flipped.setOnClickListener(new CameraRotateSettingsListener(SettingsActivity.ROTATE_CAMERA_ORIENTATION_FLIPPED, isFrontCamera));


    }

    /**
     * Marks one of the three buttons as selected and resets the other two; for example, FLIPPED
     * highlights only btn_flipped. Unknown ids change nothing. The static buttons must already be
     * set by an onCreate.
     */
    public static void applyBackground(int selectedId){
        switch (selectedId){
            case SettingsActivity.ROTATE_CAMERA_ORIENTATION_NORMAL:
                btn_automatic.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_normal.setBackgroundResource(R.drawable.setting_dialog_btn_selected_bcg);
                btn_flipped.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);

                break;
            case SettingsActivity.ROTATE_CAMERA_ORIENTATION_FLIPPED:
                btn_automatic.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_normal.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_flipped.setBackgroundResource(R.drawable.setting_dialog_btn_selected_bcg);

                break;
            case SettingsActivity.ROTATE_CAMERA_ORIENTATION_AUTOMATIC:
                btn_automatic.setBackgroundResource(R.drawable.setting_dialog_btn_selected_bcg);
                btn_normal.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                btn_flipped.setBackgroundResource(R.drawable.setting_dialog_btn_bcg);
                break;
        }
    }


}
