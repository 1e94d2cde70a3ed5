/*
 * Runs the app's home screen: it restores or starts a login, loads the signed-in user's data into
 * the shared AppState, and keeps the home view's timers and badges current. Login runs as a chain
 * of asynchronous requests. A stored token passes through a maintenance check, while a Facebook
 * login goes through a server sign-in; both then load user info, then the game data, then
 * parseUserData, then the attendance refresh, which in turn loads the lottery and in-house
 * promotions. Each request answers on a Handler, so parsing and view updates run where the Handler
 * was created. Several java.util.Timer tasks, kept in this class or in AppState, count down the
 * lottery draw, the booster and hot time bar, and heart refills, and push each new value to
 * MainView. onResume and onDestroy start, reuse or cancel those tasks.
 */
package com.solriren.cashenglish.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.AdLogger;
import com.solriren.cashenglish.util.ApiClient;
import com.solriren.cashenglish.util.ApiEndpoints;
import com.solriren.cashenglish.util.AppUtils;
import com.solriren.cashenglish.util.IapManager;
import com.solriren.cashenglish.util.IntegratedAdManager;
import com.solriren.cashenglish.util.AdManager;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.TimerManager;
import com.solriren.cashenglish.crazycount.activity.NumberGameActivity;
import com.solriren.cashenglish.main.ChargeCoinActivity;
import com.solriren.cashenglish.main.model.LikedPrize;
import com.solriren.cashenglish.main.model.HomeCard;
import com.solriren.cashenglish.main.model.LocalizedJson;
import com.solriren.cashenglish.main.model.UserInfo;
import com.solriren.cashenglish.main.model.HeartInfo;
import com.solriren.cashenglish.main.model.VocabPackage;
import com.solriren.cashenglish.main.model.WithdrawOption;
import com.solriren.cashenglish.main.model.ActiveBooster;
import com.solriren.cashenglish.main.model.BoosterItem;
import com.solriren.cashenglish.main.view.MainLoginLayout;
import com.solriren.cashenglish.main.view.MainTutorialView;
import com.solriren.cashenglish.main.view.MainView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Process-wide singleton used here as the store for the current user, hearts, booster, item
     * lists and preferences. Every request handler writes its results into it.
     */
    private AppState settings = AppState.getInstance();

    /**
     * Singleton that holds the heart refill task. startHeartTimer schedules on it, and both
     * onDestroy and the refill-complete branch cancel it.
     */
    private TimerManager heartTimer = TimerManager.getInstance();

    private RelativeLayout mainLayout = null;

    private MainLoginLayout loginPanel = null;

    private MainView mainView = null;

    private Tracker tracker;

    /**
     * Set in the Facebook onSuccess callback and cleared when the sign-in response arrives or the
     * login is cancelled or fails. While it is true, onResume skips the login check and the
     * attendance refresh, so returning from the Facebook screen does not start a second login.
     */
    public boolean facebookLoginPending = false;

    private CallbackManager facebookCallbackManager;

    /**
     * Filled from the attendance "daily-spin" object and read by openSpin, which applies the
     * reward and then resets this field and spinAmount.
     */
    private String spinItemId = "";

    private int spinAmount = 0;

    /**
     * Copied from the attendance "lottery" object. isLotteryReady needs this to be 1 and
     * lotteryReward to be 1 before fetchLottery claims a reward.
     */
    private int lotteryState = 0;

    private int lotteryId = 0;

    private int lotteryReward = 0;

    /**
     * The draw countdown task. startCountdownTimer cancels any previous one before storing a new
     * one, and onDestroy cancels it.
     */
    private TimerTask countdownTask;

    private JSONArray levelsJson = null;

    private IntegratedAdManager adNetworks = IntegratedAdManager.getInstance();

    private AdManager adMediator = AdManager.getInstance();

    private IapManager rewardManager = IapManager.getInstance();

    private File cacheFile = null;

    /**
     * Seconds left in the running hot time window. The attendance refresh sets it, and each
     * one-second tick of the booster countdown task lowers it by one until it reaches 0.
     */
    private long hotTimeSeconds = 0;

    public Dialog dialog = null;

    /**
     * Latch that lets only the first running hot time window found by this activity instance set
     * hotTimeSeconds and show the dialog. Nothing in this class sets it back to false.
     */
    private boolean hotTimeActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Billing is bound for the life of the activity. onDestroy unbinds it as its last step.
        rewardManager.bindBillingService(this);

        // startMusicCheck creates its task only when AppState holds none, so a recreated activity
        // does not stack a second minute timer.
        startMusicCheck();

        CashEnglishApplication application = (CashEnglishApplication)getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("Main");
        tracker.send((new HitBuilders.ScreenViewBuilder()).build());

        ensureTypeface();
        adMediator.init(this);
        initViews();
        initFacebookLogin();
        requestVersionCheck();
        loadStoreVersion();
    }

    public void loadStoreVersion() {
        PackageInfo storeInfo;
        try {
            storeInfo = getPackageManager().getPackageInfo("com.android.vending", PackageManager.GET_META_DATA);
            // The store app's version name is kept in settings.playStoreVersionName. A missing store app
            // leaves that field unchanged.
            settings.playStoreVersionName = storeInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The back press reaches the default handler only when isAdsBlocked returns true for this
        // activity. Otherwise it is consumed here and nothing else happens.
        if (adNetworks.isAdsBlocked(this))
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the Facebook SDK deliver login results to the callback
        // registered in initFacebookLogin. That means onCreate must have created
        // facebookCallbackManager before any result arrives.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void ensureTypeface() {
        // The font is loaded from assets once and kept in AppState. Later activities created in
        // the same process reuse it instead of reading the asset again.
        if (settings.typeface == null) {
            settings.typeface = Typeface.createFromAsset(getAssets(), "open_sans_regular.ttf");
        }
    }

    private void initFacebookLogin() {
        // A single callback manager receives the results of both the read-permission and
        // publish-permission logins started below, so both go through the same success path.
        facebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // substring(10, 20) keeps the ten characters at indexes 10 through 19 of the
                // access token as the user key. The token must therefore be at least 20 characters
                // long.
                settings.setUserKey(loginResult.getAccessToken().getToken().substring(10, 20));
                facebookLoginPending = true;
                loginPanel.hideLoginOptions();
                // Server sign-in and the Graph profile request are both asynchronous and run side
                // by side. Only the sign-in response continues the login chain.
                loginWithFacebookToken(loginResult.getAccessToken().getToken());
                fetchFacebookProfile(loginResult);
            }

            @Override
            public void onCancel() {
                // Putting the login options back and clearing the pending flag lets the next
                // onResume run the normal login check.
                loginPanel.showLoginOptions();
                facebookLoginPending = false;
            }

            @Override
            public void onError(FacebookException exception) {
                // Besides the toast, the failure is reported through AdLogger as a small JSON
                // payload with the version code, an action name and the SDK message. A failure
                // while building that payload is only logged.
                exception.printStackTrace();
                AppUtils.showToast(MainActivity.this, exception.getMessage());
                loginPanel.showLoginOptions();
                facebookLoginPending = false;
                try {
                    JSONObject payload = new JSONObject();
                    payload.put("app_version_code", settings.appVersionCode);
                    payload.put("action_name", "login_facebook");
                    payload.put("error_msg", exception.getMessage());
                    AdLogger.getInstance().logError(payload);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Graph "me" request for id, names and email. Of the returned fields, only the email is
     * stored, under "user-email", and only when the response contains it. A user who did not grant
     * the email leaves that preference unchanged.
     */
    private void fetchFacebookProfile(LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
                try {
                    if (user.has("email")) {
                        settings.prefsEditor.putString("user-email", user.getString("email"));
                        settings.prefsEditor.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, first_name, last_name, email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // recreateMainPending is a one-shot signal. It is cleared before recreate(), so the recreated
        // activity resumes normally instead of looping.
        if (!settings.recreateMainPending) {
            adNetworks.resumeAds();
            if (!facebookLoginPending) {
                // With no UserInfo yet, the user has not loaded, so a full login check runs.
                // Otherwise only attendance and the notification badge are refreshed.
                if (settings.currentUser == null)
                    checkLoginState();
                else {
                    mainView.setBadgeVisible(false);
                    refreshUserState();
                    updateNotificationBadge();
                }
                // When a booster is already known, the ticket count is reloaded from the server
                // and the bar countdown restarts. This also happens on the branch where a full
                // login check has just been started.
                if (settings.activeBooster != null) {
                    refreshTicketCount();
                    restartCountdown();
                }
            }
            // The visibility check runs from the layout's message queue, after this resume
            // finishes. It looks only at activeBooster: the bar is hidden when there is no booster
            // or its remaining seconds are 0 or less.
            mainLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (settings.activeBooster != null) {
                        if (settings.activeBooster.getRemainingSeconds() <= 0)
                            mainView.hideCrazyBar();
                    } else
                        mainView.hideCrazyBar();
                }
            });
            hideSystemUi();
            settings.playBgm(this);
        } else {
            settings.recreateMainPending = false;
            recreate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ads and background music paused here are resumed by the next onResume.
        adNetworks.pauseAds(this);
        settings.pauseBgm();
    }

    @Override
    protected void onDestroy() {
        // Every timer this activity owns or stored in AppState is cancelled, and the stored
        // references are nulled so the start methods build fresh tasks next time.
        adNetworks.destroyAds(this);
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (settings.boosterCountdownTask != null) {
            settings.boosterCountdownTask.cancel();
            settings.boosterCountdownTask = null;
        }
        // Clearing currentUser makes the next MainActivity run the full login check in onResume.
        settings.currentUser = null;
        settings.stopBgm();
        heartTimer.cancelTask();
        stopMusicCheck();
        super.onDestroy();
        // The billing service bound in onCreate is released after the superclass teardown.
        rewardManager.unbindBillingService(this);
    }

    /**
     * RelativeLayout draws later children on top. The main view is at the bottom, the tutorial
     * overlay is added above it only until "isCompleteMainTutorial" is set, and the login panel is
     * the topmost layer.
     */
    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        mainView = new MainView(this);
        mainLayout.addView(mainView.buildView());

        if (!settings.prefs.getBoolean("isCompleteMainTutorial", false)) {
            MainTutorialView tutorialView = new MainTutorialView(this);
            mainLayout.addView(tutorialView.buildView());
        }

        loginPanel = new MainLoginLayout(this);
        mainLayout.addView(loginPanel.buildLayout());
    }

    private void hideLoginPanel(boolean animate) {
        loginPanel.hide(animate);
    }

    private void hideSystemUi() {
        // Requests sticky immersive full screen with the navigation bar hidden. One device build,
        // matched by its exact Build.DEVICE string, is left in the normal layout.
        if (!Build.DEVICE.equals("SHW-M250S"))
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Posts the platform, the UI language and the numeric version code. The response is handled on
     * a Handler created on the calling thread, which is the main thread when called from onCreate.
     */
    private void requestVersionCheck() {
        final String lang = getResources().getConfiguration().locale.getLanguage();
        Map<String, String> params = new HashMap<>();
        params.put("platform", "android");
        params.put("lang", lang);
        params.put("version", settings.appVersionCode + "");
        ApiClient.postSecureJsonAsync(ApiEndpoints.appVersion2, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle resource = msg.getData();
                String jsonDataStr = resource.getString("jsonString");
                JSONObject json;
                try {
                    json = new JSONObject(jsonDataStr);
                    int result = json.getInt("result");
                    if (result == 0) {
                        JSONObject data = json.getJSONObject("data");
                        data.getString("version");
                        // Example: with appVersionCode 41, a build_no of 42 shows the dialog,
                        // while 41 or lower shows nothing. Any missing key in "data" throws, and
                        // the catch only logs it.
                        int latestVersion = data.getInt("build_no");
                        // The server build number is compared with appVersionCode, the same value
                        // sent as "version" above. The update dialog appears only for a newer
                        // build.
                        if (latestVersion > settings.appVersionCode) {
                            String title = data.getString("title");
                            String desc = data.getString("desc");
                            String imageUrl = data.getString("url_image");
                            String detailsUrl = data.getString("url_details");
                            mainView.showDownloadDialog(title, desc, imageUrl, detailsUrl);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true, true);
    }

    /**
     * Exchanges the Facebook token for a server access token. A result of 0 stores "access-token"
     * in preferences and continues with fetchCountryInfo. Any other result logs out, shows the
     * login options and a session-out toast.
     */
    public void loginWithFacebookToken(String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth-facebook-token", token);
        params.put("os-type", "ANDROID");
        ApiClient.postSecureJsonAsync(ApiEndpoints.authFacebookSignIn, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle resource = msg.getData();
                String jsonString = resource.getString("jsonString");
                JSONObject json;
                try {
                    json = new JSONObject(jsonString);

                    if (json.getInt("result") == 0) {
                        tracker.send((new HitBuilders.EventBuilder()).setCategory("user").setAction("login").setLabel("facebook").build());
                        settings.prefsEditor.putString("access-token", json.getString("access-token"));
                        settings.prefsEditor.commit();
                        fetchCountryInfo();
                    } else {
                        tracker.send((new HitBuilders.EventBuilder()).setCategory("user").setAction("login_fail").setLabel("facebook").build());
                        AppUtils.logout();
                        loginPanel.showLoginOptions();
                        AppUtils.showToast(MainActivity.this, getString(R.string.session_out));
                    }
                    // The pending flag is cleared for both result codes. If parsing throws, the
                    // catch runs first and the flag keeps its value.
                    facebookLoginPending = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(MainActivity.this, e.getMessage());
                }
            }
        }, true, false);
    }

    /**
     * Loads the promotion JSON from a fixed absolute URL and wraps it in LocalizedJson in
     * AppState, then lets showPromotions decide whether to show anything. A parse failure leaves
     * the previous value and shows nothing.
     */
    private void loadInHouseAd() {
        ApiClient.getAbsoluteUrlAsync("http://res.example/in-house-ad/app2.json", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle resource = msg.getData();
                String result = resource.getString("jsonString");
                try {
                    settings.inHouseAds = new LocalizedJson(result);
                    showPromotions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, false, true);
    }

    private void showPromotions() {
        // Promotions start only after at least 10 word-slide clears are recorded in preferences.
        // Example: a count of 9 returns here.
        if (!(settings.prefs.getInt("wordslide_clear_cnt", 0) >= 10)) return;

        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Only the day of the month is stored, so the check compares values from 1 to 31. Example:
        // a stored 5 with today being the 5th returns without showing anything.
        if (settings.prefs.getInt("lastPromoteDate", -1) == today) return;
        try {
            if (settings.inHouseAds != null) {
                JSONArray localizedSettings = settings.inHouseAds.getLocalizedArray(getResources().getConfiguration().locale.getLanguage());
                // Each popup for the UI language is shown unless its "donotshow_promotion_<id>"
                // flag is set. Several popups can therefore open in one call, and each one writes
                // today into lastPromoteDate.
                for (int i = 0; localizedSettings.length() > i; i++) {
                    JSONObject config = localizedSettings.getJSONObject(i);
                    JSONObject popup = config.getJSONObject("popup");
                    int promotionId = popup.getInt("id");
                    if (!settings.prefs.getBoolean("donotshow_promotion_" + promotionId, false)) {
                        String downloadUrl = popup.getString("download_url");
                        String title = popup.getString("title");
                        String desc = popup.getString("desc");
                        String imageUrl = popup.getString("img_url");
                        String label = popup.getString("label");
                        mainView.showPromotionDialog(promotionId, title, desc, imageUrl, downloadUrl, label);
                        settings.prefsEditor.putInt("lastPromoteDate", today);
                        settings.prefsEditor.commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the device's default country. The response string is handed on unparsed to
     * sendLoginInfo. The notification fetch and the language log start at the same time and do not
     * wait for the user data.
     */
    private void fetchCountryInfo() {
        final Map<String, String> params = new HashMap<>();
        params.put("country", Locale.getDefault().getCountry());
        ApiClient.postSecureJsonAsync(ApiEndpoints.userMyInfo, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle resource = msg.getData();
                String jsonDataStr = resource.getString("jsonString");
                sendLoginInfo(jsonDataStr);
                fetchNotifications();
                AdLogger.getInstance().logLanguage(getResources().getConfiguration().locale.getLanguage());
            }
        }, true, true);
    }

    /**
     * The user info string is captured until the data response arrives, so parseUserData always
     * receives both payloads together. The user payload comes first and the catalog payload
     * second.
     */
    private void sendLoginInfo(final String userInfo) {
        ApiClient.getSecureJsonAsync(ApiEndpoints.dataGetData, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle resource = msg.getData();
                String jsonDataStr = resource.getString("jsonString");
                parseUserData(userInfo, jsonDataStr);
            }
        }, true, true);
    }

    /**
     * A result of 0 stores the lottery object in AppState and starts the draw countdown from the
     * server time to "drawing_time". The reward claim depends only on the flags the attendance
     * refresh set just before calling this method.
     */
    private void fetchLottery() {
        ApiClient.getSecureJsonAsync(ApiEndpoints.lotteryInfo, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle resource = msg.getData();
                String jsonString = resource.getString("jsonString");
                JSONObject json;
                try {
                    json = new JSONObject(jsonString);
                    if (json.getInt("result") == 0) {
                        String serverTime = json.getString("server-time");
                        settings.lotteryInfo = new JSONObject(json.getString("lottery"));
                        String drawingTime = settings.lotteryInfo.getString("drawing_time");
                        startDrawCountdown(serverTime, drawingTime);
                    }
                    if (isLotteryReady())
                        claimLotteryReward();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true, true);
    }

    /**
     * True only when the lottery state and the reward flag are both 1, as copied from the last
     * attendance response.
     */
    private boolean isLotteryReady() {
        return lotteryState == 1 && lotteryReward == 1;
    }

    /**
     * Loads the attendance response and applies each of its sections in order: lottery flags,
     * active booster, hot time, the bar countdown, daily spin, hearts, game list and invite
     * tickets. It then loads the lottery and the in-house ads. A result of -110 logs out and
     * restarts the app. Returning there also skips the final refreshCards, which runs in every
     * other case, including after an exception.
     */
    private void refreshUserState() {
        ApiClient.getSecureJsonAsync(ApiEndpoints.attendance, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle resource = msg.getData();
                String jsonString = resource.getString("jsonString");
                try {
                    JSONObject json = new JSONObject(jsonString);
                    if (json.getInt("result") == -110) {
                        AppUtils.logout();
                        AppUtils.showToast(MainActivity.this, getString(R.string.overlap_login_error));
                        AppUtils.restartApp(MainActivity.this);
                        return;
                    } else {
                        int extraTicket = 0;
                        String serverTimeStr = json.getString("server-time");
                        if (json.getJSONObject("lottery") != null) {
                            JSONObject lotteryData = json.getJSONObject("lottery");
                            lotteryState = lotteryData.getInt("state");
                            lotteryReward = lotteryData.getInt("lottery-reward");
                            lotteryId = lotteryData.getInt("id");
                        }
                        // Optional sections arrive as strings, and the text "null" means the
                        // section is absent. Example for the booster: server time 12:00:00 and an
                        // expire time of 12:10:00 give an ActiveBooster with 600 seconds.
                        if (!json.getString("use-item-info").equals("null")) {
                            JSONObject usedItemInfo = new JSONObject(json.getString("use-item-info"));
                            String expireTimeStr = usedItemInfo.getString("expire-time");
                            String itemId = usedItemInfo.getString("item-id");
                            settings.activeBooster = new ActiveBooster(itemId,
                                    AppUtils.secondsBetween(serverTimeStr, expireTimeStr));
                        }
                        if (!json.getString("hot-time").equals("null")) {
                            JSONArray hotTimes = new JSONArray(json.getString("hot-time"));
                            // The first window with time left wins and the loop stops there. Later
                            // windows in the array are not examined.
                            for (int i = 0; hotTimes.length() > i; i++) {
                                JSONObject hotInfo = hotTimes.getJSONObject(i);
                                String hotStart = hotInfo.getString("start_time");
                                int hotDuration = hotInfo.getInt("duration");
                                char[] weekDays = hotInfo.getString("weekday").toCharArray();
                                long countdownSeconds = computeHotTimeRemaining(serverTimeStr, weekDays, hotStart, hotDuration);
                                if (!hotTimeActive && countdownSeconds > 0) {
                                    // hotTimeSeconds is what the one-second countdown task
                                    // decrements.
                                    hotTimeSeconds = countdownSeconds;
                                    hotTimeActive = true;
                                    showCrazyCash(hotDuration);
                                    break;
                                }
                            }
                        }
                        if (hasHotTimeLeft() || hasItemTimeLeft())
                            restartCountdown();

                        if (!json.getString("daily-spin").equals("null")) {
                            JSONObject spinInfo = new JSONObject(json.getString("daily-spin"));
                            spinItemId = spinInfo.getString("item-id");
                            spinAmount = spinInfo.getInt("amount");
                            // The spin screen opens as soon as a spin is present. openSpin applies
                            // the reward to currentUser before that screen starts.
                            openSpin();
                        }
                        if (json.has("heart")) {
                            if (!json.getString("heart").equals("null")) {
                                JSONObject heartData = json.getJSONObject("heart");
                                settings.heartPrice = heartData.getInt("heart-cost-coin");
                                int currentHearts = heartData.getInt("count");
                                int maxHearts = heartData.getInt("max-count");
                                int heartIntervalSeconds = heartData.getInt("interval");
                                String lastUseTimeStr = heartData.getString("last-use");
                                // calculateRemainingTime returns an array. Index 0 is used as the
                                // heart count after refills and index 1 as the seconds to the next
                                // refill. Example: count 2 of max 5 with [4, 120] gives 4 hearts
                                // and a 120 second countdown. With [5, x] it gives 5 hearts and no
                                // countdown.
                                long[] heartRefillInfo = AppUtils.calculateRemainingTime(serverTimeStr, lastUseTimeStr, maxHearts, heartIntervalSeconds, currentHearts);
                                if (currentHearts < maxHearts && heartRefillInfo[0] <= maxHearts)
                                    currentHearts = (int) heartRefillInfo[0];
                                long refillRemainingSeconds = 0L;
                                if (currentHearts < maxHearts && heartRefillInfo[0] < maxHearts)
                                    refillRemainingSeconds = heartRefillInfo[1];
                                if (heartRefillInfo != null) {
                                    settings.hearts = new HeartInfo(currentHearts, maxHearts,
                                            heartIntervalSeconds, refillRemainingSeconds);
                                    // The heart timer is started only when a refill is pending.
                                    // startHeartTimer decrements hearts every tick, so
                                    // hearts must be set first.
                                    if (settings.hearts.getRemainingSeconds() > 0)
                                        startHeartTimer();
                                    mainView.updateHearts();
                                }
                            }
                        }
                        if (json.has("game_list")) {
                            if (!json.getString("game_list").equals("null")) {
                                // The card list is rebuilt each time, with the "RoundInfo" card
                                // first and each enabled game after it in a fixed order. When no
                                // game is enabled, only that card remains and the pager returns to
                                // page 0. Otherwise the current page is applied again to the new
                                // list.
                                settings.homeCards.clear();
                                settings.homeCards.add(new HomeCard("RoundInfo"));
                                JSONObject games = new JSONObject(json.getString("game_list"));
                                if (games.has("wordslide") && games.getBoolean("wordslide"))
                                    settings.homeCards.add(new HomeCard("WordSlide"));
                                if (games.has("crazycount") && games.getBoolean("crazycount"))
                                    settings.homeCards.add(new HomeCard("CrazyCount"));
                                if (settings.homeCards.size() == 1)
                                    mainView.setCurrentPage(0);
                                else
                                    mainView.setCurrentPage(mainView.currentPage);
                            }
                        }
                        if (json.has("invite_reward")) {
                            JSONArray arr = new JSONArray(json.getString("invite_reward"));
                            // Invite rewards are summed and added to both the current and total
                            // ticket counts locally. This needs currentUser, which parseUserData
                            // sets before it calls this refresh.
                            for (int i = 0; arr.length() > i; i++)
                                extraTicket += arr.getJSONObject(i).getInt("ticket");
                            if (extraTicket > 0) {
                                settings.currentUser.setCurrentTicket(settings.currentUser.getCurrentTicket() + extraTicket);
                                settings.currentUser.setTotalTicket(settings.currentUser.getTotalTicket() + extraTicket);
                                mainView.showTicketReward(extraTicket);
                                mainView.updateTickets();
                            }
                        }
                        // fetchLottery comes after the lottery flags above are set, because it
                        // uses them to decide whether to claim a reward.
                        fetchLottery();
                        loadInHouseAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(MainActivity.this, e.getMessage());
                }
                mainView.refreshCards();
            }
        }, true, true);
    }

    /**
     * The hot time dialog is skipped once the user has set "do_not_show_crazy_cash".
     */
    private void showCrazyCash(int hotDuration) {
        if (!settings.prefs.getBoolean("do_not_show_crazy_cash", false))
            mainView.showCrazyCashDialog(hotDuration);
    }

    // Seconds left in today's hot time window, or 0 when it is not running.
    private long computeHotTimeRemaining(String serverTime, char[] activeDays, String hotStart, int hotDuration) {
        long countdownSeconds = 0;
        // The server time is parsed in the device's default time zone. Each weekday character must
        // be a single digit, with 0 meaning Sunday, because Calendar.DAY_OF_WEEK runs from 1 for
        // Sunday to 7.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date serverDate = dateFormat.parse(serverTime);
            Calendar serverCalendar = Calendar.getInstance();
            serverCalendar.setTime(serverDate);

            int day = 0;
            while (activeDays.length > day) {
                // Only the first weekday character that matches today is evaluated, and the loop
                // stops after it whether or not the window is open.
                if (Integer.parseInt(Character.toString(activeDays[day])) == serverCalendar.get(Calendar.DAY_OF_WEEK) - 1) {
                    String[] startParts = hotStart.split(":");

                    Calendar hotCal = Calendar.getInstance();
                    hotCal.setTime(serverDate);
                    hotCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startParts[0]));
                    hotCal.set(Calendar.MINUTE, Integer.parseInt(startParts[1]));
                    hotCal.set(Calendar.SECOND, Integer.parseInt(startParts[2]));
                    hotCal.add(Calendar.SECOND, hotDuration);
                    // The window end is today's start_time plus the duration. It is kept only
                    // while the server time is strictly inside the window. Example: start
                    // 20:00:00, duration 3600, server 20:30:00 gives 1800. A server time of
                    // 19:30:00 gives 5400, which is not below 3600, so the result becomes 0.
                    countdownSeconds = (hotCal.getTime().getTime() - serverCalendar.getTime().getTime()) / 1000;
                    if (countdownSeconds > 0 && countdownSeconds < hotDuration)
                        break;
                    countdownSeconds = 0;
                    break;
                }
                day++;
            }
        } catch (Exception e) {
            // A parse failure returns 0, because every exception is thrown before countdownSeconds
            // receives a value.
            e.printStackTrace();
        }
        return countdownSeconds;
    }

    /**
     * On a result of 0, the rewarded amount is added to the first booster item whose id matches,
     * and the lottery screen then opens with the raw "rewards" JSON. An unknown item id leaves
     * every count unchanged but still opens the screen. A result of -110 logs out and restarts the
     * app.
     */
    private void claimLotteryReward() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("aa", "aa");
        ApiClient.postSecureJsonAsync(ApiEndpoints.lotteryResult, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle resource = msg.getData();
                String jsonString = resource.getString("jsonString");
                JSONObject json;
                try {
                    json = new JSONObject(jsonString);
                    int result = json.getInt("result");
                    if (result == 0) {
                        JSONObject reward = json.getJSONObject("rewards");
                        JSONObject itemReward = reward.getJSONObject("item");
                        String itemId = itemReward.getString("item-id");
                        int amount = itemReward.getInt("amount");
                        for (int i = 0; settings.boosterItems.size() > i; i++) {
                            if (itemId.equals(settings.boosterItems.get(i).getId())) {
                                settings.boosterItems.get(i).setCount(settings.boosterItems.get(i).getCount() + amount);
                                break;
                            }
                        }
                        openLotteryResult(json.getString("rewards"));
                    } else if (result == -110) {
                        AppUtils.logout();
                        AppUtils.showToast(MainActivity.this, getString(R.string.overlap_login_error));
                        AppUtils.restartApp(MainActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(MainActivity.this, e.getMessage());
                }
            }
        }, true, true);
    }

    private void openLotteryResult(String lotteryResultJson) {
        Intent intent = new Intent(this, LotteryActivity.class);
        intent.putExtra("lotteryResult", lotteryResultJson);
        startActivity(intent);
    }

    /**
     * Replaces both ticket counts with the server values. Nothing is changed when currentUser is
     * null, as it is after onDestroy has cleared it.
     */
    private void refreshTicketCount() {
        ApiClient.getSecureJsonAsync(ApiEndpoints.userTicket, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle resource = msg.getData();
                String jsonString = resource.getString("jsonString");
                JSONObject json;
                try {
                    json = new JSONObject(jsonString);
                    int result = json.getInt("result");
                    if (result == 0) {
                        if (settings.currentUser != null) {
                            JSONObject ticket = json.getJSONObject("ticket");
                            settings.currentUser.setCurrentTicket(ticket.getInt("current-ticket"));
                            settings.currentUser.setTotalTicket(ticket.getInt("total-ticket"));
                        }
                    } else if (result == -110) {
                        AppUtils.logout();
                        AppUtils.showToast(MainActivity.this, getString(R.string.overlap_login_error));
                        AppUtils.restartApp(MainActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(MainActivity.this, e.getMessage());
                }
            }
        }, true, true);
    }

    /**
     * Combines the user payload with the catalog payload into AppState. Any missing key throws
     * into the catch, which shows the message. Fields already assigned before the failing key keep
     * their new values, and the attendance refresh does not run.
     */
    private void parseUserData(String userJsonString, String vocabJsonString) {
        JSONObject userJson;
        JSONObject vocabJson;
        try {
            userJson = new JSONObject(userJsonString);
            vocabJson = new JSONObject(vocabJsonString);
            JSONObject userInfo;
            JSONObject ticketInfo;
            JSONObject coinInfo;
            JSONObject cashInfo;
            JSONArray itemArr;
            JSONObject rankInfo;
            JSONArray lotteryLikePrizes;
            JSONArray vocaPackages;
            if (userJson.getInt("result") == 0) {
                // user
                userInfo = new JSONObject(userJson.getString("user"));
                // ticket
                ticketInfo = new JSONObject(userJson.getString("ticket"));
                // coin
                coinInfo = new JSONObject(userJson.getString("coin"));
                // cash
                cashInfo = new JSONObject(userJson.getString("cash"));
                // items
                itemArr = new JSONArray(userJson.getString("items"));
                // ranks
                rankInfo = new JSONObject(userJson.getString("rank"));
                // lottery-like-prize-list
                lotteryLikePrizes = new JSONArray(userJson.getString("lottery-like-prize-list"));
                // voca packages
                vocaPackages = new JSONArray(vocabJson.getString("voca-packages"));
                // withdraw models
                JSONArray withdrawModels = new JSONArray(vocabJson.getString("withdraw-models"));
                // levels
                levelsJson = new JSONArray(vocabJson.getString("levels"));
                String name = userInfo.getString("name");
                String profileImageUrl = userInfo.getString("img-url");
                int level = userInfo.getInt("level");
                int levelStep = userInfo.getInt("level-step");
                String levelGrade = userInfo.getString("level-grade");
                int maxXp = userInfo.getInt("max-xp");
                int xp = userInfo.getInt("xp");
                int currentTickets = ticketInfo.getInt("current-ticket");
                int totalTickets = ticketInfo.getInt("total-ticket");
                int balance = cashInfo.getInt("balance");
                int processingCash = cashInfo.getInt("processing");
                int cashedOut = cashInfo.getInt("cashed-out");
                int coins = coinInfo.getInt("coin");
                coinInfo.getInt("total-coin");
                int xpBooster = userInfo.getInt("xp-booster");
                int gameTicketBooster = userInfo.getInt("game-ticket-booster");
                int nextXpBooster = userInfo.getInt("next-xp-booster");
                int nextGameTicketBooster = userInfo.getInt("next-game-ticket-booster");
                int[] boosters = {xpBooster, gameTicketBooster};
                int[] nextBoosters = {nextXpBooster, nextGameTicketBooster};
                if (userInfo.has("invite_code"))
                    settings.inviteCode = userInfo.getString("invite_code");
                // The badge flag is set when the server's cashed-out total is positive and differs
                // from the value saved the last time the wallet was opened. Example: saved 0 and
                // server 500 show the badge. After the wallet saves 500, the badge no longer
                // appears.
                boolean hasCashedOut = (cashedOut > 0 && settings.prefs.getInt("cashed-out", 0)
                        != cashedOut);
                settings.currentUser = new UserInfo("", profileImageUrl, name, level,
                        levelStep, levelGrade, maxXp, xp, totalTickets, currentTickets,
                        coins, balance, processingCash, cashedOut, rankInfo, boosters, nextBoosters);
                JSONArray itemsJson = new JSONArray(vocabJson.getString("items"));

                settings.boosterItems.clear();
                // Every catalog item from the data payload is listed with the amount the user
                // owns. Items the user does not own get 0. Because the inner loop has no break,
                // when ids are duplicated the last match wins.
                for (int i = 0; itemsJson.length() > i; i++) {
                    JSONObject itemJson = new JSONObject(itemsJson.get(i).toString());
                    String itemId = itemJson.getString("id");
                    String itemName = itemJson.getString("name");
                    int itemAmount = 0;
                    for (int j = 0; itemArr.length() > j; j++) {
                        JSONObject item = new JSONObject(itemArr.get(j).toString());
                        if (item.getString("item-id").equals(itemId))
                            itemAmount = item.getInt("amount");
                    }
                    settings.boosterItems.add(new BoosterItem(itemId, itemName, itemAmount));
                }

                settings.vocabPackages.clear();
                for (int i = 0; vocaPackages.length() > i; i++) {
                    JSONObject vocaPackage = new JSONObject(vocaPackages.get(i).toString());
                    String packageId = vocaPackage.getString("id");
                    String packageTitle = vocaPackage.getString("name");
                    String imageUrl = vocaPackage.getString("img_url");
                    // The first package in server order starts out as the selected one.
                    boolean isSelected = (i == 0);
                    settings.vocabPackages.add(new VocabPackage(packageId, imageUrl, packageTitle, isSelected));
                }

                settings.likedPrizes.clear();
                for (int i = 0; lotteryLikePrizes.length() > i; i++)
                    settings.likedPrizes.add(new LikedPrize(Integer.parseInt(lotteryLikePrizes.get(i).toString())));

                settings.withdrawOptions.clear();
                for (int i = 0; withdrawModels.length() > i; i++) {
                    JSONObject itemJson = withdrawModels.getJSONObject(i);
                    settings.withdrawOptions.add(new WithdrawOption(itemJson.getInt("id"),
                            itemJson.getString("type"),
                            itemJson.getString("group"),
                            itemJson.getString("title"),
                            itemJson.getString("region"),
                            itemJson.getString("icon"),
                            itemJson.getInt("required_cash")));
                }
                // Ad slots are loaded from the user payload's "mediation" object before the login
                // panel is hidden.
                adMediator.loadAdSlots((new JSONObject(userJson.getString("mediation"))));
                applyLogin(hasCashedOut);
                // The attendance refresh runs only after currentUser is built, because its
                // ticket and spin rewards change currentUser.
                refreshUserState();
            } else {
                // A non-zero result is treated as an expired session: the user is logged out and
                // the login panel and its options are shown again.
                AppUtils.showToast(MainActivity.this, getString(R.string.session_out));
                AppUtils.logout();
                loginPanel.show();
                loginPanel.showLoginOptions();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, e.getMessage());
        }
    }

    private void applyLogin(boolean hasCashedOut) {
        mainView.setBadgeVisible(hasCashedOut);
        hideLoginPanel(true);
    }

    /**
     * Maps menu indexes 0 to 8 to screens, and any other index does nothing. Index 6 saves the
     * current cashed-out total before opening the wallet, which clears the badge condition for the
     * next login. That step needs currentUser to be set.
     */
    public void onMenuAction(int index) {
        switch (index) {
            case 0:
                Intent intent = new Intent(this, ChargeHeartActivity.class);
                intent.putExtra("screen_name", "MainActivity");
                startActivity(intent);
                overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                break;
            case 1:
                Intent chargeCoinIntent = new Intent(this, ChargeCoinActivity.class);
                chargeCoinIntent.putExtra("screen_name", "MainActivity");
                startActivity(chargeCoinIntent);
                overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                break;
            case 2:
                startActivity(new Intent(MainActivity.this, NotificationActivity.class));
                break;
            case 3:
                startActivity(new Intent(MainActivity.this, LotteryActivity.class));
                break;
            case 4:
                startActivity(new Intent(MainActivity.this, VocabActivity.class));
                overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                break;
            case 5:
                startActivity(new Intent(MainActivity.this, LeaderBoardActivity.class));
                overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                break;
            case 6:
                settings.prefsEditor.putInt("cashed-out", settings.currentUser.getCashedOut());
                settings.prefsEditor.commit();
                startActivity(new Intent(MainActivity.this, WalletActivity.class));
                overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                break;
            case 7:
                startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                break;
            case 8:
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                break;
            default:
                break;
        }
    }

    /**
     * Index 2 opens the number game only when the heart count is above 0, and plays the
     * wrong-input effect otherwise. It reads settings.hearts, so the attendance refresh must have
     * filled it first.
     */
    public void onHomeAction(int index, View v) {
        switch (index) {
            case 0:
                mainView.showNextPrizeDialog();
                break;
            case 1:
                AppUtils.playButtonEffect(this, v);
                Intent intentSelectPackage = new Intent(MainActivity.this, SelectPackageActivity.class);
                startActivity(intentSelectPackage);
                overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                break;
            case 2:
                if (settings.hearts.getCount() > 0) {
                    AppUtils.playButtonEffect(this, v);
                    Intent launchNumberGame = new Intent(MainActivity.this, NumberGameActivity.class);
                    startActivity(launchNumberGame);
                    overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
                } else
                    AppUtils.playWrongEffect(this, v);
                break;
            default:
                break;
        }
    }

    private void startDrawCountdown(String serverTime, String drawingTimeStr) {
        // The remaining seconds are stored in AppState, where the timer task decrements them and
        // MainView reads them on each refresh.
        long countdownSeconds = AppUtils.secondsBetween(serverTime, drawingTimeStr);
        settings.drawRemainingSeconds = countdownSeconds;
        // A draw time equal to or earlier than the server time gives 0 (secondsBetween never goes
        // below 0), and no countdown starts.
        if (countdownSeconds != 0) {
            startCountdownTimer();
        }
    }

    private void startCountdownTimer() {
        // Any earlier draw countdown is cancelled first, so repeated lottery fetches leave only
        // one task decrementing drawRemainingSeconds.
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        // The first tick comes one second after scheduling. Example: with drawRemainingSeconds at
        // 3, the ticks produce 2, 1 and 0, and the fourth tick, about four seconds in, triggers
        // the reloads.
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // drawRemainingSeconds counts down to the draw. At 0 the ticket count and the attendance
                // reload are run through post because TimerTask runs on the timer thread, not the
                // UI thread.
                if (settings.drawRemainingSeconds == 0) {
                    mainView.onStop();
                    mainLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshTicketCount();
                            scheduleRefresh();
                        }
                    });
                    // The task cancels only itself. countdownTask still refers to it, and a later
                    // startCountdownTimer call simply cancels it again.
                    this.cancel();
                } else {
                    settings.drawRemainingSeconds--;
                    mainView.refreshData();
                }
            }
        };
        new Timer().schedule(countdownTask, 1000L, 1000L);
    }

    /**
     * Runs once, five seconds after scheduling, because the task cancels itself on its first run
     * despite the one-second period. The attendance reload is posted to the layout's UI queue, and
     * that reload in turn fetches the next lottery.
     */
    private void scheduleRefresh() {
        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                mainLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshUserState();
                    }
                });
                cancel();
            }
        };
        new Timer().schedule(refreshTask, 5000L, 1000L);
    }

    public void showEmailLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * The result comes back through onActivityResult into the callback registered in
     * initFacebookLogin. A success therefore runs the same sign-in path as a read-permission
     * login.
     */
    public void requestFacebookPublishPermission() {
        List<String> permissionNeeds = Arrays.asList("publish_actions");
        LoginManager.getInstance().logInWithPublishPermissions(this, permissionNeeds);
    }

    public void showSignUp() {
        Intent intent = new Intent(this, SignupActivity.class);
        startActivity(intent);
    }

    /**
     * Asks for profile, email and friends access. The outcome reaches the shared callback, whose
     * success branch sets facebookLoginPending.
     */
    public void loginWithFacebook() {
        List<String> permissionNeeds = Arrays.asList("public_profile", "email", "user_friends");
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
    }

    /**
     * With a stored token, the login options are hidden while loading continues. Without one, the
     * panel is shown. The maintenance check runs in both cases, and only its no-maintenance branch
     * continues the login, and only when a token exists.
     */
    private void checkLoginState() {
        if (settings.hasAccessToken())
            loginPanel.hideLoginOptions();
        else {
            loginPanel.show();
            loginPanel.showLoginOptions();
        }
        fetchEventState();
    }

    /**
     * When "is_state" is true, a maintenance dialog shows the start and end times converted to
     * local time, and the login chain stops. Any parse failure shows a generic error toast.
     */
    private void fetchEventState() {
        ApiClient.getAbsoluteUrlAsyncPlain(ApiEndpoints.maintenanceUrl, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle resource = msg.getData();
                String jsonDataStr = resource.getString("jsonString");
                JSONObject json;
                try {
                    json = new JSONObject(jsonDataStr);
                    if (json.getBoolean("is_state")) {
                        String startTime = AppUtils.toLocalTime(json.getString("start_time"));
                        String endTime = AppUtils.toLocalTime(json.getString("end_time"));
                        String message = startTime + " ~ " + endTime;
                        mainView.showMaintenanceDialog(message);
                    } else if (settings.hasAccessToken()) {
                        fetchCountryInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(MainActivity.this, getString(R.string.error_default0));
                }
            }
        }, true, true);
    }

    /**
     * Sends the last stored notification id and the saved language. Each returned id gets a
     * "checked_noti_<id>" flag set to false only when no flag exists yet, so an existing flag
     * keeps its value.
     */
    private void fetchNotifications() {
        Map<String, String> params = new HashMap<>();
        params.put("notification_id", settings.prefs.getInt("latest_noti_id", 0) + "");
        params.put("language", settings.prefs.getString("language", ""));
        ApiClient.postSecureJsonAsync(ApiEndpoints.notificationMine, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle resource = msg.getData();
                String jsonDataStr = resource.getString("jsonString");
                JSONObject json;
                try {
                    json = new JSONObject(jsonDataStr);
                    int result = json.getInt("result");
                    if (result == 0) {
                        JSONArray notiList = json.getJSONArray("noti_list");
                        for (int i = 0; notiList.length() > i; i++) {
                            if (!settings.prefs.contains("checked_noti_" + notiList.get(i))) {
                                settings.prefsEditor.putBoolean("checked_noti_" + notiList.get(i), false);
                                settings.prefsEditor.commit();
                            }
                            // The id of the last list entry becomes latest_noti_id, so the
                            // server's order decides it. Example: [7, 8, 9] stores 9.
                            if (i == notiList.length() - 1) {
                                settings.prefsEditor.putInt("latest_noti_id",
                                        Integer.parseInt(notiList.get(i).toString()));
                                settings.prefsEditor.commit();
                            }
                        }
                    }
                    // The badge is recomputed whatever the result code, as long as the response
                    // parses.
                    updateNotificationBadge();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true, true);
    }

    /**
     * Checks the flags for ids 1 up to latest_noti_id and turns the icon on when any existing flag
     * is false. Ids with no flag are skipped. Example: latest 3 with flag 1 true and flag 3 false
     * turns the icon on.
     */
    private void updateNotificationBadge() {
        int latestNotificationId = settings.prefs.getInt("latest_noti_id", 0);
        boolean hasLatestNoti = false;
        for (int i = 0; latestNotificationId > i; i++) {
            if (settings.prefs.contains("checked_noti_" + (i + 1))) {
                if (!settings.prefs.getBoolean("checked_noti_" + (i + 1), false))
                    hasLatestNoti = true;
            }
        }
        if (hasLatestNoti)
            mainView.enableNotiIcon();
        else
            mainView.disableNotiIcon();
    }

    /**
     * Every 60 seconds, starting after the first 60, the task logs an activation time through
     * AdLogger while background music is playing, posting the log call to the UI thread. The task
     * is kept in AppState so that only one exists, and stopMusicCheck in onDestroy removes it.
     */
    public void startMusicCheck() {
        if (settings.musicCheckTask == null) {
            settings.musicCheckTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (settings.bgmPlayer != null && settings.bgmPlayer.isPlaying()) {
                            mainLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    AdLogger.getInstance().logActivationTime();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            new Timer().schedule(settings.musicCheckTask, 60000L, 60000L);
        }
    }

    public void stopMusicCheck() {
        if (settings.musicCheckTask != null) {
            settings.musicCheckTask.cancel();
            settings.musicCheckTask = null;
        }
    }

    public void startHeartTimer() {
        heartTimer.scheduleTask(new TimerTask() {

            @Override
            public void run() {
                // Exceptions are caught inside run, because an exception escaping a TimerTask
                // would end its Timer thread and stop all later ticks.
                try {
                    // While a refill is pending, the countdown ticks down. When it reaches 0,
                    // refillHeart decides whether the timer stops or restarts from the refill
                    // interval.
                    if (hasHeartsLeft()) {
                        settings.hearts.setRemainingSeconds(settings.hearts.getRemainingSeconds() - 1);
                        mainView.updateCountdown(settings.hearts.getRemainingSeconds());
                    } else if (settings.refillHeart()) {
                        mainView.updateHearts();
                        heartTimer.cancelTask();
                    } else {
                        // restart the countdown from the refill interval
                        settings.hearts.setRemainingSeconds(settings.hearts.getInterval());
                        mainView.updateHearts();
                        mainView.updateCountdown(settings.hearts.getRemainingSeconds());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the bar and replaces any existing booster task with one that ticks at once and then
     * every second, lowering the booster and hot time counters. Example: a booster with 2 seconds
     * and no hot time goes to 1 on the first tick. On the second tick it goes to 0, and that same
     * tick hides the bar, clears activeBooster and cancels the task.
     */
    public void restartCountdown() {
        mainView.showCrazyBar();

        if (settings.boosterCountdownTask != null) {
            settings.boosterCountdownTask.cancel();
            settings.boosterCountdownTask = null;
        }
        settings.boosterCountdownTask = new TimerTask() {
            @Override
            public void run() {
                if ((hasItemTimeLeft() || hasHotTimeLeft())) {
                    if (hasItemTimeLeft())
                        settings.activeBooster.setRemainingSeconds(settings.activeBooster.getRemainingSeconds() - 1);
                    if (hasHotTimeLeft() && hotTimeSeconds > 0)
                        hotTimeSeconds--;
                    mainView.updateCrazyBar(hasItemTimeLeft(), hasHotTimeLeft(), hotTimeSeconds);
                }
                // When both counters are used up, the task tears itself down. A later
                // restartCountdown creates a new one.
                if (!hasItemTimeLeft() && !hasHotTimeLeft()) {
                    mainView.hideCrazyBar();
                    settings.activeBooster = null;
                    settings.boosterCountdownTask.cancel();
                    settings.boosterCountdownTask = null;
                }
            }
        };
        new Timer().schedule(settings.boosterCountdownTask, 0, 1000L);
    }

    private boolean hasItemTimeLeft() {
        return settings.activeBooster != null && settings.activeBooster.getRemainingSeconds() > 0;
    }

    public boolean hasHotTimeLeft() {
        return hotTimeSeconds > 0;
    }

    /**
     * Reports whether the heart refill countdown is still running, not how many hearts remain. It
     * needs settings.hearts to be set.
     */
    public boolean hasHeartsLeft() {
        return settings.hearts.getRemainingSeconds() > 0;
    }

    /**
     * The intent extras are filled before the fields are reset. The reward is applied locally:
     * "coin" adds coins, "ticket" or "tickets" add to both ticket counts, and any other id adds to
     * the first booster item with that id. An id that matches nothing changes no count.
     */
    private void openSpin() {
        Intent intent = new Intent(this, SpinActivity.class);
        intent.putExtra("itemId", spinItemId);
        intent.putExtra("amount", spinAmount);
        tracker.send((new HitBuilders.EventBuilder()).setCategory("item").setAction("get").setLabel(spinItemId).setValue(0L).build());
        if (spinItemId.equals("coin"))
            settings.currentUser.setCoin(settings.currentUser.getCoin() + spinAmount);
        else if (spinItemId.equals("ticket") || spinItemId.equals("tickets")) {
            settings.currentUser.setCurrentTicket(settings.currentUser.getCurrentTicket() + spinAmount);
            settings.currentUser.setTotalTicket(settings.currentUser.getTotalTicket() + spinAmount);
        } else {
            for (int i = 0; settings.boosterItems.size() > i; i++) {
                if (spinItemId.equals(settings.boosterItems.get(i).getId())) {
                    settings.boosterItems.get(i).setCount(settings.boosterItems.get(i).getCount() + spinAmount);
                    break;
                }
            }
        }
        spinItemId = "";
        spinAmount = 0;
        startActivity(intent);
    }

    /**
     * Read-only access to the lottery state copied from the last attendance response.
     */
    public int getLotteryState() {
        return lotteryState;
    }

    public int getLotteryId() {
        return lotteryId;
    }
}
