/*
 * Lets the user spend coins to add a heart. ChargeHeartView calls useHeart, which compares the
 * user's coins with AppState.heartPrice. It then either sends the recharge request or asks the
 * view for a recharge dialog that can lead to openChargeCoin. On success, the coins in
 * AppState.currentUser are reduced locally and AppState.hearts is rebuilt from the server's heart
 * data. The view then refreshes its counts and a GetItemPopup is shown. All views share one
 * RelativeLayout, so the tooltip and popup are added after the main view to sit above it.
 */
package com.solriren.cashenglish.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.ChargeCoinActivity;
import com.solriren.cashenglish.main.model.HeartInfo;
import com.solriren.cashenglish.main.view.ChargeHeartView;
import com.solriren.cashenglish.main.view.GetItemPopup;
import com.solriren.cashenglish.main.view.TooltipView;
import com.solriren.cashenglish.util.ApiClient;
import com.solriren.cashenglish.util.ApiEndpoints;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import org.json.JSONObject;

public class ChargeHeartActivity extends Activity {
	
	private Tracker tracker;
	private AppState appState = AppState.getInstance();
	private RelativeLayout rootLayout = null;
	private ChargeHeartView heartView = null;
	private TooltipView messageView;
	private GetItemPopup itemPopup;
	private String screenName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_default_relative);
		
		tracker = ((CashEnglishApplication) getApplication()).getTracker();
		tracker.setScreenName("ChargeHeart");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Names the screen this one was opened from and is written into the log info after a
		// successful charge. It is null when the caller gave no such extra.
		this.screenName = this.getIntent().getStringExtra("screen_name");

		this.setupViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * Set up the views.
	 */

	private void setupViews() {
		rootLayout = (RelativeLayout) this.findViewById(R.id.main_layout);

		heartView = new ChargeHeartView(this);
		rootLayout.addView(heartView.buildView());
		
		messageView = new TooltipView(this);
		rootLayout.addView(messageView.createView());
		
		this.itemPopup = new GetItemPopup(this);
		// The popup's button only plays the click effect and hides the popup.
		this.rootLayout.addView(this.itemPopup.createView(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(ChargeHeartActivity.this, v);
				itemPopup.hide();
			}
		}));
	}
	
	/**
	 * heartPrice is the coin price; at zero or below the price is unknown, so only an
	 * error is shown.
	 */
	public void useHeart(){
		if(appState.heartPrice <= 0){
			AppUtils.showToast(this, this.getString(R.string.error_default0));
		}else if(appState.currentUser.getCoin() >= appState.heartPrice){
			this.requestHeartCharge();
		}else{
			heartView.showRechargeDialog();
		}
	}
	
	// Opens the ChargeCoinActivity.
	public void openChargeCoin() {
		startActivity(new Intent(this, ChargeCoinActivity.class));
		overridePendingTransition(R.anim.enter_from_bottom, R.anim.start_exit);
	}
	
	public void showHeartRequiredMessage(){
		messageView.show(getString(R.string.use_heart_to_play_game));
	}
	
	/*
	 * Requests to charge Heart with coin.
	 */
	private void requestHeartCharge() {
		appState.showLoadingDialog(this);
		ApiClient.getSecureJsonAsync(ApiEndpoints.heartRecharge, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String jsonString = msg.getData().getString("jsonString");
				try {
					JSONObject json = new JSONObject(jsonString);

					int result = json.getInt("result");
					if (result == 0) {							
						// success
						// deduct coins
						ChargeHeartActivity.this.appState.currentUser.setCoin(ChargeHeartActivity.this.appState.currentUser.getCoin() - ChargeHeartActivity.this.appState.heartPrice);
						
						// update heart status
						String serverCurrentTime = json.getString("server-time");
						JSONObject jsonHeart = json.getJSONObject("heart");
						int count = jsonHeart.getInt("count");
						int maxCount = jsonHeart.getInt("max-count");
						int interval = jsonHeart.getInt("interval");
						// Index 0 is used as a recalculated heart count and index 1 as a remaining
						// time. Both are derived from the server time, last-use time, maximum,
						// interval and current count.
						long[] heartsInfo = AppUtils.calculateRemainingTime(serverCurrentTime, jsonHeart.getString("last-use"), maxCount, interval, count);

						// Refresh heart count
						if (count < maxCount) {
							if (heartsInfo[0] <= maxCount) {
								// Use the recalculated count while it does not exceed the maximum
								count = (int) heartsInfo[0];
							}
						}

						long remainTime = 0;
						// The timer is kept only when both counts are below the maximum. With
						// count 4, max 5 and recalculated 5, the block above raises count to 5, so
						// remainTime stays 0.
						if (count < maxCount) {
							if (heartsInfo[0] < maxCount) {
								// Keep the remaining time only while below the maximum
								remainTime = heartsInfo[1];
							}
						}

						if (heartsInfo != null) {
							appState.hearts = new HeartInfo(count, maxCount, interval, remainTime);
							heartView.refreshCounts();
						}

						itemPopup.show(2, 1, 0);
						
						JSONObject logInfo = new JSONObject();
						logInfo.put("app_version_code",  appState.appVersionCode);
						logInfo.put("action_name",  "charge_heart");
						logInfo.put("location",  ChargeHeartActivity.this.screenName);
						logInfo.put("heart_count",  1);
					}else{
						// Error
						if (result == -110) {
							// Overlap login error
							AppUtils.logout();
							AppUtils.showToast(ChargeHeartActivity.this, ChargeHeartActivity.this.getString(R.string.overlap_login_error));
							AppUtils.restartApp(ChargeHeartActivity.this);
						}else {
							// Unknown error
							AppUtils.showToast(ChargeHeartActivity.this, ChargeHeartActivity.this.getString(R.string.error_default0));
						}
					}
					appState.hideLoadingDialog();
				} catch (Exception e) {
					// Any missing field or bad JSON hides the loading dialog and shows the default
					// error.
					e.printStackTrace();
					appState.hideLoadingDialog();
					AppUtils.showToast(ChargeHeartActivity.this, ChargeHeartActivity.this.getString(R.string.error_default0));
				}
			}
		}, true, true);
	}
}
