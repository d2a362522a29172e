package com.mibevo.vidyosample.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import com.mibevo.vidyosample.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Test
	public void hubShowsItsTwoButtons() {
		LoadingActivity hub = Robolectric.buildActivity(LoadingActivity.class).setup().get();

		assertEquals("加入会议", ((Button) hub.findViewById(R.id.join_metting_btn)).getText().toString());
		assertEquals("VIP登录", ((Button) hub.findViewById(R.id.viplogin_btn)).getText().toString());
	}

	@Test
	public void invitationLinkFillsTheGuestForm() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mibevo://http//conference.example:8080/?confid=1234"));
		LoadingActivity hub = Robolectric.buildActivity(LoadingActivity.class, link).setup().get();

		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(JoinConferenceLoginActicity.class.getName(), next.getComponent().getClassName());
		JoinConferenceLoginActicity form = Robolectric.buildActivity(JoinConferenceLoginActicity.class, next).setup().get();
		assertEquals("1234", ((EditText) form.findViewById(R.id.metNum)).getText().toString());
		assertEquals("http://conference.example:8080", ((EditText) form.findViewById(R.id.metAddress)).getText().toString());
	}
}
