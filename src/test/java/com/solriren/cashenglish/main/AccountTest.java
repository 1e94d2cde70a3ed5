/*
 * Drives the app's account screens under Robolectric as a user would: sign-up, email and Facebook
 * login, password reset and change, and log-out, against the server object and AppState. Helpers
 * find views by their visible text, by their background picture or by field order, and follow each
 * startActivity by building the next activity from the intent the app sent. Replies from the
 * server arrive after a tap, so results that need one are polled with waitUntil, while checks the
 * screen makes itself are asserted at once. Each test checks the screen as well as the server's
 * stored user and AppState's token and prefs.
 */
package com.solriren.cashenglish.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.facebook.AccessToken;
import com.solriren.cashenglish.AppTestBase;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.ChangePwdActivity;
import com.solriren.cashenglish.main.activity.LoginActivity;
import com.solriren.cashenglish.main.activity.MainActivity;
import com.solriren.cashenglish.main.activity.SettingsActivity;
import com.solriren.cashenglish.main.activity.SignupActivity;
import com.solriren.cashenglish.stub.User;
import com.solriren.cashenglish.util.AppState;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs from the login overlay and the settings screen, and the input and server checks of those screens. */
public class AccountTest extends AppTestBase {
	/**
	 * Controller of the MainActivity last started by launch, null until launch runs; backOnMain
	 * and the log-out test drive its lifecycle through it.
	 */
	private ActivityController<MainActivity> main;

	/** The Facebook stand-in keeps its login in a static field, which outlives a test. */
	@Before
	@After
	public void noFacebookLogin() {
		// Runs both before and after each test, so no test starts with a token left by another.
		AccessToken.setCurrentAccessToken(null);
	}

	// ---- helpers ----

	/** Starts MainActivity from the launcher intent and keeps its controller, to pause and resume it. */
	private MainActivity launch() {
		// Uses the package's launcher intent rather than a bare one, so MainActivity starts as it
		// does from the home screen.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Robolectric's setup runs create, start, post-create, resume and visible, so the activity
		// is already on screen when it is returned.
		main = Robolectric.buildActivity(MainActivity.class, launch).setup();
		return main.get();
	}

	/** Waits for the user and the cards (the attendance reply): a reply landing later changes the cards under the next MainActivity. */
	private MainActivity launchSignedIn(String email) {
		signedIn(email);
		MainActivity activity = launch();
		// homeCards.size() > 1 is the sign used for the cards having loaded, so the wait passes
		// only once the user and the cards are both in.
		waitUntil("the user and the cards to load", () -> AppState.getInstance().currentUser != null && AppState.getInstance().homeCards.size() > 1);
		return activity;
	}

	/** Taps the first view showing this text that reacts to a tap (itself or the row holding it), as a user does. */
	private static void tap(View root, String text) {
		View view = tappable(root, text, false);
		// The failure message lists the screen's texts, so a missed lookup shows what was there
		// instead.
		assertNotNull(text + " not tappable in " + texts(root), view);
		// Climbs from the matched text to the nearest ancestor with a listener; one always exists,
		// because tappable matches text only inside a view that has one.
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
	}

	/** The first visible view with this text inside a view that has a click listener (or having one itself). */
	private static View tappable(View view, String text, boolean inTappable) {
		// A hidden view hides its whole subtree, so nothing under it is matched.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// The flag carries down the tree: once any ancestor has a click listener, every text below
		// it counts as tappable.
		boolean here = inTappable || view.hasOnClickListeners();
		// Text is compared after trim, so padding spaces do not stop a match; buttons and fields
		// are TextViews too and can match.
		if (view instanceof android.widget.TextView && here
				&& text.equals(((android.widget.TextView) view).getText().toString().trim()))
			return view;
		// The walk is depth-first in child order, so the first match in layout order wins.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = tappable(((ViewGroup) view).getChildAt(i), text, here);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	/** The visible text fields, top to bottom. */
	private static List<EditText> fields(View root) {
		List<EditText> out = new ArrayList<>();
		// Hidden views and their children are skipped, so a field switched off by a step, as on
		// sign-up's second step, is not counted.
		if (root.getVisibility() != View.VISIBLE)
			return out;
		// A field is added before its children are searched, so the list keeps the tree's order.
		if (root instanceof EditText)
			out.add((EditText) root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(fields(((ViewGroup) root).getChildAt(i)));
		return out;
	}

	private static void type(Activity activity, String... values) {
		List<EditText> found = fields(activity.getWindow().getDecorView());
		// The number of values must equal the number of visible fields, so a screen with an extra
		// or a missing field fails here instead of having the wrong field filled.
		assertEquals(values.length, found.size());
		for (int i = 0; i < values.length; i++)
			found.get(i).setText(values[i]);
	}

	/** Starts the screen the activity's last startActivity asked for. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
		// can be followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The new activity is built from the very intent the app sent, so its extras reach it as
		// they would in the app.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The settings gear on the main screen has no text: found by its picture. */
	private static SettingsActivity openSettings(MainActivity activity) {
		View gear = withBackground(activity.getWindow().getDecorView(), activity.getDrawable(R.drawable.btn_main_settings).getConstantState());
		assertNotNull("settings button", gear);
		gear.performClick();
		// The gear's click must have started SettingsActivity, or next fails.
		return next(activity, SettingsActivity.class);
	}

	private static View withBackground(View root, Object state) {
		// Drawables loaded from the same resource share one ConstantState, so an identity check
		// finds the view showing this picture.
		if (root.getBackground() != null && root.getBackground().getConstantState() == state)
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withBackground(((ViewGroup) root).getChildAt(i), state);
				if (found != null)
					return found;
			}
		return null;
	}

	private static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a latest dialog that is still showing counts; a dismissed one, or none at all,
		// gives an empty list, so contains checks simply fail.
		return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : List.of();
	}

	private static View dialogView() {
		// Requires that some dialog has been shown; with none, getLatestDialog gives null and this
		// call throws.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The user whose token the app now holds. */
	private User signedInUser() {
		// The token is looked up on the server, so tests can compare the result by identity with
		// server.user(...).
		return server.userByToken(AppState.getInstance().getAccessToken());
	}

	/** Back on the main screen after a login screen closed: it loads the user the stored token names. */
	private void backOnMain() {
		// Pausing and resuming main replays what happens when the login screen on top of it
		// closes.
		main.pause().resume();
		waitUntil("the user to load", () -> AppState.getInstance().currentUser != null);
		// "Email Login" is one of the overlay's texts, so its absence shows the overlay was hidden
		// once the user loaded.
		assertFalse("overlay hidden", screenTexts(main.get()).contains("Email Login"));
	}

	private static void waitForText(Activity activity, String text) {
		waitUntil("'" + text + "'", () -> screenTexts(activity).contains(text));
	}

	// ---- jobs ----

	@Test
	public void signUpWithEmailInTwoSteps() {
		// No account is signed in, so launch shows the login overlay, whose sign-up link starts
		// SignupActivity.
		tap(launch(), "Not registered? Sign up");
		SignupActivity signup = next(main.get(), SignupActivity.class);
		// Step one has only the email field; "User name" showing marks step two with its three
		// fields.
		type(signup, "new.player@example.com");
		tap(signup, "Next");
		waitForText(signup, "User name");
		type(signup, "Newbie", "pass1234", "pass1234");
		tap(signup, "Confirm");
		// The sign-up screen finishes itself only once the account has been made.
		waitUntil("sign-up to close", signup::isFinishing);

		User created = server.user("new.player@example.com");
		assertNotNull(created);
		assertEquals("Newbie", created.name);
		assertEquals("pass1234", created.password);
		// The app must now hold the new account's token, not merely have created the account.
		assertSame(created, signedInUser());
		backOnMain();
		assertEquals("Newbie", AppState.getInstance().currentUser.getName());
	}

	@Test
	public void signInWithEmail() {
		server.signUp("kim@example.com", "Kim", "secret1");
		tap(launch(), "Email Login");
		LoginActivity login = next(main.get(), LoginActivity.class);
		type(login, "kim@example.com", "secret1");
		tap(login, "Log In");
		waitUntil("login to close", login::isFinishing);

		assertSame(server.user("kim@example.com"), signedInUser());
		// The email is also kept in prefs under "user-email".
		assertEquals("kim@example.com", AppState.getInstance().prefs.getString("user-email", ""));
		backOnMain();
		assertEquals("Kim", AppState.getInstance().currentUser.getName());
	}

	@Test
	public void forgottenPasswordSendsAResetMail() {
		server.signUp("lee@example.com", "Lee", "secret1");
		tap(launch(), "Email Login");
		LoginActivity login = next(main.get(), LoginActivity.class);
		tap(login, "Forgot your password?");
		fields(dialogView()).get(0).setText("lee@example.com");
		tap(dialogView(), "Submit");
		waitUntil("the result dialog", () -> dialogTexts().contains("We sent a password reset email."));
		// Exactly one reset request reached the server for that account.
		assertEquals(1, server.user("lee@example.com").passwordResets);
		tap(dialogView(), "OK");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void facebookSignInLoadsTheMainScreen() {
		MainActivity activity = launch();
		// Tapping the Facebook button is the whole login here; no other screen is followed, and
		// the wait covers both the login and the user's load.
		tap(activity, "Log in with Facebook");
		waitUntil("the user to load", () -> AppState.getInstance().currentUser != null);

		User user = signedInUser();
		assertNotNull(user);
		// The server's user keeps the current Facebook token, which ties the account to that
		// login.
		assertEquals(AccessToken.getCurrentAccessToken().getToken(), user.facebookToken);
		assertEquals("test.user@example.com", AppState.getInstance().prefs.getString("user-email", ""));
		// The coin count showing as text means the main screen has drawn this user's data.
		waitForText(activity, "" + user.coin);
		assertFalse("overlay hidden", screenTexts(activity).contains("Email Login"));
		SettingsActivity settings = openSettings(activity);
		assertTrue(screenTexts(settings).contains("Log Out"));
		assertFalse("no password to change for a Facebook login", screenTexts(settings).contains("Change Password"));
	}

	@Test
	public void changePasswordFromSettings() {
		SettingsActivity settings = openSettings(launchSignedIn("pat@example.com"));
		tap(settings, "Change Password");
		ChangePwdActivity change = next(settings, ChangePwdActivity.class);
		type(change, "secret1", "newpass9", "newpass9");
		tap(change, "Change Password");
		waitUntil("change to close", change::isFinishing);
		assertEquals("Password changed.", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass9", server.user("pat@example.com").password);
	}

	@Test
	public void logOutFromSettingsRestartsAtTheLoginOverlay() {
		SettingsActivity settings = openSettings(launchSignedIn("sam@example.com"));
		tap(settings, "Log Out");
		// Log Out first opens a dialog titled "Log Out", whose OK does the actual log-out.
		assertTrue(dialogTexts().toString(), dialogTexts().contains("Log Out"));
		tap(dialogView(), "OK");
		assertEquals("Logged out.", ShadowToast.getTextOfLatestToast());
		assertFalse(AppState.getInstance().hasAccessToken());

		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// The restart must carry FLAG_ACTIVITY_CLEAR_TOP, so the old screens are dropped instead
		// of left stacked under the new main screen.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		main.pause().stop().destroy(); // cleared from the top by the restart
		MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		// With no token left, the new MainActivity shows the login overlay again.
		waitForText(again, "Email Login");
		assertTrue(screenTexts(again).contains("Not registered? Sign up"));
		assertNull(AppState.getInstance().currentUser);
	}

	// ---- checks and error paths ----

	@Test
	public void loginAndSignUpChecksShowTheirMessages() {
		server.signUp("taken@example.com", "Taken", "secret1");
		MainActivity activity = launch();

		tap(activity, "Email Login");
		LoginActivity login = next(activity, LoginActivity.class);
		// Empty fields are rejected by the screen itself, so the message is checked with no wait.
		tap(login, "Log In");
		assertTrue(screenTexts(login).contains("Please fill in all fields."));
		type(login, "not-an-email", "secret1");
		tap(login, "Log In");
		assertTrue(screenTexts(login).contains("Please enter a valid email address."));
		type(login, "taken@example.com", "wrong");
		tap(login, "Log In");
		// A wrong password is known only from the server's reply, hence the wait, and the login
		// screen stays open.
		waitForText(login, "Wrong email or password.");
		assertFalse(login.isFinishing());
		tap(login, "Forgot your password?");
		tap(dialogView(), "Submit");
		// Submit with an empty email only shows a toast and leaves the dialog open.
		assertEquals("Enter your email", ShadowToast.getTextOfLatestToast());
		((ViewGroup) findText(dialogView(), "Forgot Your Password?").getParent()).getChildAt(1).performClick(); // its close button
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Login is closed by hand so that the sign-up link on the MainActivity still running can
		// be tapped next.
		login.finish();

		tap(activity, "Not registered? Sign up");
		SignupActivity signup = next(activity, SignupActivity.class);
		type(signup, "not-an-email");
		tap(signup, "Next");
		assertTrue(screenTexts(signup).contains("Please enter a valid email address."));
		type(signup, "taken@example.com");
		tap(signup, "Next");
		// An email already in use is known only from the server, so this message is waited for,
		// unlike the format check above.
		waitForText(signup, "This email is already registered.");
		type(signup, "fresh@example.com");
		tap(signup, "Next");
		waitForText(signup, "User name");
		tap(signup, "Confirm");
		assertTrue(screenTexts(signup).contains("Please fill in all fields."));
		type(signup, "Fresh", "abc", "abc");
		tap(signup, "Confirm");
		// A length of 3 fails the minimum of 4; the next case passes the length check but has
		// mismatched passwords.
		assertTrue(screenTexts(signup).contains("The password must be at least 4 characters."));
		type(signup, "Fresh", "abcd", "abce");
		tap(signup, "Confirm");
		assertTrue(screenTexts(signup).contains("The passwords do not match."));
		// None of the failed steps created the account or signed anyone in.
		assertNull(server.user("fresh@example.com"));
		assertNull(AppState.getInstance().getAccessToken());
	}

	@Test
	public void changePasswordChecksShowTheirMessages() {
		SettingsActivity settings = openSettings(launchSignedIn("joe@example.com"));
		tap(settings, "Change Password");
		ChangePwdActivity change = next(settings, ChangePwdActivity.class);
		// Each case breaks a rule the screen checks on its own, with no wait: an empty current
		// password, a mismatched repeat, and a new password equal to the old one.
		String[][] cases = {
			{"", "newpass9", "newpass9", "Please fill in all fields."},
			{"secret1", "newpass9", "newpass8", "The new passwords do not match."},
			{"secret1", "secret1", "secret1", "The new password must differ from the old one."},
		};
		for (String[] c : cases) {
			// type overwrites all three fields each time, so one case's input never carries into
			// the next.
			type(change, c[0], c[1], c[2]);
			tap(change, "Change Password");
			assertTrue(c[3], screenTexts(change).contains(c[3]));
		}
		type(change, "wrong1", "newpass9", "newpass9");
		tap(change, "Change Password");
		// Only the server knows that the current password is wrong, so this message is waited for.
		waitForText(change, "Your current password is wrong.");
		assertFalse(change.isFinishing());
		// After the refused change the stored password is still the old one.
		assertEquals("secret1", server.user("joe@example.com").password);
	}
}
