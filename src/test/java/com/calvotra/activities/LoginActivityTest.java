package com.calvotra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

	static LoginActivity signIn(String user, String password) {
		Stands.portal();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Stands.type(login, R.id.vidyoportal_edit, "portal.example");
		Stands.type(login, R.id.username_edit, user);
		Stands.type(login, R.id.password_edit, password);
		Stands.click(login, R.id.login_button);
		return login;
	}

	@Test
	public void goodCredentialsReachHome() {
		signIn("alice", "alice2024");

		Stands.waitForStart(UserActivity.class);
	}

	@Test
	public void wrongPasswordShowsItsDialog() {
		LoginActivity login = signIn("alice", "wrong2024");

		String wrong = login.getString(R.string.dialog_login_wrong_username_password_error_desc_fa);
		Stands.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& wrong.equals(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_description)).getText().toString()));
	}
}
