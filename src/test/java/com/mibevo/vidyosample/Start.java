/*
 * Runs as a test that lists what each launcher screen shows. It starts the portal, finds every
 * activity the app declares for the launcher, and builds each one as the launcher would. It then
 * prints the visible text views depth-first, indented by nesting level.
 */
package com.mibevo.vidyosample;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the portal stand-in and the app as its launcher does, and prints what each launcher screen shows: mvn test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Stands.portal();
		// Limiting the intent to the app's own package keeps other apps' launcher activities out
		// of the query.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo launcher : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
			// Each activity gets a copy of the main intent addressed to its class, so it sees the
			// same action and category a launcher start would give.
			Activity activity = Robolectric.buildActivity(type, new Intent(main).setClassName(RuntimeEnvironment.getApplication(), type.getName())).setup().get();
			ShadowLooper.idleMainLooper();
			System.out.println("== " + type.getName());
			print(activity.getWindow().getDecorView(), "");
		}
	}

	static void print(View view, String indent) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// An entry name is looked up only for ids in the app's resource package (top byte 0x7f);
		// framework ids and generated ids print an empty name.
		String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
		// A text view is printed if it has text or a hint, and the hint follows in brackets.
		if (view instanceof TextView && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null))
			System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": " + ((TextView) view).getText()
					+ (((TextView) view).getHint() != null ? " [" + ((TextView) view).getHint() + "]" : ""));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
