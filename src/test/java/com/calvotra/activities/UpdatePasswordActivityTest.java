/*
 * Checks the change-password screen against the portal. A wrong old password brings its error
 * dialog; then the right one changes the stored password, shows the signed-out dialog and returns
 * to sign-in.
 */
package com.calvotra.activities;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordActivityTest {

	/**
	 * Enters the new password twice so the confirmation matches, then taps save; the portal
	 * answers later, so callers wait for the dialog.
	 */
	private static void change(UpdatePasswordActivity screen, String old, String password) {
		Stands.type(screen, R.id.old_password_edit, old);
		Stands.type(screen, R.id.new_password_edit, password);
		Stands.type(screen, R.id.confirm_new_password_edit, password);
		Stands.click(screen, R.id.save_new_password_button);
	}

	/** Waits for a dialog showing that text and returns it. */
	private static Dialog dialog(String text) {
		// A dialog counts only while it is showing and its description equals the text, so a
		// dismissed earlier dialog with other text never ends the wait.
		Stands.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_description)).getText().toString()));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void changePasswordAnswers401And200WithTheirDialogs() {
		Portal portal = Stands.portal();
		LoginActivityTest.signIn("bob", "bobpassword");
		UpdatePasswordActivity update = Stands.open(UpdatePasswordActivity.class);

		change(update, "notmypass1", "bobpass2024");
		dialog(update.getString(R.string.change_user_pass_wrong_oldpass_dialog_message)).findViewById(R.id.confirm_button).performClick();

		change(update, "bobpassword", "bobpass2024");
		dialog(update.getString(R.string.dialog_password_changed_signed_out_desc)).findViewById(R.id.confirm_button).performClick();
		// Reads under the portal's lock because its server threads change member data.
		synchronized (portal) {
			assertEquals("bobpass2024", portal.member("bob").password);
		}
		Stands.waitForStart(LoginActivity.class);
	}
}
