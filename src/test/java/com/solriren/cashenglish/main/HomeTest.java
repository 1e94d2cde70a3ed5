/*
 * Exercises MainActivity after sign-in. Each test seeds the server's user or server-side events,
 * starts the launcher activity through home, and reads views out of the activity's mainView object
 * by reflection. home blocks until AppState.lotteryInfo is set. For a later reload, a test clears
 * that field, cycles pause/resume and waits for it again. HeartsTest imports field, text and next
 * statically. The main looper is idled by hand after clicks, so posted UI work has run before the
 * assertions.
 */
package com.solriren.cashenglish.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.solriren.cashenglish.AppTestBase;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.crazycount.activity.NumberGameActivity;
import com.solriren.cashenglish.main.activity.LotteryActivity;
import com.solriren.cashenglish.main.activity.MainActivity;
import com.solriren.cashenglish.main.activity.SpinActivity;
import com.solriren.cashenglish.stub.User;
import com.solriren.cashenglish.util.AppState;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs after sign-in, each from MainActivity against the stand-in server. */
public class HomeTest extends AppTestBase {
	static final String EMAIL = "home@test.com";

	/** Starts the launcher activity and waits until attendance and the lottery info have arrived. */
	static ActivityController<MainActivity> home() {
		// Uses the package's launch intent, so MainActivity receives the same intent it gets when
		// the app is started normally.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup();
		// The wait ends when AppState.lotteryInfo is set. Idling the main looper afterwards runs
		// the UI work still queued behind it.
		waitUntil("home loaded", () -> AppState.getInstance().lotteryInfo != null);
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) {
		try {
			// getDeclaredField searches only the runtime class, not its superclasses, and a
			// missing name becomes an IllegalStateException. Because the cast is unchecked, a
			// wrong type only fails as a ClassCastException at the caller's assignment.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object view(MainActivity main) {
		return field(main, "mainView");
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	/** Taps the left (0) or right (1) paging zone over the card pager. */
	static void page(MainActivity main, int side) {
		ViewPager pager = field(view(main), "cardPager");
		// The tap zones are the second child of the pager's parent. Zone 0 is left and zone 2 is
		// right, and index 1 is never used. As the tests show, side 0 reaches the RoundInfo card
		// and side 1 reaches CrazyCount.
		ViewGroup zones = (ViewGroup) ((ViewGroup) pager.getParent()).getChildAt(1);
		zones.getChildAt(side == 0 ? 0 : 2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The most recently started activity's intent, which must be for the expected class. */
	static Intent next(Activity a, Class<?> expected) {
		// getNextStartedActivity removes the intent it returns, so a second call yields an earlier
		// start or null. The class check compares fully qualified names.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull("no activity started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void cardsShowBalancesRefillTimerGamesAndBoost() {
		signedIn(EMAIL);
		User u = server.user(EMAIL);
		u.coin = 250;
		u.currentTicket = 12;
		u.hearts = 3;
		// A last heart use 250 s ago; at the 600 s interval the heart tests imply, 350 s remain,
		// which matches the 04 or 05 minute pattern below.
		u.heartLastUse = System.currentTimeMillis() - 250000L;
		u.activeItem = "2";
		u.activeItemExpire = System.currentTimeMillis() + 300000L;
		MainActivity main = home().get();
		TextView[] cards = field(view(main), "infoValues");
		TextView refill = field(view(main), "countdownText");
		TextView boost = field(view(main), "crazyRankText");
		waitUntil("refill timer", () -> text(refill).matches("0[45]:\\d\\d"));
		assertEquals("3", text(cards[0]));
		assertEquals("250", text(cards[1]));
		assertEquals("12", text(cards[2]));
		// The home card labels are in pager order, and there are three of them, matching the
		// adapter count checked next.
		assertEquals(List.of("RoundInfo", "WordSlide", "CrazyCount"),
				AppState.getInstance().homeCards.stream().map(l -> l.getLabel()).collect(Collectors.toList()));
		ViewPager pager = field(view(main), "cardPager");
		assertEquals(3, pager.getAdapter().getCount());
		waitUntil("boost bar", () -> text(boost).contains("SILVER BOOSTER"));
		assertTrue(text(boost), text(boost).matches("0[34]:\\d\\d SILVER BOOSTER"));
		// The icon is identified by the resource id its drawable was created from, read through
		// Robolectric's shadow.
		assertEquals(R.drawable.boost_icon_small_1, resId(((ImageView) field(view(main), "crazyRankIcon")).getDrawable()));
	}

	@Test
	public void dailySpinTurnsOnceAndItsRewardClosesTheScreen() {
		signedIn(EMAIL);
		server.giveDailySpin(EMAIL, "coin", 40);
		ActivityController<MainActivity> c = home();
		Intent spinIntent = next(c.get(), SpinActivity.class);
		assertEquals("coin", spinIntent.getStringExtra("itemId"));
		assertEquals(40, spinIntent.getIntExtra("amount", 0));
		// The reward is already credited before the wheel turns. 140 here, and 150 with a 50
		// reward in onceOnlyRewardsDoNotReopen, both imply a starting balance of 100.
		assertEquals(140, server.user(EMAIL).coin);
		SpinActivity spin = Robolectric.buildActivity(SpinActivity.class, spinIntent).setup().get();
		View button = findText(spin.getWindow().getDecorView(), "Spin the Wheel");
		button.performClick();
		// The second tap lands while the wheel is turning. After three seconds of looper time only
		// one dialog has been shown, so that tap started nothing.
		button.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Dialog reward = ShadowDialog.getLatestDialog();
		assertTrue(reward.isShowing());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(texts(reward.getWindow().getDecorView()).contains("40 coins"));
		ViewGroup icon = (ViewGroup) findText(reward.getWindow().getDecorView(), "Awesome!").getParent();
		assertEquals(R.drawable.icon_coin, resId(((ImageView) icon.getChildAt(0)).getDrawable()));
		// OK on the reward dialog finishes SpinActivity. Resuming the main screen then refreshes
		// the coin card, which is index 1.
		findText(reward.getWindow().getDecorView(), "OK").performClick();
		assertTrue(spin.isFinishing());
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("140", text(((TextView[]) field(view(c.get()), "infoValues"))[1]));
	}

	@Test
	public void inviteRewardDialogAddsTickets() {
		signedIn(EMAIL);
		server.giveInviteReward(EMAIL, 400);
		MainActivity main = home().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		List<String> shown = texts(dialog.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("+400 Tickets"));
		assertTrue(shown.contains("A friend has added your code!"));
		// The ticket card, index 2, and the server balance both hold the 400 while the dialog is
		// still open.
		assertEquals("400", text(((TextView[]) field(view(main), "infoValues"))[2]));
		assertEquals(400, server.user(EMAIL).currentTicket);
		findText(dialog.getWindow().getDecorView(), "OK").performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void hotTimeDialogAndCountdownUntilDontShowAgain() {
		signedIn(EMAIL);
		Calendar now = Calendar.getInstance();
		int sinceMidnight = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
		// The hot time starts at midnight and lasts the seconds elapsed today plus two hours, so
		// it ends two hours from now. The day argument shifts Calendar's 1..7 DAY_OF_WEEK down to
		// 0..6.
		server.setHotTime("00:00:00", sinceMidnight + 2 * 3600, "" + (now.get(Calendar.DAY_OF_WEEK) - 1));
		ActivityController<MainActivity> c = home();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("Crazy Cash"));
		findText(dialog.getWindow().getDecorView(), "Don't show again").performClick();
		assertFalse(dialog.isShowing());
		assertTrue(AppState.getInstance().prefs.getBoolean("do_not_show_crazy_cash", false));
		TextView bar = field(view(c.get()), "crazyCashText");
		// Two hours left reads 01:5x after a moment. "Don't show again" suppresses only the
		// dialog, not the countdown bar.
		waitUntil("hot-time bar", () -> text(bar).matches("01:5\\d:\\d\\d Crazy Cash double tickets"));
		c.pause().stop().destroy();
		ActivityController<MainActivity> again = home();
		// After a full destroy and a fresh home, the latest dialog is still the old object, so no
		// hot-time dialog opened again.
		assertTrue(ShadowDialog.getLatestDialog() == dialog);
		waitUntil("hot-time bar again", () -> text((TextView) field(view(again.get()), "crazyCashText")).startsWith("01:5"));
	}

	@Test
	public void roundInfoCardOpensTheNextPrizeDialog() {
		signedIn(EMAIL);
		MainActivity main = home().get();
		page(main, 0);
		assertEquals("Round 3", text((TextView) field(view(main), "modeTitle")));
		((View) findText(main.getWindow().getDecorView(), "Details").getParent()).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		View root = dialog.getWindow().getDecorView();
		// The dialog's countdown fills in after it opens. The wait ends once the DAY label is
		// present and the second text reads 2.
		waitUntil("countdown", () -> texts(root).contains("DAY") && texts(root).get(1).equals("2"));
		List<String> shown = texts(root);
		assertTrue(shown.toString(), shown.contains("Next Prize"));
		assertTrue(shown.toString(), shown.contains("$1,000"));
	}

	@Test
	public void lotteryResultOpensBallsOneByOne() throws Exception {
		signedIn(EMAIL);
		server.drawLottery(EMAIL, true, false);
		ActivityController<MainActivity> c = home();
		waitUntil("lottery claimed", () -> shadowOf(c.get()).peekNextStartedActivity() != null);
		Intent intent = next(c.get(), LotteryActivity.class);
		// Claiming the draw clears pendingLottery on the server before the lottery screen is even
		// built.
		assertNull(server.user(EMAIL).pendingLottery);
		LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class, intent).setup().get();
		View decor = lottery.getWindow().getDecorView();
		ViewGroup tutorial = (ViewGroup) findText(decor, "Tap a ball to open it.").getParent().getParent();
		// Four taps step through the ball tutorial and set isCompleteLotteryTutorial.
		for (int i = 0; i < 4; i++)
			tutorial.getChildAt(i).performClick();
		assertTrue(AppState.getInstance().prefs.getBoolean("isCompleteLotteryTutorial", false));
		Object views = field(lottery, "lotteryView");
		ImageView[] balls = field(views, "ballImages");
		// The back control is the first child of the first child of lotteryView's root.
		View back = ((ViewGroup) ((ViewGroup) field(views, "root")).getChildAt(0)).getChildAt(0);
		back.performClick();
		// Back is refused with a toast until all five balls are open. The first ball's 1,000 is
		// the same prize that ends up in the server's cash history.
		assertEquals("You must open all the balls first.", ShadowToast.getTextOfLatestToast());
		assertFalse(lottery.isFinishing());
		balls[0].performClick();
		assertTrue(texts(decor).toString(), texts(decor).contains("+1,000"));
		for (int i = 1; i < 5; i++) {
			assertFalse(lottery.isFinishing());
			balls[i].performClick();
		}
		back.performClick();
		assertTrue(lottery.isFinishing());
		assertEquals(1000, server.user(EMAIL).cashHistory.get(0).getInt("cash"));
		// A fresh LotteryActivity from the same intent shows no tutorial, because the preference
		// is already set.
		LotteryActivity later = Robolectric.buildActivity(LotteryActivity.class, intent).setup().get();
		assertNull(findText(later.getWindow().getDecorView(), "Tap a ball to open it."));
	}

	@Test
	public void onceOnlyRewardsDoNotReopen() {
		signedIn(EMAIL);
		server.giveDailySpin(EMAIL, "coin", 50);
		server.giveInviteReward(EMAIL, 400);
		server.drawLottery(EMAIL, false, false);
		ActivityController<MainActivity> c = home();
		// The wait is for the lottery start in particular. next pops the latest start first, so
		// the lottery intent is taken before the earlier spin intent.
		waitUntil("lottery claimed", () -> shadowOf(c.get()).peekNextStartedActivity() != null
				&& shadowOf(c.get()).peekNextStartedActivity().getComponent().getClassName().equals(LotteryActivity.class.getName()));
		next(c.get(), LotteryActivity.class);
		next(c.get(), SpinActivity.class);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// Each of two reload cycles clears lotteryInfo and waits for it again. Neither starts an
		// activity nor opens a second dialog, so the spin, invite and lottery are each shown only
		// once.
		for (int i = 0; i < 2; i++) {
			AppState.getInstance().lotteryInfo = null;
			c.pause().resume();
			waitUntil("attendance again", () -> AppState.getInstance().lotteryInfo != null);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(c.get()).getNextStartedActivity());
			assertEquals(1, ShadowDialog.getShownDialogs().size());
		}
		TextView[] cards = field(view(c.get()), "infoValues");
		// 150 coins is the starting 100 plus the spin's 50, and the 400 tickets come from the
		// invite.
		assertEquals("150", text(cards[1]));
		assertEquals("400", text(cards[2]));
		User u = server.user(EMAIL);
		assertEquals(150, u.coin);
		assertEquals(400, u.currentTicket);
		assertNull(u.pendingLottery);
	}

	@Test
	public void bellLightsForUnreadNotifications() {
		signedIn(EMAIL);
		ActivityController<MainActivity> c = home();
		View bell = field(view(c.get()), "notiButton");
		waitUntil("bell on", () -> resId(bell.getBackground()) == R.drawable.btn_noti_enable);
		AppState state = AppState.getInstance();
		// latest_noti_id is stored once notifications have loaded. Marking checked_noti_1 up to
		// that id as read turns the bell off after the next resume.
		int latest = state.prefs.getInt("latest_noti_id", 0);
		assertTrue(latest > 0);
		for (int i = 1; i <= latest; i++)
			state.prefsEditor.putBoolean("checked_noti_" + i, true);
		state.prefsEditor.commit();
		c.pause().resume();
		waitUntil("bell off", () -> resId(bell.getBackground()) == R.drawable.btn_noti);
	}

	@Test
	public void crazyCountCardStartsTheGameWithAHeart() {
		signedIn(EMAIL);
		MainActivity main = home().get();
		page(main, 1);
		assertEquals("CrazyCount", text((TextView) field(view(main), "modeTitle")));
		View[] buttons = field(view(main), "modeButtons");
		// No hearts are zeroed here, unlike HeartsTest, so mode button 2 starts
		// NumberGameActivity.
		buttons[2].performClick();
		next(main, NumberGameActivity.class);
	}

	@Test
	public void mainTutorialShowsOnce() {
		signedIn(EMAIL);
		ActivityController<MainActivity> c = home();
		View decor = c.get().getWindow().getDecorView();
		// The tutorial overlay is the welcome label's grandparent. Six taps step through it and
		// detach it from its parent.
		ViewGroup tutorial = (ViewGroup) findText(decor, "Welcome to Cash English!").getParent().getParent();
		for (int i = 0; i < 6; i++)
			tutorial.getChildAt(i).performClick();
		assertNull(tutorial.getParent());
		assertTrue(AppState.getInstance().prefs.getBoolean("isCompleteMainTutorial", false));
		c.pause().stop().destroy();
		MainActivity again = home().get();
		// A new MainActivity after destroy shows no welcome text, because isCompleteMainTutorial
		// is already set.
		assertNull(findText(again.getWindow().getDecorView(), "Welcome to Cash English!"));
	}

	@Test
	public void promotionsShowAfterTenWordSlideClears() {
		signedIn(EMAIL);
		AppState state = AppState.getInstance();
		// A stored WordSlide clear count of 10 is what lets the promotions appear on load.
		state.prefsEditor.putInt("wordslide_clear_cnt", 10).commit();
		home();
		waitUntil("promotions", () -> ShadowDialog.getShownDialogs().size() >= 2);
		Dialog quiz = ShadowDialog.getLatestDialog();
		assertTrue(texts(quiz.getWindow().getDecorView()).contains("Cash Quiz"));
		// "Don't show again" on the latest dialog, Cash Quiz, stores donotshow_promotion_2 and
		// today's day of month as lastPromoteDate.
		findText(quiz.getWindow().getDecorView(), "Don't show again").performClick();
		assertTrue(state.prefs.getBoolean("donotshow_promotion_2", false));
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), state.prefs.getInt("lastPromoteDate", -1));
	}
}
