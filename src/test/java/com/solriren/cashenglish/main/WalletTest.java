/*
 * Robolectric tests walk the wallet screen opened from the main menu's "My Cash" entry: balances
 * and history, redeeming a prize, and the withdraw flow through amount, method and email dialogs.
 * openWallet sets the account's balance on the test server, and adds a cash prize when asked,
 * before MainActivity loads the user, then builds WalletActivity from the intent the menu click
 * started. The account and wallet fields carry that state into each test, and assertions read the
 * server's User fields to see what the app sent. Most dialog helpers act on the latest shown
 * dialog, so each step must have opened its dialog before the next helper runs.
 */
package com.solriren.cashenglish.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import com.solriren.cashenglish.AppTestBase;
import com.solriren.cashenglish.main.activity.MainActivity;
import com.solriren.cashenglish.main.activity.WalletActivity;
import com.solriren.cashenglish.stub.User;
import com.solriren.cashenglish.util.AppState;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet jobs from the main screen's "My Cash" menu: history and balances, redeem, withdraw. */
public class WalletTest extends AppTestBase {
	private static final String EMAIL = "wallet@example.com";

	/**
	 * The server's record of the signed-in user: tests set it before the app loads and read it
	 * back after requests.
	 */
	private User account;
	/**
	 * Set by openWallet; root() uses it, so openWallet must run first.
	 */
	private WalletActivity wallet;

	/** Signs in with this balance (and a redeemable prize if cash > 0), opens My Cash from the main menu and waits for the history. */
	private void openWallet(int balance, int prizeCash) {
		signedIn(EMAIL);
		account = server.user(EMAIL);
		// Set before startMain so the app's first load of the user already sees this balance.
		account.cashBalance = balance;
		// A prizeCash of 0 adds no prize, so the history then has no redeemable row.
		if (prizeCash > 0) {
			server.addCashPrize(EMAIL, prizeCash);
		}
		MainActivity main = startMain();
		waitUntil("user loaded", () -> AppState.getInstance().currentUser != null);
		// The empty loop drains any activities the main screen started by itself, so the intent
		// read after the click is the one "My Cash" started.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		((View) findText(main.getWindow().getDecorView(), "My Cash").getParent()).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WalletActivity.class.getName(), next.getComponent().getClassName());
		wallet = Robolectric.buildActivity(WalletActivity.class, next).setup().get();
		// At this point the latest dialog is the loading dialog shown while the history loads; its
		// closing marks the history as loaded.
		waitUntil("history loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private View root() {
		return wallet.getWindow().getDecorView();
	}

	private static View dialogRoot() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The showing dialog with this text (the loading dialog may have been shown after it). */
	private static View dialogShowing(String text) {
		// Returns the first showing match in the order dialogs were shown; null when none shows
		// the text, which tests use to check that a dialog closed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null) {
				return dialog.getWindow().getDecorView();
			}
		}
		return null;
	}

	private static void tap(View root, String text) {
		View view = findText(root, text);
		// Fails with the missing text instead of a NullPointerException on the next line.
		assertTrue("no view shows " + text, view != null);
		view.performClick();
	}

	/**
	 * Depth-first; the first ListView found is taken as the history list.
	 */
	private static ListView historyList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = historyList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The round withdraw button beside the "Withdraw Cash" bar. */
	private void tapWithdraw() {
		// The label's grandparent is the bar's row, and child 1 of that row is the round button.
		ViewGroup row = (ViewGroup) findText(root(), "Withdraw Cash").getParent().getParent();
		row.getChildAt(1).performClick();
	}

	/** Amount dialog: taps "+ $10" this many times and goes on. */
	private void chooseAmount(int taps) {
		tapWithdraw();
		for (int i = 0; i < taps; i++) {
			// Each tap re-reads the latest dialog, which stays the amount dialog while taps only
			// change the amount.
			tap(dialogRoot(), "+ $10");
		}
		// With a chosen amount this closes the amount dialog and opens the method dialog; with
		// none the dialog stays, as the checks test shows.
		tap(dialogRoot(), "Withdraw");
	}

	/** Method dialog: taps a method row by its name. */
	private static void chooseMethod(String name) {
		View row = findText(dialogRoot(), name);
		// Climbs from the label to the nearest ancestor with a click listener; it assumes one
		// exists.
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
	}

	private static void enterEmails(String email, String confirmation) {
		List<EditText> edits = new ArrayList<EditText>();
		// Both email fields are siblings of the "Confirm email" label, and their order in that
		// parent decides which is the address and which the confirmation.
		ViewGroup main = (ViewGroup) findText(dialogRoot(), "Confirm email").getParent();
		for (int i = 0; i < main.getChildCount(); i++) {
			if (main.getChildAt(i) instanceof EditText) {
				edits.add((EditText) main.getChildAt(i));
			}
		}
		edits.get(0).setText(email);
		edits.get(1).setText(confirmation);
		tap(dialogRoot(), "Finish");
	}

	@Test
	public void walletShowsBalancesAndHistory() {
		// Balance $40 and a $1,500 prize.
		openWallet(40, 1500);
		List<String> texts = screenTexts(wallet);
		// With no withdrawal yet, Processing and Cashed out both show "$0"; the balance is shown
		// without a thousands separator.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Balance", "$40", "Processing", "$0", "Cashed out", "History")));
		// The redeemable prize row shows its amount, formatted.
		assertTrue(texts.toString(), texts.contains("$1,500"));
		// One history entry: the prize.
		assertEquals(1, historyList(root()).getAdapter().getCount());
	}

	@Test
	public void redeemPrizeWithDefaultCommentRaisesTheBalance() {
		openWallet(40, 1500);
		// The redeem button carries view id 0 inside the first history row.
		View redeem = ((ViewGroup) historyList(root()).getChildAt(0)).findViewById(0);
		assertEquals(View.VISIBLE, redeem.getVisibility());

		// A comment over the server's limit: -203, nothing redeemed.
		redeem.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialogRoot()).contains("Please leave a comment for the winners page."));
		StringBuilder longComment = new StringBuilder();
		// Twelve copies of the 10-character "thank you " make a 120-character comment, which the
		// server refuses.
		for (int i = 0; i < 12; i++) {
			longComment.append("thank you ");
		}
		((EditText) findEditText(dialogRoot())).setText(longComment);
		tap(dialogRoot(), "OK");
		// The comment dialog closes on OK even though the server later refuses the comment.
		assertFalse(dialog.isShowing());
		waitUntil("too-long toast", () -> "Your comment is too long.".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal leaves the server balance at 40.
		assertEquals(40, account.cashBalance);

		// An empty comment sends the default speech; the balance goes up and the row is redeemed.
		redeem.performClick();
		tap(dialogRoot(), "OK");
		// 40 + 1500 = 1540, shown as "$1540", unlike the prize row's "$1,500".
		waitUntil("balance up", () -> screenTexts(wallet).contains("$1540"));
		assertEquals(1540, account.cashBalance);
		assertEquals(1540, AppState.getInstance().currentUser.getBalance());
		// The stored comment includes the double quotes around the default text.
		assertEquals("\"THANK YOU CASH ENGLISH!\"", account.cashHistory.get(0).optString("comment"));
		// The redeemed row's button becomes INVISIBLE, keeping its space, rather than GONE.
		waitUntil("row redeemed", () -> historyList(root()).getChildAt(0).findViewById(0).getVisibility() == View.INVISIBLE);
		assertTrue(screenTexts(wallet).contains("$1,500"));
	}

	/**
	 * Depth-first; returns the first EditText, the only one in the comment dialog.
	 */
	private static View findEditText(View view) {
		if (view instanceof EditText) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void withdrawMovesCashToProcessing() {
		openWallet(40, 0);
		// Two taps of $10 withdraw $20 of the $40 balance.
		chooseAmount(2);
		chooseMethod("PayPal");
		tap(dialogRoot(), "Withdraw");
		enterEmails("payout@example.com", "payout@example.com");
		waitUntil("complete dialog", () -> dialogShowing("Withdrawal Requested") != null);
		// The $20 leaves the balance (40 - 20 = 20) and is counted as processing.
		assertEquals(20, account.cashBalance);
		assertEquals(20, account.cashProcessing);
		assertEquals("paypal", account.cashHistory.get(0).optString("kind"));
		assertEquals("payout@example.com", account.cashHistory.get(0).optString("email"));
		tap(dialogShowing("Withdrawal Requested"), "OK");
		assertNull(dialogShowing("Withdrawal Requested"));
		// The reloaded history shows the withdrawal as "$ -20".
		waitUntil("history reloaded", () -> screenTexts(wallet).contains("$ -20"));
		List<String> texts = screenTexts(wallet);
		// "$20" now stands for both the balance and the processing amount.
		assertTrue(texts.toString(), texts.contains("$20"));
		assertEquals(20, AppState.getInstance().currentUser.getProcessingCash());
	}

	@Test
	public void withdrawChecksAmountMethodAndEmail() {
		openWallet(15, 0);

		// Amount: nothing chosen keeps the dialog; a tap needs $10 left.
		tapWithdraw();
		Dialog amountDialog = ShadowDialog.getLatestDialog();
		// No amount chosen yet, so Withdraw keeps the dialog open.
		tap(dialogRoot(), "Withdraw");
		assertTrue(amountDialog.isShowing());
		// With $15, the first tap takes $10 and leaves $5; the second would need $10 more and is
		// refused with a toast.
		tap(dialogRoot(), "+ $10");
		tap(dialogRoot(), "+ $10");
		assertEquals("Not enough cash.", ShadowToast.getTextOfLatestToast());
		List<String> amounts = texts(dialogRoot());
		// The dialog shows $5 left and $10 chosen.
		assertTrue(amounts.toString(), amounts.contains("$5") && amounts.contains("$10"));
		tap(dialogRoot(), "Withdraw");
		assertFalse(amountDialog.isShowing());

		// Method: the gift card needs $20; without a method the dialog stays.
		Dialog methodDialog = ShadowDialog.getLatestDialog();
		// The gift card needs $20 but only $10 is chosen, so picking it shows the toast and
		// selects no method.
		chooseMethod("Amazon Gift Card");
		assertEquals("The minimum withdrawal is $20 or more.", ShadowToast.getTextOfLatestToast());
		tap(dialogRoot(), "Withdraw");
		assertTrue(methodDialog.isShowing());
		chooseMethod("PayPal");
		tap(dialogRoot(), "Withdraw");
		assertFalse(methodDialog.isShowing());

		// Email: must be valid and typed the same twice.
		Dialog emailDialog = ShadowDialog.getLatestDialog();
		// Without an "@" the address is refused.
		enterEmails("payout", "payout");
		assertEquals("Invalid email address.", ShadowToast.getTextOfLatestToast());
		// The two entries differ only in case, and that is enough for the mismatch toast.
		enterEmails("payout@example.com", "Payout@example.com");
		assertEquals("The email addresses do not match.", ShadowToast.getTextOfLatestToast());
		assertTrue(emailDialog.isShowing());
		// Nothing was sent: the balance is still 15 and no "$ -10" row appears.
		assertEquals(15, account.cashBalance);
		assertNull(findText(root(), "$ -10"));
	}

	@Test
	public void aNewWithdrawAsksForTheMethodAgain() {
		// $25 lets two taps reach $20, the gift card's minimum.
		openWallet(25, 0);
		chooseAmount(2);
		chooseMethod("Amazon Gift Card");
		tap(dialogRoot(), "Withdraw");
		Dialog emailDialog = ShadowDialog.getLatestDialog();
		// Back closes the email dialog and ends the flow without a request.
		emailDialog.onBackPressed();
		assertFalse(emailDialog.isShowing());

		// $10 is below the gift card's minimum, and no method is chosen yet: the dialog stays.
		chooseAmount(1);
		Dialog methodDialog = ShadowDialog.getLatestDialog();
		// The method dialog of the new flow starts with no method, so the gift card picked in the
		// abandoned flow is not carried over.
		tap(dialogRoot(), "Withdraw");
		assertTrue(methodDialog.isShowing());
	}
}
