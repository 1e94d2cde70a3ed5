/*
 * Checks what the app shows at start for each server answer. These cases are: no token, a token
 * the server accepts, a stale token, a newer build, and maintenance. Each test sets up the prefs
 * or the server stub before startMain, then waits on the looper for the screen or the dialog that
 * the start requests lead to. settle gives replies a fixed second to arrive, and shownDialog looks
 * only at the most recent dialog.
 */
package com.solriren.cashenglish.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import com.solriren.cashenglish.AppTestBase;
import com.solriren.cashenglish.main.activity.MainActivity;
import com.solriren.cashenglish.stub.User;
import com.solriren.cashenglish.util.AppState;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the app shows from its start, with and without a stored token. */
public class StartTest extends AppTestBase {

	/** Idles the main looper for a second, so the maintenance reply and anything after it arrive. */
	private static void settle() {
		// Uses the wall clock, so the wait lasts one second whatever waitUntil polls.
		long end = System.currentTimeMillis() + 1000;
		waitUntil("a second", () -> System.currentTimeMillis() >= end);
	}

	private static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is checked. A hidden or missing dialog gives null.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void newUserSeesTheLoginOverlay() {
		MainActivity main = startMain();
		settle();
		List<String> shown = screenTexts(main);
		assertTrue(shown.toString(), shown.containsAll(List.of("Log in with Facebook", "Email Login", "Not registered? Sign up")));
		// Without a token, no user is loaded even after the settle second.
		assertNull("no user was loaded", AppState.getInstance().currentUser);
	}

	@Test
	public void storedTokenLoadsTheMainScreenWithTheServersValues() {
		signedIn("ann@example.com");
		// The four values are changed while holding the server object's monitor, so code that also
		// locks on it sees them together.
		synchronized (server) {
			User ann = server.user("ann@example.com");
			ann.coin = 250;
			ann.currentTicket = 7;
			ann.totalTicket = 30;
			ann.hearts = 3;
		}
		MainActivity main = startMain();
		waitUntil("the main screen values", () -> screenTexts(main).containsAll(List.of("3", "250", "7")));
		List<String> shown = screenTexts(main);
		assertFalse("overlay hidden: " + shown, shown.contains("Email Login"));
		// The info cards: hearts with the refill timer, coins, tickets of this round.
		int hearts = shown.indexOf("3");
		// The text right after the hearts count is a refill timer shaped like "12:34".
		assertTrue(shown.toString(), hearts >= 0 && shown.get(hearts + 1).matches("\\d\\d:\\d\\d"));
		// The card order is checked by first index: hearts, then coins, then tickets.
		assertTrue(shown.toString(), shown.indexOf("250") > hearts && shown.indexOf("7") > shown.indexOf("250"));
		assertEquals("Tester", AppState.getInstance().currentUser.getName());
		// The total ticket count is checked in the app state, not on screen.
		assertEquals(30, AppState.getInstance().currentUser.getTotalTicket());
		assertNull("no update or maintenance dialog", shownDialog());
		waitUntil("the lottery info", () -> AppState.getInstance().lotteryInfo != null);
	}

	@Test
	public void tokenTheServerNoLongerKnowsBringsBackTheLoginOverlay() {
		AppState state = AppState.getInstance();
		// A token that the server stub does not know. The reply leads to the toast, a cleared
		// token and the login overlay again.
		state.prefsEditor.putString("access-token", "at-stale").commit();
		MainActivity main = startMain();
		waitUntil("the session-out toast", () -> "Your session expired. Please log in again.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(state.hasAccessToken());
		assertTrue(screenTexts(main).containsAll(List.of("Log in with Facebook", "Email Login", "Not registered? Sign up")));
	}

	@Test
	public void newerBuildShowsAnUpdateDialogThatCannotBeClosed() {
		// The server reports a build one above the app's own version code, which is enough to
		// trigger the update dialog.
		server.setLatestBuild(AppState.getInstance().appVersionCode + 1);
		MainActivity main = startMain();
		waitUntil("the update dialog", () -> shownDialog() != null);
		Dialog dialog = shownDialog();
		List<String> shown = texts(dialog.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of("Update available", "A new version of Cash English is ready.", "Download Now")));
		// The dialog is not cancelable. Back leaves it showing and does not finish the main
		// screen.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.onBackPressed();
		assertTrue("back does not close it", dialog.isShowing());
		assertFalse(main.isFinishing());
		findText(dialog.getWindow().getDecorView(), "Download Now").performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Only the store URL prefix is checked; the package id after it is not.
		assertTrue(store.getDataString(), store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
	}

	@Test
	public void maintenanceShowsThePeriodAndOkClosesTheApp() {
		server.setMaintenance(true);
		signedIn("bob@example.com");
		MainActivity main = startMain();
		waitUntil("the maintenance dialog", () -> shownDialog() != null);
		Dialog dialog = shownDialog();
		List<String> shown = texts(dialog.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Maintenance"));
		// The period is two "12:34"-shaped times joined by " ~ ". (?s) lets other text, including
		// line breaks, come before and between them.
		assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("(?s).*\\d\\d:\\d\\d ~ .*\\d\\d:\\d\\d")));
		settle();
		// Even after a second, maintenance keeps the user data from loading although a token is
		// stored.
		assertNull("the user data is not loaded", AppState.getInstance().currentUser);
		findText(dialog.getWindow().getDecorView(), "OK").performClick();
		// OK finishes the main screen, which closes the app.
		assertTrue(main.isFinishing());
	}
}
