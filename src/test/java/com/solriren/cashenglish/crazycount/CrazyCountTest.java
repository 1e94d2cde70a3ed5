package com.solriren.cashenglish.crazycount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.solriren.cashenglish.AppTestBase;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.crazycount.activity.NumberGameActivity;
import com.solriren.cashenglish.main.activity.MainActivity;
import com.solriren.cashenglish.stub.User;
import com.solriren.cashenglish.util.AppState;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Consumer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The Crazy Count jobs, from the home screen's Crazy Count card against the stand-in server. */
public class CrazyCountTest extends AppTestBase {
	private static final String EMAIL = "count@example.com";

	@After
	public void signOutOfFacebook() {
		AccessToken.setCurrentAccessToken(null);
		GraphRequest.setLocalProfile(null, null);
	}

	// ---- the jobs ----

	@Test
	public void theCardStartsAGameForOneHeart() {
		NumberGameActivity game = openGame(true, u -> { });
		waitUntil("the start reply", () -> server.user(EMAIL).hearts == 4);
		waitUntil("Get Ready", () -> screenTexts(game).containsAll(Arrays.asList("3", "Get Ready")));
		assertEquals(4, AppState.getInstance().hearts.getCount());
		getReady(game);
		assertEquals(3, cells(game).size());
		assertTrue(screenTexts(game).contains("Time 00:60"));
		assertFalse(screenTexts(game).contains(game.getString(R.string.crazycount_tutorial_desc1)));
	}

	@Test
	public void theTutorialTeachesGreenUpThenRedDownOnce() {
		NumberGameActivity game = openGame(false, u -> { });
		assertTrue(screenTexts(game).contains(game.getString(R.string.crazycount_tutorial_desc1)));
		assertEquals(Arrays.asList(1, 2, 3), new ArrayList<>(cells(game).keySet()));
		assertFalse(red(game));
		tap(game, 1, 2, 3);
		assertTrue(screenTexts(game).contains(game.getString(R.string.crazycount_tutorial_desc0)));
		assertTrue(red(game));
		tap(game, 1);
		assertEquals(3, cells(game).size());
		tap(game, 3, 2, 1);
		assertTrue(AppState.getInstance().prefs.getBoolean("is_cleared_crazycount_tutorial", false));
		assertFalse(screenTexts(game).contains(game.getString(R.string.crazycount_tutorial_desc0)));
		waitUntil("the start reply", () -> server.user(EMAIL).hearts == 4);
	}

	@Test
	public void playCollectsRightTapsAndAWrongTapReturnsThemAndBreaksTheCombo() {
		NumberGameActivity game = startedGame();
		tapRound(game);
		tapRound(game);
		tapRound(game);
		assertEquals("3 Combo", text(game, "\\d+ Combo"));
		// three rounds clear level 1: level 2 deals five numbers
		TreeMap<Integer, Button> cells = cells(game);
		assertEquals(5, cells.size());
		int first = red(game) ? cells.lastKey() : cells.firstKey();
		int wrong = red(game) ? cells.firstKey() : cells.lastKey();
		tap(game, first);
		assertEquals(4, cells(game).size());
		tap(game, wrong);
		assertEquals(5, cells(game).size());
		tapRound(game);
		int before = seconds(game);
		tapRound(game);
		assertEquals("2 Combo", text(game, "\\d+ Combo"));
		// 100 + 110 (2 combo, +10 %) + 100, then 200 at 80 % and 220 at 5/6 accuracy at level 2
		assertTrue(screenTexts(game).contains("Score 653"));
		// the fifth round adds 5 seconds
		assertTrue(seconds(game) > before);
	}

	@Test
	public void pauseStopsTheClockAndResumeGoesOn() {
		NumberGameActivity game = startedGame();
		idle(2);
		assertTrue(screenTexts(game).contains("Time 00:58"));
		pauseButton(game).performClick();
		assertTrue(screenTexts(game).containsAll(Arrays.asList("Resume", "Quit")));
		idle(5);
		assertTrue(screenTexts(game).contains("Time 00:58"));
		((View) findText(decor(game), "Resume").getParent()).performClick();
		idle(1);
		assertTrue(screenTexts(game).contains("Time 00:57"));
		assertFalse(screenTexts(game).contains("Quit"));
	}

	@Test
	public void quitEarlyLeavesAndIsSentWithTheNextResult() {
		NumberGameActivity game = startedGame();
		pauseButton(game).performClick();
		((View) findText(decor(game), "Quit").getParent()).performClick();
		assertTrue(game.isFinishing());
		assertTrue(AppState.getInstance().prefs.getLong("crazycount_early_exit_time", 0) > 0);
		NumberGameActivity next = startedGame();
		toResult(next);
		assertEquals(0, AppState.getInstance().prefs.getLong("crazycount_early_exit_time", 0));
	}

	@Test
	public void theWarningComesTenSecondsBeforeTimeUpEndsTheGame() {
		NumberGameActivity game = startedGame();
		idle(40);
		// frames only as the clock moves: the warning loops until the game ends, and would run the clock out
		ShadowChoreographer.setPaused(true);
		while (seconds(game) > 10) {
			assertFalse(timeLimitImage(game).isShown());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		for (int i = 0; i < 5 && !timeLimitImage(game).isShown(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(timeLimitImage(game).isShown());
		assertEquals(10, seconds(game));
		ShadowChoreographer.setPaused(false);
		idle(10);
		assertTrue(screenTexts(game).contains("Time 00:00"));
		tap(game, red(game) ? cells(game).lastKey() : cells(game).firstKey());
		assertEquals(3, cells(game).size()); // taps no longer count
		waitUntil("the result", () -> screenTexts(game).contains("Points"));
		assertEquals(0, server.user(EMAIL).crazyHighScore);
		assertFalse(timeLimitImage(game).isShown());
	}

	@Test
	public void theResultShowsScoreBestAccuracyXpAndPoints() {
		NumberGameActivity game = openGame(true, u -> u.crazyHighScore = 500);
		getReady(game);
		tapRound(game);
		tapRound(game);
		idle(70);
		waitUntil("the result", () -> screenTexts(game).contains("Points"));
		List<String> texts = screenTexts(game);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("210", "High score: 500", "100%", "Points", "+2")));
		assertFalse(texts.contains("Friends"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, server.user(EMAIL).currentTicket);
		assertEquals(10, server.user(EMAIL).xp);
		assertEquals(2, AppState.getInstance().currentUser.getCurrentTicket());
		assertEquals(10, AppState.getInstance().currentUser.getXp());
		// an interstitial is due: OK shows it, and the result comes up once it closes
		AppState.getInstance().nextCrazyCountAdTime = 1;
		findText(decor(game), "OK").performClick();
		idle(0);
		assertTrue(AppState.getInstance().nextCrazyCountAdTime > System.currentTimeMillis());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(screenTexts(game).contains("Play Again"));
	}

	@Test
	public void theRankingShowsFriendsAndTopPlayers() throws Exception {
		GraphRequest.setLocalProfile(null, new JSONArray().put(new JSONObject().put("id", "fb-1003").put("name", "Chen")));
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", Collections.singleton("user_friends")));
		NumberGameActivity game = startedGame();
		toResult(game);
		List<String> friends = screenTexts(game);
		assertTrue(friends.toString(), friends.containsAll(Arrays.asList("Friends", "Chen", "2900")));
		assertFalse(friends.contains("Alice"));
		((View) findText(decor(game), "Top Players").getParent()).performClick();
		List<String> top = screenTexts(game);
		assertTrue(top.toString(), top.containsAll(Arrays.asList("Alice", "4100", "Hana", "300")));
	}

	@Test
	public void playAgainSpendsAHeartAndStartsOver() {
		NumberGameActivity game = startedGame();
		tapRound(game);
		toResult(game);
		((View) findText(decor(game), "Play Again").getParent()).performClick();
		waitUntil("the start reply", () -> server.user(EMAIL).hearts == 3);
		getReady(game);
		assertTrue(screenTexts(game).containsAll(Arrays.asList("Score 0", "Time 00:60")));
		assertFalse(screenTexts(game).contains("Play Again"));
	}

	@Test
	public void homeLeavesTheGame() {
		NumberGameActivity game = startedGame();
		toResult(game);
		View home = ((ViewGroup) findText(decor(game), "Play Again").getParent().getParent()).getChildAt(0);
		home.performClick();
		assertTrue(game.isFinishing());
	}

	// ---- helpers ----

	private NumberGameActivity startedGame() {
		NumberGameActivity game = openGame(true, u -> { });
		getReady(game);
		return game;
	}

	/** Signs in (once), sets up the server's account, and taps Play on the Crazy Count card. */
	private NumberGameActivity openGame(boolean tutorialDone, Consumer<User> seed) {
		AppState.getInstance().prefsEditor.putBoolean("is_cleared_crazycount_tutorial", tutorialDone).commit();
		if (server.user(EMAIL) == null) {
			signedIn(EMAIL);
		}
		seed.accept(server.user(EMAIL));
		MainActivity main = startMain();
		waitUntil("the cards", () -> AppState.getInstance().homeCards.size() == 3 && AppState.getInstance().hearts != null);
		ViewPager pager = all(main, ViewPager.class).get(0);
		((ViewGroup) pager.getParent()).getChildAt(1).findViewById(1).performClick(); // the next-card arrow
		idle(0);
		((View) findText(decor(main), "Play").getParent()).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NumberGameActivity.class.getName(), next.getComponent().getClassName());
		// Four frames a second in the game keep its looping animations cheap to idle through.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(250));
		NumberGameActivity game = Robolectric.buildActivity(NumberGameActivity.class, next).setup().get();
		idle(0);
		return game;
	}

	/** Waits for the start reply and lets Get Ready count down to the first round. */
	private void getReady(NumberGameActivity game) {
		waitUntil("the start reply", () -> !ShadowDialog.getLatestDialog().isShowing());
		for (int i = 0; i < 100 && cells(game).isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertFalse(cells(game).isEmpty());
	}

	/** Plays until the clock runs out, waits for the result and taps OK on the points popup. */
	private void toResult(NumberGameActivity game) {
		idle(70);
		waitUntil("the result", () -> screenTexts(game).contains("Points"));
		findText(decor(game), "OK").performClick();
		idle(0);
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static View decor(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The shown number cells, by number. */
	private static TreeMap<Integer, Button> cells(Activity activity) {
		TreeMap<Integer, Button> out = new TreeMap<>();
		for (Button button : all(activity, Button.class)) {
			if (button.isShown() && button.getText().toString().matches("\\d+")) {
				out.put(Integer.parseInt(button.getText().toString()), button);
			}
		}
		return out;
	}

	private static boolean red(Activity activity) {
		View cell = (View) cells(activity).firstEntry().getValue().getParent();
		return cell.getBackground().getConstantState() == activity.getDrawable(R.drawable.number_game_box_red).getConstantState();
	}

	private static void tap(Activity activity, int... numbers) {
		for (int number : numbers) {
			cells(activity).get(number).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Taps the round's numbers in its colour's order: green up, red down. */
	private static void tapRound(Activity activity) {
		List<Integer> numbers = new ArrayList<>(cells(activity).keySet());
		if (red(activity)) {
			Collections.reverse(numbers);
		}
		for (int number : numbers) {
			tap(activity, number);
		}
	}

	/** The first text, shown or not (the combo fades out), that matches regex. */
	private static String text(Activity activity, String regex) {
		for (TextView view : all(activity, TextView.class)) {
			if (view.getText().toString().matches(regex)) {
				return view.getText().toString();
			}
		}
		return null;
	}

	/** The seconds left that the HUD shows. */
	private static int seconds(Activity activity) {
		return Integer.parseInt(text(activity, "Time 00:\\d+").substring(8));
	}

	/** The HUD's pause button, left of the score. */
	private static View pauseButton(Activity activity) {
		return ((ViewGroup) findText(decor(activity), text(activity, "Score \\d+")).getParent().getParent()).getChildAt(0);
	}

	private static ImageView timeLimitImage(Activity activity) {
		for (ImageView image : all(activity, ImageView.class)) {
			if (image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.crazycount_timelimit) {
				return image;
			}
		}
		return null;
	}

	private static <T extends View> List<T> all(Activity activity, Class<T> type) {
		List<T> out = new ArrayList<>();
		collect(decor(activity), type, out);
		return out;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
		if (type.isInstance(view)) {
			out.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, out);
			}
		}
	}
}
