/*
 * Bridges Java to two native libraries and turns conferencing events into Handler messages for the
 * UI. Native methods do the media and call work. The callback methods below are not called from
 * this file; each one wraps an event code, and sometimes a payload, in a Message sent to the
 * static handler stored by setHandler. initialize keeps the handle returned by Construct. Static
 * flags and intervals are shared process-wide state. killApplication and keepApplicationLive
 * coordinate through the volatile keepMeLive flag.
 */
package com.mibevo.vidyosample;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calvotra.structures.Arguments;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Locale;

public class MibevoSampleApplication extends Application
{
    /**
     * Set by handleUncaughtException before the log activity starts and the process exits.
     */
    public static Throwable lastThrownException;
    public static boolean wrongUsernameOrPassword;
    public static boolean conferenceStatus;
    public static boolean signedInFromAnotherDevice;
    public static boolean wrongPortalAddress;
    public static boolean signedOutFromServer;
    public static boolean passwordChangedSuccessfully;
    public static boolean userReactedToCall;
    public static boolean cancelEnabled;
    public static boolean invalidLicense;
    public static boolean firewallProblem;
    public static boolean networkConnected;
    public static boolean networkReliable;
    public static boolean loggedIn;
    public static long packetRespondingAverageTime = 0;
    public static final String TAG = "Calvotra Application";
    /**
     * All interval and threshold values here are milliseconds: 8000, 2000, 200 and 15000.
     */
    public static long listUpdateInterval = 8 * 1000;
    public static long networkCheckingInterval = 2 * 1000;
    public static long flipperInterval = 200;
    public static long waitingThreshold = 15 * 1000;
    public static long onPauseAppKillingThreshold = 10 * 1000;    //after application is paused for this time(ms), it's killed
    private static MibevoSampleApplication instance;
    public static Activity foregroundActivity;
    public static boolean usingFrontCamera;
    public static boolean deservesRinging;
    public static boolean deservesWaiting;
    /**
     * Volatile because keepApplicationLive writes it on the caller's thread while
     * KillApplicationTask polls it on a pool thread; without it, the loop might never see the
     * write.
     */
    public static volatile boolean keepMeLive;
    public static Arguments args;
    /**
     * Evaluates to 450.
     */
    public static int connectionTimeout = 7 * 60 + 30;

    /**
     * Static, so every instance targets the same handler; it must be set before any callback runs,
     * because every callback sends to it.
     */
    static Handler hdlr;
    /**
     * Holds the value returned by Construct; zero means construction failed or has not happened
     * yet.
     */
    long address = 0;


    /**
     * Runs when the class is initialised, so both libraries are loaded before any native method
     * below can be called. MibevoClientApp is loaded first.
     */
    static
    {
        System.loadLibrary("MibevoClientApp");
        System.loadLibrary("ndkMibevoSample");
    }


    /**
     * Reapplies the stored language after every configuration change, so a system locale change
     * does not replace it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        setLocale();
    }


    /**
     * Reads "applicationLanguage" from the default preferences, defaulting to "fa". It then sets
     * both the JVM default locale and the base context's resource locale.
     */
    private void setLocale() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String languageToLoad = sp.getString("applicationLanguage", "fa");

        Locale locale = new Locale(languageToLoad);

        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // The new Configuration carries only the locale. The base context's resources are updated
        // in place.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }


    /**
     * Null until onCreate has run.
     */
    public static MibevoSampleApplication getInstance()
    {
        return instance;
    }

    /**
     * MSG_BOX takes 1, which the call event codes skip, so every value from 0 to 16 is distinct;
     * the handler tells events apart by Message.what.
     */
    public static final int MSG_BOX = 1;

    public static final int CALL_ENDED = 0;
    public static final int CALL_RECEIVED = 2;
    public static final int CALL_STARTED = 3;
    public static final int SWITCH_CAMERA = 4;
    public static final int LOGIN_SUCCESSFUL = 5;
    public static final int END_RINGING = 6;
    public static final int END_CALLING = 7;
    public static final int WRONG_USERNAME_PASSWORD = 8;
    public static final int SIGNED_IN_FROM_ANOTHER_DEVICE = 9;
    public static final int WRONG_PORTAL_ADDRESS = 10;
    public static final int SIGN_OUT = 11;
    public static final int INVALID_LICENSE = 12;
    public static final int FIREWALL_PROBLEM = 13;
    public static final int DISPLAY_MESSAGE = 14;
    public static final int PRIVATE_CHAT = 15;
    public static final int INVITATION_RECIEVED = 16;

    /**
     * Resetting address here means a later initialize call must succeed again before address is
     * nonzero.
     */
    public void setHandler(Handler h)
    {
        hdlr = h;
        address = 0;
    }

    public native int Construct(String cafile, Activity pReferenceToActivity);


    /**
     * Construct's int result is widened into address. Success is reported only for a nonzero
     * handle.
     */
    public boolean initialize(String cafile, Activity pReferenceToActivity)
    {
        address = Construct(cafile, pReferenceToActivity);
        return (address != 0);
    }

    public native boolean Dispose();

    /**
     * Dispose's result is ignored and address is left unchanged.
     */
    public void uninitialize()
    {
        Dispose();
    }

    public native void Render();

    public native void RenderRelease();

    public native boolean StartMedia();

    public native void Resize(int w, int h);

    /**
     * The device name travels in Message.obj.
     */
    public void cameraSwitchCallback(String myDeviceName)
    {
        Message msg = Message.obtain();
        msg.obj = myDeviceName;
        msg.setTarget(hdlr);
        msg.what = SWITCH_CAMERA;
        msg.sendToTarget();
    }

    public native boolean LeaveConference();

    public native boolean SignOut();

    public native boolean CancelEnteringConference();

    public native boolean CancelLogin();

    /**
     * Unlike the other events, the text travels in a Bundle under the key "text", so the receiver
     * reads getData().getString("text") rather than obj.
     */
    public void messageBox(String s)
    {
        Bundle b = new Bundle();
        b.putString("text", s);
        Message m = Message.obtain();
        m.what = MSG_BOX;
        m.setData(b);
        m.setTarget(hdlr);
        m.sendToTarget();
    }


    public native void Login(String Username, String Password, String webcastURl);

    /**
     * directCall chooses the code: true sends CALL_RECEIVED and false sends INVITATION_RECIEVED.
     * Both carry the device name in obj.
     */
    public void callReceivedCallback(String myDeviceName, boolean directCall)
    {
        Message msg = Message.obtain();
        msg.obj = myDeviceName;
        msg.setTarget(hdlr);
        if (directCall)
        {
            Log.d(TAG, "Call received!");
            msg.what = CALL_RECEIVED;
        }
        else
        {
            Log.d(TAG, "invitation received!");
            msg.what = INVITATION_RECIEVED;
        }
        msg.sendToTarget();
    }


    public native void RejectIncomingCall();


    public native void AnswerIncomingCall();

    public void endCallingCallback()
    {
        Log.d(TAG, "End Calling!");
        Message msg = Message.obtain();
        msg.setTarget(hdlr);
        msg.what = END_CALLING;
        msg.sendToTarget();
    }

    public void callEndedCallback()
    {
        Log.d(TAG, "Call ended received!");
        Message msg = Message.obtain();
        msg.setTarget(hdlr);
        msg.what = CALL_ENDED;
        msg.sendToTarget();
    }


    public void callStartedCallback()
    {
        Log.d(TAG, "Call started received!");
        Message msg = Message.obtain();
        msg.setTarget(hdlr);
        msg.what = CALL_STARTED;
        msg.sendToTarget();
    }


    public native String[][] GetParticipants();

    public native void TouchEvent(int x, int y, int xActivity, int yActivity);


    /**
     * Sends END_RINGING with no payload.
     */
    public void endRingingCallback()
    {
        Log.d(TAG, "Call started received!");
        Message msg = Message.obtain();
        msg.setTarget(hdlr);
        msg.what = END_RINGING;
        msg.sendToTarget();
    }


    public void loginSuccessfulCallback()
    {
        Log.d(TAG, "Login Successful received!");
        Message msg = Message.obtain();
        msg.setTarget(hdlr);
        msg.what = LOGIN_SUCCESSFUL;
        msg.sendToTarget();
    }

    public void wrongUsernamePasswordCallback()
    {
        Log.d(TAG, "Wrong Username password !");
        Message msg = Message.obtain();
        msg.setTarget(hdlr);
        msg.what = WRONG_USERNAME_PASSWORD;
        msg.sendToTarget();
    }

    public void invalidLicenseCallback()
    {
        Log.d(TAG, "Invalid License !");
        Message msg = Message.obtain();
        msg.setTarget(hdlr);
        msg.what = INVALID_LICENSE;
        msg.sendToTarget();
    }

    public void firewallProblemCallback()
    {
        Log.d(TAG, "Firewall Problem !");
        Message msg = Message.obtain();
        msg.setTarget(hdlr);
        msg.what = FIREWALL_PROBLEM;
        msg.sendToTarget();
    }


    public void signedInFromAnotherDeviceCallback()
    {
        Log.d(TAG, "Signed in from another device !");
        Message msg = Message.obtain();
        msg.setTarget(hdlr);
        msg.what = SIGNED_IN_FROM_ANOTHER_DEVICE;
        msg.sendToTarget();
    }


    public void wrongPortalAddressCallback()
    {
        Log.d(TAG, "Wrong Portal Address !");
        Message msg = Message.obtain();
        msg.setTarget(hdlr);
        msg.what = WRONG_PORTAL_ADDRESS;
        msg.sendToTarget();
    }


    public void signOutCallback()
    {
        Log.d(TAG, "Sign Out !");
        Message msg = Message.obtain();
        msg.setTarget(hdlr);
        msg.what = SIGN_OUT;
        msg.sendToTarget();
    }


    /**
     * The int is boxed to an Integer in obj.
     */
    public void displayUserMessageCallback(int myMessage)
    {
        Log.d(TAG, "Display User Message: " + myMessage);
        Message msg = Message.obtain();
        msg.obj = myMessage;
        msg.setTarget(hdlr);
        msg.what = DISPLAY_MESSAGE;
        msg.sendToTarget();
    }


    /**
     * Only chatMessage reaches the handler; the sender URI and display name are not put into the
     * message.
     */
    public void privateChatCallback(String senderURI, String senderDisplayName, String chatMessage)
    {
        Log.d(TAG, "Private Chat ! ");
        Message msg = Message.obtain();
        msg.obj = chatMessage;
        msg.setTarget(hdlr);
        msg.what = PRIVATE_CHAT;
        msg.sendToTarget();
    }


    public native void SendPrivateChat(String senderURI, String senderDisplayName, String chatMessage);

    public native void EnableAllVideoStreams();

    public native void DisableAllVideoStreams();


    public native void EnableStatusBar(boolean statusBar);

    public native boolean ClientStarted();

    public native boolean SetInputDevices(int myDefaultCameraIndex, int myDefaultMicrophoneIndex, int myDefaultSpeakerIndex);

    public native void GetMicMutedOnServer();

    public native void SetForceMibevoProxy(boolean forceMibevoProxy);

    public native void SetOrientation(int degrees);

    public native void AutoStartCamera(boolean autoStart);

    public native void AutoStartMicrophone(boolean autoStart);


    public native void AutoStartSpeaker(boolean autoStart);


    public native void MuteCamera(boolean mute);


    public native void MuteMicrophone(boolean mute);


    public native void MuteSpeaker(boolean mute);


    public native void SetPreviewModeON(boolean previewModeON);


    public native void SetCameraDevice(int index);


    public native void SetMicrophoneDevice(int index);


    public native void SetWebProxySettings(String proxyAddress, String proxyPort, String proxyUsername, String proxyPassword);


    public native void SetEchoCancellation(boolean echoCancellationEnabled);

    public native void EnableVideoDock(boolean videoDock);

    public native void SetEchoRecomendation(boolean echoRecomendationEnabled, int tailTime, int tailType);

    public native void SetMicVolume(int volume);

    public native int GetAudioFrame(byte[] data_, int micAudioSampleRate, int micNumberOfChannels, int size, int numSamples);

    public native int SendAudioFrame(byte[] arg, int size, int sampleRate, int channels, int timeStamp);

    public native int SendVideoFrame(byte[] data_, String userAgent, int Width, int Height, int Size, boolean FrontCamera);



    /**
     * Runs on the thread-pool executor, so the timer does not queue behind other AsyncTasks on the
     * default serial executor.
     */
    public static void killApplication()
    {
        new KillApplicationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Waits up to onPauseAppKillingThreshold for keepMeLive to become true. If it never does, the
     * task finishes the foreground activity and kills the process.
     */
    private static class KillApplicationTask extends AsyncTask<Void, Void, Boolean>
    {

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Clears the flag first, so only a keepApplicationLive call made after this point can
            // cancel the kill.
            keepMeLive = false;
            long startTime = System.currentTimeMillis();
            long endTime;

            while (!keepMeLive)
            {

                endTime = System.currentTimeMillis();

                // Checked about once a second. With the 10000 ms threshold, the loop returns true
                // after roughly 10 to 11 seconds unless keepMeLive is set.
                if (endTime - startTime > MibevoSampleApplication.onPauseAppKillingThreshold)
                    return true;
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    //nothing happens
                }

            }

            // Reached only when keepMeLive became true, which leaves the process running.
            return false;
        }


        @Override
        protected void onPostExecute(Boolean resultBoolean)
        {
            // Runs on the main thread, and foregroundActivity must be non-null when the threshold
            // expires.
            if (resultBoolean)
            {
                //if we want to shutdown the application ...
                foregroundActivity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }

        }
    }


    /**
     * Blocks the caller while setting keepMeLive every 200 ms until more than 800 ms have passed,
     * about five passes. Setting it repeatedly also cancels a kill task that starts during this
     * window, because that task clears the flag when it begins.
     */
    public static void keepApplicationLive()
    {
        long startTime = System.currentTimeMillis();
        long endTime;
        do
        {
            keepMeLive = true;
            try
            {
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
                //nothing happens
            }

            endTime = System.currentTimeMillis();
        }
        while ((endTime - startTime) <= 800);
    }


    @Override
    public void onCreate()
    {

        // Assigned before super.onCreate, so getInstance works as soon as the application is
        // created.
        instance = this;
        // Sends every uncaught exception, on any thread, to handleUncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable ex)
            {
                handleUncaughtException(thread, ex);
            }
        });

        // Turns off HTTP keep-alive for java.net HTTP connections across the process.
        System.setProperty("http.keepAlive", "false");


        super.onCreate();
    }

    /**
     * Records and prints the exception, then starts an activity for the action
     * "com.calvotra.SEND_LOG". FLAG_ACTIVITY_NEW_TASK is needed because an Application context has
     * no task of its own. The process then exits with status 1, so the rest of the crashed
     * thread's work does not run.
     */
    public void handleUncaughtException(Thread thread, Throwable e)
    {
        this.lastThrownException = e;
        e.printStackTrace();

        Intent intent = new Intent();
        intent.setAction("com.calvotra.SEND_LOG");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        System.exit(1);
    }


    /**
     * Sets the standard http proxy system properties and installs a process-wide default
     * Authenticator. That Authenticator answers any authentication request with these credentials.
     * System.setProperty throws on a null value, so none of the four arguments may be null.
     */
    public void setManualProxySettings(final String hostAddress, String port, final String proxyUsername, final String proxyPassword)
    {
        System.setProperty("http.proxyHost", hostAddress);
        System.setProperty("http.proxyPort", port);
        System.setProperty("http.proxyUser", proxyUsername);
        System.setProperty("http.proxyPassword", proxyPassword);

        Authenticator.setDefault(new Authenticator()
        {
            @Override
            public PasswordAuthentication getPasswordAuthentication()
            {
                return new PasswordAuthentication(proxyUsername, proxyPassword.toCharArray());
            }
        });

    }

}
