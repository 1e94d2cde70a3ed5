/*
 * Lets the user change their password. A ChangePwdView is placed in main_layout and calls
 * submitPassword with the three field values. submitPassword checks them locally and either shows
 * an error code on the view or hands off to requestPasswordChange. That method posts the old and
 * new passwords to the change-password endpoint and handles the JSON reply in a Handler. A loading
 * dialog from the shared AppState covers the request until the reply is processed, and a
 * successful change finishes the activity.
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
import com.solriren.cashenglish.main.view.ChangePwdView;
import com.solriren.cashenglish.util.ApiClient;
import com.solriren.cashenglish.util.ApiEndpoints;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePwdActivity extends Activity {

	private RelativeLayout rootLayout = null;
	private ChangePwdView passwordView = null;
	private AppState appState = AppState.getInstance();
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_default_relative);
		
		tracker = ((CashEnglishApplication) getApplication()).getTracker();
		tracker.setScreenName("ChangePwd");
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
		// Clipping is turned off so the password view's children may draw outside their own
		// bounds.
		rootLayout.setClipChildren(false);

		passwordView = new ChangePwdView(this);
		// If building either view throws, the activity closes instead of showing a partial screen.
		// The error view is added after the form, so the RelativeLayout draws it on top.
		try {
			// Build the view
			rootLayout.addView(passwordView.buildView());
			rootLayout.addView(passwordView.createErrorView());
		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
		}
	}

	// Validates the entered passwords and submits the change to the server
	public void submitPassword(String oldPwd, String newPwd, String confirmPwd) {
		// Rules are checked in a fixed order, so only the first failure is reported. For example,
		// an empty confirmation plus a differing new password reports code 2, not 1. Null
		// arguments throw here instead of showing an error.
		if (oldPwd.equals("") || newPwd.equals("") || confirmPwd.equals("")) {
			// Some text fields are empty
			passwordView.showError(2);
		} else if (!newPwd.equals(confirmPwd)) {
			// new password confirm failed
			passwordView.showError(1);
		} else if (oldPwd.equals(newPwd)) {
			// new password should be different with old one
			passwordView.showError(4);
		} else {
			// send to server
			this.requestPasswordChange(oldPwd, newPwd);
		}
	}

	// Clears the error and sends the request to the server
	public void requestPasswordChange(final String oldPwd, final String newPwd) {
		// Any earlier error is hidden before the request, so the only message shown afterwards
		// comes from the reply.
		passwordView.hideError();

		appState.showLoadingDialog(this);
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("old-password", oldPwd);
		paramMap.put("new-password", newPwd);

		ApiClient.postSecureJsonAsync(ApiEndpoints.authChangePassword, paramMap, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The "result" field picks the outcome: 0 succeeds and finishes, -110 forces a
				// logout and app restart, -105 shows error code 0, and any other value shows -1. A
				// missing or unparsable reply lands in the catch block, which toasts the exception
				// message.
				String jsonString = msg.getData().getString("jsonString");
				try {
					JSONObject json = new JSONObject(jsonString);
					int result = json.getInt("result");
					if (result == 0) {
						// Success
						tracker.send(new HitBuilders.EventBuilder().setCategory("user").setAction("change_passwd").build());
						
						AppUtils.showToast(ChangePwdActivity.this, ChangePwdActivity.this.getString(R.string.changed_pwd));
						finish();
					} else {
						// Error
						if (result == -110) {
							// Overlap login error
							AppUtils.logout();
							AppUtils.showToast(ChangePwdActivity.this, ChangePwdActivity.this.getString(R.string.overlap_login_error));
							AppUtils.restartApp(ChangePwdActivity.this);
						} else if (result == -105) {
							passwordView.showError(0);
						} else {
							// Unknown error
							passwordView.showError(-1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(ChangePwdActivity.this, e.getMessage());
					appState.hideLoadingDialog();
				}
				appState.hideLoadingDialog();
			}
		}, true, true);
	}
}
