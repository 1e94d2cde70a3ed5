/*
 * Plays the Word Slide game from the home screen's card, through the package and level lists, into
 * WordSlideActivity. It uses a signed-in account whose User fields are the server's state, which
 * tests set before playing and read back afterwards. Navigation follows each recorded start intent
 * with next, building the next activity by hand. Game parts are reached by child index under
 * main_layout, and touches are real MotionEvents sent to the drawn centre of each cell, so the
 * board must be laid out first. Two clocks are driven: the wall clock for the game's Timer threads
 * and Robolectric's main looper for animations and posts; pass advances both, while stepUntil runs
 * looper tasks one at a time.
 */
package com.solriren.cashenglish.wordslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.solriren.cashenglish.AppTestBase;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.MainActivity;
import com.solriren.cashenglish.main.activity.SelectLevelActivity;
import com.solriren.cashenglish.main.activity.SelectPackageActivity;
import com.solriren.cashenglish.stub.User;
import com.solriren.cashenglish.util.AdManager;
import com.solriren.cashenglish.util.ApiEndpoints;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.wordslide.activity.WordSlideActivity;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Word Slide jobs, from the home screen's Word Slide card into the game, against the stand-in server. */
public class WordSlideTest extends AppTestBase {
	private static final String EMAIL = "ws@test.com";
	/**
	 * Cached by account so signedIn runs once per test and every later read sees the same server
	 * record.
	 */
	private User user;
	/**
	 * Kept by play so a test can reopen a stage from the same level list after leaving the game.
	 */
	private SelectLevelActivity levels;

	@After
	public void stopBoosterClock() {
		// The booster countdown lives in app-wide state; if left running it would keep ticking
		// into the next test.
		if (AppState.getInstance().boosterCountdownTask != null)
			AppState.getInstance().boosterCountdownTask.cancel();
	}

	// ---- driving the app ----

	/** The signed-in account; its fields are the server's state. */
	private User account() {
		if (user == null) {
			signedIn(EMAIL);
			user = server.user(EMAIL);
		}
		return user;
	}

	/** Signs in, taps Play on the home screen's Word Slide card, then the package: the package's level list. */
	private SelectLevelActivity openPackage(String pkg, boolean tutorialDone) {
		account();
		// Written before the app starts, so tapping a puzzle either walks through the tutorial
		// pages or opens the stage directly.
		AppState.getInstance().prefsEditor.putBoolean("isCompleteWordSlideTutorial", tutorialDone).commit();
		MainActivity main = startMain();
		// More than one home card must be loaded before "Play" is looked up, or the Word Slide
		// card's button may not be there yet.
		waitUntil("home screen", () -> AppState.getInstance().currentUser != null && AppState.getInstance().homeCards.size() > 1);
		tap(main, "Play");
		SelectPackageActivity packages = next(main, SelectPackageActivity.class);
		waitUntil("package list", () -> findText(packages.getWindow().getDecorView(), pkg) != null);
		tap(packages, pkg);
		return next(packages, SelectLevelActivity.class);
	}

	/** Opens a stage with the tutorial already done; returns the game once its board is laid out. */
	private WordSlideActivity play(String pkg, String puzzle) {
		levels = openPackage(pkg, true);
		tap(levels, puzzle);
		return game(next(levels, WordSlideActivity.class));
	}

	/** Waits until the board is shown and laid out: the drags touch its cells where they are drawn. */
	private static WordSlideActivity game(WordSlideActivity game) {
		// Stepped one task at a time, because isLaidOut turns true only after the layout pass that
		// the looper runs.
		stepUntil("board", () -> board(game) != null && board(game).getChildCount() > 0 && board(game).isLaidOut());
		return game;
	}

	private static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	/** Taps the view showing the text, as a finger does: the nearest of it and its parents that takes clicks. */
	private static void tap(View root, String text) {
		View v = findText(root, text);
		assertNotNull(text + " not on " + texts(root), v);
		// The found view is often a label inside a clickable row, so the walk climbs parents until
		// one has a click listener.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " not started", intent);
		// Checks which activity was started before building it, so a wrong screen fails here
		// rather than in a later cast.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Game screen parts: WordSlideUi's root holds title, message row, board, hint panel, button bar. */
	private static ViewGroup part(Activity game, int index) {
		ViewGroup main = game.findViewById(R.id.main_layout);
		// Child 0 of main_layout is the game UI's root; index picks one of the five parts listed
		// above.
		return (ViewGroup) ((ViewGroup) main.getChildAt(0)).getChildAt(index);
	}

	private static ViewGroup board(Activity game) {
		return (ViewGroup) part(game, 2).getChildAt(0);
	}

	private static String message(Activity game) {
		return ((TextView) part(game, 1).getChildAt(0)).getText().toString();
	}

	private static String boardText(Activity game) {
		return String.join("", texts(board(game)));
	}

	private static String hintText(Activity game) {
		return String.join("", texts(part(game, 3)));
	}

	private static View button(Activity game, int index) {
		return part(game, 4).getChildAt(index); // refresh, coins, hint, booster slot
	}

	/** A finger going down on the first cell, along the others (row-major indexes) and up on the last. */
	private static void drag(Activity game, boolean lift, int... cells) {
		// All events share one timestamp as both down time and event time.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			View cell = board(game).getChildAt(cells[i]);
			int[] at = new int[2];
			cell.getLocationInWindow(at);
			// getLocationInWindow gives the top-left corner, so adding half the size hits the
			// centre: a 80 by 80 cell at (100, 300) is touched at (140, 340).
			float x = at[0] + cell.getWidth() / 2f, y = at[1] + cell.getHeight() / 2f;
			// Only the first cell gets ACTION_DOWN and every later one ACTION_MOVE, so the finger
			// stays down along the path; with lift false no UP follows and the picked letters stay
			// in the message row.
			game.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (lift && i == cells.length - 1)
				game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	private static void lift(Activity game) {
		// An UP anywhere ends a drag that was left open with lift false.
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The "stuck" notice: the layer WordSlideUi adds after the board, the result popup and the start banner. */
	private static View notice(Activity game) {
		// Child 3 of main_layout, after the board, popup and banner.
		return ((ViewGroup) game.findViewById(R.id.main_layout)).getChildAt(3);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets time pass: the wall clock for the game's Timer threads, the looper clock for animations and posts. */
	private static void pass(long millis) {
		sleep(millis);
		// Both clocks move the same amount, so the Timer threads and the looper's delayed posts
		// stay in step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void passUntil(String what, BooleanSupplier condition) {
		// At most 200 rounds of 50 ms, about ten seconds on both clocks, before the assertion
		// fails.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			pass(50);
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Runs the main looper's tasks one at a time until the condition holds: what an animation takes away again shows between two tasks. */
	private static void stepUntil(String what, BooleanSupplier condition) {
		// Ten-second wall-clock deadline; the loop sleeps only when the looper is idle, so Timer
		// threads get time to post their work.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// One task per check, so a view an animation shows and then hides again is still seen
			// between two tasks.
			if (!shadowOf(Looper.getMainLooper()).isIdle())
				shadowOf(Looper.getMainLooper()).runOneTask();
			else if (System.currentTimeMillis() < end)
				sleep(5);
			else
				fail("timed out waiting for " + what);
		}
	}

	/** Finds a word, then waits out the second in which the board takes no input. */
	private static void find(Activity game, int... cells) {
		drag(game, true, cells);
		// 1100 ms covers the one-second lockout with a margin, so the next drag is not ignored.
		pass(1100);
	}

	private static boolean shows(Activity a, String text) {
		return screenTexts(a).contains(text);
	}

	private static Dialog openDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed; only one still showing counts.
		return d != null && d.isShowing() ? d : null;
	}

	// ---- jobs ----

	@Test
	public void opensAStageFromTheWordSlideCardThroughTheTutorial() {
		levels = openPackage("Animals", false);
		assertTrue(screenTexts(levels).containsAll(Arrays.asList("PUZZLE 1", "PUZZLE 2", "PUZZLE 3")));

		tap(levels, "PUZZLE 2");
		// PUZZLE 2 stays locked until PUZZLE 1 is cleared: the tap only shows a toast and starts
		// nothing.
		assertEquals(levels.getString(R.string.cant_try_this_stage), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(levels).getNextStartedActivity());

		tap(levels, "PUZZLE 1");
		// Each tutorial page is advanced by tapping its own text, four pages in all.
		for (int page : new int[] {R.string.wordslide_tutorial0, R.string.wordslide_tutorial1, R.string.wordslide_tutorial2, R.string.wordslide_tutorial3})
			tap(levels, levels.getString(page));
		assertTrue(AppState.getInstance().prefs.getBoolean("isCompleteWordSlideTutorial", false));
		Intent intent = shadowOf(levels).getNextStartedActivity();
		// The level extra is zero-based: PUZZLE 1 is level 0.
		assertEquals(0, intent.getIntExtra("level", -1));
		assertTrue(intent.getBooleanExtra("isFirst", false));

		WordSlideActivity game = game(Robolectric.buildActivity(WordSlideActivity.class, intent).setup().get());
		// Board text is read row by row on a 3 by 3 grid: CAT, DOG, PIG, so cell 0 is C, 4 is O
		// and 8 is the last G.
		assertEquals("CATDOGPIG", boardText(game));
		List<String> seen = screenTexts(game);
		assertTrue(seen.toString(), seen.containsAll(Arrays.asList("Animals", "LEVEL 1", "100", "-3")));
		TextView banner = (TextView) ((ViewGroup) game.findViewById(R.id.main_layout)).getChildAt(1);
		assertEquals(game.getString(R.string.wordslide_tutorial4), banner.getText().toString()); // not "START!" after the tutorial
		assertEquals("", hintText(game));
	}

	@Test
	public void aRightWordAcrossNeighboursFallsAwayAWrongOneShakes() {
		WordSlideActivity game = play("Animals", "PUZZLE 1");

		drag(game, false, 0, 1, 3); // C, A, then D diagonally below-left
		assertEquals("CAD", message(game));
		drag(game, true, 0, 1, 3);
		assertEquals("", message(game));
		assertEquals("CATDOGPIG", boardText(game));
		// The failed word is expected to run the vibrator for 100 ms.
		assertEquals("the picked tiles shake", 100, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		find(game, 3, 4, 8); // D, O, then the G diagonally below-right
		assertEquals("DOG", hintText(game));
		assertEquals("CATPIG", boardText(game)); // C-A over the gap and T fell one row
		// Removing cells 3, 4 and 8 drops C to 3, A to 4 and T to 5 while G stays at 8, which
		// leaves the top row empty and cell 0 hidden.
		assertEquals(View.INVISIBLE, board(game).getChildAt(0).getVisibility());
		assertEquals("T", ((TextView) board(game).getChildAt(5)).getText().toString());
	}

	@Test
	public void clearingAStageShowsTheResultThenAnAdWhenDueThenTheNextStage() {
		account();
		// The stored clear count and the past ad time below together set up the case where an ad
		// is due after this clear.
		AppState.getInstance().prefsEditor.putInt("wordslide_clear_cnt", 20).commit();
		WordSlideActivity game = play("Animals", "PUZZLE 1");
		AppState.getInstance().nextWordSlideAdTime = System.currentTimeMillis() - 1; // the minute before the first ad is over
		find(game, 0, 1, 2);
		find(game, 3, 4, 5);
		// The last word is not waited out with find, so stepUntil can catch the result popup
		// before it goes away.
		drag(game, true, 6, 7, 8);
		stepUntil("result", () -> shows(game, game.getString(R.string.puzzle_complete)));
		List<String> seen = screenTexts(game);
		assertTrue(seen.toString(), seen.containsAll(Arrays.asList("XP", game.getString(R.string.level_bonus), game.getString(R.string.booster_bonus), game.getString(R.string.total_ticket), "1")));
		// A clear is expected to give 1 ticket and 10 XP, on the server and on the app's copy of
		// the user alike.
		assertEquals(1, user.currentTicket);
		assertEquals(10, user.xp);
		assertEquals(1, (int) user.clearedStages.get("1"));
		assertEquals(1, AppState.getInstance().currentUser.getCurrentTicket());
		assertEquals(10, AppState.getInstance().currentUser.getXp());

		// COWBEEANT is the package's second stage, loaded in the same activity.
		passUntil("next stage", () -> boardText(game).equals("COWBEEANT"));
		assertTrue(shows(game, "LEVEL 2"));
		assertFalse(shows(game, game.getString(R.string.puzzle_complete)));
		assertEquals("", hintText(game));
		// A shown ad pushes the next ad time more than 200 seconds ahead.
		assertTrue("the ad was shown", AppState.getInstance().nextWordSlideAdTime > System.currentTimeMillis() + 200000);
		assertNull("no loading dialog left", openDialog());
	}

	@Test
	public void aStageClearAdThatNoSlotLoadsGoesOnToTheNextStage() throws Exception {
		account();
		AppState.getInstance().prefsEditor.putInt("wordslide_clear_cnt", 20).commit();
		WordSlideActivity game = play("Animals", "PUZZLE 1");
		// An empty slots list leaves the ad with nothing to load; the game is still expected to
		// move on.
		AdManager.getInstance().loadAdSlots(new JSONObject().put("slots", new JSONArray())); // no ad slot to load
		AppState.getInstance().nextWordSlideAdTime = System.currentTimeMillis() - 1;
		find(game, 0, 1, 2);
		find(game, 3, 4, 5);
		drag(game, true, 6, 7, 8);

		passUntil("next stage", () -> boardText(game).equals("COWBEEANT"));
		assertNull("no loading dialog left", openDialog());
	}

	@Test
	public void aRefusedClearGivesTheBoardBackToRefreshAndClearAgain() {
		WordSlideActivity game = play("Animals", "PUZZLE 1");
		// Only the next call to the clear endpoint fails; the second clear below goes through.
		server.failNext(ApiEndpoints.wordslideEnd);
		find(game, 0, 1, 2);
		find(game, 3, 4, 5);
		drag(game, true, 6, 7, 8);
		waitUntil("refused", () -> game.getString(R.string.error_default0).equals(ShadowToast.getTextOfLatestToast()));

		// Button 0 is refresh; 500 ms lets the board rebuild before it is read.
		button(game, 0).performClick();
		pass(500);
		assertEquals("CATDOGPIG", boardText(game));
		find(game, 0, 1, 2);
		find(game, 3, 4, 5);
		drag(game, true, 6, 7, 8);
		stepUntil("result", () -> shows(game, game.getString(R.string.puzzle_complete)));
		// After the refused try and the accepted one, the stage counts as cleared once.
		assertEquals(1, (int) user.clearedStages.get("1"));
	}

	@Test
	public void aHintRevealsALetterForCoinsAndTooFewCoinsOpenTheCoinDialog() {
		account().coin = 4;
		WordSlideActivity game = play("Animals", "PUZZLE 1");
		assertTrue(shows(game, "4"));

		// A hint costs 3 coins here: 4 becomes 1, and a second hint with 1 coin is refused.
		button(game, 2).performClick();
		waitUntil("hint", () -> hintText(game).equals("C"));
		assertTrue(shows(game, "1"));
		assertEquals(1, user.coin);
		// The server keeps the revealed letter's position under the stage's key.
		assertEquals("[[0, 0]]", Arrays.deepToString(user.unlockedHints.get("1:0").toArray()));
		assertNull(openDialog());

		button(game, 2).performClick();
		// Too few coins open the coin dialog instead, and neither the hint nor the balance
		// changes.
		waitUntil("coin dialog", () -> openDialog() != null && texts(openDialog().getWindow().getDecorView()).contains(game.getString(R.string.coin_bonus)));
		assertTrue(texts(openDialog().getWindow().getDecorView()).containsAll(Arrays.asList(game.getString(R.string.action_wa), game.getString(R.string.purchase_coins))));
		assertEquals("C", hintText(game));
		assertEquals(1, user.coin);
	}

	@Test
	public void theStuckNoticeThenRefreshRestoresTheBoard() {
		WordSlideActivity game = play("Food", "PUZZLE 1");
		assertEquals("JAMPIETEA", boardText(game));

		find(game, 3, 4, 7); // P, I, and the E of TEA below: JAM and TEA can no longer be traced
		assertEquals("PIE", hintText(game));
		// Once no word can be traced any more, the stuck notice appears on a timer, so both clocks
		// are run.
		passUntil("stuck notice", () -> notice(game).getVisibility() == View.VISIBLE);
		assertTrue(texts(notice(game)).toString(), texts(notice(game)).get(0).startsWith(game.getString(R.string.wordslide_reset_tooltip0)));
		// The refresh button switches to its "impossible" drawable while the board is stuck.
		assertEquals(R.drawable.puzzle_game_refresh_btn_impossible, shadowOf(button(game, 0).getBackground()).getCreatedFromResId());

		notice(game).performClick(); // a tap anywhere closes the notice
		assertEquals(View.INVISIBLE, notice(game).getVisibility());
		button(game, 0).performClick();
		pass(500);
		assertEquals("JAMPIETEA", boardText(game));
		assertEquals("", hintText(game));
		assertEquals(R.drawable.puzzle_game_refresh_btn_possible, shadowOf(button(game, 0).getBackground()).getCreatedFromResId());

		find(game, 0, 1, 2);
		assertEquals("JAM", hintText(game));
	}

	@Test
	public void aBoosterIsEquippedForATimeAndOnlyOneAtATime() {
		WordSlideActivity game = play("Animals", "PUZZLE 1");
		// Button 3 is the booster slot; with none equipped it opens the booster dialog.
		button(game, 3).performClick();
		Dialog dialog = openDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("BRONZE BOOSTER", "x1", "x0", game.getString(R.string.equip))));
		tap(dialog.getWindow().getDecorView(), "BRONZE BOOSTER");
		tap(dialog.getWindow().getDecorView(), game.getString(R.string.equip));

		// A label in the form 09:5x means a ten-minute countdown is running and has just begun.
		passUntil("booster running", () -> ((TextView) button(game, 3)).getText().toString().matches("09:5\\d"));
		// Equipping spends the only bronze booster on the server and in the local list, and marks
		// it active.
		assertEquals(0, (int) user.items.get("1"));
		assertEquals("1", user.activeItem);
		assertEquals(0, AppState.getInstance().boosterItems.get(0).getCount());

		button(game, 3).performClick();
		// A second booster while one is active is refused with a toast.
		assertEquals(game.getString(R.string.already_item), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void coinsFromARewardAd() {
		WordSlideActivity game = play("Animals", "PUZZLE 1");
		// Button 1 opens the coin dialog, whose action_wa option plays a reward ad.
		button(game, 1).performClick();
		waitUntil("coin dialog", () -> openDialog() != null && texts(openDialog().getWindow().getDecorView()).contains(game.getString(R.string.action_wa)));
		tap(openDialog().getWindow().getDecorView(), game.getString(R.string.action_wa));

		passUntil("reward", () -> shows(game, "Coins") && shows(game, "+20"));
		// The account starts with 100 coins, so a reward of 20 gives 120.
		assertEquals(120, user.coin);
		assertTrue(shows(game, "120"));
		assertNull("no loading dialog left", openDialog());
	}

	@Test
	public void aRefusedCoinRewardLetsTheNextAdPay() {
		WordSlideActivity game = play("Animals", "PUZZLE 1");
		server.failNext(ApiEndpoints.coinAddEnd);
		// The first ad's reward call fails and shows the error toast; the second ad must still
		// pay, and 120 coins means only one reward counted.
		for (int ad = 0; ad < 2; ad++) {
			button(game, 1).performClick();
			waitUntil("coin dialog", () -> openDialog() != null && texts(openDialog().getWindow().getDecorView()).contains(game.getString(R.string.action_wa)));
			tap(openDialog().getWindow().getDecorView(), game.getString(R.string.action_wa));
			if (ad == 0)
				waitUntil("refused", () -> game.getString(R.string.error_default0).equals(ShadowToast.getTextOfLatestToast()));
		}

		passUntil("reward", () -> shows(game, "+20"));
		assertEquals(120, user.coin);
	}

	@Test
	public void aLevelUpShowsTheLevelUpView() {
		// 95 XP plus the clear's 10 crosses into level 2.
		account().xp = 95;
		WordSlideActivity game = play("Animals", "PUZZLE 1");
		find(game, 0, 1, 2);
		find(game, 3, 4, 5);
		drag(game, true, 6, 7, 8);

		passUntil("level up", () -> shows(game, game.getString(R.string.level_up)));
		assertEquals(2, user.level);
		passUntil("new level", () -> shows(game, "BRONZE STAR 2"));
		// The level-up view has to be tapped away before the next stage loads.
		tap(game, game.getString(R.string.level_up));
		passUntil("next stage", () -> boardText(game).equals("COWBEEANT"));
	}

	@Test
	public void finishingAPackageShowsItsCoinReward() {
		// Two cleared stages unlock PUZZLE 3, the package's last.
		account().clearedStages.put("1", 2);
		WordSlideActivity game = play("Animals", "PUZZLE 3");
		assertEquals("OWLRATFOX", boardText(game));
		find(game, 0, 1, 2);
		find(game, 3, 4, 5);
		drag(game, true, 6, 7, 8);

		passUntil("package complete", () -> shows(game, game.getString(R.string.package_masterd)));
		assertTrue(shows(game, "+30 COIN"));
		// 100 coins plus the 30-coin package reward gives 130.
		assertEquals(130, user.coin);
		assertEquals(3, (int) user.clearedStages.get("1"));
		assertEquals(130, AppState.getInstance().currentUser.getCoin());
		tap(game, game.getString(R.string.package_masterd));
		assertTrue(game.isFinishing());
	}

	@Test
	public void backLeavesTheGame() {
		WordSlideActivity game = play("Animals", "PUZZLE 1");
		// Child 0 of the title part is the back button.
		part(game, 0).getChildAt(0).performClick();
		assertTrue(game.isFinishing());
	}

	@Test
	public void aHintBoughtBeforeLeavingIsShownOnComingBack() {
		WordSlideActivity game = play("Animals", "PUZZLE 1");
		button(game, 2).performClick();
		waitUntil("hint", () -> hintText(game).equals("C"));
		part(game, 0).getChildAt(0).performClick();

		tap(levels, "PUZZLE 1");
		WordSlideActivity again = game(next(levels, WordSlideActivity.class));
		assertEquals("C", hintText(again));
		// One hint bought earlier: 100 - 3 = 97 coins.
		assertTrue(shows(again, "97"));
		button(again, 2).performClick(); // the next hint is the next letter, not C again
		waitUntil("hint", () -> hintText(again).equals("CA"));
		// A second hint takes another 3: 97 - 3 = 94.
		assertEquals(94, user.coin);
		assertEquals(2, user.unlockedHints.get("1:0").size());
	}

	@Test
	public void hintsGoOnToTheOtherWordsOnceTheFirstOfTheLongestIsFound() {
		WordSlideActivity game = play("Animals", "PUZZLE 1"); // CAT, DOG and PIG, all three letters long
		find(game, 0, 1, 2);
		button(game, 2).performClick();
		// With CAT found, the hint shows CAT plus D, the first letter of the next word, for one
		// hint's 3 coins.
		waitUntil("hint", () -> hintText(game).equals("CATD"));
		assertEquals(97, user.coin);
	}

	// ---- board rules ----

	@Test
	public void boardRules_neighboursOnlyEachTileOnceAndRemovedTilesAreGone() {
		WordSlideActivity game = play("Animals", "PUZZLE 1");
		drag(game, false, 0, 2, 1, 0, 5, 4); // C; T not next to C; A; C again; G; O
		// Only C, A, G and O were taken: T and the repeated C are skipped, while A to G is a
		// diagonal step.
		assertEquals("CAGO", message(game));
		lift(game);

		find(game, 0, 1, 2); // CAT, the top row: nothing above it falls
		// The top row is removed and nothing falls into it, so the two lower rows stay in place.
		assertEquals("DOGPIG", boardText(game));
		// Cell 0 is gone after CAT, so the drag starts on D and reads DOG.
		drag(game, false, 0, 3, 4, 5); // a removed tile is skipped
		assertEquals("DOG", message(game));
		lift(game);
		// Found words appear in the hint panel in the order they were found.
		assertEquals("CATDOG", hintText(game));
	}
}
