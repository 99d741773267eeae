package com.minoza.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.minoza.app.controls.ScreenText;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers shared by the job tests. */
public class Jobs {

	/** Delivers what the main looper holds until the engine has no request in progress (bounded). */
	public static void settle() throws Exception {
		// At most 200 rounds of 50 ms, about 10 s.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// It leaves only once a service is bound, nothing is in progress, and at least three
			// rounds have run, so requests posted by the first delivered messages get to start.
			if (MinoZa.getNetService() != null && !MinoZa.getNetService().isRequestInProgress() && i > 2)
				break;
			Thread.sleep(50);
		}
		// One more round delivers the callbacks of the last finished request.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(View v) throws Exception {
		v.performClick();
		settle();
	}

	/** The message of the newest alert dialog that is showing, or null. */
	public static String alertText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog counts as none.
		if (dialog == null || !dialog.isShowing())
			return null;
		TextView message = dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/**
	 * Signs in through the app's own SigninActivity (it stores userInfo, loginEmail and loginConfirmed1 as the app does).
	 * Returns the screen: finishing on success, else showing its alert (alertText()).
	 */
	public static SigninActivity signIn(String email, String password) throws Exception {
		SigninActivity activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
		activity.mLogin.setText(email);
		activity.mPassword.setText(password);
		// The alert shown before the tap, so a newer one can be told apart.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The first ImageButton under mParent is the sign-in button.
		for (int i = 0; i < activity.mParent.getChildCount(); i++)
			if (activity.mParent.getChildAt(i) instanceof ImageButton) {
				activity.mParent.getChildAt(i).performClick();
				break;
			}
		awaitOutcome(activity, before);
		return activity;
	}

	/** Waits (bounded) for a screen's own background task: it finishes or shows an alert newer than before. */
	public static void awaitOutcome(Activity activity, AlertDialog before) throws Exception {
		// Stops as soon as the screen finishes or any alert other than before shows.
		for (int i = 0; i < 200 && !activity.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		settle();
	}

	/** Idles the main looper until done holds (bounded, about 10 s): for work on the app's own threads. */
	public static void until(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Fails the test if done still does not hold after about 10 s.
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/** Starts the screen as the launcher would and lets its first work finish. */
	public static <T extends Activity> T launch(Class<T> screen) throws Exception {
		T activity = Robolectric.buildActivity(screen).setup().get();
		settle();
		return activity;
	}

	/** Opens the screen the given one started last (it must have started one) and lets its first work finish. */
	public static Activity follow(Activity from) throws Exception {
		Intent next = nextStarted(from);
		// The class named by the intent must be an Activity, or asSubclass throws.
		Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		settle();
		return activity;
	}

	/** Hands the finished screen's result back to the screen that started it. */
	public static void back(Activity to, Activity finished) {
		// The finished screen's own intent is the one the starter sent, which is how Robolectric
		// finds the request code.
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first shown view whose own text is text: a TextView, or the app's drawn controls (label fields). Null if none. */
	public static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	static View find(View v, String text) {
		// A hidden view hides its whole subtree, so it is searched no further.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// Depth first, a parent before its children: the first match in layout order wins.
		if (ScreenText.own(v).contains(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The next activity the given one started, or null. */
	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
