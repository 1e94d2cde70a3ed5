/*
 * Runs a two-step email sign-up. checkEmail checks the address format locally, then asks the
 * server about the address; only a result of 0 reveals the rest of the form through SignupView.
 * validateForm checks the remaining fields locally and calls signUp. signUp posts email, username
 * and password, and on success stores the returned access token and the email and closes the
 * screen. Errors are reported as integer codes passed to SignupView.showError, and each request
 * shows the loading dialog until its reply has been handled.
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
import com.solriren.cashenglish.main.view.SignupView;
import com.solriren.cashenglish.util.ApiClient;
import com.solriren.cashenglish.util.ApiEndpoints;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignupActivity extends Activity {

    /** Main layout */
    private RelativeLayout layout = null;
    /** View builder */
    private SignupView signupView = null;
    /** Application state */
    private AppState session = AppState.getInstance();
    /** GA tracker */
    private Tracker tracker;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_relative);

        // Obtain the shared Tracker instance.
        CashEnglishApplication application = (CashEnglishApplication)getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("SignUp");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        session.playBgm(SignupActivity.this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        session.pauseBgm();
    }

    /**
     * Setup views
     */
    private void initViews()
    {
        layout = (RelativeLayout)this.findViewById(R.id.main_layout);
        // Lets child views draw outside their own bounds, which applies to both views added below.
        layout.setClipChildren(false);
        signupView = new SignupView(this);
        layout.addView(signupView.buildView());
        // Built up front but hidden until an error is shown.
        layout.addView(signupView.createErrorView());
    }

    /**
     * Check email and proceed
     * @param email
     */
    public void checkEmail(String email)
    {
        // A badly formed address is rejected with code 1 before any request is sent.
        if (AppUtils.isValidEmail(email)) {
            requestEmailCheck(email);
        } else {
            // Show error
            signupView.showError(1);
        }
    }

    /**
     * Validate form and proceed
     * @param email
     * @param username
     * @param password
     * @param checkPassword
     */
    public void validateForm(final String email, String username, String password, String checkPassword)
    {
        // The checks run in this order and stop at the first failure. Any empty field gives 2, a
        // password shorter than 4 characters gives 3, and a mismatch gives 4. So password abc with
        // confirmation abd reports 3, not 4. The email is not checked again here.
        if (username.equals("") || password.equals("") || checkPassword.equals("")) {
            signupView.showError(2);
            return;
        } else if (password.length() < 4) {
            signupView.showError(3);
            return;
        } else if (!password.equals(checkPassword)) {
            signupView.showError(4);
            return;
        }

        signUp(email, username, password);
    }

    /**
     * Request account check by user email
     * @param email
     */
    private void requestEmailCheck(final String email)
    {
        // Hide error
        signupView.hideError();

        // The dialog is hidden in the handler once the reply has been processed, whichever branch
        // runs.
        session.showLoadingDialog(SignupActivity.this);

        // Created on the main thread, so the reply is handled there and can update signupView
        // directly.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                // Got response
                String jsonString = msg.getData().getString("jsonString");
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);

                    int result = jsonObject.getInt("result");

                    // Result 0 reveals the details form, -102 maps to code 0, and every other
                    // result maps to -1.
                    if (result == 0) {
                        // OK
                        // Show the rest of form elements
                        signupView.showDetailsForm();
                    } else if (result == -102) {
                        signupView.showError(0);
                    }
                    else {
                        // Other error
                        signupView.showError(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(SignupActivity.this, e.getMessage());
                    session.hideLoadingDialog();
                }
                session.hideLoadingDialog();
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);

        // Only the email is sent. The call returns immediately and the reply comes back through
        // the handler.
        ApiClient.postSecureJsonAsync(ApiEndpoints.AUTH_EMAIL_CHECK, params, handler, true, false);
    }

    /**
     * Sign up user account
     * @param email
     * @param username
     * @param password
     */
    private void signUp(final String email, String username, String password)
    {
        // Hide error
        signupView.hideError();

        session.showLoadingDialog(SignupActivity.this);

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                // Got response
                String jsonString = msg.getData().getString("jsonString");

                try {
                    JSONObject jsonObject = new JSONObject(jsonString);

                    int result = jsonObject.getInt("result");

                    if (result == 0) {
                        // Sign up succeeded
                        session.setUserKey(email);
                        session.prefsEditor.putString("access-token", jsonObject.getString("access-token"));
                        session.prefsEditor.putString("user-email", email);
                        session.prefsEditor.commit();

                        finish();

                    } else if (result == -1) {
                        // Result -1 maps to the same code 0 that requestEmailCheck shows for -102;
                        // every other non-zero result maps to -1.
                        signupView.showError(0);

                    } else {
                        // Other error
                        signupView.showError(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(SignupActivity.this, e.getMessage());
                    session.hideLoadingDialog();
                }
                session.hideLoadingDialog();
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("username", username);
        params.put("password", password);

        // The three form values go in one params map. The reply is handled by the handler above on
        // the main thread.
        ApiClient.postSecureJsonAsync(ApiEndpoints.AUTH_EMAIL_SIGN_UP, params, handler, true, false);
    }

}
