/*
 * Robolectric tests of the sign-in screen. They cover the visible form, good and wrong
 * credentials, field validation, the remembered login offered as a suggestion, the language
 * switch, and the update check on first start.
 */
package com.calvotra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.calvotra.utilities.ALWrapper;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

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
		assertFalse(login.findViewById(R.id.serverAdress).isShown()); // the sample's VIP form
		assertFalse(login.findViewById(R.id.viplogin_btn).isShown());
	}

	/**
	 * Shared with other test classes. It takes a portal from Stands.portal(), fills server, user
	 * and password, and returns right after the click, so callers wait for home or a dialog
	 * themselves.
	 */
	public static LoginActivity signIn(String user, String password) {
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
		// The latest dialog must exist, be showing and carry exactly the wrong-credentials text;
		// null is checked first because no dialog may exist yet.
		Stands.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& wrong.equals(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_description)).getText().toString()));
	}

	@Test
	public void signInChecksItsFieldsAndKeepsTheLoginForSuggestions() {
		Stands.portal();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Stands.type(login, R.id.vidyoportal_edit, "portal.example");
		// A space in the user name plus an empty password produce two field errors at once. The
		// expected texts pass through ALWrapper.getString before comparison.
		Stands.type(login, R.id.username_edit, "al ice");
		Stands.click(login, R.id.login_button);

		assertEquals(ALWrapper.getString(login.getString(R.string.error_field_required_fa)).toString(),
				((EditText) login.findViewById(R.id.password_edit)).getError().toString());
		assertEquals(ALWrapper.getString(login.getString(R.string.error_invalid_username_fa)).toString(),
				((EditText) login.findViewById(R.id.username_edit)).getError().toString());

		Stands.type(login, R.id.username_edit, "alice");
		Stands.type(login, R.id.password_edit, "alice2024");
		// Remember is ticked, so this successful login is kept and offered on the next sign-in
		// screen.
		Stands.click(login, R.id.login_remember);
		Stands.click(login, R.id.login_button);
		Stands.waitForStart(UserActivity.class);

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// After clear_btn_2, typing the prefix "po" must leave exactly one suggestion, the server
		// stored above.
		Stands.click(again, R.id.clear_btn_2);
		Stands.type(again, R.id.vidyoportal_edit, "po");
		AutoCompleteTextView server = (AutoCompleteTextView) again.findViewById(R.id.vidyoportal_edit);
		Stands.waitFor(() -> server.getAdapter().getCount() == 1);
		server.showDropDown();
		ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		// Picking the suggestion fills both the server field and the remembered user name.
		suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);

		assertEquals("portal.example", server.getText().toString());
		assertEquals("alice", ((EditText) again.findViewById(R.id.username_edit)).getText().toString());
	}

	@Test
	public void languageSwitchRestartsInEnglishAndBackInPersian() {
		Stands.portal();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// Tapping the chooser finishes this screen and starts a new LoginActivity in the other
		// language. Toggling twice returns to Persian.
		Stands.click(login, R.id.login_page_language_chooser_container);
		LoginActivity english = Stands.open(LoginActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("Sign in", ((Button) english.findViewById(R.id.login_button)).getText().toString());

		Stands.click(english, R.id.login_page_language_chooser_container);
		LoginActivity persian = Stands.open(LoginActivity.class);
		// The Persian label is not pinned; the test only checks that it is no longer the English
		// one.
		assertTrue(!"Sign in".equals(((Button) persian.findViewById(R.id.login_button)).getText().toString()));
	}

	/** The app's first screen in a new process, its update check still to come. */
	private static LoginActivity firstStart() throws Exception {
		// The static flag is private, so reflection sets it. The next LoginActivity then runs the
		// update check as in a new process.
		java.lang.reflect.Field first = LoginActivity.class.getDeclaredField("enteredAppFirstTime");
		first.setAccessible(true);
		first.set(null, true);
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void firstStartOffersOnlyANewerVersion() throws Exception {
		portal.Portal portal = Stands.portal();
		firstStart();
		// Waits until no thread whose class name starts with the updater's Util class name
		// remains, which means the first check has ended. It then runs posted main-looper work
		// before checking that no dialog appeared.
		Stands.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(com.evtevel.android.appupdater.Util.class.getName())));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null);

		// Raising the portal's update value makes it offer a newer version, so the second first
		// start must show the update dialog.
		portal.update = 2;
		LoginActivity login = firstStart();
		Stands.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(login.getString(R.string.update_title_fa), org.robolectric.Shadows
				.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
