/*
 * Runs the email login screen and the forgotten-password request. attemptLogin checks the input,
 * then sendLoginRequest posts it to the auth endpoint. The response handler either saves the
 * access token and e-mail and closes the screen, or records the failure and shows an error on
 * LoginView. sendPasswordReminder uses the same request-and-handler pattern against the
 * forgot-password endpoint. Both requests show the shared loading dialog from AppState first and
 * hide it when the response has been handled.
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
import com.solriren.cashenglish.util.AdLogger;
import com.solriren.cashenglish.util.ApiClient;
import com.solriren.cashenglish.util.ApiEndpoints;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;
import com.solriren.cashenglish.main.view.LoginView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * Analytics tracker from the application object; it is set in onCreate before any request can
     * send events.
     */
    private Tracker tracker;

    private RelativeLayout mainLayout = null;
    private LoginView loginView = null;
    /**
     * Shared AppState singleton: it supplies the background music, the loading dialog, the
     * preferences and the user key used below.
     */
    private AppState session = AppState.getInstance();

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_relative);
        // The screen view is reported once per creation, before the views are built.
        tracker = ((CashEnglishApplication)getApplication()).getTracker();
        tracker.setScreenName("Login");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Music resumes here and is paused in onPause, so it only plays while this screen is in
        // the foreground.
        session.playBgm(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        session.pauseBgm();
    }

    private void setupViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        // Child views may draw outside their own bounds, which the login view's layout can rely
        // on.
        mainLayout.setClipChildren(false);

        loginView = new LoginView( this );
        mainLayout.addView(loginView.buildLayout());
        // The error view is added after the form, so RelativeLayout draws it on top of the form.
        mainLayout.addView(loginView.createErrorView());
    }
    
    /**
     * Checks for empty fields before the e-mail format. With an empty password and a malformed
     * e-mail, the result is error 2, not error 1. Only input that passes both checks reaches the
     * network.
     */
    public void attemptLogin( String email, String password ) {
        if( email.equals("") || password.equals("")) {
            loginView.showError( 2 );
        } else {
            if( !AppUtils.isValidEmail(email)) {
                loginView.showError( 1 );
            } else {
                sendLoginRequest(email, password);
            }
        }
    }

    /**
     * Clears any shown error and blocks the UI with the loading dialog. The handler below runs
     * when the async post delivers the raw response under the "jsonString" key.
     */
    public void sendLoginRequest( final String email, String password ) {
        loginView.hideError();
        session.showLoadingDialog(this);

        Map<String,String> postData = new HashMap<>();
        postData.put("email", email);
        postData.put("password", password);
        ApiClient.postSecureJsonAsync(ApiEndpoints.authEmailSignIn, postData, new Handler() {
            @Override
            public void handleMessage( Message msg ) {
                String jsonString = msg.getData().getString("jsonString");

                try {
                    JSONObject response = new JSONObject( jsonString );
                    //data 파싱
                    final int result = response.getInt("result");

                    // A result of 0 means success; every other value counts as a failure for
                    // analytics and error logging.
                    if( result == 0 ) { //success
                        session.setUserKey( email );
                        tracker.send(new HitBuilders.EventBuilder().setCategory("user").setAction("login").setLabel("email").build());
                    } else {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("user").setAction("login_fail").setLabel("email").build());

                        //errorlog
                        JSONObject extras = new JSONObject();
                        // The "app_version_code" key is filled from appVersionCode, as the code
                        // stands.
                        extras.put( "app_version_code", session.appVersionCode );
                        extras.put( "action_name", "login_email" );
                        extras.put( "error_code", result );
                        AdLogger.getInstance().logError(extras);
                    }

                    // The result is tested a second time to split persistence and navigation from
                    // the error display.
                    if( result == 0 ) {
                        String accessToken = response.getString("access-token");

                        session.prefsEditor.putString("access-token", accessToken);
                        session.prefsEditor.putString("user-email", email);

                        // commit writes the token and e-mail synchronously, so they are stored
                        // before the screen closes.
                        session.prefsEditor.commit();

                        //CloseActivity
                        finish();
                    } else {
                        // Results -1, -2 and -103 all map to error 0; any other non-zero result
                        // maps to error -1.
                        if( result == -1 ) {
                            loginView.showError( 0 );
                        } else if( result == -2 ) {
                            loginView.showError( 0 );
                        } else if(result ==-103){
                            loginView.showError( 0 );
                        } else {
                            loginView.showError( -1 );
                        }
                    }
                } catch( Exception e ) {
                    e.printStackTrace();
                    AppUtils.showToast( LoginActivity.this, e.getMessage());
                    session.hideLoadingDialog();

                    try {
                        //errorlog
                        JSONObject extras = new JSONObject();
                        extras.put("app_version_code", session.appVersionCode);
                        extras.put( "action_name", "login_email" );
                        extras.put("error_msg", e.getMessage());
                        AdLogger.getInstance().logError(extras);
                    } catch( Exception err ) { err.printStackTrace(); }
                }
                // Hides the dialog after every path, whether the response parsed or threw.
                session.hideLoadingDialog();
            }
        }, true, false );
    }

    /**
     * Reports the forgot-password event before the request is sent. On a 0 result it shows a
     * confirmation dialog; on any other result it shows the default error toast.
     */
    public void sendPasswordReminder( String email ) {
        tracker.send(new HitBuilders.EventBuilder().setCategory("user").setAction("forgot_passwd").build());
        session.showLoadingDialog(this);

        Map<String,String> postData = new HashMap<>();
        postData.put("email", email);
        ApiClient.postSecureJsonAsync(ApiEndpoints.authForgotPassword, postData, new Handler() {
            @Override
            public void handleMessage( Message msg ) {
                String jsonString = msg.getData().getString("jsonString");

                try {
                    JSONObject response = new JSONObject( jsonString );
                    //data 파싱
                    final int result = response.getInt("result");

                    if( result == 0 ) { //success
                        loginView.showForgotResultDialog();
                    } else {
                        AppUtils.showToast(LoginActivity.this, getString(R.string.error_default0));
                    }
                } catch( Exception e ) {
                    e.printStackTrace();
                    AppUtils.showToast( LoginActivity.this, e.getMessage());
                    session.hideLoadingDialog();
                }
                session.hideLoadingDialog();
            }
        }, true, false );
    }

}
