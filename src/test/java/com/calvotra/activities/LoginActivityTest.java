package com.calvotra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.mibevo.vidyosample.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void signInScreenShowsItsForm() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		assertEquals(View.VISIBLE, login.findViewById(R.id.vidyoportal_edit).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.username_edit).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.password_edit).getVisibility());
		assertTrue(((Button) login.findViewById(R.id.login_button)).getText().length() > 0);
		assertTrue(login.findViewById(R.id.login_button).isEnabled());
	}
}
