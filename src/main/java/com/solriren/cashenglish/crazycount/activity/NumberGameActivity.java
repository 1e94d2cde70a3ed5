/*
 * Runs a timed number-picking game screen. A first-time player goes through a two-step local
 * tutorial. After that, each game asks the server for a token and settings, counts down, and deals
 * rounds from the deck. Board taps go through onWordClicked, which scores cleared rounds, grants
 * time bonuses, moves the level on and logs each answer into the game timer. When endGame is
 * called without discard, the timer's result is hashed with the token and posted; the reply drives
 * the result panel, a reward popup and, when one is due, an interstitial ad before the panel's
 * entrance animation. Hearts, music players, ad timing and preferences are held in the AppState
 * instance from getInstance, so this screen reads and writes state that is not its own.
 */
package com.solriren.cashenglish.crazycount.activity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.crazycount.game.GameTimer;
import com.solriren.cashenglish.crazycount.game.ResultParser;
import com.solriren.cashenglish.crazycount.game.StateMachine;
import com.solriren.cashenglish.crazycount.game.StartReplyHolder;
import com.solriren.cashenglish.crazycount.game.NumberDeck;
import com.solriren.cashenglish.crazycount.model.ClearResult;
import com.solriren.cashenglish.crazycount.model.GameSettings;
import com.solriren.cashenglish.crazycount.overlay.CountdownPanel;
import com.solriren.cashenglish.crazycount.overlay.GameHudView;
import com.solriren.cashenglish.crazycount.overlay.NumberBoardView;
import com.solriren.cashenglish.crazycount.overlay.PauseMenuView;
import com.solriren.cashenglish.crazycount.overlay.ResultPanel;
import com.solriren.cashenglish.main.model.HeartInfo;
import com.solriren.cashenglish.main.view.GetItemPopup;
import com.solriren.cashenglish.util.AdLogger;
import com.solriren.cashenglish.util.AdManager;
import com.solriren.cashenglish.util.ApiClient;
import com.solriren.cashenglish.util.ApiEndpoints;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;
import com.solriren.cashenglish.util.TimerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class NumberGameActivity extends Activity {

    private com.google.android.gms.analytics.Tracker analyticsTracker;
    private TimerManager timerHelper = TimerManager.getInstance();
    /**
     * Rounds cleared at the current stage without a level-up; checkLevelUp raises it and sets it
     * back to 0 when stage goes up.
     */
    private int roundsAtLevel = 0;
    /**
     * Level index passed to gameSettings for the level object, round count, rounds-to-level-up and
     * score of the current level.
     */
    private int stage = 0;
    private int score = 0;
    /**
     * Consecutive cleared rounds; onWrong sets it back to 0, and addRoundScore passes it to
     * computeScore.
     */
    private int streak = 0;
    private int roundCount = 0;
    /**
     * Settings round count seen by the previous updateLevel call; when the new value differs, the
     * attempt counters are cleared.
     */
    private int lastAccuracyRound = 0;
    /**
     * Kept as doubles so accuracy divides in floating point; example: 3 correct of 4 attempts
     * gives 75.0 rather than an integer 0.
     */
    private double totalAttempts = 0;
    private double correctAttempts = 0;

    private AppState appState = AppState.getInstance();
    private StateMachine stateMachine = new StateMachine(this);
    private NumberDeck numberDeck = new NumberDeck();
    private ResultParser resultParser = new ResultParser();
    private StartReplyHolder startReplyHolder = new StartReplyHolder();
    private GameTimer gameTimer = new GameTimer();
    private GameSettings gameSettings = null;

    private RelativeLayout rootLayout = null;
    private CountdownPanel countdownPanel = null;
    private GameHudView headerView = null;
    private NumberBoardView answerView = null;
    private ResultPanel resultView = null;
    private PauseMenuView pauseMenuView = null;
    private GetItemPopup rewardPopup = null;

    private ArrayList<String> currentWords = null;
    private ArrayList<String> choices = null;
    /**
     * Empty until a start reply with result 0 arrives; submitResult sends it and also hashes the
     * result with it.
     */
    private String token = "";
    /**
     * Filled asynchronously by the friends request callback, so it can still be null at submit
     * time, in which case the friend list parameter is left out.
     */
    private JSONArray friendIds = null;

    private AdManager adLoader = AdManager.getInstance();
    /**
     * Counts ad slots that failed to load on the current clear screen; onAdLoadFailed sets it back
     * to 0 once it reaches the number of slots.
     */
    private int adIndex = 0;
    /**
     * Click time limit in ms against gameTimer's elapsed time; set in startGame and raised by
     * applyTimeBonus.
     */
    private int timeLimitMs = 0;
    /**
     * Set by retry and not set back to false in this class, so every submit after the first retry
     * sends play_gain as true.
     */
    private boolean retried = false;

    // Receives ad lifecycle events: -1 load failed, 0 loaded, 1 shown, 2 clicked, 3 closed
    private Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int resultCode = msg.getData().getInt("result");
            String slotName = msg.getData().getString("adName");

            switch (resultCode) {
                case 0:
                    Log.w("PuzzleGameActivity", "ON_AD_LOADED");
                    break;
                case 2:
                    Log.w("PuzzleGameActivity", "ON_AD_CLICKED");
                    break;
                case 3:
                    // The loading dialog is shown again on close because onAdClosed ends in
                    // finishClearScreen, which hides it before the result panel animates.
                    appState.showLoadingDialog(NumberGameActivity.this);
                    adLoader.countImpression();
                    onAdClosed(slotName);
                    break;
                case -1:
                    Log.w("PuzzleGameActivity", "ON_AD_LOAD_FAILED");
                    // Moves on to the next ad slot or, after all have failed, to the result panel.
                    onAdLoadFailed();
                    break;
                case 1:
                    // Hides the loading dialog opened by showInterstitialAd once the ad is on
                    // screen, then logs the filled slot.
                    appState.hideLoadingDialog();
                    logClearEvent(slotName);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_relative);

        // Stops the app-wide music without restarting it, so only this screen's tracks play;
        // onDestroy restarts it with resetAppBgm(true).
        resetAppBgm(false);

        analyticsTracker = ((CashEnglishApplication) getApplication()).getTracker();
        analyticsTracker.setScreenName("CrazyCount");
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // Started before the first game so the friend ids have time to arrive before a result is
        // submitted.
        requestFriends();
        initViews();

        // The preference picks between a server start and the local tutorial, which needs no
        // server call until finishTutorial.
        if (isTutorialCleared()) {
            requestGameStart();
        } else {
            startTutorial();
        }

        // Sets the first ad time now if earlier games already reached 3 clears and no ad time is
        // pending.
        scheduleAdTime();
    }

    private boolean isTutorialCleared() {
        // Written only by finishTutorial; the false default sends a player with no stored flag
        // through the tutorial.
        return appState.prefs.getBoolean("is_cleared_crazycount_tutorial", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // -1 creates no new player; it restarts whatever AppState holds, which resumes music
        // paused in onPause.
        playBgm(-1);
    }

    @Override
    protected void onPause() {
        // pauseGame acts only in state 0, so leaving the app during play opens the pause menu and
        // stops the game timer.
        pauseGame();
        super.onPause();
        pauseMusic();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    protected void onDestroy() {
        resetAppBgm(true);
        stateMachine.release(true);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (stateMachine.getState() == 2) {
            resumeGame();
        } else if (stateMachine.getState() == 3) {
            finish();
        } else if (stateMachine.getState() == 0) {
            pauseGame();
        }
    }

    /**
     * Stores the exit time in preferences before closing; a later submitResult sends the time
     * since then as interval_from_last_exit, and a successful submit writes it back to 0.
     */
    public void earlyExit() {
        try {
            JSONObject earlyExitLog = new JSONObject();
            earlyExitLog.put("app_version_code", appState.appVersionCode);
            earlyExitLog.put("action_name", "crazycount_early_exit");
            appState.prefsEditor.putLong("crazycount_early_exit_time", AppUtils.currentTimeMillis());
            appState.prefsEditor.commit();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Replaces the current music player with the time-limit track and shows the HUD warning; a
     * successful submit hides the warning again.
     */
    public void startTimeLimitWarning() {
        playBgm(R.raw.crazy_count_bgm_timelimit);
        headerView.showTimeLimitWarning();
    }

    /**
     * Clears the per-game counters before each countdown; lastAccuracyRound, timeLimitMs and
     * retried are not touched here.
     */
    private void resetCounters() {
        stage = 0;
        roundsAtLevel = 0;
        score = 0;
        streak = 0;
        roundCount = 0;
        correctAttempts = 0;
        totalAttempts = 0;
    }

    /**
     * Tutorial step 0 runs without a server call; choices is the same list as currentWords, so the
     * board shows the dealt order unshuffled.
     */
    private void startTutorial() {
        countdownPanel.hide();
        headerView.showTutorial();
        stateMachine.enterTutorial();
        currentWords = numberDeck.dealTutorialRound(0);
        choices = currentWords;
        updateChoices();
    }

    /**
     * On result 0 this keeps the token, parses settings and hearts, then starts the countdown.
     * Result -110 logs out and restarts the app, and any other result only hides the loading
     * dialog.
     */
    public void requestGameStart() {
        appState.showLoadingDialog(this);
        Map<String, String> params = new HashMap<>();
        // An empty default means no stored hash, and then the hash parameter is left out of the
        // request.
        if (!appState.prefs.getString("crazy_count_hash", "").equals("")) {
            params.put("hash", appState.prefs.getString("crazy_count_hash", ""));
        }

        ApiClient.postSecureJsonAsync(ApiEndpoints.crazycountStart, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonStr = msg.getData().getString("jsonString");

                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int result = jsonObject.getInt("result");

                    if (result == 0) {
                        token = jsonObject.getString("token");
                        applySettings(jsonObject);
                        applyHeart(jsonObject);
                        // Shows a toast instead of counting down when applySettings could not
                        // parse settings.
                        startGameWhenReady();
                    } else if (result == -110) {
                        AppUtils.logout();
                        AppUtils.showToast(NumberGameActivity.this,
                                getString(R.string.overlap_login_error));
                        AppUtils.restartApp(NumberGameActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(NumberGameActivity.this, e.getMessage());
                }
                // Reached after success, error codes and parse exceptions alike, so the dialog
                // shown at the start is always closed.
                appState.hideLoadingDialog();
            }
        }, true, true);
    }

    /**
     * Posting to rootLayout runs the request on the UI thread whichever thread calls submitResult;
     * the hash is built from the token and the same JSON text sent as game_result.
     */
    public void submitResult(final JSONObject resultData) {
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    appState.showLoadingDialog(NumberGameActivity.this);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", token);
                    params.put("hash", AppUtils.hashWithSalt(token, resultData.toString()));
                    params.put("game_result", resultData.toString());
                    params.put("play_gain", "" + retried);

                    // 0 is the default and also the value written after a successful submit, so
                    // only a recorded early exit adds the interval.
                    long earlyExitTime = appState.prefs.getLong("crazycount_early_exit_time", 0);
                    if (earlyExitTime > 0) {
                        params.put("interval_from_last_exit",
                                "" + (AppUtils.currentTimeMillis() - earlyExitTime));
                    }

                    if (friendIds != null) {
                        params.put("friend-facebook-id-list", friendIds.toString());
                    }

                    ApiClient.postSecureJsonAsync(ApiEndpoints.crazycountEnd, params, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            String jsonStr = msg.getData().getString("jsonString");
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                int result = jsonObject.getInt("result");

                                if (result == 0) {
                                    // Clearing the early exit time here means the next game's
                                    // submit sends no interval unless the player exits early
                                    // again.
                                    appState.prefsEditor.putLong("crazycount_early_exit_time", 0);
                                    appState.prefsEditor.commit();
                                    headerView.hideTimeLimitWarning();
                                    // The clear count is raised before scheduleAdTime; example: a
                                    // stored count of 2 becomes 3, so scheduleAdTime on this same
                                    // reply sets the first ad time.
                                    incrementClearCount();
                                    scheduleAdTime();
                                    ClearResult clearResult = resultParser.parseClearResult(jsonObject, isFacebookLoggedIn());
                                    handleClearResult(clearResult);
                                } else if (result == -110) {
                                    AppUtils.logout();
                                    AppUtils.showToast(NumberGameActivity.this,
                                            getString(R.string.overlap_login_error));
                                    AppUtils.restartApp(NumberGameActivity.this);
                                } else {
                                    AppUtils.showToast(NumberGameActivity.this,
                                            jsonObject.getString("error-code"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppUtils.showToast(NumberGameActivity.this, e.getMessage());
                            }
                            appState.hideLoadingDialog();
                        }
                    }, true, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Any exception from the SDK call is treated as not logged in.
     */
    private boolean isFacebookLoggedIn() {
        boolean loggedIn = false;
        try {
            loggedIn = AccessToken.getCurrentAccessToken() != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loggedIn;
    }

    /**
     * The raw start reply is kept in startReplyHolder and settings are parsed from it; a null
     * result is only logged here, and startGameWhenReady then refuses to start.
     */
    private void applySettings(JSONObject jsonObject) {
        startReplyHolder.setData(jsonObject);
        gameSettings = resultParser.parseSettings(startReplyHolder.getData());
        if (gameSettings != null) {
            Log.w("game", "setting data is ready");
        } else {
            Log.w("game", "setting data is null");
        }
    }

    private void applyHeart(JSONObject jsonObject) {
        try {
            // server-time is read before the heart check, so a reply without it throws into the
            // catch and shows a toast even when no heart data exists.
            String serverTime = jsonObject.getString("server-time");
            if (!jsonObject.has("heart") || jsonObject.getString("heart").equals("null")) {
                return;
            }

            JSONObject heartJson = jsonObject.getJSONObject("heart");
            int heartCount = heartJson.getInt("count");
            int maxHearts = heartJson.getInt("max-count");
            int intervalSeconds = heartJson.getInt("interval");
            String lastUse = heartJson.getString("last-use");

            // Index 0 of the result is used below as the refilled heart count and index 1 as the
            // seconds to the next heart.
            long[] heartRefill = AppUtils.calculateRemainingTime(serverTime, lastUse,
                    maxHearts, intervalSeconds, heartCount);

            int currentHearts = heartCount;
            // The refilled count replaces the server count only when hearts are short and it does
            // not pass the maximum; example: count 2, max 5 and a refilled count of 4 give 4
            // hearts, while a refilled count of 7 keeps 2.
            if (heartCount < maxHearts && heartRefill[0] <= maxHearts) {
                currentHearts = (int) heartRefill[0];
            }

            long timeToNextHeart = 0;
            // A countdown is kept only while hearts stay below the maximum; with full hearts it
            // stays 0 and no timer starts below.
            if (currentHearts < maxHearts && heartRefill[0] < maxHearts) {
                timeToNextHeart = heartRefill[1];
            }

            // This check comes after heartRefill has already been indexed, so a null array would
            // already have thrown.
            if (heartRefill != null) {
                // An existing HeartInfo is updated in place rather than replaced, so any code
                // already holding it sees the new values.
                if (appState.hearts == null) {
                    appState.hearts = new HeartInfo(currentHearts, maxHearts, intervalSeconds,
                            timeToNextHeart);
                } else {
                    appState.hearts.setCount(currentHearts);
                    appState.hearts.setMaxCount(maxHearts);
                    appState.hearts.setInterval(intervalSeconds);
                    appState.hearts.setRemainingSeconds(timeToNextHeart);
                }

                if (appState.hearts.getRemainingSeconds() > 0) {
                    startHeartTimer();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, e.getMessage());
        }
    }

    // Counts down the time until the next heart refill
    public void startHeartTimer() {
        // Each run takes one second off the remaining time; at 0 it asks refillHeart, cancels the
        // task when that returns true, and otherwise restarts the countdown from the interval.
        timerHelper.scheduleTask(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (hasRefillTimeLeft()) {
                        appState.hearts.setRemainingSeconds(appState.hearts.getRemainingSeconds() - 1);
                    } else {
                        if (appState.refillHeart()) {
                            timerHelper.cancelTask();
                        } else {
                            appState.hearts.setRemainingSeconds(appState.hearts.getInterval());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean hasRefillTimeLeft() {
        return appState.hearts.getRemainingSeconds() > 0;
    }

    /**
     * Requires parsed settings. Plays the ready sound, zeroes the score, counters and timer, then
     * puts the state machine into countdown and starts the panel animation.
     */
    private void startGameWhenReady() {
        if (gameSettings == null) {
            AppUtils.showToast(this, "Game Settings is not ready");
        } else {
            appState.soundPool.play(appState.readySoundId, appState.volumes.getFxVolume(),
                    appState.volumes.getFxVolume(), 1, 0, 1.0f);
            headerView.setScore(0);
            resetCounters();
            gameTimer.reset();
            stateMachine.startCountdown();
            countdownPanel.start();
        }
    }

    public void startGame() {
        playBgm(R.raw.crazy_count_bgm);
        // True skips the level-up check, so the first round neither advances the level nor counts
        // a round at it.
        updateLevel(true);
        gameTimer.start();
        // startGame reads gameSettings, so it needs a successful startGameWhenReady before it.
        stateMachine.startTimer(gameSettings.getPlaySeconds());
        // getPlaySeconds gives seconds; example: 60 gives a click limit of 60000 ms.
        timeLimitMs = gameSettings.getPlaySeconds() * 1000;
    }

    /**
     * Acts only in state 0, the same state in which onWordClicked handles taps, so the pause menu
     * cannot open over the countdown or the tutorial's other states.
     */
    public void pauseGame() {
        if (stateMachine.getState() == 0) {
            gameTimer.pause();
            stateMachine.pause();
            pauseMenuView.show();
        }
    }

    /**
     * Has no state check; it resumes the game timer and state machine and hides the menu whatever
     * the current state is.
     */
    public void resumeGame() {
        gameTimer.resume();
        stateMachine.resume();
        pauseMenuView.hide();
    }

    public void endGame(boolean discard) {
        if (!discard) {
            // Stops the game music without restarting the app music before the result is sent.
            resetAppBgm(false);
            headerView.setTime("00");
            // A game that is not discarded ends and uploads the timer's result; a discarded one
            // does nothing.
            submitResult(gameTimer.getResult());
        }
    }

    /**
     * Views are added in this order, so in the RelativeLayout the pause menu, result panel and
     * reward popup are drawn above the HUD and the board.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.main_layout);

        headerView = new GameHudView(this);
        rootLayout.addView(headerView.createView());

        answerView = new NumberBoardView(this);
        rootLayout.addView(answerView.createView());

        countdownPanel = new CountdownPanel(this);
        rootLayout.addView(countdownPanel.createView());

        pauseMenuView = new PauseMenuView(this);
        rootLayout.addView(pauseMenuView.createView());

        resultView = new ResultPanel(this);
        rootLayout.addView(resultView.createView());

        rewardPopup = new GetItemPopup(this);
        rootLayout.addView(rewardPopup.createView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playButtonEffect(NumberGameActivity.this, v);
                // The reward popup's click continues the clear flow to an ad or straight to the
                // result panel.
                proceedAfterReward();
            }
        }));
    }

    private void updateLevel(boolean firstRound) {
        // A new level is loaded only when checkLevelUp says the level moved on.
        if (checkLevelUp(firstRound)) {
            numberDeck.setLevel(gameSettings.getLevelObject(stage));
        }

        // Read after checkLevelUp, so it comes from the stage this round will be played at.
        int accuracyRound = gameSettings.getRoundCount(stage);
        // Accuracy is measured per round-count rule: a change in the settings round count clears both attempt
        // counters.
        if (lastAccuracyRound != accuracyRound) {
            totalAttempts = 0;
            correctAttempts = 0;
        }
        lastAccuracyRound = accuracyRound;

        // A new round is dealt after every check, whether or not the level changed.
        refreshWordState();
        updateChoices();

        // The deck's mode chooses which new-round sound plays.
        if (numberDeck.getMode() == 0) {
            appState.soundPool.play(appState.newRoundSoundId, appState.volumes.getFxVolume(),
                    appState.volumes.getFxVolume(), 1, 0, 1.0f);
        } else {
            appState.soundPool.play(appState.newRoundAltSoundId, appState.volumes.getFxVolume(),
                    appState.volumes.getFxVolume(), 1, 0, 1.0f);
        }
    }

    private void refreshWordState() {
        // dealRound gives the round's words and shuffled gives the order passed to the board.
        currentWords = numberDeck.dealRound();
        choices = numberDeck.shuffled(currentWords);
    }

    private void updateChoices() {
        // Guards against a redraw before any round has been dealt.
        if (currentWords != null) {
            answerView.setWords(choices, numberDeck.getMode());
        }
    }

    /**
     * Taps count only in state 0. In a real game a tap after timeLimitMs is dropped; example: a
     * 60000 ms limit plus a 5 s bonus gives 65000, so a tap at 62000 ms still counts. Tutorial
     * taps skip the limit and log 0 elapsed.
     */
    public void onWordClicked(int index) {
        if (stateMachine.getState() == 0) {
            if (isTutorialCleared()) {
                long elapsed = gameTimer.getElapsed();
                if (elapsed <= timeLimitMs) {
                    if (numberDeck.checkAnswer(currentWords.get(index))) {
                        onCorrect(index, elapsed);
                    } else {
                        onWrong(index);
                    }
                }
            } else {
                if (numberDeck.checkAnswer(currentWords.get(index))) {
                    onCorrect(index, 0L);
                } else {
                    onWrong(index);
                }
            }
        }
    }

    /**
     * Each correct tap collects its cell, but score, round and level bookkeeping happen only when
     * the deck reports the round cleared.
     */
    private void onCorrect(int index, long elapsed) {
        appState.soundPool.play(appState.correctSoundId, appState.volumes.getFxVolume(),
                appState.volumes.getFxVolume(), 1, 0, 1.0f);
        answerView.collectCell(index);

        if (numberDeck.isCleared()) {
            if (isTutorialCleared()) {
                correctAttempts++;
                totalAttempts++;
                // roundCount rises first so applyTimeBonus and logAnswer see this round's number;
                // example: clearing the first round makes it 1 and getBonus(1) is asked.
                incrementRound();
                applyTimeBonus();
                // The streak is updated before scoring so computeScore receives a streak that
                // includes this clear.
                updateStreak(true);
                double[] scoreBreakdown = addRoundScore();
                gameTimer.logAnswer(stage, true, scoreBreakdown, roundCount, totalAttempts, elapsed);
                updateLevel(false);
            } else if (numberDeck.getMode() == 1) {
                finishTutorial();
            } else {
                headerView.showStartHint();
                stateMachine.enterTutorial();
                currentWords = numberDeck.dealTutorialRound(1);
                choices = currentWords;
                updateChoices();
            }
        }
    }

    /**
     * The flag is committed before the start request, so the taps of the next game take the timed
     * path in onWordClicked.
     */
    public void finishTutorial() {
        appState.prefsEditor.putBoolean("is_cleared_crazycount_tutorial", true);
        appState.prefsEditor.commit();
        headerView.hideTutorial();
        requestGameStart();
    }

    /**
     * Bonus seconds for the current roundCount extend both the local click limit and the state
     * machine's timer; example: a bonus of 5 adds 5000 to timeLimitMs and 5 to addTime, while 0 or
     * less changes nothing.
     */
    private void applyTimeBonus() {
        int bonus = gameSettings.getBonus(roundCount);
        if (bonus > 0) {
            timeLimitMs += bonus * 1000;
            stateMachine.addTime(bonus);
        }
    }

    private void incrementRound() {
        roundCount++;
    }

    /**
     * The combo is shown only from the second consecutive clear onward.
     */
    private void updateStreak(boolean correct) {
        if (correct) {
            streak++;
            if (streak > 1) {
                headerView.showCombo(streak);
            }
        } else {
            streak = 0;
        }
    }

    /**
     * A miss adds an attempt but no correct one, which lowers the accuracy used by the next score;
     * example: 3 correct in 3 becomes 3 in 4, or 75.0.
     */
    private void onWrong(int index) {
        totalAttempts++;
        updateStreak(false);
        gameTimer.logMiss(stage, false);

        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
        appState.soundPool.play(appState.wrongSoundId, appState.volumes.getFxVolume(),
                appState.volumes.getFxVolume(), 1, 0, 1.0f);
        // The board is redrawn with the same choices order, so the round is not reshuffled after a
        // miss.
        answerView.updateWords(index, choices);
    }

    /**
     * With hearts left this hides the result and board and asks for a new game; with none it only
     * plays the wrong effect.
     */
    public void retry(View v) {
        retried = true;
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                // Reads the shared HeartInfo that applyHeart and startHeartTimer keep up to date.
                if (appState.hearts.getCount() > 0) {
                    resultView.hide();
                    answerView.hideAll();
                    requestGameStart();
                } else {
                    AppUtils.playWrongEffect(NumberGameActivity.this, v);
                }
            }
        });
    }

    private void handleClearResult(ClearResult clearResult) {
        // A null result means parseClearResult could not build one from the reply.
        if (clearResult == null) {
            AppUtils.showToast(this, getString(R.string.error_default0));
        } else {
            // The gained points are added to the local ticket total before the result panel is shown.
            appState.currentUser.setCurrentTicket(
                    appState.currentUser.getCurrentTicket() + clearResult.getGainedPoints());
            resultView.showResult(clearResult);
            // The reward popup comes after the result panel is filled, and its click leads on to
            // the ad check.
            showReward(clearResult);
        }
    }

    /**
     * If showing the popup throws, the flow goes straight to proceedAfterReward, so the clear
     * screen still moves on.
     */
    private void showReward(ClearResult clearResult) {
        try {
            int gainedPoints = clearResult.getGainedPoints();
            rewardPopup.show(0, gainedPoints, 2000L);
        } catch (Exception e) {
            e.printStackTrace();
            proceedAfterReward();
        }
    }

    /**
     * The last step after a reward: an interstitial ad when one is due, otherwise the result panel
     * entrance.
     */
    private void proceedAfterReward() {
        rewardPopup.hide();
        if (shouldShowAd()) {
            showInterstitialAd();
        } else {
            finishClearScreen();
        }
    }

    private boolean shouldShowAd() {
        // A nextCrazyCountAdTime of 0 means no ad is due yet; otherwise the ad shows once that time has
        // passed.
        if (appState.nextCrazyCountAdTime != 0 && appState.nextCrazyCountAdTime < AppUtils.currentTimeMillis()) {
            Log.w("CrazyCountActivity", "AD::start request ad");
            return true;
        }
        return false;
    }

    /**
     * Sets the first ad time only when at least 3 clears are stored and none is pending; example:
     * the third clear at time T sets it to T+60000, so the first ad waits a minute, after which
     * onAdClosed moves it 300000 ms ahead.
     */
    private void scheduleAdTime() {
        if (appState.prefs.getInt("crazycount_clear_cnt", 0) >= 3
                && appState.nextCrazyCountAdTime == 0) {
            appState.nextCrazyCountAdTime = AppUtils.currentTimeMillis() + 60000;
            Log.w("CrazyCountActivity", "AD::saved last_active_ad_time - "
                    + AppUtils.formatTimestamp(appState.nextCrazyCountAdTime));
        }
    }

    /**
     * Without an ad slot list it shows a toast and goes on to the result panel; otherwise it shows
     * the loading dialog and hands adHandler to the ad manager for the events.
     */
    public void showInterstitialAd() {
        if (adLoader.getAdSlots() == null) {
            AppUtils.showToast(this, getString(R.string.loading_ad));
            finishClearScreen();
        } else {
            appState.showLoadingDialog(this);
            adLoader.showAd(1, this, adHandler);
        }
    }

    private void logClearEvent(String slotName) {
        AdLogger.getInstance().logFilled(slotName, "crazycount", "clear");
    }

    /**
     * After any closed ad the next one is due 300000 ms (5 minutes) later, and the result panel is
     * then shown.
     */
    private void onAdClosed(String slotName) {
        appState.nextCrazyCountAdTime = AppUtils.currentTimeMillis() + 300000;
        Log.w("CrazyCountActivity", "AD::saved last_active_ad_time - "
                + AppUtils.formatTimestamp(appState.nextCrazyCountAdTime));
        AdLogger.getInstance().logEnd(slotName, "crazycount", "clear");
        try {
            finishClearScreen();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Tries the slots one by one; example: with 3 slots, failures raise adIndex to 1 and 2 and
     * each retries the next slot, and the third failure reaches 3, resets it to 0 and shows the
     * result panel.
     */
    private void onAdLoadFailed() {
        if (adLoader.getAdSlots() == null) {
            AppUtils.showToast(this, getString(R.string.loading_ad));
        } else {
            adIndex++;
            if (adIndex >= adLoader.getAdSlots().size()) {
                adIndex = 0;
                finishClearScreen();
            } else {
                adLoader.advanceSlot();
                showInterstitialAd();
            }
        }
    }

    /**
     * Every path through the clear screen ends here, whether an ad was shown, skipped or failed.
     */
    private void finishClearScreen() {
        appState.hideLoadingDialog();
        resultView.playEntranceAnimation();
    }

    /**
     * computeScore returns a breakdown; only index 1 is added to the score, cut by the int cast
     * (12.7 adds 12), and the whole array goes to logAnswer.
     */
    private double[] addRoundScore() {
        double[] breakdown = gameSettings.computeScore(stage, streak, accuracy());
        score += (int) breakdown[1];
        headerView.setScore(score);
        return breakdown;
    }

    private double accuracy() {
        // Accuracy as a percentage; example: 3 correct of 4 attempts gives 75.0.
        return correctAttempts / totalAttempts * 100.0;
    }

    public void setTimeText(String text) {
        headerView.setTime(text);
    }

    /**
     * The first round returns true without changing anything, so the stage 0 level is loaded.
     * Later, -1 keeps the current stage. Example with 3 rounds to level up: the first two clears
     * raise roundsAtLevel to 1 and 2, and the third sees 3 <= 3, so it resets the count and raises
     * stage.
     */
    private boolean checkLevelUp(boolean firstRound) {
        boolean shouldAdvance = true;
        if (!firstRound) {
            int roundsToLevelUp = roundsToLevelUp();
            if (roundsToLevelUp == -1) {
                shouldAdvance = false;
            } else if (roundsToLevelUp <= roundsAtLevel + 1) {
                roundsAtLevel = 0;
                stage++;
            } else {
                roundsAtLevel++;
                shouldAdvance = false;
            }
        }
        return shouldAdvance;
    }

    private int roundsToLevelUp() {
        return gameSettings.getRoundsToLevelUp(stage);
    }

    /**
     * Only a token that holds the user_friends permission triggers an asynchronous Graph request
     * for friend ids; the callback stores the array in friendIds.
     */
    private void requestFriends() {
        if (isFacebookLoggedIn()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                boolean granted = AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends");
                if (granted) {
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id");
                    GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray jsonArray, com.facebook.GraphResponse response) {
                            try {
                                if (jsonArray.length() >= 0) {
                                    Log.w("aa", "has facebook friends!");
                                    friendIds = jsonArray;
                                } else {
                                    friendIds = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    request.setParameters(parameters);
                    request.executeAsync();
                }
            }
        }
    }

    /**
     * Writes only while the stored count is 20 or less, so it stops at 21; scheduleAdTime needs
     * just 3 or more.
     */
    private void incrementClearCount() {
        if (appState.prefs.getInt("crazycount_clear_cnt", 0) <= 20) {
            appState.prefsEditor.putInt("crazycount_clear_cnt",
                    appState.prefs.getInt("crazycount_clear_cnt", 0) + 1);
            appState.prefsEditor.commit();
        }
    }

    /**
     * A real resource id replaces the shared player with a new one that restarts itself on
     * completion; -1 only starts the existing player, if there is one. Any exception is printed
     * and ignored.
     */
    public void playBgm(int bgmResId) {
        try {
            if (bgmResId != -1) {
                if (appState.bgmPlayer != null) {
                    appState.bgmPlayer.stop();
                    appState.bgmPlayer.release();
                    appState.bgmPlayer = null;
                }

                appState.bgmPlayer = MediaPlayer.create(this, bgmResId);
                appState.bgmPlayer.setVolume(appState.volumes.getBgmVolume(), appState.volumes.getBgmVolume());
                appState.bgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            mp.seekTo(0);
                            mp.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            if (appState.bgmPlayer != null) {
                appState.bgmPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the shared music and, when asked, restarts the app's own track through AppState.
     */
    private void resetAppBgm(boolean resumeBgm) {
        appState.stopBgm();
        if (resumeBgm) {
            appState.playBgm(this);
        }
    }

    private void pauseMusic() {
        if (appState.bgmPlayer != null) {
            appState.bgmPlayer.pause();
        }
    }
}
