/*
 * Runs an incoming-call screen as an Activity. It plays the default ringtone at the ring stream's
 * volume, vibrates, and offers answer and reject buttons. Two background tasks coordinate through
 * static flags on MibevoSampleApplication. EndRingingTask waits for deservesRinging to go false,
 * then stops the alerts and may show a missed-call dialog. AnswerCallTask starts after answering
 * and polls conferenceStatus until the conference starts or waitingThreshold passes. Both buttons
 * and the back key set deservesRinging false and userReactedToCall true, which ends the ringing
 * loop without a missed-call dialog.
 */
package com.calvotra.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calvotra.activities.ConferenceActivity;
import com.calvotra.activities.LoginActivity;
import com.calvotra.utilities.CalvotraUIManager;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.MibevoSampleApplication;

public class CallAnsweringDialog extends Activity {
    private Button btn_confirm;
    private Button btn_ignore;
    private TextView txt_description;
    private String description;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    private String btn_txt;
    private String title;
    /**
     * Defaults to an empty name, so the placeholder replacement still works without the intent
     * extra.
     */
    private String invitingMan = "";
    private MediaPlayer player;
    private boolean isDirectCall;
    private Vibrator vibrator;
    private AnswerCallTask answerCallTask;
    private EndRingingTask endRingingTask;
    private AnnounceDialog missedCallDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_question);
        // Registered as the foreground activity so that later dialogs, including the failure and
        // missed-call dialogs, attach to this screen.
        MibevoSampleApplication.foregroundActivity = this;

        // Started before the player exists, but its onPostExecute runs on the UI thread only after
        // onCreate returns, so the player is set by then.
        endRingingTask = new EndRingingTask();
        endRingingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Converts the ring stream level to a 0..1 player volume; for example level 5 of a maximum
        // of 7 gives about 0.714.
        final float originalVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_RING) / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        player = MediaPlayer.create(CallAnsweringDialog.this, Settings.System.DEFAULT_RINGTONE_URI);
        player.start();
        player.setVolume(originalVolume, originalVolume);
        player.setLooping(true);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Waits 0 ms, vibrates for 200 ms, pauses for 500 ms; repeat index 0 loops the pattern
        // until cancel() is called.
        long[] pattern = {0, 200, 500};
        vibrator.vibrate(pattern, 0);

        // Without this extra, invitingMan stays empty and isDirectCall stays false.
        if(getIntent().hasExtra("invitingMan") == true){
            Bundle bundle = getIntent().getExtras();
            invitingMan = bundle.getString("invitingMan", "");
            isDirectCall = bundle.getBoolean("directCall");
        }

        // Puts the caller's name in place of the literal token "contact_name" in the localized
        // message.
        description = getString(R.string.dialog_incoming_call_message_desc_fa).replace("contact_name",invitingMan);

        txt_description = (TextView) findViewById(R.id.txt_description);
        txt_description.setTypeface(CalvotraUIManager.defaultFont);
        txt_description.setText(description);

        btn_confirm = (Button) findViewById(R.id.positive_button);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.app.AnswerIncomingCall();

                player.stop();
                vibrator.cancel();

                // Clearing deservesRinging ends EndRingingTask's loop within about a second, and
                // userReactedToCall keeps it from showing a missed-call dialog.
                MibevoSampleApplication.deservesRinging = false;
                MibevoSampleApplication.userReactedToCall = true;

                // Hiding the buttons also makes onBackPressed ignore the back key while the room
                // is being prepared.
                btn_confirm.setVisibility(View.GONE);
                btn_ignore.setVisibility(View.GONE);
                txt_description.setText(getString(R.string.dialog_prepairing_room_message_desc_fa));

                answerCallTask = new AnswerCallTask();
                answerCallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        btn_ignore = (Button) findViewById(R.id.negative_button);
        btn_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejecting follows the same flag sequence as answering, but it finishes the
                // screen at once instead of waiting for a conference.
                LoginActivity.app.RejectIncomingCall();

                player.stop();
                vibrator.cancel();

                MibevoSampleApplication.deservesRinging = false;
                MibevoSampleApplication.userReactedToCall = true;

                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts a sleeping task, and a cancelled AsyncTask skips onPostExecute,
        // so no dialog appears after this screen is gone.
        if(answerCallTask != null) { answerCallTask.cancel(true); }
        if(endRingingTask != null) { endRingingTask.cancel(true); }
        // An answered call locks the device again when its conference ends.
        if(LoginActivity.keyguardLock != null && !MibevoSampleApplication.conferenceStatus) { LoginActivity.keyguardLock.reenableKeyguard(); }
        if(player != null) { player.release(); }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // The back key counts as a rejection only before answering; after the confirm button
        // hides, it does nothing.
        if(btn_confirm.getVisibility() == View.VISIBLE){
            LoginActivity.app.RejectIncomingCall();

            player.stop();
            vibrator.cancel();

            MibevoSampleApplication.deservesRinging = false;
            MibevoSampleApplication.userReactedToCall = true;

            finish();
        }
    }


    /**
     * Polls once a second for conferenceStatus. The result is true when the conference starts,
     * false after waitingThreshold ms or an interrupted sleep.
     */
    private class AnswerCallTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * endTime is sampled before each sleep, so the check compares elapsed time from before the
         * last one-second sleep.
         */
        long startTime, endTime;
        @Override
        protected Boolean doInBackground(Void... voids) {
            startTime = System.currentTimeMillis();

            // The dock and status bar are turned off before waiting, on the background thread.
            LoginActivity.app.EnableVideoDock(false);
            LoginActivity.app.EnableStatusBar(false);

            // With a waitingThreshold of 10000 ms, the loop gives up on the first pass where more
            // than 10000 ms had passed before that pass's sleep, so the wait can last about one
            // second past the threshold.
            while(!MibevoSampleApplication.conferenceStatus){
                endTime = System.currentTimeMillis();
                try {
                    Thread.sleep(1000);
                }catch (InterruptedException ex){
                    return false;
                }
                if(endTime - startTime > MibevoSampleApplication.waitingThreshold) {
                    return false;
                }
            }
            return true;
        }

        // Opens the conference on success, otherwise shows the failed-call dialog
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Log.w("Answering", "I answered the call!");
                String muteExtra = "muteEnter";
                Intent conferenceIntent = new Intent(CallAnsweringDialog.this, ConferenceActivity.class);
                // Group invitations enter muted and pass the inviter's name as the owner display
                // name; direct calls enter unmuted and pass no name.
                if (!isDirectCall) {
                    conferenceIntent.putExtra(muteExtra, true);
                    conferenceIntent.putExtra(ConferenceActivity.OWNER_DISPLAYNAME, invitingMan);
                }
                else {
                    conferenceIntent.putExtra(muteExtra, false);
                }
                startActivity(conferenceIntent);
                finish();
            } else {
                // The failure dialog's listener finishes this activity, which also runs the
                // cleanup in onDestroy.
                new AnnounceDialog(MibevoSampleApplication.foregroundActivity,
                        MibevoSampleApplication.foregroundActivity.getString(R.string.dialog_failed_call_message_title_fa),
                        MibevoSampleApplication.foregroundActivity.getString(R.string.dialog_failed_call_message_desc_fa), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).show();
            }
            Log.w("Answering", "Failure in Waiting Process");
        }
    }

    /**
     * Returns true once deservesRinging becomes false, or false if the sleep is interrupted.
     */
    private class EndRingingTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            while(MibevoSampleApplication.deservesRinging){
                Log.w("While Loop", "Ringing ... Right?");
                try {
                    Thread.sleep(1000);
                }catch (InterruptedException ex){
                    return false;
                }
            }
            return true;
        }

        // Stops ringing and shows a missed-call dialog if the user never reacted
        @Override
        protected void onPostExecute(Boolean result) {
            // Stops the ringtone and vibration on both paths, including after a button already
            // stopped them.
            player.stop();
            vibrator.cancel();
            if (result) {
                // A missed-call dialog appears only if neither button nor the back key was used
                // before ringing ended.
                if(!MibevoSampleApplication.userReactedToCall) {
                    String dialogTitle = getString(R.string.dialog_missed_call_message_desc_fa).replace("contact_name", invitingMan);
                    missedCallDialog = new AnnounceDialog(CallAnsweringDialog.this,
                                       getString(R.string.dialog_missed_call_message_title_fa),
                                       dialogTitle, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog is dismissed before finishing so that it does not outlive
                            // its activity's window.
                            missedCallDialog.dismiss();
                            finish();
                        }
                    });
                    missedCallDialog.show();
                }

            } else {
                // On interruption, the flag is cleared and a missed-call dialog is shown on the
                // foreground activity, without checking userReactedToCall.
                MibevoSampleApplication.deservesRinging = false;
                String dialogTitle = MibevoSampleApplication.foregroundActivity.getString(R.string.dialog_missed_call_message_desc_fa).replace("contact_name", invitingMan);

                new AnnounceDialog(MibevoSampleApplication.foregroundActivity,
                                    MibevoSampleApplication.foregroundActivity.getString(R.string.dialog_missed_call_message_title_fa),
                                    dialogTitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).show();
            }



        }
    }
}
