/*
 * Drives the coin shop under Robolectric from a signed-in main screen: the shop tab's products and
 * prices, in-app purchases through the billing object, the rewarded ad and its cooldown, and the
 * invite-code screen. openShop sets the store prices, signs in and enters the shop. Each entry
 * builds a new ChargeCoinActivity and keeps its controller, so the After method can tear every one
 * down. Checks read the shop's texts together with those of any showing dialog, and compare the
 * server's User fields for coins, tickets and cooldowns.
 */
package com.solriren.cashenglish.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import com.solriren.cashenglish.AppTestBase;
import com.solriren.cashenglish.main.activity.InviteCodeActivity;
import com.solriren.cashenglish.main.activity.MainActivity;
import com.solriren.cashenglish.stub.User;
import com.solriren.cashenglish.util.AppState;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The coin shop jobs from the main screen's coins card: buy coins (Play billing), watch an ad, invite friends. */
public class CoinShopTest extends AppTestBase {
	private static final String EMAIL = "shop@example.com";

	/**
	 * Every shop built is kept, not only the latest, since a test can enter the shop twice and
	 * each one keeps its timers running until it is destroyed.
	 */
	private final List<ActivityController<ChargeCoinActivity>> shops = new ArrayList<>();
	/**
	 * The server's own User for EMAIL; tests read its fields directly to see what the server
	 * recorded.
	 */
	private User account;
	private MainActivity main;
	/**
	 * The shop entered most recently; root() and the tap helpers act on it.
	 */
	private ChargeCoinActivity shop;

	@After
	public void closeShops() {
		// stops the shop's countdown timers
		for (ActivityController<ChargeCoinActivity> c : shops) {
			// Pause, stop and destroy follow the lifecycle's order, so each shop gets the same
			// callbacks as when the system closes it.
			c.pause().stop().destroy();
		}
	}

	/** Signs in, taps the coins card on the main screen and waits for the shop's store prices. */
	private void openShop() {
		signedIn(EMAIL);
		account = server.user(EMAIL);
		// Prices are set before the shop opens so that its query finds them; "1200 Coins" gets no
		// price and stays "Loading".
		billing.setSkuPrice("coin_100", "$0.99");
		billing.setSkuPrice("coin_550", "$4.99");
		main = startMain();
		waitUntil("user loaded", () -> AppState.getInstance().currentUser != null);
		enterShop();
	}

	private void enterShop() {
		// Drains intents queued earlier, so the read after the tap returns only the one that tap
		// starts.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		// Takes the first clickable view with id 1, in tree order.
		clickableWithId(main.getWindow().getDecorView(), 1).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ChargeCoinActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<ChargeCoinActivity> controller = Robolectric.buildActivity(ChargeCoinActivity.class, next).setup();
		shops.add(controller);
		shop = controller.get();
		// "$4.99" showing means the store's price reply has reached the shop.
		waitUntil("store prices", () -> findText(root(), "$4.99") != null);
	}

	private View root() {
		return shop.getWindow().getDecorView();
	}

	/** The shop's texts and those of every dialog showing over it. */
	private List<String> shown() {
		List<String> out = texts(root());
		// Every dialog shown so far is visited, but only those still showing add their texts.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				out.addAll(texts(d.getWindow().getDecorView()));
			}
		}
		return out;
	}

	/**
	 * Gives the first showing dialog that contains the text, or null, so a button is tapped in the
	 * right dialog when several are up.
	 */
	private static Dialog showing(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && findText(d.getWindow().getDecorView(), text) != null) {
				return d;
			}
		}
		return null;
	}

	private void tapBuy(String price) {
		findText(root(), price).performClick();
		waitUntil("idle", () -> true);
	}

	/** The Play Store's purchase screen returns to the shop. */
	private void storeReturns() {
		// Waits until the shop has launched the store's purchase screen through an IntentSender.
		waitUntil("the store's purchase screen", () -> shadowOf(shop).getLastIntentSenderRequest() != null);
		// The result below is delivered with the same request code that the launch used.
		assertEquals(1001, shadowOf(shop).getLastIntentSenderRequest().requestCode);
		// The billing object supplies the result for whatever state the test set: unpaid by
		// default, paid after setPurchasePaid.
		shadowOf(shop).callOnActivityResult(1001, billing.buyResultCode(), billing.buyResultIntent());
	}

	private void openBonusTab() {
		rowOf(findText(root(), "Bonus")).performClick();
		// The tab changes through the ViewPager, so the wait checks that its current page is the
		// second one.
		waitUntil("bonus tab", () -> find(root(), ViewPager.class).getCurrentItem() == 1);
	}

	private void tapEarning(String title) {
		rowOf(findText(root(), title)).performClick();
	}

	private String cooldownText() {
		for (String t : shown()) {
			// The cooldown line is the only shown text that starts with "Next Prize"; null means
			// no cooldown is showing.
			if (t.startsWith("Next Prize")) {
				return t;
			}
		}
		return null;
	}

	/** AppState's loading dialog (a ProgressBar) is up. */
	private static boolean loadingShown() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Any showing dialog that holds a ProgressBar counts.
			if (d.isShowing() && find(d.getWindow().getDecorView(), ProgressBar.class) != null) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void buyingCoinsWhileUnpaidEndsWithoutCoins() {
		openShop();
		// the shop tab: the server's products with the store's prices (unpriced ones stay "Loading")
		List<String> shopTab = shown();
		assertTrue(shopTab.toString(), shopTab.containsAll(Arrays.asList("100", "100 Coins", "$0.99", "550 Coins", "$4.99",
				"1200 Coins", "Loading", "Event 300 Coins", "Weekend event", "EVENT")));
		openBonusTab();
		assertTrue(shown().containsAll(Arrays.asList("Watch a Video", "+20", "Rate This App", "+50")));
		rowOf(findText(root(), "Shop")).performClick();

		tapBuy("$0.99");
		storeReturns(); // the user leaves the store without paying
		waitUntil("idle", () -> true);

		// The account starts with 100 coins, and a return without payment leaves it there.
		assertEquals(100, account.coin);
		// Nothing owned means no purchase is left waiting to be consumed or retried.
		assertTrue(billing.getOwnedPurchases().isEmpty());
		assertFalse(shown().contains("OK")); // no "+N Coins" popup
		assertTrue(shown().contains("100"));
		// The loading dialog must be gone too, showing the flow finished rather than stalled.
		assertFalse(loadingShown());
	}

	@Test
	public void paidPurchaseCreditsCoinsAndIsConsumed() {
		openShop();
		tapBuy("$4.99");
		waitUntil("the store's purchase screen", () -> shadowOf(shop).getLastIntentSenderRequest() != null);
		// The SKU is marked paid only once the purchase screen is open, as when a user pays there.
		billing.setPurchasePaid("coin_550");
		storeReturns();

		// A purchase leaves the owned list only when the shop consumes it.
		waitUntil("purchase consumed", () -> billing.getOwnedPurchases().isEmpty());
		waitUntil("popup", () -> shown().contains("OK"));
		// 100 starting coins + 550 bought = 650.
		assertEquals(650, account.coin);
		assertTrue(shown().containsAll(Arrays.asList("650", "Coins", "+550", "OK")));
		assertFalse(loadingShown());
	}

	@Test
	public void watchingAnAdEarnsCoinsAndStartsTheCooldown() {
		openShop();
		openBonusTab();
		// Before the first ad no cooldown is shown.
		assertNull(cooldownText());
		tapEarning("Watch a Video");

		waitUntil("reward popup", () -> shown().contains("OK"));
		// 100 + 20 for the video = 120.
		assertEquals(120, account.coin);
		assertTrue(shown().containsAll(Arrays.asList("120", "Coins", "+20")));
		assertFalse(loadingShown());
		String first = cooldownText();
		// A fresh cooldown reads 00:05:xx or 00:04:xx, since a second may pass between the reward
		// and this read.
		assertTrue(first, first.matches("Next Prize +00:0[45]:[0-5][0-9]"));
		// A changed text shows that the countdown ticks by itself.
		waitUntil("countdown", () -> !first.equals(cooldownText()));
	}

	@Test
	public void inviteCodeRowSharesOwnCodeAndSubmitsAFriendsCode() {
		// A second account supplies a valid code to submit.
		server.signUp("friend@example.com", "Friend", "secret1");
		User friend = server.user("friend@example.com");
		openShop();
		String myCode = account.inviteCode;
		int tickets = account.currentTicket;
		openBonusTab();
		ListView list = find(root(), ListView.class);
		// Scrolling to the last row makes the ListView create the invite row, which can lie off
		// screen.
		list.setSelection(list.getCount() - 1);
		waitUntil("invite row", () -> findText(root(), "Invite Code") != null);
		tapEarning("Invite Code");
		Intent next = shadowOf(shop).getNextStartedActivity();
		assertEquals(InviteCodeActivity.class.getName(), next.getComponent().getClassName());
		InviteCodeActivity invite = Robolectric.buildActivity(InviteCodeActivity.class, next).setup().get();
		View inviteRoot = invite.getWindow().getDecorView();
		assertTrue(texts(inviteRoot).contains("My code: " + myCode));

		View copy = findText(inviteRoot, "Copy to Clipboard");
		copy.performClick();
		ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts exactly the user's own code on the clipboard.
		assertEquals(myCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		((ViewGroup) copy.getParent()).getChildAt(0).performClick(); // share
		// Sharing goes through a chooser whose wrapped intent carries the code in its text.
		Intent chooser = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(myCode));

		EditText field = find(inviteRoot, EditText.class);
		field.setText(friend.inviteCode);
		ViewGroup form = (ViewGroup) field.getParent();
		// The submit button is the view right after the field within its parent.
		form.getChildAt(form.indexOfChild(field) + 1).performClick(); // submit
		waitUntil("ticket dialog", () -> screenTexts(invite).contains("Invite code added!"));
		assertTrue(screenTexts(invite).contains("+400 Tickets"));
		assertTrue(account.inviteCodeUsed);
		// The user who entered the code gets 400 tickets at once.
		assertEquals(tickets + 400, account.currentTicket);
		assertEquals(400, friend.pendingInviteTickets); // the friend's next attendance hands them out
	}

	@Test
	public void adCooldownBlocksTheAdUntilItRunsOut() {
		openShop();
		openBonusTab();
		tapEarning("Watch a Video");
		waitUntil("reward popup", () -> shown().contains("OK"));
		findText(root(), "OK").performClick();

		// during the cooldown (5 minutes) the row does nothing
		assertNotNull(cooldownText());
		// Tapping during the cooldown must neither reward nor show the loading dialog.
		tapEarning("Watch a Video");
		waitUntil("idle", () -> true);
		assertEquals(120, account.coin);
		assertFalse(shown().contains("OK"));
		assertFalse(loadingShown());

		// later the user comes back with a second of the cooldown left; when it has run out the row works again
		account.nextAdTime = System.currentTimeMillis() + 1000;
		// Leaving and re-entering the shop makes it read the cooldown again.
		shop.finish();
		enterShop();
		openBonusTab();
		// Both must hold, the countdown gone and the clock past nextAdTime, so the tap does not
		// come early by the server's time.
		waitUntil("cooldown over", () -> cooldownText() == null && System.currentTimeMillis() >= account.nextAdTime);
		tapEarning("Watch a Video");
		// 120 + 20 = 140.
		waitUntil("second reward", () -> account.coin == 140 && shown().contains("OK"));
	}

	@Test
	public void pendingPurchaseBlocksBuyingUntilRetryCreditsIt() {
		openShop();
		tapBuy("$4.99");
		waitUntil("the store's purchase screen", () -> shadowOf(shop).getLastIntentSenderRequest() != null);
		billing.setPurchasePaid("coin_550"); // paid, but the store's answer never reaches the shop: never credited nor consumed
		// The shop is left and opened again, so the paid but unconsumed purchase is found on
		// entry.
		shop.finish();
		enterShop();
		waitUntil("purchase error", () -> shown().contains("Purchase Error"));
		// Later closes the error dialog without settling the purchase.
		findText(showing("Later").getWindow().getDecorView(), "Later").performClick();
		assertNull(showing("Purchase Error"));

		tapBuy("$0.99");
		// While a purchase is pending, a buy tap shows the error again instead of starting the
		// store.
		assertNull(shadowOf(shop).getLastIntentSenderRequest()); // no new purchase starts
		assertTrue(shown().containsAll(Arrays.asList("Purchase Error", "Later", "Retry")));

		// Retry credits and consumes the pending purchase, as a paid return does.
		findText(showing("Retry").getWindow().getDecorView(), "Retry").performClick();
		waitUntil("pending purchase consumed", () -> billing.getOwnedPurchases().isEmpty());
		waitUntil("popup", () -> shown().contains("OK"));
		// 100 + 550 = 650, the same as a direct paid purchase.
		assertEquals(650, account.coin);
		assertTrue(shown().containsAll(Arrays.asList("650", "+550")));
		assertFalse(shown().contains("Purchase Error"));
	}

	private static View rowOf(View v) {
		// The given view must sit under a view with a click listener; the climb stops at the first
		// one.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static View clickableWithId(View v, int id) {
		// Both the id and a click listener are required, so a view sharing the id without a
		// listener is passed over.
		if (v.getId() == id && v.hasOnClickListeners()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = clickableWithId(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T extends View> T find(View v, Class<T> type) {
		// The view itself is tested first, then its children depth-first, so the first match in
		// tree order is returned.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
