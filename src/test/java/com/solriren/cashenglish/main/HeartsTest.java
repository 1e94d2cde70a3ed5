/*
 * Drives the heart screen from the main screen's first info card and checks both the server's user
 * and the shared AppState after each step. Each test first calls account to seed hearts, coins and
 * last-use time on the server, and only then starts the home screen. The last test checks
 * AppUtils' refill arithmetic directly, then the same countdown as the home screen shows it.
 */
package com.solriren.cashenglish.main;

import static com.solriren.cashenglish.main.HomeTest.field;
import static com.solriren.cashenglish.main.HomeTest.next;
import static com.solriren.cashenglish.main.HomeTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.solriren.cashenglish.AppTestBase;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.ChargeHeartActivity;
import com.solriren.cashenglish.main.activity.MainActivity;
import com.solriren.cashenglish.stub.User;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Hearts: buying one with coins from the main screen, and the rules hearts rest on. */
public class HeartsTest extends AppTestBase {
	static final String EMAIL = "hearts@test.com";

	/**
	 * Sets the server copy's fields after sign-in. heartLastUse is in milliseconds, so for example
	 * 60 seconds becomes a last use 60000 ms before now.
	 */
	User account(int hearts, int coins, long secondsSinceUse) {
		signedIn(EMAIL);
		User u = server.user(EMAIL);
		u.hearts = hearts;
		u.coin = coins;
		u.heartLastUse = System.currentTimeMillis() - secondsSinceUse * 1000L;
		return u;
	}

	/**
	 * The first info card starts the heart screen. next asserts that intent and consumes it, and
	 * it is then used to set up a live ChargeHeartActivity whose views can be tapped.
	 */
	ChargeHeartActivity openHearts(MainActivity main) {
		View[] cards = field(field(main, "mainView"), "infoCards");
		cards[0].performClick();
		Intent intent = next(main, ChargeHeartActivity.class);
		return Robolectric.buildActivity(ChargeHeartActivity.class, intent).setup().get();
	}

	/**
	 * The click goes to the parent of the "Recharge" label, not to the label itself.
	 */
	static void tapRecharge(ChargeHeartActivity hearts) {
		((View) findText(hearts.getWindow().getDecorView(), "Recharge").getParent()).performClick();
	}

	@Test
	public void rechargeSpendsCoinsForAHeart() {
		User u = account(3, 100, 60);
		MainActivity main = HomeTest.home().get();
		ChargeHeartActivity hearts = openHearts(main);
		View decor = hearts.getWindow().getDecorView();
		// The screen shows 3 hearts, 100 coins and a price of 10, so one purchase must give 4
		// hearts and 90 coins.
		assertTrue(texts(decor).containsAll(java.util.List.of("3", "100", "10")));
		tapRecharge(hearts);
		// The purchase completes off the test thread, so the test waits on AppState's count before
		// reading the server user.
		waitUntil("heart bought", () -> AppState.getInstance().hearts.getCount() == 4);
		assertEquals(4, u.hearts);
		assertEquals(90, u.coin);
		assertTrue(texts(decor).toString(), texts(decor).containsAll(java.util.List.of("4", "90", "Heart", "+1")));
		tapRecharge(hearts); // full: the home screen's refill timer ends without a heart past the maximum
		TextView refill = field(field(main, "mainView"), "countdownText");
		waitUntil("refill timer ends", () -> text(refill).equals("MAX"));
		assertEquals("5", text(((TextView[]) field(field(main, "mainView"), "infoValues"))[0]));
	}

	@Test
	public void heartRulesGuardRechargeAndCrazyCount() {
		// Zero hearts and 5 coins, below the price of 10, give each guard below a case to hit.
		account(0, 5, 0);
		MainActivity main = HomeTest.home().get();
		// no heart: the Crazy Count card plays the wrong sound and starts nothing
		HomeTest.page(main, 1);
		View[] buttons = field(field(main, "mainView"), "modeButtons");
		buttons[2].performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(shadowOf(AppState.getInstance().soundPool).wasResourcePlayed(R.raw.sfx_wrong));
		// too few coins: the dialog offers the coin shop
		ChargeHeartActivity hearts = openHearts(main);
		tapRecharge(hearts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("Not enough coins. Add more coins?"));
		findText(dialog.getWindow().getDecorView(), "Yes").performClick();
		next(hearts, ChargeCoinActivity.class);
		// no price known: a toast, no request
		AppState.getInstance().heartPrice = 0;
		tapRecharge(hearts);
		assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(5, server.user(EMAIL).coin);
	}

	@Test
	public void refillTimerArithmetic() {
		// hearts after the refills earned since last use (capped at max), then seconds to the next one
		assertArrayEquals(new long[] {5, 50}, AppUtils.calculateRemainingTime("2024-01-01T10:04:10", "2024-01-01T10:00:00", 5, 60, 1));
		// 130 s at 600 s earns nothing, so 2 hearts stay and 600 − 130 = 470 s remain; an exact
		// 600 s, on the next line, earns one heart and restarts a full 600.
		assertArrayEquals(new long[] {2, 470}, AppUtils.calculateRemainingTime("2024-01-01T10:02:10", "2024-01-01T10:00:00", 5, 600, 2));
		assertArrayEquals(new long[] {3, 600}, AppUtils.calculateRemainingTime("2024-01-01T10:10:00", "2024-01-01T10:00:00", 5, 600, 2));
		assertNull(AppUtils.calculateRemainingTime("bad", "2024-01-01T10:00:00", 5, 600, 2));
		// on the main screen the timer counts down and refills the last heart: then it shows MAX
		User u = account(4, 100, 60);
		ActivityController<MainActivity> c = HomeTest.home();
		TextView[] cards = field(field(c.get(), "mainView"), "infoValues");
		TextView refill = field(field(c.get(), "mainView"), "countdownText");
		waitUntil("timer", () -> text(refill).matches("0[89]:\\d\\d"));
		// With 4 s left, clearing lotteryInfo and cycling pause/resume makes the screen reload,
		// and the waits below then see the new last-use time.
		u.heartLastUse = System.currentTimeMillis() - 596000L;
		AppState.getInstance().lotteryInfo = null;
		c.pause().resume();
		waitUntil("attendance again", () -> AppState.getInstance().lotteryInfo != null);
		waitUntil("last seconds", () -> text(refill).matches("00:0[0-4]"));
		assertEquals("4", text(cards[0]));
		waitUntil("refilled", () -> text(cards[0]).equals("5") && text(refill).equals("MAX"));
	}
}
