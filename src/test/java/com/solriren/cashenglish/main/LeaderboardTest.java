/*
 * Drives the leaderboard screen end to end under Robolectric. Each test signs one account in
 * through AppTestBase, sets its round and total tickets on the test server, starts the main screen
 * and opens the board from the bottom menu. It then waits for text to appear before asserting
 * anything. Views are found by their visible text and then walked by child index, so the helpers
 * depend on the board's layout order. The controller field holds the latest board so the @After
 * method can destroy it, and that method also clears the Facebook token and local profile that the
 * friends tests set.
 */
package com.solriren.cashenglish.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.solriren.cashenglish.AppTestBase;
import com.solriren.cashenglish.main.activity.CommentsActivity;
import com.solriren.cashenglish.main.activity.LeaderBoardActivity;
import com.solriren.cashenglish.main.activity.MainActivity;
import com.solriren.cashenglish.stub.User;
import com.solriren.cashenglish.util.AppState;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The leaderboard screen reached from the main screen's bottom menu. */
public class LeaderboardTest extends AppTestBase {
	private static final String EMAIL = "lee@example.com";
	/**
	 * Set by openBoard and reused by boardFromMenu, so a test can open a second board from the
	 * same main screen without restarting the app.
	 */
	private MainActivity main;
	private ActivityController<LeaderBoardActivity> controller;

	@After
	public void closeBoard() {
		// onDestroy stops the comment rotation's Timer thread.
		if (controller != null) {
			// Running the lifecycle in this order lets onDestroy run, which stops the timer
			// thread; otherwise that thread would keep posting into later tests.
			controller.pause().stop().destroy();
		}
		// Token and profile are static SDK state that outlive a test; without clearing them the
		// next test would see a Friends tab it never set up.
		AccessToken.setCurrentAccessToken(null);
		GraphRequest.setLocalProfile(null, null);
	}

	@Test
	public void weeklyRankingShowsMyRankAndOverallRankingDoesNot() {
		// The same account ranks third by its 350 round tickets but second by its 5000 total, so
		// the weekly and overall orders asserted below differ only in where it sits.
		User me = account(350, 5000);
		LeaderBoardActivity board = openBoard();
		List<String> weekly = screenTexts(board);
		// "Rank : 3" is the account's own rank line; the overall tab is expected to drop it while
		// keeping the round title.
		assertTrue(weekly.containsAll(Arrays.asList("Current Round 3", "Rank : 3", "350", "Points: 350")));
		assertNames(weekly, "Alice", "Bruno", me.name, "Chen");

		tap(board, "Overall");
		// The tab switch loads asynchronously; waiting for the overall points text keeps the
		// weekly rows still on screen from being read by mistake.
		waitUntil("overall ranking", () -> texts(root(board)).contains("Points: 5000"));
		List<String> overall = screenTexts(board);
		assertTrue(overall.contains("Current Round 3"));
		assertFalse(overall.contains("Rank : 3"));
		assertNames(overall, "Alice", me.name, "Bruno", "Chen");
	}

	@Test
	public void arrowsShowAPreviousRoundAndTheLatestReloadsTheCurrentOne() {
		account(350, 5000);
		LeaderBoardActivity board = openBoard();
		// Index 0 is the previous arrow; from the latest round 3 it loads round 2's results.
		arrow(board, 0).performClick();
		waitUntil("round 2", () -> texts(root(board)).contains("Round 2 Result"));
		List<String> past = screenTexts(board);
		assertFalse(past.contains("Rank : 3"));
		assertFalse(past.contains("Points: 420"));   // past rows show prizes, no points
		assertTrue(past.containsAll(Arrays.asList("Alice", "$50")));

		// The next arrow from round 2 returns to the latest round, which again shows the own rank
		// and points.
		arrow(board, 1).performClick();
		waitUntil("current round", () -> texts(root(board)).contains("Current Round 3"));
		assertTrue(screenTexts(board).containsAll(Arrays.asList("Rank : 3", "Points: 350")));
	}

	@Test
	public void roundsAreBoundedByRoundOneAndTheLatest() {
		account(350, 5000);
		LeaderBoardActivity board = openBoard();
		// On the latest round only the previous arrow is visible, so the upper bound holds from
		// the start.
		assertArrows(board, true, false);
		// A second tap while the first page is loading is ignored.
		arrow(board, 0).performClick();
		// Had the second tap been taken, the board would land on round 1 and the round 2 wait
		// would time out.
		arrow(board, 0).performClick();
		waitUntil("round 2", () -> texts(root(board)).contains("Round 2 Result"));
		assertArrows(board, true, true);
		arrow(board, 0).performClick();
		waitUntil("round 1", () -> texts(root(board)).contains("Round 1 Result"));
		// At round 1 the previous arrow hides, giving the lower bound.
		assertArrows(board, false, true);

		// The overall tab has its own rounds, with the same bounds.
		tap(board, "Overall");
		waitUntil("overall current", () -> texts(root(board)).contains("Current Round 3"));
		assertArrows(board, true, false);
		arrow(board, 0).performClick();
		waitUntil("overall round 2", () -> texts(root(board)).contains("Round 2 Result"));
		assertArrows(board, true, true);
	}

	@Test
	public void friendsRankingComesFromTheFacebookFriends() throws Exception {
		User me = account(100, 100);
		// A token that already grants user_friends, so the Friends tab is shown and no permission
		// request is needed.
		AccessToken.setCurrentAccessToken(new AccessToken("EAAfriendsToken", Arrays.asList("user_friends")));
		// The local profile's friend list; the friends ranking is expected to hold only these
		// friends plus the account.
		GraphRequest.setLocalProfile(null, new JSONArray()
				.put(new JSONObject().put("id", "fb-1003").put("name", "Chen"))
				.put(new JSONObject().put("id", "fb-1007").put("name", "Goro")));
		LeaderBoardActivity board = openBoard();
		tap(board, "Friends");
		// Waits both for a listed friend to show and for a seeded player who is not a friend to
		// disappear, since the earlier rows stay until the friends list replaces them.
		waitUntil("friend ranks", () -> texts(root(board)).contains("Goro") && !texts(root(board)).contains("Alice"));
		List<String> friends = screenTexts(board);
		assertNames(friends, "Chen", me.name, "Goro");
		assertFalse(friends.contains("Current Round 3"));
		// The friends ranking has no rounds, so both arrows stay hidden.
		assertArrows(board, false, false);
	}

	@Test
	public void friendsTabNeedsAFacebookTokenAndAsksForThePermission() throws Exception {
		account(100, 100);
		LeaderBoardActivity plain = openBoard();
		// With no token at all the Friends tab is not drawn.
		assertNull(findText(root(plain), "Friends"));
		plain.onBackPressed();
		// The first board is destroyed by hand here because boardFromMenu overwrites controller,
		// and the @After method then closes only the second board.
		controller.pause().stop().destroy();

		// A token without user_friends: the permission is asked for, then the friends are ranked.
		AccessToken.setCurrentAccessToken(new AccessToken("EAAplainToken", Arrays.asList("public_profile")));
		GraphRequest.setLocalProfile(null, new JSONArray().put(new JSONObject().put("id", "fb-1001").put("name", "Alice")));
		// Uses the main screen kept in the field, so the app is not started again.
		LeaderBoardActivity board = boardFromMenu();
		tap(board, "Friends");
		waitUntil("friend ranks", () -> texts(root(board)).contains("Alice") && !texts(root(board)).contains("Bruno"));
		// After the permission flow, the current token carries user_friends.
		assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends"));

		// The token is gone by the time the tab is tapped: the user is logged out and the screen closes.
		AccessToken.setCurrentAccessToken(null);
		tap(board, "Overall");
		waitUntil("overall", () -> texts(root(board)).contains("Bruno"));
		tap(board, "Friends");
		assertTrue(board.isFinishing());
		assertEquals("Your session expired. Please log in again.", ShadowToast.getTextOfLatestToast());
		// The logout also removes the stored access token from preferences.
		assertNull(AppState.getInstance().prefs.getString("access-token", null));
	}

	@Test
	public void lotteryTabShowsGrandWinnersAndRotatesEveryMiniWinnerComment() throws Exception {
		account(0, 0);
		LeaderBoardActivity board = openBoard();
		tap(board, "Lottery");
		ViewGroup panel = lotteryPanel(board);
		// Child 1 of the lottery panel is the grand winners grid; three tiles are expected.
		ViewGroup grid = (ViewGroup) panel.getChildAt(1);
		waitUntil("grand winners", () -> grid.getChildCount() == 3);
		TextView comment = commentText(board);
		waitUntil("a mini winner comment", () -> comment.isShown() && !comment.getText().toString().isEmpty());
		// Tile 0 is the "who's next" place; the others show the prize.
		assertTrue(texts(grid.getChildAt(0)).isEmpty());
		assertEquals(texts(grid.getChildAt(1)), texts(grid.getChildAt(2)));
		assertTrue(texts(grid.getChildAt(1)).get(0).startsWith("$"));

		// Each tick of the rotation picks one of the (four) comments; every one of them comes up.
		TimerTask tick = miniWinnerTimer(board);
		// Cancelling stops the timer thread from ticking on its own, so the 60 runs below are the
		// only ticks and each is followed by 700 ms of looper time for the posted text change to
		// land.
		tick.cancel();
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < 60; i++) {
			tick.run();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
			seen.add(comment.getText().toString());
		}
		assertEquals(new HashSet<String>(Arrays.asList("Thanks, it works!", "My first prize.", "Great game.", "Lucky week!")), seen);
	}

	@Test
	public void winnerDetailTakesOneLike() {
		account(0, 0);
		LeaderBoardActivity board = openLottery();
		openWinner(board, 1);   // round 2: Chen, no speech yet, 3 likes
		List<String> detail = screenTexts(board);
		assertTrue(detail.containsAll(Arrays.asList("Round 2 Result", "Chen", "Speech coming soon", "3 PEOPLE LIKE THIS", "LIKE")));

		((View) findText(root(board), "LIKE").getParent()).performClick();
		waitUntil("like counted", () -> texts(root(board)).contains("4 PEOPLE LIKE THIS"));
		assertNull(findText(root(board), "LIKE"));
		// The server records the like under round 2's number.
		assertTrue(server.user(EMAIL).likedPrizes.contains(2));

		// Back closes the detail first, then the screen.
		board.onBackPressed();
		assertFalse(board.isFinishing());
		assertNull(findText(root(board), "4 PEOPLE LIKE THIS"));
	}

	@Test
	public void likeIsHiddenForRoundsAlreadyLiked() {
		User me = account(0, 0);
		me.likedPrizes.add(1);   // liked Alice's round 1 in an earlier session
		LeaderBoardActivity board = openLottery();
		assertEquals(1, AppState.getInstance().likedPrizes.size());   // once, however often the user data is read
		openWinner(board, 2);
		assertTrue(screenTexts(board).containsAll(Arrays.asList("Round 1 Result", "I can't believe I won!", "12 PEOPLE LIKE THIS")));
		assertNull(findText(root(board), "LIKE"));
		board.onBackPressed();

		// Tile 1 is round 2, which is not yet liked, so its LIKE button is still shown.
		openWinner(board, 1);
		((View) findText(root(board), "LIKE").getParent()).performClick();
		waitUntil("like counted", () -> texts(root(board)).contains("4 PEOPLE LIKE THIS"));
		board.onBackPressed();

		// Opened again, round 2 shows the server's count and no like button; the placeholder opens nothing.
		openWinner(board, 1);
		assertTrue(texts(root(board)).contains("4 PEOPLE LIKE THIS"));
		assertNull(findText(root(board), "LIKE"));
		board.onBackPressed();
		// Tile 0 is the placeholder; a condition that is always true only lets queued work run
		// before the check.
		tile(board, 0).performClick();
		waitUntil("idle", () -> true);
		assertFalse(texts(root(board)).toString().contains("PEOPLE LIKE THIS"));
	}

	@Test
	public void commentCardOpensAllMiniWinnerComments() {
		account(0, 0);
		LeaderBoardActivity board = openLottery();
		TextView comment = commentText(board);
		waitUntil("a mini winner comment", () -> comment.isShown() && !comment.getText().toString().isEmpty());
		// Child 2 of the lottery panel is the comment card.
		lotteryPanel(board).getChildAt(2).performClick();
		// Robolectric only records the started intent, so the comments screen is built from it by
		// hand.
		Intent next = shadowOf(board).getNextStartedActivity();
		assertEquals(CommentsActivity.class.getName(), next.getComponent().getClassName());
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, next).setup().get();
		waitUntil("comment rows", () -> texts(root(comments)).contains("Lucky week!"));
		assertTrue(screenTexts(comments).containsAll(Arrays.asList("Mini Winners", "Bruno", "Thanks, it works!",
				"Dana", "My first prize.", "Emeka", "Great game.", "Goro", "Lucky week!")));
	}

	// ---- helpers ----

	/** A signed-in account with these round and total tickets on the server. */
	private User account(int roundTickets, int totalTickets) {
		signedIn(EMAIL);
		// Tickets are set on the server's record after sign-in and before openBoard fetches the
		// rankings, so the board reads these numbers.
		User me = server.user(EMAIL);
		me.currentTicket = roundTickets;
		me.totalTicket = totalTickets;
		return me;
	}

	/** Starts the app and opens the leaderboard from the bottom menu; waits for the weekly ranking. */
	private LeaderBoardActivity openBoard() {
		main = startMain();
		// The Leaderboard menu item is tapped only once the current user has loaded.
		waitUntil("main screen", () -> AppState.getInstance().currentUser != null);
		return boardFromMenu();
	}

	private LeaderBoardActivity boardFromMenu() {
		((View) findText(root(main), "Leaderboard").getParent()).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		controller = Robolectric.buildActivity(LeaderBoardActivity.class, next).setup();
		LeaderBoardActivity board = controller.get();
		// Both the round title and a seeded name must show, so the rows have arrived and not just
		// the header.
		waitUntil("weekly ranking", () -> texts(root(board)).contains("Current Round 3") && texts(root(board)).contains("Alice"));
		return board;
	}

	private LeaderBoardActivity openLottery() {
		LeaderBoardActivity board = openBoard();
		tap(board, "Lottery");
		waitUntil("grand winners", () -> ((ViewGroup) lotteryPanel(board).getChildAt(1)).getChildCount() == 3);
		return board;
	}

	private void openWinner(LeaderBoardActivity board, int tile) {
		tile(board, tile).performClick();
		waitUntil("winner detail", () -> texts(root(board)).toString().contains("PEOPLE LIKE THIS"));
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	private static void tap(Activity activity, String text) {
		findText(root(activity), text).performClick();
	}

	/** The arrows on either side of the round title: 0 previous, 1 next. */
	private static View arrow(LeaderBoardActivity board, int which) {
		// Climbs two parents from the "Ranker" label to the rank panel; its first child is the
		// title row, whose second child holds the arrows at indexes 0 and 2 with the round title
		// between them.
		ViewGroup rankPanel = (ViewGroup) findText(root(board), "Ranker").getParent().getParent();
		ViewGroup arrows = (ViewGroup) ((ViewGroup) rankPanel.getChildAt(0)).getChildAt(1);
		// Any value other than 0 selects the next arrow.
		return arrows.getChildAt(which == 0 ? 0 : 2);
	}

	private static void assertArrows(LeaderBoardActivity board, boolean previous, boolean next) {
		assertEquals(previous, arrow(board, 0).getVisibility() == View.VISIBLE);
		assertEquals(next, arrow(board, 1).getVisibility() == View.VISIBLE);
	}

	/** The names in the rank list appear in this order. */
	private static void assertNames(List<String> texts, String... names) {
		for (int i = 1; i < names.length; i++) {
			// Compares the first occurrence of each adjacent pair; for names A and B it passes
			// only when A is found and comes before B, and a missing B gives index -1, so the
			// check fails.
			assertTrue(names[i - 1] + " before " + names[i], texts.indexOf(names[i - 1]) >= 0 && texts.indexOf(names[i - 1]) < texts.indexOf(names[i]));
		}
	}

	private static ViewGroup lotteryPanel(LeaderBoardActivity board) {
		return (ViewGroup) findText(root(board), "Super Cash Winners").getParent();
	}

	private static View tile(LeaderBoardActivity board, int position) {
		ViewGroup grid = (ViewGroup) lotteryPanel(board).getChildAt(1);
		// Each grid cell wraps its clickable tile as child 0.
		return ((ViewGroup) grid.getChildAt(position)).getChildAt(0);
	}

	private static TextView commentText(LeaderBoardActivity board) {
		return (TextView) lotteryPanel(board).getChildAt(2).findViewById(com.solriren.cashenglish.R.id.comment_textview);
	}

	private static TimerTask miniWinnerTimer(LeaderBoardActivity board) throws Exception {
		// Reads the private timer task by reflection; a renamed field makes getDeclaredField throw
		// and fails the test.
		Field field = LeaderBoardActivity.class.getDeclaredField("miniWinnerTimer");
		field.setAccessible(true);
		return (TimerTask) field.get(board);
	}
}
