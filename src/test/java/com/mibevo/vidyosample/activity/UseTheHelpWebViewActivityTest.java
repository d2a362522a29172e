/*
 * Joins room 1001 as a guest with no PIN, opens quick help through the conference screen's
 * more-functions menu, and checks which URL the help web view loaded.
 */
package com.mibevo.vidyosample.activity;

import static com.mibevo.vidyosample.activity.JoinConferenceActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UseTheHelpWebViewActivityTest {

	@Test
	public void quickHelpOpensTheHelpPage() {
		Stands.portal();
		JoinConferenceLoginActicityTest.guestJoin("1001", "");
		// tap is shared with JoinConferenceActivityTest.
		tap(R.id.morefunction);
		tap(R.id.quick_help_btn);

		UseTheHelpWebViewActivity help = Stands.open(UseTheHelpWebViewActivity.class);
		// getLastLoadedUrl is the shadow web view's record of the last URL it was asked to load.
		assertEquals("http://docs.example/conference/help/iphone/iphone.htm",
				shadowOf((WebView) help.findViewById(R.id.use_help_webview)).getLastLoadedUrl());
	}
}
