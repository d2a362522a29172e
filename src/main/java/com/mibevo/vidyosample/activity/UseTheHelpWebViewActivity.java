/*
 * Displays a help page inside a WebView. onCreate inflates the layout, registers the activity
 * through Configure.addActivity, turns on JavaScript, loads a fixed page and installs
 * LinWebViewClient so that every link the page follows opens in this same view.
 */
package com.mibevo.vidyosample.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.util.Configure;

public class UseTheHelpWebViewActivity extends Activity {

	private static final String TAG = "UseTheHelpWebViewActivity";


	private WebView mWebView;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_the_help_webview);
		Configure.addActivity(this);

    	WebView webview = (WebView) findViewById(R.id.use_help_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // 加载需要显示的网页
        webview.loadUrl("http://docs.example/conference/help/iphone/iphone.htm");
        // 设置web视图客户端
        webview.setWebViewClient(new LinWebViewClient());
        
        
	}


	
	private class LinWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
