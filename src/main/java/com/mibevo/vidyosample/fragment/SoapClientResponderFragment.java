/*
 * Base fragment that hands a SOAP request to SoapClientService through an Intent and gets the
 * reply back through its own ResultReceiver. Subclasses implement onRestClientResult, which
 * receives the service's result code and the result string. The fragment is retained, so the same
 * receiver object stays valid while the activity is recreated. requestData only works while the
 * fragment is attached to an activity.
 */
package com.mibevo.vidyosample.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.mibevo.vidyosample.service.SoapClientService;

public abstract class SoapClientResponderFragment extends Fragment {
    
    /**
     * The Handler binds to the thread that builds the fragment, normally the main thread, so
     * onRestClientResult runs there.
     */
    protected final ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A missing bundle or a missing result key reaches the subclass as an empty string,
            // together with the service's result code.
            if (resultData == null || !resultData.containsKey("com.americanwell.android.restws.SOAP_RESULT")) {
                onRestClientResult(resultCode, "");
            } else {
                String result = resultData.getString("com.americanwell.android.restws.SOAP_RESULT");
                onRestClientResult(resultCode, result);
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance means resultReceiver, which was already passed to the service,
        // still points at a live fragment after recreation.
        setRetainInstance(true);
    }
    
    public abstract void onRestClientResult(int resultCode, String result);
    
    public void requestData(String uri,String SOAPAction,String SOAPBody,String Authorization, int httpVerb, Bundle parameters) {
        Activity activity = getActivity();
        // When detached there is no Context to start the service, so the request is dropped
        // without any callback.
        if (activity != null) {
            Intent intent = new Intent(activity, SoapClientService.class);
            intent.setData(Uri.parse(uri));
            intent.putExtra("Authorization", Authorization);
            intent.putExtra("SOAPAction", SOAPAction);
            intent.putExtra("SOAPBody", SOAPBody);
            intent.putExtra("com.americanwell.android.restws.EXTRA_HTTP_VERB", httpVerb);
            intent.putExtra("com.americanwell.android.restws.EXTRA_PARAMS", parameters);
            // The service needs this receiver to report back; without it onRestClientResult would
            // never be called.
            intent.putExtra("com.americanwell.android.restws.RESULT_RECEIVER", resultReceiver);
            activity.startService(intent);
        }
    }
        
}
