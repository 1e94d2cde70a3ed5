/*
 * Builds its screen from InviteCodeView, which calls back into the three public methods.
 * submitInviteCode posts the code through ApiClient with a Handler whose handleMessage receives
 * the reply as a JSON string. A loading dialog stays up for the whole request and is hidden in
 * every outcome. The share and copy methods only read AppState.inviteCode.
 */
package com.solriren.cashenglish.main.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.view.InviteCodeView;
import com.solriren.cashenglish.util.ApiClient;
import com.solriren.cashenglish.util.ApiEndpoints;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Invite-code screen: the friend's code is sent to the server, and the user's own code
 * (AppState.inviteCode) can be shared or copied.
 */
public class InviteCodeActivity extends Activity {

	private RelativeLayout rootLayout = null;
	private InviteCodeView inviteView = null;
	private AppState appState = AppState.getInstance();
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_default_relative);
		
		tracker = ((CashEnglishApplication) getApplication()).getTracker();
		tracker.setScreenName("InviteCode");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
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

	/*
	 * Set up the views.
	 */

	private void setupViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.main_layout);

		inviteView = new InviteCodeView(this);
		rootLayout.addView(inviteView.createView(0));
	}

	// Sends the friend's invite code to the server and shows the tickets it earned
	public void submitInviteCode(String code) {
		// The dialog shown here is hidden at the end of handleMessage, which runs the same way
		// after a success, a known error or a parse failure.
		appState.showLoadingDialog(this);
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("invite-code", code);

		// The Handler is bound to the looper of the thread that creates it, so when the UI thread
		// calls this method the reply is handled there and can update views.
		ApiClient.postSecureJsonAsync(ApiEndpoints.INVITE_CODE_SUBMIT, paramMap, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any reply that is not a JSON object with an int result ends in the catch, which
				// shows the exception message as a toast.
				String jsonString = msg.getData().getString("jsonString");
				try {
					JSONObject json = new JSONObject(jsonString);
					int result = json.getInt("result");
					// A result of 0 means the code was accepted, and the reply carries the ticket
					// count to show.
					if (result == 0) {
						inviteView.showTicketDialog(json.getInt("ticket"));
					} else if (result == -110) {
						// Overlap login error
						AppUtils.logout();
						// After logout, the toast is shown and the app is restarted from this
						// activity instead of staying on this screen.
						AppUtils.showToast(InviteCodeActivity.this, InviteCodeActivity.this.getString(R.string.overlap_login_error));
						AppUtils.restartApp(InviteCodeActivity.this);
					} else {
						AppUtils.showToast(InviteCodeActivity.this, InviteCodeActivity.this.getString(R.string.error_default0));
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(InviteCodeActivity.this, e.getMessage());
				}
				// Placed after the try and catch, so the loading dialog closes whatever the reply
				// was.
				appState.hideLoadingDialog();
			}
		}, true, true);
	}

	// Shares the user's own invite code
	public void shareInviteCode() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The shared text is the my_code string followed directly by the code, with no separator
		// added here.
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.my_code) + appState.inviteCode);
		startActivity(Intent.createChooser(intent, getString(R.string.action_iv)));
	}

	// Copies the user's own invite code to the clipboard
	public void copyInviteCode() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip is labelled invite-code, and its text is the user's code alone.
		clipboard.setPrimaryClip(ClipData.newPlainText("invite-code", appState.inviteCode));
	}
}
