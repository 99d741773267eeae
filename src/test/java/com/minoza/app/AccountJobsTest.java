/*
 * Drives the account screens through Robolectric the way a user would. It taps image buttons found
 * by their position, fills fields, and follows each started activity with the Jobs helpers. It
 * then checks alerts, activity results and what AppPreferences stored. Sign-up and sign-in go
 * through the bound network service to the server the tests run against, so each network step
 * waits with Jobs.awaitOutcome, settle or until before anything is asserted.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.minoza.app.model.ModelUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs J1-J4: sign up, sign in (e-mail and Facebook), password request, profile edit and log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Resolves the string resource, so assertions compare against the same text the app shows
	 * rather than a copied literal.
	 */
	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * A new AppPreferences over the test application on each call; it reads back what the
	 * activities stored, such as the loginConfirmed1 flag and the user info.
	 */
	static AppPreferences prefs() {
		return new AppPreferences(RuntimeEnvironment.getApplication());
	}

	/** The n-th image button of a screen, in screen order. */
	static View imageButton(View v, int n) {
		// The search is depth-first with each parent before its children, so index 0 is the first
		// image button in layout order. An index past the number found makes ArrayList.get throw
		// IndexOutOfBoundsException.
		List<View> found = new ArrayList<View>();
		collect(v, found);
		return found.get(n);
	}

	/**
	 * The view is added before its children are visited, which keeps the pre-order that the index
	 * in imageButton relies on.
	 */
	static void collect(View v, List<View> out) {
		if (v instanceof ImageButton)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void j1SignUpWithEmail() throws Exception {
		// Setup runs the full lifecycle; the first image button starts the sign-up screen, which
		// follow runs and returns.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Jobs.click(imageButton(welcome.mParent, 0));
		SignupFirstActivityNew first = (SignupFirstActivityNew) Jobs.follow(welcome);

		// The address has no '@', so the submit must stop at the invalid-email alert and start no
		// next screen.
		first.mEmail.setText("new.driver.example.com");
		first.mPassword1.setText("wheels9");
		first.mPassword2.setText("wheels9");
		Jobs.click(imageButton(first.mParent, 0));
		assertEquals(text(R.string.alert_invalid_email), Jobs.alertText());
		assertNull(Jobs.nextStarted(first));

		// nanoTime makes the address new to the server, so this sign-up is not refused as a
		// repeat, the case checked at the end of the test.
		String email = "new.driver." + System.nanoTime() + "@example.com";
		first.mEmail.setText(email);
		Jobs.click(imageButton(first.mParent, 0));
		// peek leaves the intent queued for Jobs.follow; it is kept to deliver the result back to
		// first and to rebuild the second screen later.
		Intent toSecond = shadowOf(first).peekNextStartedActivity();
		SignupSecondActivity second = (SignupSecondActivity) Jobs.follow(first);
		// the service is unbound for a moment: the user is told and may submit again
		ServiceConnection bind = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
		// The binder is taken before the disconnect so that the same service can be reconnected
		// after the failed attempt.
		IBinder service = MinoZa.getNetService().asBinder();
		bind.onServiceDisconnected(null);
		submit(second);
		assertEquals(text(R.string.alert_signup_failed), Jobs.alertText());
		// The submit button, the form's last child, must be enabled again after the failure so the
		// user can retry.
		assertTrue(second.mParent.getChildAt(second.mParent.getChildCount() - 1).isEnabled());
		bind.onServiceConnected(null, service);
		// The latest dialog before submitting lets awaitOutcome tell a new alert from the earlier
		// failure alert.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		submit(second);
		Jobs.awaitOutcome(second, before);

		assertTrue(second.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
		ModelUserInfo user = prefs().getUserInfo();
		assertEquals(email, user.getEmail());
		assertEquals("Nora", user.getFirstName());
		assertTrue(prefs().getBoolean("loginConfirmed1"));
		// Delivering RESULT_OK for the sign-up request must make the first screen finish as well.
		shadowOf(first).receiveResult(toSecond, Activity.RESULT_OK, null);
		assertTrue(first.isFinishing());

		// The same e-mail again is refused by the server: the screen stays with its alert.
		SignupSecondActivity again = Robolectric.buildActivity(SignupSecondActivity.class, toSecond).setup().get();
		before = ShadowAlertDialog.getLatestAlertDialog();
		submit(again);
		Jobs.awaitOutcome(again, before);
		assertFalse(again.isFinishing());
		assertEquals(text(R.string.alert_signup_failed), Jobs.alertText());
	}

	/** Fills the required fields and taps submit: the last view of the form (as ProfileActivity's log-out button). */
	static void submit(SignupSecondActivity second) {
		// The fields are set again on every call, so a retry after a failure sends the same data.
		second.mFirstName.setText("Nora");
		second.mLastName.setText("Vance");
		second.mAddress1.setText("9 Elm Street");
		second.mZip.setText("90210");
		second.mPhone.setText("555-555-0199");
		second.mParent.getChildAt(second.mParent.getChildCount() - 1).performClick();
	}

	@Test
	public void j2SignInWithEmail() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Index 1 on the welcome screen leads to sign-in; only the target class is checked, and
		// the attempts below use Jobs.signIn.
		Jobs.click(imageButton(welcome.mParent, 1));
		Intent toSignin = Jobs.nextStarted(welcome);
		assertEquals(SigninActivity.class.getName(), toSignin.getComponent().getClassName());

		// Wrong password: the screen stays open, the authentication alert shows and the login flag
		// stays false.
		SigninActivity wrong = Jobs.signIn("sam@example.com", "drive23");
		assertFalse(wrong.isFinishing());
		assertEquals(text(R.string.alert_authentication_failed), Jobs.alertText());
		assertFalse(prefs().getBoolean("loginConfirmed1"));

		// sServerUrl is static, so it is restored in finally; otherwise the unreachable address
		// would leak into later tests.
		String server = MinoZa.sServerUrl;
		MinoZa.sServerUrl = "http://localhost:1"; // the server cannot be reached: the user is told
		try {
			assertFalse(Jobs.signIn("sam@example.com", "drive22").isFinishing());
			assertEquals(text(R.string.alert_signup_failed), Jobs.alertText());
		} finally {
			MinoZa.sServerUrl = server;
		}

		SigninActivity signin = Jobs.signIn("sam@example.com", "drive22");
		assertTrue(signin.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signin).getResultCode());
		assertEquals("Sam", prefs().getUserInfo().getFirstName());
		assertTrue(prefs().getBoolean("loginConfirmed1"));
		// Passing the successful sign-in result back must close the welcome screen.
		shadowOf(welcome).receiveResult(toSignin, Activity.RESULT_OK, null);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void j2FacebookLogIn() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// With no facebook.* system properties set, the tap opens nothing and the welcome screen
		// stays.
		Jobs.click(imageButton(welcome.mParent, 2));
		assertFalse(welcome.isFinishing());
		assertNull(Jobs.nextStarted(welcome));

		String email = "fb." + System.nanoTime() + "@example.com";
		// These properties hold the account values that the profile screen is later expected to
		// show; they are cleared in finally so no other test sees them.
		System.setProperty("facebook.email", email);
		System.setProperty("facebook.first_name", "Lena");
		System.setProperty("facebook.last_name", "Brook");
		try {
			imageButton(welcome.mParent, 2).performClick();
			Jobs.awaitOutcome(welcome, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			System.clearProperty("facebook.email");
			System.clearProperty("facebook.first_name");
			System.clearProperty("facebook.last_name");
		}
		assertTrue(welcome.isFinishing());
		assertTrue(prefs().getBoolean("loginConfirmed1"));
		// After this login the welcome screen has opened the profile, with an alert asking the
		// user to complete it and the fields filled from those properties.
		ProfileActivity profile = (ProfileActivity) Jobs.follow(welcome);
		assertEquals(text(R.string.alert_update_profile), Jobs.alertText());
		assertEquals(email, profile.mEmail.getText().toString());
		assertEquals("Lena", profile.mFirstName.getText().toString());
	}

	@Test
	public void j3PasswordRequest() throws Exception {
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
		signin.mLogin.setText("jane@example.com");
		// Index 1 on the sign-in screen requests a password for the entered login; the alert shows
		// at once.
		Jobs.click(imageButton(signin.mParent, 1));
		assertEquals(text(R.string.alert_password_sent_to_email), Jobs.alertText());
		Jobs.until(() -> TestMinoZa.sServer.getPasswordMails().contains("jane@example.com")); // sent without waiting for the answer
	}

	@Test
	public void j4ProfileEditAndLogOut() throws Exception {
		// Signing in first sets loginConfirmed1, so after settle the launcher screen starts
		// nothing.
		assertTrue(Jobs.signIn("jane@example.com", "secret1").isFinishing());
		BrowseDivisionActivity browse = Robolectric.buildActivity(BrowseDivisionActivity.class).setup().get();
		Jobs.settle();
		assertNull(Jobs.nextStarted(browse));
		// Menu item 3 opens the profile screen.
		shadowOf(browse).clickMenuItem(3);
		Intent toProfile = Jobs.nextStarted(browse);
		assertEquals(ProfileActivity.class.getName(), toProfile.getComponent().getClassName());
		ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, toProfile).setup();
		ProfileActivity profile = controller.get();
		assertEquals("Westbrook", profile.mCity.getText().toString());
		profile.mCity.setText("Harbor City");
		// Tapping the profile form's last view saves the edited city, clears loginConfirmed1 and
		// finishes; the controller is taken through destroy before preferences are read.
		Jobs.click(profile.mParent.getChildAt(profile.mParent.getChildCount() - 1));
		assertTrue(profile.isFinishing());
		controller.pause().stop().destroy();
		assertEquals("Harbor City", prefs().getUserInfo().getCity());
		assertFalse(prefs().getBoolean("loginConfirmed1"));

		// Handing the profile's result back to the browse screen must send the logged-out user to
		// the welcome screen.
		shadowOf(browse).receiveResult(toProfile, shadowOf(profile).getResultCode(), null);
		assertEquals(WelcomeActivity.class.getName(), Jobs.nextStarted(browse).getComponent().getClassName());
	}
}
