/*
 * Drives the wallet screen by fetching the user's cash history from the server into historyItems,
 * which WalletViewBuilder renders. Redeem and withdraw requests are posted the same way, through
 * ApiClient with a Handler that parses the JSON reply and branches on its "result" code. On
 * success, the cached balances on AppState.currentUser are adjusted locally and the history is
 * fetched again. initView must run before loadHistory because loadHistory and every response
 * handler call into walletView.
 */
package com.solriren.cashenglish.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.model.HistoryEntry;
import com.solriren.cashenglish.main.view.WalletViewBuilder;
import com.solriren.cashenglish.util.ApiClient;
import com.solriren.cashenglish.util.ApiEndpoints;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wallet screen: lists the user's cash history and sends redeem and withdraw requests, then
 * updates the cached balances in AppState.currentUser.
 */
public class WalletActivity extends Activity {
	private Tracker analyticsTracker;
	private AppState appState = AppState.getInstance();

	private RelativeLayout mainLayout = null;
	private WalletViewBuilder walletView = null;
	
	/**
	 * This is the same list instance passed to createContentView, so it is cleared and refilled in
	 * place rather than replaced; a new list would leave the view builder holding the old one.
	 */
	private ArrayList<HistoryEntry> historyItems = new ArrayList<HistoryEntry>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_default_relative);

		// Report screen
		CashEnglishApplication application = (CashEnglishApplication) getApplication();
		analyticsTracker = application.getTracker();
		analyticsTracker.setScreenName("Wallet");

		analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Order matters here: loadHistory calls walletView.refreshHistory at once, so walletView
		// must already be built by initView.
		initView();
		loadHistory();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Background music follows the activity's visible lifetime: it is started on each resume
		// and paused on each pause.
		appState.playBgm(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		appState.pauseBgm();
	}

	@Override
	public void finish() {
		super.finish();
		// The transition is set after super.finish so that every close of this screen plays the
		// end_enter/end_exit animations.
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}

	private void initView() {
		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		walletView = new WalletViewBuilder(this);
		mainLayout.addView(walletView.createContentView(historyItems));
	}
	
	public void selectTab(int tabIndex) {
		// The tab index is only forwarded; which dialog content it selects is decided by
		// WalletViewBuilder.
		walletView.showRedeemDialog(tabIndex);
	}

	private void loadHistory() {
		// Clearing before refreshHistory makes the list appear empty while the request is pending,
		// so entries from an earlier load are never shown next to new ones.
		historyItems.clear();
		walletView.refreshHistory();

		appState.showLoadingDialog(this);
		ApiClient.getSecureJsonAsync(ApiEndpoints.userCashHistory, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The reply body arrives in the message bundle under "jsonString"; a null or
				// malformed body makes the JSONObject constructor throw into the catch below.
				String jsonHttpResult = msg.getData().getString("jsonString");
				try {
					JSONObject json = new JSONObject(jsonHttpResult);
					int resultCode = json.getInt("result");

					// Result 0 fills the list; -110 logs out, shows the overlap-login message and
					// restarts the app; any other code is shown as a toast with its number.
					if (resultCode == 0) {
						JSONArray array = json.getJSONArray("cash-history");
						for (int j = 0; array.length() > j; j++) {
							JSONObject object = array.getJSONObject(j);

							int cash = object.getInt("cash");
							int state = object.getInt("state");

							// -1 if lottery prize id is null
							int lotteryPrizeId = -1;
							// A JSON null prize id reads back as the text "null", so -1 is kept as
							// the no-prize marker. For example, {"lottery_prize_id": null} gives
							// -1 and {"lottery_prize_id": 12} gives 12.
							if (object.getString("lottery_prize_id") != null
								&& !object.getString("lottery_prize_id").equals("null"))
								lotteryPrizeId = object.getInt("lottery_prize_id");

							String timestamp = "";
							// Entries with state 3 are stamped with withdraw_time; every other
							// state uses create_time.
							if (state != 3)
								timestamp = object.getString("create_time");
							else
								timestamp = object.getString("withdraw_time");

							historyItems.add(new HistoryEntry(lotteryPrizeId, cash, state, timestamp));
						}
					}
					else if (resultCode == -110) {
						AppUtils.logout();
						AppUtils.showToast(WalletActivity.this, getString(R.string.overlap_login_error));
						AppUtils.restartApp(WalletActivity.this);
					}
					else {
						AppUtils.showToast(WalletActivity.this, "Failed Get History - code " + resultCode);
					}

					// Balances are redrawn on every result code, and also in the catch block, so
					// the display follows whatever AppState holds after the request.
					walletView.refreshBalances();
					appState.hideLoadingDialog();
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(WalletActivity.this, e.getMessage());
					appState.hideLoadingDialog();
					walletView.refreshBalances();
				}
			}
		}, true, true);
	}
	
	public void redeemPrize(final int entryIndex, String comment) {
		if (historyItems == null) {
			AppUtils.showToast(WalletActivity.this, getString(R.string.error_default0));
			return;
		}
		
		// entryIndex must be a valid index into historyItems, or get throws before any request is
		// sent; prize id and amount are read now so the handler uses the values captured at call
		// time.
		final int prizeId = historyItems.get(entryIndex).getLotteryPrizeId();
		final int cash = historyItems.get(entryIndex).getAmount();
		appState.showLoadingDialog(this);

		Map<String, String> params = new HashMap<String, String>();
		// The prize id is sent as its decimal text, which is "-1" for an entry without a prize.
		params.put("lottery-prize-id", prizeId + "");
		params.put("comment", comment);

		ApiClient.postSecureJsonAsync(ApiEndpoints.userRedeemCash, params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String jsonHttpResult = msg.getData().getString("jsonString");
				try {
					JSONObject json = new JSONObject(jsonHttpResult);
					int resultCode = json.getInt("result");

					if (resultCode == 0) {
						// The redeemed cash is added to the cached balance before the server
						// history is reloaded. For example, balance 500 with an entry of 100
						// becomes 600.
						appState.currentUser.setBalance(appState.currentUser.getBalance() + cash);
						loadHistory();
					}
					else if (resultCode == -110) {
						AppUtils.logout();
						AppUtils.showToast(WalletActivity.this, getString(R.string.overlap_login_error));
						AppUtils.restartApp(WalletActivity.this);
					}
					else if (resultCode == -203) {
						AppUtils.showToast(WalletActivity.this, getString(R.string.redeem_over_character));
					}
					else {
						AppUtils.showToast(WalletActivity.this, "Failed Redeem - code " + resultCode);
					}
					appState.hideLoadingDialog();
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(WalletActivity.this, e.getMessage());
					appState.hideLoadingDialog();
				}
			}
		}, true, true);
	}

	/**
	 * cash is final so the handler can pass the amount that was requested to applyWithdrawal once
	 * the server accepts it.
	 */
	public void withdraw(final String withdrawType, final int cash, String email) {
		appState.showLoadingDialog(this);

		Map<String, String> params = new HashMap<String, String>();
		params.put("withdraw-type", withdrawType);
		params.put("amount", cash + "");
		params.put("email", email);

		ApiClient.postSecureJsonAsync(ApiEndpoints.userWithdraw, params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String jsonHttpResult = msg.getData().getString("jsonString");
				try {
					JSONObject json = new JSONObject(jsonHttpResult);
					int resultCode = json.getInt("result");

					if (resultCode == 0) {
						// Cached balances change only when the server returns 0; failures leave
						// them untouched.
						applyWithdrawal(cash);
					} else if (resultCode == -110) {
						AppUtils.logout();
						AppUtils.showToast(WalletActivity.this, getString(R.string.overlap_login_error));
						AppUtils.restartApp(WalletActivity.this);
					} else {
						AppUtils.showToast(WalletActivity.this, "Failed Withdraw - code " + resultCode);
					}
					appState.hideLoadingDialog();
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(WalletActivity.this, e.getMessage());
					appState.hideLoadingDialog();
				}
			}
		}, true, true);
	}

	/**
	 * Moves the amount from the spendable balance to the processing total. For example, balance
	 * 1000 and processing 0 with cash 300 become 700 and 300. The view is then redrawn, the
	 * completion dialog is shown, and the history is reloaded.
	 */
	public void applyWithdrawal(int cash) {
		appState.currentUser.setBalance(appState.currentUser.getBalance() - cash);
		appState.currentUser.setProcessingCash(appState.currentUser.getProcessingCash() + cash);
		walletView.refreshBalances();
		walletView.showCompleteDialog();
		loadHistory();
	}
}
