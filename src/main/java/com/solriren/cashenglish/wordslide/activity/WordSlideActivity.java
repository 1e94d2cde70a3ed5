/*
 * Runs a chosen package's word-slide stages one after another: a square board of letters on which
 * the player drags across neighbouring tiles to spell the stage's answer words. The group, package
 * and stage indices from the launching Intent pick the stage data inside the shared AppState.
 * startStage gets a token from the server, loadStageData and createBoardMapping fill the board,
 * and the touch listener feeds checkHitPlace and checkAnswerMatch until clearStage reports the
 * finish and shows the rewards. The mode field blocks touches and hint use while requests and
 * animations run. After a clear, onBonusCountdownFinished goes on to a level-up view, a
 * package-complete view, a timed ad or the next stage, and a rewarded-ad flow through
 * startChargeCoin, adHandler and endChargeCoin grants coins. Server replies and ad events arrive
 * through Handlers, and Timers count down the booster and the coin offer.
 */
package com.solriren.cashenglish.wordslide.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.ChargeCoinActivity;
import com.solriren.cashenglish.main.model.HintPosition;
import com.solriren.cashenglish.main.model.CoinAction;
import com.solriren.cashenglish.main.model.ActiveBooster;
import com.solriren.cashenglish.main.view.GetItemPopup;
import com.solriren.cashenglish.main.view.LevelUpView;
import com.solriren.cashenglish.main.view.PackageCompleteView;
import com.solriren.cashenglish.util.AbusingDetector;
import com.solriren.cashenglish.util.AdLogger;
import com.solriren.cashenglish.util.AdManager;
import com.solriren.cashenglish.util.ApiClient;
import com.solriren.cashenglish.util.ApiEndpoints;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;
import com.solriren.cashenglish.wordslide.solver.WordPathSolver;
import com.solriren.cashenglish.wordslide.ui.WordSlideUi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class WordSlideActivity extends Activity {
	/**
	 * Google Analytics tracker taken from the application in onCreate; every screen and event hit
	 * below is sent through it.
	 */
	private Tracker tracker;//Class안에 아래와 같이 tracker를 선언해 줍니다.

	/**
	 * Process-wide state shared with other screens: package data, the current user, the sound
	 * pool, the background music player, booster and ad timing all live here and are changed in
	 * place by this activity.
	 */
	private AppState appState = AppState.getInstance();

	/**
	 * Checks, on a background thread, whether the remaining answers can still be traced on the
	 * current board.
	 */
	private WordPathSolver solver = new WordPathSolver();

	/**
	 * Group, package and stage indices come from the launching Intent and select the stage inside
	 * appState.packageGroups. stageIndex is incremented after each successful clear, so the same
	 * activity moves on to the next stage.
	 */
	private int groupIndex = 0;

	private int packageIndex = 0;

	private RelativeLayout mainLayout = null;

	private WordSlideUi gameUi = null;

	private GetItemPopup itemPopup = null;

	/**
	 * Side length of the square board, read from the first character of the package's board type;
	 * a board type starting with 5 gives a 5 by 5 board of 25 tiles.
	 */
	private int gridSize = 0;

	/**
	 * Touches are handled only in MODE_PLAYING. MODE_IDLE covers loading a stage or waiting on a
	 * hint, MODE_CLEAR covers the clear request and its result, and MODE_DONE is the short pause
	 * after a found word.
	 */
	public static int MODE_IDLE = 0, MODE_PLAYING = 1, MODE_CLEAR = 2, MODE_DONE = 3;

	private int mode;

	/**
	 * answers holds the uppercase answer words still to be found, and an entry turns null once it
	 * is found; answerWords keeps the full list for hints and sharing. selectedChars collects the
	 * letters of the current drag in order, with empty strings in unused slots.
	 */
	String[] answers = null, answerWords = null, selectedChars;

	/**
	 * One single-letter string per character of the stage's letter string, laid onto the board
	 * column by column.
	 */
	String[] letters = null;

	/**
	 * boardLetters is the live board, where removed tiles become empty strings; initialLetters
	 * keeps the board as first laid out, for the share dialog. Both are indexed [col][row].
	 */
	String[][] boardLetters, initialLetters;

	/**
	 * Tile hit boxes in layout pixels, one entry per tile, in the order onBoardShown fills them.
	 * hintCell holds the word index and letter index of the next hint, with both set to -1 once
	 * none is left. selectedCell is the last tile added to the drag and is -1 when nothing is
	 * selected.
	 */
	private int[] tileLeft, tileTop, tileRight, tileBottom,
			hintCell = new int[] { -1, -1 },
			selectedCell = new int[] { -1, -1 };

	/**
	 * True for the tiles in the current drag, so that a tile cannot be picked twice and the
	 * matched tiles can be found after release.
	 */
	boolean[][] selectedMask;

	/**
	 * Set from the clear reply; onBonusCountdownFinished or showUserLevelUp shows the level-up
	 * view once and then clears it.
	 */
	private boolean levelUpPending = false;

	/**
	 * Set when the clear reply carries a package coin reward. After that, the screen ends with the
	 * package-complete view instead of loading another stage.
	 */
	private boolean packageCompletePending = false;

	private int packageCoinReward = 0;

	private boolean[] hintFlags = new boolean[] { false, false };

	/**
	 * Last point where a touch effect was drawn; showTouchEffect uses it to keep effects apart.
	 */
	private int lastTouchX = 0;

	private int lastTouchY = 0;

	/**
	 * Chooses the ad flow: true for a coin-charging ad, false for the timed ad between stages.
	 * showAd, tryNextAdSlot, onAdFilled and onAdEnded all branch on it.
	 */
	public boolean useCoinMode = false;

	private int stageIndex = 0;

	/**
	 * Session token from the stage-start reply, sent with the hint and clear requests. An empty
	 * token means the board for the stage was not loaded.
	 */
	private String wordToken = "";

	/**
	 * Token of a coin charge in progress, held from startChargeCoin to endChargeCoin; it is empty
	 * when no charge is running.
	 */
	private String chargeToken = "";

	/**
	 * Level grade and level from before the clear reply overwrote them, so that the level-up view
	 * can show the change.
	 */
	private String previousLevelGrade = "";

	private int previousLevel = 0;

	/**
	 * Hint letters already bought for this stage as [word, letter] pairs. They are restored from
	 * the server and extended by each successful hint, so a refresh keeps them.
	 */
	private ArrayList<HintPosition> unlockedHints = new ArrayList<HintPosition>();

	/**
	 * Passed to showStageIntro for the first stage loaded, then cleared.
	 */
	private boolean firstRun = false;

	/**
	 * Set by startSharing and cleared when shareImage finishes; isSharing reports it.
	 */
	private boolean sharePending = false;

	// 광고 확률에 따른 재 시도 값
	private int adSlotIndex = 0;

	/**
	 * The rewarded-ad coin offer from the coin earning list, with its remaining wait in seconds;
	 * it is null until that list has loaded.
	 */
	private CoinAction coinAction = null;

	/**
	 * Task that counts coinAction's wait down once per second; it is null when no countdown runs.
	 */
	private TimerTask actionTimer = null;

	private RelativeLayout.LayoutParams touchEffectParams;

	/**
	 * Shared ad manager; showAd, tryNextAdSlot and the impression count in adHandler all go
	 * through it.
	 */
	private AdManager adManager = AdManager.getInstance();

	/**
	 * Time the current stage started, set when the start reply succeeds; clearStage sends the
	 * elapsed milliseconds.
	 */
	private long startTime = 0l;

	/**
	 * Sets up analytics, the touch helper and the stage indices from the Intent, then builds the
	 * views and asks the server to start the stage.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUtils.applyImmersiveMode(WordSlideActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_relative);

		// Google Analytics
		tracker = ((CashEnglishApplication) getApplication()).getTracker();
		tracker.setScreenName("WordSlide");
		tracker.send(
				new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());


		initTouchHelper();

		// Missing extras default to 0, which selects the first group, package and stage; isFirst
		// defaults to false.
		groupIndex = getIntent().getIntExtra("groupPosition", 0);

		packageIndex = getIntent().getIntExtra("packageIdx", 0);

		stageIndex = getIntent().getIntExtra("level", 0);

		firstRun = getIntent().getBooleanExtra("isFirst", false);

		// Without homeCards the screen closes at once and no board is built.
		if (appState.homeCards == null) {
			AppUtils.showToast(this, getString(R.string.error_default0));
			finish();
		} else {
			try {
				// Only the first character of the board type is parsed, so the grid size must be a
				// single digit. On failure the toast is shown and finish() is called, but
				// buildGameBoard() and startStage() still run afterwards.
				gridSize = Integer.parseInt(appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getBoardType().substring(0, 1));
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.showToast(this, getString(R.string.error_default0));
				finish();
			}
			// The board views must exist before startStage, because its reply calls loadStageData,
			// which draws through gameUi.
			buildGameBoard();

			startStage();

			// A player with enough past clears gets a first ad time here, before any stage is
			// cleared in this session.
			scheduleFirstAd();
		}
	}

	/**
	 * Restarts the game music on every resume. When a booster is running, it also shows the
	 * booster again and restarts its once-per-second countdown; resumeBooster keeps that countdown
	 * to a single task.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		startGameBgm();

		if (appState.activeBooster != null) {
			gameUi.showActiveItem();
			resumeBooster();
		}
	}

	/**
	 * Only pauses the music; the booster and coin-offer timers keep running.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		pauseGameBgm();
	}

	/**
	 * Swaps the game music back to the app music and stops the coin-offer countdown and the touch
	 * detector. gameUi is set to null, and the booster task, which stays in appState, checks for
	 * null before using it.
	 */
	@Override
	protected void onDestroy() {
		restoreAppBgm();

		if (gameUi != null) {
			gameUi = null;
		}

		stopActionCountdown();

		// 터치 감지 중단
		abusingDetector.stop();

		super.onDestroy();
	}


	/**
	 * 터치 감지 헬퍼 클래스
	 */
	private AbusingDetector abusingDetector = null;

	/**
	 *  터치 감지 헬퍼 클래스 초기화
	 */
	private void initTouchHelper() {
		// Created in onCreate before any touch can arrive; getOnTouchListener and onDestroy expect
		// it to exist.
		abusingDetector = new AbusingDetector(this, "WordSlideActivity");
	}

	// ----------------
	// Getter / Setter
	/**
	 * 터치 감지 리스너
	 */
	public View.OnTouchListener getOnTouchListener () {
		// Returns the detector's own listener so that views can report touches to it; this is null
		// until onCreate has called initTouchHelper.
		return abusingDetector.touchListener;
	}

	/********************************************************************
	 * private functions
	 ********************************************************************/
	/**
	 * START STAGE
	 */
	private void startStage() {
		// IDLE keeps touches off until loadStageData sets PLAYING after the reply. If the index
		// checks below fail, no request is sent and the mode stays IDLE.
		mode = MODE_IDLE;

		Map<String, String> params = new HashMap<String, String>();

		if (appState.homeCards != null
				&& appState.packageGroups != null
				&& appState.packageGroups.size() > groupIndex
				&& appState.packageGroups.get(groupIndex).getPackages().size() > packageIndex
				&& appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getStages() != null
				&& appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getStages().size() > stageIndex) {
			params.put("package-id", ""
					+ appState.packageGroups.get(groupIndex).getPackages()
					.get(packageIndex).getId());
			params.put("wordslide-id", ""
					+ appState.packageGroups.get(groupIndex).getPackages()
					.get(packageIndex).getStages().get(stageIndex).getId());

			// server request
			ApiClient.postSecureJsonAsync(ApiEndpoints.wordslideStart, params, new Handler() {
				// Reply handler. Result 0 starts the clock and loads the board only when the
				// server returned a non-empty token, and -110 logs out and restarts the app. Other
				// results are dropped without a message, and JSON errors are shown as a toast with
				// their message.
				public void handleMessage(Message msg) {
					String jsonString = msg.getData().getString("jsonString");
					// The loading dialog shown after a stage-clear ad stays up until the next stage is here.
					appState.hideLoadingDialog();
					try {
						JSONObject jsonObj = new JSONObject(jsonString);
						int result = jsonObj.getInt("result");
						if (result == 0) {
							startTime = AppUtils.currentTimeMillis();

							tracker.send(
									new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("ws_stage").setAction("start")
											.setLabel(appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getId()
													+ "-" + appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getStages().get(stageIndex).getId())
											.build());

							JSONObject userObj = new JSONObject(jsonObj.getString("user-wordslide"));
							wordToken = userObj.getString("token");
							if (!wordToken.equals("")) {
								// unlocked-hints is an array of [word, letter] pairs;
								// [[0,2],[1,0]] gives HintPosition(0,2) and HintPosition(1,0). The
								// list is cleared first so that hints from the previous stage are
								// not carried over.
								JSONArray unlockedHintArray = new JSONArray(userObj.getString("unlocked-hints"));
								unlockedHints.clear();
								if (unlockedHintArray.length() > 0) {
									for (int i = 0; unlockedHintArray.length() > i; i++) {
										JSONArray unlockedHint = new JSONArray(unlockedHintArray.get(i).toString());
										unlockedHints.add(new HintPosition(Integer.parseInt(unlockedHint.get(0).toString()), Integer.parseInt(unlockedHint.get(1).toString())));
									}
								}

								// Passing false plays the start sound and the stage intro;
								// refreshBoard passes true to rebuild the board without them.
								loadStageData(false);
							}

							JSONObject shareRewardObj = new JSONObject(jsonObj.getString("share-reward"));
							jsonObj.getString("server-time");
							shareRewardObj.getString("activation-time");

						} else if (result == -110) {
							// 중복 로그인 에러
							AppUtils.logout();
							AppUtils.showToast(WordSlideActivity.this, getString(R.string.overlap_login_error));
							AppUtils.restartApp(WordSlideActivity.this);
						}
					} catch (Exception e) {
						e.printStackTrace();
						AppUtils.showToast(WordSlideActivity.this, e.getMessage());
					}
				}
			}, true, true);
		}
	}

	/**
	 * Marks each saved hint letter on the board that was just drawn. Each hint has its own try, so
	 * one bad position does not stop the rest.
	 */
	private void applyUnlockedHints() {
		if(unlockedHints != null) {
			for (int i = 0; unlockedHints.size() > i; i++) {
				try {
					int x = unlockedHints.get(i).getX();
					int y = unlockedHints.get(i).getY();
							gameUi.markHint(x, y);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the stage token and play time, then applies the rewards, level and ticket changes from
	 * the reply and shows the clear result. MODE_CLEAR stops touches while the request runs, and a
	 * failed reply puts the mode back to PLAYING.
	 */
	private void clearStage() {
		mode = MODE_CLEAR;

		Map<String, String> params = new HashMap<String, String>();
		params.put("wordslide-token", wordToken);

		long endTime = AppUtils.currentTimeMillis();

		// Elapsed milliseconds since the start reply; a start at 1,000,000 and an end at 1,045,500
		// send run_time 45500.
		long clearTime = endTime - startTime;
		params.put("run_time", "" + clearTime);

		// server request
		ApiClient.postSecureJsonAsync(ApiEndpoints.wordslideEnd, params, new Handler() {
			public void handleMessage(Message msg) {
				String jsonString = msg.getData().getString("jsonString");
				try {
					JSONObject jsonObj = new JSONObject(jsonString);
					int result = jsonObj.getInt("result");
					if (result == 0) {
						tracker.send(
								new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("ws_stage").setAction("complete")
										.setLabel(appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getId()
												+ "-" + appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getStages().get(stageIndex).getId())
										.setValue(clearTime).build());

						int wordslideClearCount = appState.prefs.getInt("wordslide_clear_cnt", 0);
						// The counter increments while it is 20 or less, so it stops at 21.
						// scheduleFirstAd() only needs to see 20 or more.
						if (wordslideClearCount <= 20) {
							appState.prefsEditor.putInt("wordslide_clear_cnt", appState.prefs.getInt("wordslide_clear_cnt", 0) + 1);
							appState.prefsEditor.commit();
						}

						scheduleFirstAd();

						JSONObject userObj = new JSONObject(jsonObj.getString("user"));

						JSONObject rewardObj = new JSONObject(jsonObj.getString("reward"));

						// Reward parts that are JSON null come back from getString as the text
						// "null", so that text is compared instead of a Java null.
						if (!rewardObj.getString("package").equals("null")) {
							JSONObject packageRewardObj = new JSONObject(
									rewardObj.getString("package"));
							if (!packageRewardObj.getString("coin").equals("null")) {
								// 패키지 완료 알림 팝업 카운트 얻기
								packageCoinReward = packageRewardObj.getInt("coin");

								packageCompletePending = true;
								appState.currentUser.setCoin(appState.currentUser.getCoin() + packageCoinReward);

								// stageIndex has not been incremented yet at this point, so
								// stageIndex + 1 is the number of stages cleared including this
								// one; clearing index 9 records 10.
								appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).setClearedStageCount(stageIndex + 1);
							}
						}

						// The ticket values stay 0 when the reply has no wordslide reward.
						int stageClearTicket = 0,
								levelBoostTicket = 0,
								itemBoostTicket = 0,
								resultTicket = 0;

						boolean isHotTime = false;

						if (!rewardObj.getString("wordslide").equals("null")) {
							JSONObject wordSlideRewardObj = new JSONObject(
									rewardObj.getString("wordslide"));

							stageClearTicket = wordSlideRewardObj.getInt("stage-clear-ticket");
							levelBoostTicket = wordSlideRewardObj.getInt("level-boost-ticket");
							itemBoostTicket = wordSlideRewardObj.getInt("item-boost-ticket");
							resultTicket = wordSlideRewardObj.getInt("result-ticket");
							isHotTime = wordSlideRewardObj.getBoolean("hot-time");

							tracker.send(
									new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("ticket").setAction("get")
											.setLabel(appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getId()
													+ "-" + appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getStages().get(stageIndex).getId())
											.setValue(stageClearTicket + levelBoostTicket + itemBoostTicket).build());
						}

						// Level up Properties
						levelUpPending = userObj.getBoolean("is-level-up");
						// The old grade and level are saved before the setters below replace them,
						// because showUserLevelUp needs them.
						previousLevelGrade = appState.currentUser.getLevelGrade();
						previousLevel = appState.currentUser.getLevel();

						appState.currentUser.setXp(userObj.getInt("xp"));
						appState.currentUser.setMaxXp(userObj.getInt("max-xp"));
						appState.currentUser.setLevel(userObj.getInt("level"));
						appState.currentUser.setLevelStep(userObj.getInt("level-step"));
						appState.currentUser.setLevelGrade(userObj.getString("level-grade"));

						if (levelUpPending) {
							tracker.send(
									new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("user").setAction("level_up")
											.setLabel(appState.currentUser.toString())
											.build());
						}

						// 티켓 정보 갱신
						int playerTicket = appState.currentUser.getCurrentTicket();
						// resultTicket is added to both the current and the total ticket counts;
						// 12 current and 40 total with 3 won become 15 and 43.
						appState.currentUser.setCurrentTicket(playerTicket + resultTicket);
						appState.currentUser.setTotalTicket(appState.currentUser
								.getTotalTicket() + resultTicket);

						// 스테이지 카운트 갱신
						stageIndex++;
						// stageIndex now points at the next stage. This check only raises the
						// cleared count: clearing index 2 when 5 stages are already recorded
						// leaves 5.
						if (stageIndex > appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getClearedStageCount()) {
							appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).setClearedStageCount(stageIndex);
						}

						mode = MODE_CLEAR;
						gameUi.setScoreValues(resultTicket, levelBoostTicket, itemBoostTicket);
						gameUi.showClearResult(appState.currentUser.getXp(), appState.currentUser.getMaxXp(), resultTicket, levelBoostTicket, itemBoostTicket, isHotTime);

						appState.soundPool.play(appState.stageClearSoundId, appState.volumes.getFxVolume(), appState.volumes.getFxVolume(), 1, 0, 1f);
					} else if (result == -110) {
						// 중복 로그인 에러
						AppUtils.logout();
						AppUtils.showToast(WordSlideActivity.this, getString(R.string.overlap_login_error));
						AppUtils.restartApp(WordSlideActivity.this);
					} else {
						// failed: PLAYING gives the board back, so a refresh replays the stage and
						// its clear is sent again.
						AppUtils.showToast(WordSlideActivity.this,
								getString(R.string.error_default0));
						mode = MODE_PLAYING;
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(WordSlideActivity.this, e.getMessage());
					mode = MODE_PLAYING;
				}
			}
		}, true, true);
	}

	/**
	 * USE HINT
	 */
	private void requestHint(final int hintX, final int hintY) {
		// The mode drops to IDLE until the reply arrives, which blocks touches and further hint or
		// refresh requests. It is set back to PLAYING after the reply, including on errors.
		if (mode != MODE_PLAYING)
			return;
		appState.showLoadingDialog(WordSlideActivity.this);
		mode = MODE_IDLE;

		Map<String, String> params = new HashMap<String, String>();
		params.put("wordslide-token", wordToken);
		// Sent as a bracketed pair; word 1 and letter 3 give "[1,3]".
		params.put("hint-position", "[" + hintX + ","
				+ hintY + "]");

		ApiClient.postSecureJsonAsync(ApiEndpoints.wordslideUseHint, params, new Handler() {
			public void handleMessage(Message msg) {
				String jsonString = msg.getData().getString("jsonString");
				try {
					JSONObject jsonObj = new JSONObject(jsonString);
					int result = jsonObj.getInt("result");
					if (result == 0) {
						tracker.send(
								new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("coin").setAction("use_hint")
										.setLabel(appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getId()
												+ "-" + appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getStages().get(stageIndex).getId())
										.setValue(appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getStages().get(stageIndex).getHintCost()).build());

						// hintCell still holds the requested position, because the IDLE mode set
						// above keeps another search from running before this reply.
						gameUi.markHint(hintCell[0], hintCell[1]);
						unlockedHints.add(new HintPosition(hintCell[0], hintCell[1]));

						// 돋보기 사용 시 코인 확인시키기
						int playerCoin = appState.currentUser.getCoin()
								- appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getStages().get(stageIndex).getHintCost();
						// The hint cost is taken off the local coin count instead of being read
						// from the reply; 100 coins and a cost of 30 leave 70.
						appState.currentUser.setCoin(playerCoin);
						gameUi.updateCoin(appState.currentUser.getCoin());


					} else if (result == -110) {
						// 중복 로그인 에러
						AppUtils.logout();
						AppUtils.showToast(WordSlideActivity.this, getString(R.string.overlap_login_error));
						AppUtils.restartApp(WordSlideActivity.this);
					} else if (result == -10000) {
						AppUtils.showToast(WordSlideActivity.this, "Request Failed / ErrorCode " + result);
					} else {
						// failed
						loadCoinEarningList();
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(WordSlideActivity.this, e.getMessage());
					appState.hideLoadingDialog();
				}
				mode = MODE_PLAYING;
				appState.hideLoadingDialog();
			}
		}, true, true);
	}

	/**
	 * USE ITEM
	 */
	public void equipBooster(int itemIndex) {
		// An index past the end of the booster list is ignored before any dialog is shown.
		if (appState.boosterItems.size() <= itemIndex)
			return;
		appState.showLoadingDialog(this);
		final String itemId = appState.boosterItems.get(itemIndex).getId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("item-id", itemId);

		ApiClient.postSecureJsonAsync(ApiEndpoints.wordslideUseItem, params, new Handler() {
			public void handleMessage(Message msg) {
				String jsonString = msg.getData().getString("jsonString");
				try {
					JSONObject jsonObj = new JSONObject(jsonString);
					int result = jsonObj.getInt("result");
					if (result == 0) {
						int packageId = Integer.parseInt(appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getId());
						// The analytics value packs both ids as package id times 10000 plus stage
						// id; package 12 and stage 345 give 120345.
						int stageIdOffset = packageId * 10000;
						tracker.send(
								new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("item").setAction("use")
										.setLabel(itemId)
										.setValue(appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getStages().get(stageIndex).getId() + stageIdOffset).build());

						String serverTime = jsonObj.getString("server-time");
						String expireTime = jsonObj.getString("expire-time");
						// The booster lasts the seconds between the server-time and expire-time
						// values, both taken from the reply.
						appState.activeBooster = new ActiveBooster(itemId,
								AppUtils.secondsBetween(serverTime,
										expireTime));

						// 해당 아이템 카운트 감소
						for (int i = 0; appState.boosterItems.size() > i; i++) {
							// Every booster entry with this id loses one from its count.
							if (appState.boosterItems.get(i).getId()
									.equals(itemId)) {
								appState.boosterItems.get(i).setCount(
										appState.boosterItems.get(i).getCount() - 1);
							}
						}

						appState.soundPool.play(appState.itemSoundId, appState.volumes.getFxVolume(), appState.volumes.getFxVolume(), 1, 0, 1f);
						gameUi.showActiveItem();
						resumeBooster();
					} else if (result == -110) {
						// 중복 로그인 에러
						AppUtils.logout();
						AppUtils.showToast(WordSlideActivity.this, getString(R.string.overlap_login_error));
						AppUtils.restartApp(WordSlideActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(WordSlideActivity.this, e.getMessage());
					appState.hideLoadingDialog();
				}
				appState.hideLoadingDialog();
			}
		}, true, true);
	}

	/**
	 * SHOW CHARGE COIN VIEW
	 */
	public void onClickChargeCoinBtn(View v) {
		// The charge starts only when the offer has loaded and its wait has reached 0; otherwise a
		// toast says the ad is not active.
		if (coinAction == null || coinAction.getRemainingSeconds() > 0l) {
			AppUtils.showToast(this, "광고가 활성화 되지 않았습니다.");
		} else {
			stopActionCountdown();
			AppUtils.playButtonEffect(WordSlideActivity.this, v);
			startChargeCoin(coinAction.getAction());
		}
	}

	/**
	 * SHOW CHARGE COIN ACTIVITY
	 */
	public void onClickShowChargeCoinActivityBtn(View v) {
		AppUtils.playButtonEffect(WordSlideActivity.this, v);
		stopActionCountdown();
		// The countdown is stopped before leaving; loadCoinEarningList starts it again the next
		// time the offer is loaded.
		Intent chargeIntent = new Intent(WordSlideActivity.this, ChargeCoinActivity.class);
		chargeIntent.putExtra("screen_name", "WordSlide");
		startActivity(chargeIntent);
		overridePendingTransition(R.anim.enter_from_bottom, R.anim.start_exit);
	}

	/**
	 * START CHARGE COIN
	 */
	public void startChargeCoin(final String action) {
		// A non-empty token means a charge is already in progress. It is cleared when
		// endChargeCoin gets its reply or when every ad slot fails.
		if (!chargeToken.equals(""))
			return;
		// The loading dialog stays up through the ad. adHandler hides it when an ad fills, and the
		// failure paths hide it too.
		appState.showLoadingDialog(WordSlideActivity.this);

		Map<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		ApiClient.postSecureJsonAsync(ApiEndpoints.coinAddStart, params, new Handler() {
			public void handleMessage(Message msg) {
				String jsonString = msg.getData().getString("jsonString");

				try {
					JSONObject jsonObj = new JSONObject(jsonString);
					int result = jsonObj.getInt("result");
					if (result == 0) {
						JSONObject coinObj = jsonObj.getJSONObject("coin");

						// useCoinMode makes showAd pass 2 to adManager.showAd and makes onAdEnded
						// call endChargeCoin.
						chargeToken = coinObj.getString("token");
						useCoinMode = true;

						showAd();
					} else if (result == -110) {
						// 중복 로그인 에러
						AppUtils.logout();
						AppUtils.showToast(WordSlideActivity.this, getString(R.string.overlap_login_error));
						AppUtils.restartApp(WordSlideActivity.this);
					} else {
						// failed
						AppUtils.showToast(WordSlideActivity.this,
								getString(R.string.error_default0));
						appState.hideLoadingDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(WordSlideActivity.this, e.getMessage());
					appState.hideLoadingDialog();
				}

			}
		}, true, true);
	}

	/**
	 * END CHARGE COIN
	 */
	private void endChargeCoin(final String action) {
		// Called from onAdEnded after a coin ad has finished, with the action of the offer.
		appState.showLoadingDialog(WordSlideActivity.this);

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", chargeToken);

		// The hash ties the token to the action; AppUtils.hashWithSalt computes it from both.
		String hash = AppUtils.hashWithSalt(chargeToken, action);
		params.put("hash", hash);
		ApiClient.postSecureJsonAsync(ApiEndpoints.coinAddEnd, params, new Handler() {
			public void handleMessage(Message msg) {
				String jsonString = msg.getData().getString("jsonString");

				try {
					JSONObject jsonObj = new JSONObject(jsonString);
					int result = jsonObj.getInt("result");
					if (result == 0) {
						JSONObject coinObj = jsonObj.getJSONObject("coin");
						int gainCoin = coinObj.getInt("gain-coin");
						// The coin total is replaced by the server's value, while gain-coin only
						// feeds the popup and analytics.
						appState.currentUser.setCoin(coinObj.getInt("coin"));

						tracker.send(
								new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("coin").setAction("get")
										.setLabel(action)
										.setValue(gainCoin).build());

						// Clearing the token lets startChargeCoin accept the next charge.
						chargeToken = "";

						gameUi.updateCoin(appState.currentUser
								.getCoin());

						itemPopup.show(1, gainCoin, 0);

						JSONObject log = new JSONObject();
						log.put("app_version_code", appState.appVersionCode);
						log.put("action_name", "charge_coin_"
								+ action);
						log.put("location", "WordSlide");
						log.put("coin_count", gainCoin);

					} else if (result == -110) {
						// 중복 로그인 에러
						AppUtils.logout();
						AppUtils.showToast(WordSlideActivity.this, getString(R.string.overlap_login_error));
						AppUtils.restartApp(WordSlideActivity.this);
					} else {
						// failed
						AppUtils.showToast(WordSlideActivity.this,
								getString(R.string.error_default0));
						chargeToken = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(WordSlideActivity.this, e.getMessage());
					chargeToken = "";
					appState.hideLoadingDialog();
				}
				appState.hideLoadingDialog();
			}
		}, true, true);
	}




	/**
	 * BUILD GAME BOARD
	 */
	private void buildGameBoard() {
		try {
			// Builds all the game views once; loadStageData and the handlers later only update
			// them through gameUi.
			mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

			// Any exception in this block is caught and printed, which leaves the activity without
			// a board.
			if (appState.homeCards != null
					&& appState.packageGroups.get(groupIndex).getPackages().size() > packageIndex
					&& appState.currentUser != null
					&& appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getStages().size() > stageIndex) {
				gameUi = new WordSlideUi(WordSlideActivity.this);
				// Views are added in this order, so the start message, level-complete view, reset
				// tooltip and item popup lie above the board, with the popup on top.
				mainLayout.addView(gameUi.createBoardView(
						appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getName(),
						stageIndex, appState.currentUser.getCoin(), appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getStages().get(stageIndex).getHintCost()));

				mainLayout.addView(gameUi.buildStartMessage());
				mainLayout.addView(gameUi.buildLevelCompleteView());
				mainLayout.addView(gameUi.buildResetTooltip());

//              OnTouchListener
				mainLayout.setOnTouchListener(touchListener);

				// item popup view
				itemPopup = new GetItemPopup(WordSlideActivity.this);
				mainLayout.addView(itemPopup.createView(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppUtils.playButtonEffect(WordSlideActivity.this, v);

						itemPopup.hide();
					}
				}));
			} else {
				finish();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Reports a finished ask-friends share to the server; it is called from the upload callback in
	 * shareImage.
	 */
	private void reportAskFriends() {
		ApiClient.getSecureJsonAsync(ApiEndpoints.wordslideAskFriends, new Handler() {
			public void handleMessage(Message msg) {
				String jsonString = msg.getData().getString("jsonString");
			}
		}, true, true);
	}

	/**
	 * LOAD STAGE DATA
	 */
	private void loadStageData(boolean isStart) {
		// The answers are uppercased as one JSON string before parsing, so ["cat","dog"] becomes
		// CAT and DOG, matching the uppercased letters. A parse error shows a toast and leaves the
		// previous board as it was.
		try {
			JSONArray answersJson = new JSONArray(appState
					.packageGroups.get(groupIndex).getPackages().get(packageIndex)
					.getStages().get(stageIndex)
					.getAnswers().toString().toUpperCase());

			// answers and answerWords start as identical copies; only answers loses entries as
			// words are found.
			this.answers = new String[answersJson.length()];
			answerWords = new String[answersJson.length()];

			for (int i = 0; answersJson.length() > i; i++) {
				this.answers[i] = answersJson.get(i)
						.toString();
				answerWords[i] = answersJson.get(i).toString();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			AppUtils.showToast(WordSlideActivity.this, e1.getMessage());
			return;
		}

		// The letter string is split into single-character strings, so "ABCD" gives
		// {"A","B","C","D"}. It needs at least gridSize squared characters for createBoardMapping.
		String letterAll = appState.packageGroups.get(groupIndex).getPackages()
				.get(packageIndex).getStages().get(stageIndex).getLetters().toUpperCase();
		int length = letterAll.length();
		letters = new String[length];
		for (int i = 0; i < length; i++) {
			letters[i] = letterAll.substring(i, i + 1);
		}

		hintCell[0] = -1;
		// Row is set to 0 rather than -1 so that findNextHintCell()'s guard passes while the column
		// is still -1. The first advance in findNextHintCell() then moves to word 0.
		hintCell[1] = 0;

		if (!isStart) {
			appState.soundPool.play(appState.stageStartSoundId, appState.volumes.getFxVolume(), appState.volumes.getFxVolume(), 1, 0, 1f);

			gameUi.showStageIntro(firstRun);
			firstRun = false;
		}

		gameUi.setStage(stageIndex);

		// Rebuilding from letters puts every removed tile back, and the new answers array forgets
		// found words, so a refresh restarts the stage; applyUnlockedHints then restores the
		// bought hints.
		createBoardMapping();

		gameUi.startStage();

		applyUnlockedHints();

		// PLAYING is set last, after the board and hints are drawn.
		mode = MODE_PLAYING;
	}

	/**
	 * CREATE BOARD MAPPING
	 */
	private void createBoardMapping() {
		// Fills the three grids column by column: letter i goes to column i / gridSize and row i %
		// gridSize. With gridSize 3, letter 4 lands at [1][1] and letter 5 at [1][2].
		boardLetters = new String[gridSize][gridSize];
		initialLetters = new String[gridSize][gridSize];
		selectedMask = new boolean[gridSize][gridSize];
		int i = 0;
		for (int col = 0; boardLetters.length > col; col++) {
			for (int row = 0; boardLetters[col].length > row; row++) {
				boardLetters[col][row] = letters[i];
				initialLetters[col][row] = letters[i];
				selectedMask[col][row] = false;
				i++;
			}
		}
		// 문자판 출력
		gameUi.showBoard(boardLetters);
		// 단어 힌트 출력
		gameUi.showHint(answerWords);
		// 새로고침 아이콘 회전 비활성화
		gameUi.stopRefreshSpin();
	}

	/**
	 * CHECK POSSIBILITY SEARCH AND HELP TO LIGHT
	 */
	private void checkPossibilitySearch() {
		// The solver runs off the UI thread, so gameUi is called from a background thread here.
		new Thread(
				new Runnable() {

					@Override
					public void run() {
						// solve gets the answers array with found words already null and the board
						// with removed tiles empty. False starts the refresh icon spinning and
						// shows the refresh notice; true stops the spin.
						boolean result = solver.solve(answers, boardLetters);
						if (result) {
							gameUi.stopRefreshSpin();
						} else {
							gameUi.startRefreshSpin();
							gameUi.showRefreshNotice();
						}
						Log.w("WordSlideActivity", "checkPossibilitySearch - " + result);
					}
				}).start();
	}

	/**
	 * CHECK ANSWER MATCH
	 */
	private void checkAnswerMatch() {
		try {
			// Joins the drag's letters into one word by printing the array and stripping brackets,
			// commas and spaces; {"C","A","T","",""} prints as [C, A, T, , ] and becomes CAT.
			String ans = Arrays.toString(selectedChars)
					.replaceAll("\\[|\\]|,|\\s", "").trim();

			boolean isPassed = false;
			// The first answer still open that equals the word is taken, and at most one answer is
			// marked per release.
			for (int i = 0; answers.length > i; i++) {
				if (answers[i] != null && ans.equals(answers[i])) {
					isPassed = true;
					// A found answer is set to null, so the same word cannot be matched twice.
					// checkAnswersCompleted() treats a stage as complete once every entry is null.
					answers[i] = null;
					gameUi.markHint(i, -1);
					break;
				}
			}

			gameUi.clearSelection();
			if (isPassed) {
				// A match removes every tile of the drag from the view and empties it in
				// boardLetters, so the solver and later drags see it as gone.
				for (int i = 0; selectedMask.length > i; i++) {
					for (int j = 0; selectedMask[i].length > j; j++) {
						if (selectedMask[i][j]) {
							gameUi.removeTile(i, j);
							boardLetters[i][j] = "";
						}
					}
				}
				checkAnswersCompleted();
			} else {
				// A miss plays the wrong sound and marks the dragged tiles as wrong; the board
				// itself stays the same.
				appState.soundPool.play(appState.wrongEffectSoundId, appState.volumes.getFxVolume(), appState.volumes.getFxVolume(), 1, 0, 1f);
				for (int i = 0; selectedMask.length > i; i++) {
					for (int j = 0; selectedMask[i].length > j; j++) {
						if (selectedMask[i][j]) {
							gameUi.markWrongTile(i, j);
						}
					}
				}
			}

			// Whether or not the word matched, the drag is reset so that the next touch starts a
			// new word from any tile.
			for (int i = 0; selectedMask.length > i; i++) {
				for (int j = 0; selectedMask[i].length > j; j++) {
					selectedMask[i][j] = false;
				}
			}

			for (int i = 0; selectedChars.length > i; i++) {
				selectedChars[i] = "";
			}

			selectedCell[0] = -1;
			selectedCell[1] = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * GET ALL POSITIONS IN GAME BOARD
	 */
	public void onBoardShown() {
		// Computes each tile's hit box once the board view has its size. The loop runs over
		// selectedMask, so createBoardMapping must have run first, and the method also creates
		// selectedChars, so touches before this call have nowhere to store letters.
		int hitInset = 0;

		tileLeft = new int[gridSize * gridSize];
		tileTop = new int[gridSize * gridSize];
		tileRight = new int[gridSize * gridSize];
		tileBottom = new int[gridSize * gridSize];

		// Each box is inset by a fifth of the cell on every side, so touches near a tile's edge
		// miss it. For a 200-pixel cell the inset is 40, and a cell starting at 100 has a hit box
		// from 140 to 260.
		hitInset = (int) (gameUi.getCellSize() * 0.2);

		// 보드를 가로 가운데에 맞추는 왼쪽 여백
		int initLeft = (AppUtils.scaleWidth(1242) - gameUi.getBoardWidth()) / 2;
		// Tiles are placed one cell plus a scaled 20-unit gap apart, with the column along x and
		// the row along y, starting below a scaled 423-unit top margin.
		int initTop = AppUtils.scaleWidth(423);
		int x = 0;

		for (int col = 0; selectedMask.length > col; col++) {
			for (int row = 0; selectedMask[col].length > row; row++) {
				if (gridSize < 7) {
					tileLeft[x] = gameUi.getCellSize() * col + AppUtils.scaleWidth(20) * col + initLeft;
					tileTop[x] = gameUi.getCellSize() * row + AppUtils.scaleWidth(20) * row + initTop;
				} else {
					tileLeft[x] = gameUi.getCellSize() * col + AppUtils.scaleWidth(20) * col + initLeft;
					tileTop[x] = gameUi.getCellSize() * row + AppUtils.scaleWidth(20) * row + initTop;
				}
				tileRight[x] = tileLeft[x] + gameUi.getCellSize() - hitInset;
				tileBottom[x] = tileTop[x] + gameUi.getCellSize() - hitInset;
				tileLeft[x] = tileLeft[x] + hitInset;
				tileTop[x] = tileTop[x] + hitInset;
				x++;
			}
		}

		// One slot per tile, which is the most letters a single drag can collect, since no tile
		// can be picked twice.
		selectedChars = new String[gridSize * gridSize];
		for (int i = 0; gridSize * gridSize > i; i++) {
			selectedChars[i] = "";
		}
	}

	/**
	 * CHECK ANSWERS ARE COMPLETED
	 */
	private void checkAnswersCompleted() {
		// The stage is complete once no entry of answers is left non-null.
		boolean isCompleted = true;
		for (int i = 0; answers.length > i; i++) {
			if (answers[i] != null) {
				isCompleted = false;
				break;
			}
		}

		if (isCompleted) {
			clearStage();
		} else {
			// MODE_DONE blocks touches during the tile animation. scheduleResumePlaying() returns
			// to PLAYING after 1 s, and scheduleTileRefresh() refreshes the tiles after 400 ms.
			mode = MODE_DONE;

			scheduleTileRefresh();
			scheduleResumePlaying();
			appState.soundPool.play(appState.wordCorrectSoundId, appState.volumes.getFxVolume(), appState.volumes.getFxVolume(), 1, 0, 1f);

			checkPossibilitySearch();
		}

		// The selection is cleared here too, so the state is clean even when the stage ends
		// through clearStage().
		for (int i = 0; selectedMask.length > i; i++) {
			for (int j = 0; selectedMask[i].length > j; j++) {
				selectedMask[i][j] = false;
			}
		}

		for (int i = 0; selectedChars.length > i; i++) {
			selectedChars[i] = "";
		}
	}

	/**
	 * SET TIMER FOR ANIMATION
	 */
	private void scheduleResumePlaying() {
		// The Timer's first run comes after 1000 ms. That run sets PLAYING on the UI thread and
		// cancels the timer, so it fires only once.
		final Timer timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			/*
			 * (non-Javadoc)
			 *
			 * @see java.util.TimerTask#run()
			 */
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mode = MODE_PLAYING;
						timer.cancel();
					}
				});
			}
		}, 1000, 1000);
	}

	/**
	 * SET TIMER FOR ANIMATION
	 */
	private void scheduleTileRefresh() {
		// Uses the same one-shot pattern as scheduleResumePlaying but fires after 400 ms, so the
		// tiles refresh before touches come back at 1000 ms.
		final Timer timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			/*
			 * (non-Javadoc)
			 *
			 * @see java.util.TimerTask#run()
			 */
			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						gameUi.refreshTiles();
						timer.cancel();
					}
				});
			}
		}, 400, 400);
	}

	/**
	 * CHECK HIT PLACE BY TOUCHING
	 */
	private void checkHitPlace(int posX, int posY) {
		// Tests the touch against every tile's hit box. The bounds are strict, so a point exactly
		// on an edge misses.
		for (int i = 0; tileLeft.length > i; i++) {
			if (tileLeft[i] < posX && tileRight[i] > posX
					&& tileTop[i] < posY && tileBottom[i] > posY) {
				// The tile index is split as col = i % gridSize and row = i / gridSize; gridSize 4
				// and i 6 give col 2, row 1.
				int col = i % gridSize;
				int row = i / gridSize;
				// A tile is skipped when it is not next to the last selected tile, is already in
				// the drag, or was removed by an earlier match.
				if (!isReachableFromPrevious(col, row) || selectedMask[col][row] || gameUi.isTileRemoved(col, row))
					continue;

				playSelectLetterSound();

				selectedCell[0] = col;
				selectedCell[1] = row;
				selectedMask[col][row] = true;
				// Letters fill the first empty slot, so selectedChars stays in drag order from
				// index 0.
				selectedChars[getEmptyCharIndex()] = boardLetters[col][row];

				gameUi.selectTile(col, row);
				// The selection so far is shown as one word, joined the same way checkAnswerMatch
				// joins it.
				String ans = Arrays.toString(selectedChars)
						.replaceAll("\\[|\\]|,|\\s", "").trim();
				gameUi.setSelectedText(ans);
			}
		}
	}

	/**
	 * SOUND EFFECT TO SELECT A LETTER
	 */
	private void playSelectLetterSound() {
		appState.soundPool.play(appState.selectSoundId, appState.volumes.getFxVolume(), appState.volumes.getFxVolume(), 1, 0, 1f);
	}

	/**
	 * CHECK IF THIS POSITION IS POSSIBLE FROM PREVIOUS POSITION
	 */
	private boolean isReachableFromPrevious(int col, int row) {
		// A tile is reachable when it is at most one step away in both column and row, diagonals
		// included, and with nothing selected (column -1) any tile is reachable. From (2,2), (3,1)
		// passes and (4,2) fails.
		boolean hit = true;
		if (selectedCell[0] != -1) {
			int colDist = col - selectedCell[0];
			if (colDist < 0)
				colDist *= -1;
			if (colDist > 1) {
				hit = false;
			} else {
				int rowDist = row - selectedCell[1];
				if (rowDist < 0)
					rowDist *= -1;
				if (rowDist > 1) {
					hit = false;
				}
			}
		}
		return hit;
	}

	/**
	 * RETURN EMPTY STRING ARRAY INDEX
	 */
	private int getEmptyCharIndex() {
		// Returns the first empty slot, or 0 when every slot is filled.
		for (int i = 0; selectedChars.length > i; i++) {
			if (selectedChars[i].equals(""))
				return i;
		}
		return 0;
	}

	/**
	 * UI CALLBACK
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		// Returns true for every event, so the layout keeps receiving the rest of each gesture
		// after ACTION_DOWN. Outside PLAYING, touches are consumed without any effect.
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (mode == MODE_PLAYING) {
				int action = event.getAction();
				int posX = (int) event.getX();
				int posY = (int) event.getY();

				showTouchEffect(posX, posY);

				switch (action) {
					case MotionEvent.ACTION_DOWN:
						checkHitPlace(posX, posY);
						break;
					case MotionEvent.ACTION_MOVE:
						checkHitPlace(posX, posY);
						break;
					case MotionEvent.ACTION_UP:
						// A release with nothing selected is skipped; a non-empty first slot means
						// at least one letter was picked, because the slots fill from 0.
						if (!selectedChars[0].equals("")) {
							checkAnswerMatch();
						}
						gameUi.setSelectedText("");
						break;
				}
			}
			return true;
		}
	};

	/**
	 * Draws a short particle effect under the finger, but only when the touch has moved more than
	 * a scaled 150 units from the last drawn effect on either axis. From (500,500) with a distance
	 * of 150, (600,640) draws nothing, while (600,700) draws an effect and becomes the new
	 * reference point.
	 */
	private void showTouchEffect(int posX, int posY) {
		int minDistance = AppUtils.scaleWidth(150);
		if (posX <= lastTouchX + minDistance && posX >= lastTouchX - minDistance) {
			if (posY <= lastTouchY + minDistance && posY >= lastTouchY - minDistance) {
				return;
			}
			lastTouchX = posX;
			lastTouchY = posY;

			// The effect is a 300-unit square, centred on the touch by shifting it back by half
			// its size.
			touchEffectParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(300), AppUtils.scaleWidth(300));
			touchEffectParams.leftMargin = lastTouchX -AppUtils.scaleWidth(150);
			touchEffectParams.topMargin = lastTouchY - AppUtils.scaleWidth(150);

			final ImageView effectView = new ImageView(this);
			effectView.setLayoutParams(touchEffectParams);
			effectView.setImageResource(R.drawable.game_touch_effect);
			effectView.setScaleType(ImageView.ScaleType.FIT_XY);

			mainLayout.addView(effectView);

			Animation animTrans = AnimationUtils.loadAnimation(this,
					R.anim.game_particle);
			animTrans.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The view is removed through post, outside the animation callback, after the
					// animation has ended.
					mainLayout.post(new Runnable() {

						@Override
						public void run() {
							try {
								mainLayout.removeView(effectView);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
			effectView.startAnimation(animTrans);
		} else {
			lastTouchX = posX;
			lastTouchY = posY;

			touchEffectParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(300), AppUtils.scaleWidth(300));
			touchEffectParams.leftMargin = lastTouchX -AppUtils.scaleWidth(150);
			touchEffectParams.topMargin = lastTouchY - AppUtils.scaleWidth(150);

			final ImageView effectView = new ImageView(this);
			effectView.setLayoutParams(touchEffectParams);
			effectView.setImageResource(R.drawable.game_touch_effect);
			effectView.setScaleType(ImageView.ScaleType.FIT_XY);

			mainLayout.addView(effectView);

			Animation animTrans = AnimationUtils.loadAnimation(this,
					R.anim.game_particle);
			animTrans.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mainLayout.post(new Runnable() {

						@Override
						public void run() {
							try {
								mainLayout.removeView(effectView);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
			effectView.startAnimation(animTrans);
		}
	}

	/**
	 * CHANGE TO NEXT STAGE
	 */
	public void onBonusCountdownFinished() {
		// Runs after the clear result. stageIndex already points at the next stage, so the screen
		// closes once it reaches the package's stage count. Otherwise the board slides out, and
		// when the slide ends a pending level-up, a due ad or the next stage follows, in that
		// order of priority.
		if (!packageCompletePending) {
			if (gameUi != null && stageIndex < appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getStageCount()) {
				// load animation
				Animation exitAnimation = AnimationUtils.loadAnimation(
						WordSlideActivity.this, R.anim.game_exit_to_right);
				Animation enterAnimation = AnimationUtils.loadAnimation(
						WordSlideActivity.this, R.anim.game_exit_to_right);
				enterAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (levelUpPending) {
							levelUpPending = false;
							showUserLevelUp();
						} else if (isAdDue()) {
							useCoinMode = false;
							showAd();
						} else {
							startStage();
						}
					}
				});

				gameUi.playHideAnimation(exitAnimation, enterAnimation);
			} else {
				finish();
			}
		} else {
			// With a package reward pending, no board animation runs. A pending level-up shows
			// first and its click opens the package-complete view; without one, the
			// package-complete view shows at once.
			if (levelUpPending) {
				levelUpPending = false;
				showUserLevelUp();
			} else {
				packageCompletePending = false;
				showPackageComplete();
			}
		}
	}

	/**
	 * USER LEVEL UP
	 */
	private void showUserLevelUp() {
		// The view is built from the grade and level saved before the clear reply changed them.
		LevelUpView levelUpView = new LevelUpView(this);
		final RelativeLayout levelUpLayout = levelUpView.buildView(previousLevelGrade,
				previousLevel);
		levelUpLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation alphaAnimation = AnimationUtils.loadAnimation(
						WordSlideActivity.this,
						R.anim.game_hide_levelup_view);
				levelUpLayout.startAnimation(alphaAnimation);
				levelUpLayout.setVisibility(View.GONE);

				// A click continues the same order as onBonusCountdownFinished: package complete
				// first, then a due ad, then the next stage.
				if (packageCompletePending) {
					packageCompletePending = false;
					showPackageComplete();
				} else if (isAdDue()) {
					useCoinMode = false;
					showAd();
				} else {
					startStage();
				}
			}
		});
		mainLayout.addView(levelUpLayout);

		levelUpView.playAnimation();
	}

	/**
	 * ALL STAGES CLEARED IN A SINGLE PACKAGE
	 */
	private void showPackageComplete() {
		// Analytics errors are caught so that the completion view still shows.
		try {
			tracker.send(
					new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("coin").setAction("get")
							.setLabel("package_complete")
							.setValue(packageCoinReward).build());
			if (appState.homeCards != null) {
				tracker.send(
						new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("ws_package").setAction("complete")
								.setLabel(appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getId())
								.build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		PackageCompleteView packageCompleteView = new PackageCompleteView(this);
		final RelativeLayout packageCompleteLayout = packageCompleteView.createView();
		packageCompleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation alphaAnimation = AnimationUtils.loadAnimation(
						WordSlideActivity.this,
						R.anim.game_hide_levelup_view);
				packageCompleteLayout.startAnimation(alphaAnimation);
				packageCompleteLayout.setVisibility(View.GONE);
				// Closing the package-complete view ends the activity.
				finish();
			}
		});
		mainLayout.addView(packageCompleteLayout);

		packageCompleteView.showReward(packageCoinReward);

		appState.soundPool.play(appState.stageClearSoundId, appState.volumes.getFxVolume(), appState.volumes.getFxVolume(), 1, 0, 1f);
	}

	/**
	 * REFRESH BOARD WITH HINT LIST
	 */
	public void askFriends() {
		// The share dialog gets the board as first laid out and every answer word, not the current
		// board with its removed tiles.
		try {
			gameUi.showShareDialog(initialLetters, answerWords,
					appState.packageGroups.get(groupIndex).getPackages()
							.get(packageIndex).getName(), stageIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * REFRESH BOARD WITH A RANDOM LETTERS
	 */
	public void refreshPuzzle() {
		refreshBoard();
	}

	/**
	 * USE HINT BUTTON
	 */
	public void useHint() {
		// A hint is only bought when the coin total covers the stage's hint cost; otherwise the
		// coin offer is loaded instead.
		try {
			if (appState.currentUser.getCoin() >= appState.packageGroups
					.get(groupIndex).getPackages().get(packageIndex).getStages()
					.get(stageIndex).getHintCost()) {

				useNextHint();
			} else {
				loadCoinEarningList();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showToast(this, getString(R.string.cant_use_hint));
		}
	}

	/**
	 * CHARGE COIN BUTTON
	 */
	public void onClickCoinBtn() {
		loadCoinEarningList();
	}

	/**
	 * MAP HINTS ON HORIZONTAL
	 */
	public void showBoosterSelect() {
		gameUi.showBoosterDialog();
	}

	/********************************************************************
	 * private functions
	 ********************************************************************/
	/**
	 * REFRESH BOARD
	 */
	private void refreshBoard() {
		// Refresh is allowed only while playing, so it cannot interrupt a hint, a clear or a tile
		// animation.
		if (mode != MODE_PLAYING)
			return;
		appState.soundPool.play(appState.refreshSoundId, appState.volumes.getFxVolume(), appState.volumes.getFxVolume(), 1, 0, 1f);

		loadStageData(true);
	}

	/**
	 * USE HINTS BUTTON
	 */
	private void useNextHint() {
		// No hint is given after a package reward or while the mode is not PLAYING. When the
		// search finds no letter left, only a toast is shown.
		if (mode != MODE_PLAYING || packageCompletePending)
			return;

		findNextHintCell();

		if (hintCell[0] != -1 || hintCell[0] != -1) {
			boolean isSelected = false;
			if (gameUi.isHintRevealed(hintCell[0], hintCell[1])) {
				isSelected = true;
			}

			requestHint(hintCell[0], hintCell[1]);
		} else {
			AppUtils.showToast(this, getString(R.string.cant_use_hint));
		}
	}

	/**
	 * GET ONE EMPTY LETTER FOR SHOWING HINT
	 */
	private void findNextHintCell() {
		// Once both coordinates are -1, no hint is left. The search is skipped until
		// loadStageData resets hintCell for a new or refreshed board.
		if (hintCell[0] != -1 || hintCell[1] != -1) {
			try {
				// Each word is looked at once, from the one after the last hint's word; the search
				// ends on that word, or on the last word before any hint.
				int lastIndex = (hintCell[0] + answerWords.length) % answerWords.length;
				// With three words and no hint yet, lastIndex is 2, so words 0, 1 and 2 are
				// checked in turn. After a hint in word 1, the next call starts at word 2, wraps
				// to 0 and ends at word 1.
				while (true) {
					if (hintCell[0] < answerWords.length - 1) {
						hintCell[0]++;
					} else {
						hintCell[0] = 0;
					}

					for (int j = 0; answerWords[hintCell[0]].length() > j; j++) {
						// The first letter of the current word that is not yet revealed becomes
						// the next hint. Reaching the last letter of the stopping word with
						// everything revealed sets both coordinates to -1.
						if (!gameUi.isHintRevealed(hintCell[0], j)) {
							hintCell[1] = j;
							return;
						} else if (lastIndex == hintCell[0]
								&& answerWords[hintCell[0]].length() - 1 == j) {
							hintCell[0] = -1;
							hintCell[1] = -1;
							return;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a new player on each call. Any shared player is stopped and released first, because
	 * appState holds one player for the whole app.
	 */
	private void startGameBgm() {
		try {
			if (appState.bgmPlayer != null) {
				appState.bgmPlayer.stop();
				appState.bgmPlayer.release();
				appState.bgmPlayer = null;
			}

			appState.bgmPlayer = MediaPlayer.create(this,
					R.raw.word_game_bgm);
			appState.bgmPlayer.setVolume(appState.volumes.getBgmVolume(),
					appState.volumes.getBgmVolume());
			// The completion listener rewinds and restarts the player, so the track loops.
			appState.bgmPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.seekTo(0);
							mp.start();
						}
					});

			if (appState.bgmPlayer != null) {
				appState.bgmPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from onDestroy to hand the shared player back to the app's own music.
	 */
	private void restoreAppBgm() {
		appState.stopBgm();

		appState.playBgm(this);
	}

	private void pauseGameBgm() {
		if (appState.bgmPlayer != null) {
			appState.bgmPlayer.pause();
		}
	}

	/**
	 * Plays one of three bonus sounds for codes 0 to 2; any other code plays nothing.
	 */
	public void onBonusCountdown(int soundCode) {
		switch (soundCode) {
			case 0:
				appState.soundPool.play(appState.bonus0SoundId, appState.volumes.getFxVolume(), appState.volumes.getFxVolume(), 1, 0, 1f);
				break;
			case 1:
				appState.soundPool.play(appState.bonus1SoundId, appState.volumes.getFxVolume(), appState.volumes.getFxVolume(), 1, 0, 1f);
				break;
			case 2:
				appState.soundPool.play(appState.bonus2SoundId, appState.volumes.getFxVolume(), appState.volumes.getFxVolume(), 1, 0, 1f);
				break;
		}
	}

	/**
	 * Shows either the coin ad (type 2) or the stage-clear ad (type 3) through adManager, and
	 * adHandler receives the events.
	 */
	public void showAd() {
		if (adManager.getAdSlots() == null) {
			AppUtils.showToast(this, getString(R.string.loading_ad));
			// A stage-clear ad that cannot be shown goes straight on to the next stage.
			if (!useCoinMode)
				startStage();
		} else {
			// The loading dialog covers the wait. adHandler hides it once an ad fills, and
			// tryNextAdSlot hides it when every slot has failed.
			appState.showLoadingDialog(this);
			if (useCoinMode) {
				adManager.showAd(2, WordSlideActivity.this, adHandler);
			} else {
				adManager.showAd(3, WordSlideActivity.this, adHandler);
			}
		}
	}

	/**
	 * With three slots and the index at 0, failures move to 1 and then 2, and the third failure
	 * wraps the index to 0 and gives up.
	 */
	private void tryNextAdSlot() {
		if (adManager.getAdSlots() == null) {
			AppUtils.showToast(this, getString(R.string.loading_ad));
		} else {
			adSlotIndex++;
			// Each load failure moves to the next ad slot. After every slot has failed, the index
			// wraps to 0 and the loading dialog is hidden; in coin mode the charge token is cleared
			// so a new charge can start, and a stage-clear ad goes on to the next stage.
			if (adSlotIndex >= adManager.getAdSlots().size()) {
				adSlotIndex = 0;
				AppUtils.showToast(this, getString(R.string.loading_ad));
				appState.hideLoadingDialog();

				if (useCoinMode)
					chargeToken = "";
				else
					startStage();
			} else {
				adManager.advanceSlot();
				showAd();
			}
		}
	}

	/**
	 * Logs the fill with the ad name, the location "stage" and a coin or clear label chosen by
	 * useCoinMode.
	 */
	private void onAdFilled(String adName) {
		if (useCoinMode) {
			AdLogger.getInstance().logFilled(adName, "stage", "coin");
		} else {
			AdLogger.getInstance().logFilled(adName, "stage", "clear");
		}
	}

	/**
	 * Runs when a shown ad finishes. A coin ad grants coins through endChargeCoin. A stage-clear
	 * ad sets the next ad 300000 ms (five minutes) later, then moves on to the next stage, or
	 * closes the screen when the package has no stages left.
	 */
	private void onAdEnded(String adName) {
		if (useCoinMode) {
			AdLogger.getInstance().logEnd(adName, "stage", "coin");
			endChargeCoin(coinAction.getAction());
		} else {
			appState.nextWordSlideAdTime = AppUtils.currentTimeMillis() + 300000l;
			AdLogger.getInstance().logEnd(adName, "stage", "clear");
			try {
				if (stageIndex >= appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getStageCount()) {
					finish();
				} else {
					startStage();
				}
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}
	}

	/**
	 * Starts a once-per-second countdown for the active booster on a new Timer. Any previous task
	 * in appState is cancelled first, so only the latest task counts down. With 3 seconds left,
	 * the ticks go 3 to 2, 2 to 1 and 1 to 0, and the fourth tick sees 0, hides the booster and
	 * cancels itself.
	 */
	public void resumeBooster() {
		gameUi.showActiveItem();

		if (appState.boosterCountdownTask != null) {
			appState.boosterCountdownTask.cancel();
			appState.boosterCountdownTask = null;
		}

		appState.boosterCountdownTask = new TimerTask() {
			@Override
			public void run() {
				if (appState.activeBooster != null) {
					if (appState.activeBooster.getRemainingSeconds() == 0l) {
						if (gameUi != null) {
							gameUi.hideActiveItem();
						}

						appState.activeBooster = null;

						if (appState.boosterCountdownTask != null) {
							appState.boosterCountdownTask.cancel();
							appState.boosterCountdownTask = null;
						}
					}

					if (appState.activeBooster != null) {
						appState.activeBooster.setRemainingSeconds(appState.activeBooster
								.getRemainingSeconds() - 1);
						if (gameUi != null) {
							gameUi.updateItemTime();
						}
					}
				}
			}
		};
		new Timer().schedule(appState.boosterCountdownTask, 0, 1000);
	}

	/**
	 * Uploads the share image as a photo post. A null bitmap only shows an error toast and leaves
	 * sharePending as it was.
	 */
	public void shareImage(Bitmap bitmap) {
		if (bitmap == null) {
			AppUtils.showToast(this, getString(R.string.error_default0));
		} else {
			appState.showLoadingDialog(this);

			// Sharing needs the publish_actions permission. Without it, sharePending is just
			// cleared and the loading dialog hidden.
			if (AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
				AccessToken accessToken = AccessToken.getCurrentAccessToken();

				// The upload uses a 4444 copy of the bitmap, which is recycled in the callback
				// once the request has completed; the caller's bitmap is not recycled here.
				final Bitmap tmp = bitmap.copy(Bitmap.Config.ARGB_4444, false);
				Bundle bundle = new Bundle();

				GraphRequest request = GraphRequest.newUploadPhotoRequest(accessToken,
						"me/photos", tmp, "CashEnglish", bundle,
						new GraphRequest.Callback() {
							@Override
							public void onCompleted(GraphResponse response) {
								// Whatever the response holds, the callback reports the share,
								// tracks it and clears sharePending.
								tmp.recycle();
								appState.hideLoadingDialog();
								AppUtils.showToast(WordSlideActivity.this,
										getString(R.string.complete_ask_friends));
								reportAskFriends();

								try {
									tracker.send(
											new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("share").setAction("ask_friends")
													.setLabel(appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getId()
															+ "-" + appState.packageGroups.get(groupIndex).getPackages().get(packageIndex).getStages().get(stageIndex).getId())
													.build());
								} catch (Exception e) {
									e.printStackTrace();
								}

								sharePending = false;
							}
						});

				request.executeAsync();

			} else {
				appState.hideLoadingDialog();
				sharePending = false;
			}
		}
	}

	public boolean isSharing() {
		return sharePending;
	}

	public void startSharing() {
		sharePending = true;
	}

	/**
	 * Loads the coin offers and uses the first one whose action is WA, skipping all others. That
	 * entry becomes coinAction, is shown in the coin bonus dialog and starts its countdown when
	 * needed. With no WA entry nothing is shown, and after the loop the loading dialog is hidden.
	 */
	private void loadCoinEarningList() {
		appState.showLoadingDialog(this);
		ApiClient.getSecureJsonAsync(ApiEndpoints.coinEarningList, new Handler() {
			public void handleMessage(Message msg) {
				String jsonString = msg.getData().getString("jsonString");
				try {
					JSONObject jsonObj = new JSONObject(jsonString);
					int result = jsonObj.getInt("result");
					if (result == -110) {
						// 중복 로그인 에러
						AppUtils.logout();
						AppUtils.showToast(WordSlideActivity.this, getString(R.string.overlap_login_error));
						AppUtils.restartApp(WordSlideActivity.this);
					} else {
						String serverTime = jsonObj.getString("server-time");
						JSONArray coinEarningArray = new JSONArray(
								jsonObj.getString("coin-earning-list"));
						for (int i = 0; coinEarningArray.length() > i; i++) {
							JSONObject coinObj = new JSONObject(
									coinEarningArray.get(i).toString());
							String action = coinObj.getString("action");
							if (!action.equals("WA"))
								continue;

							int isActivated = coinObj.getInt("is-activated");
							long duration = 0;
							int coin = coinObj.getInt("coin");
							String activationTime = "null";
							// When the offer is activated, its duration is the seconds from the
							// server's time to activation-time; otherwise the duration stays 0.
							if (isActivated == 1
									&& coinObj.getString("activation-time") != null) {
								activationTime = coinObj
										.getString("activation-time");
								duration = AppUtils.secondsBetween(serverTime,
										activationTime);
							}
							String i18n = getResources().getString(
									R.string.action_wa);
							coinAction = new CoinAction(action, i18n, isActivated,
									duration, coin);
							gameUi.showCoinBonusDialog(coinAction);
							startActionCountdownIfNeeded();
							break;
						}
						appState.hideLoadingDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					appState.hideLoadingDialog();
				}
			}
		}, true, true);
	}

	/**
	 * Only an activated offer with seconds left gets a countdown.
	 */
	private void startActionCountdownIfNeeded() {
		if (coinAction == null || coinAction.getActivated() == 0
				|| coinAction.getRemainingSeconds() <= 0l)
			return;
		startActionCountdown();
	}

	public void startActionCountdown() {
		// Stopping first keeps a single countdown task for coinAction.
		stopActionCountdown();

		actionTimer = new TimerTask() {
			@Override
			public void run() {
				if (coinAction != null) {
					boolean isCanceled = true;
					// Each tick takes one second off until the wait reaches 0, and the tick that
					// finds 0 still updates the view with 0 and then stops the task. With 2
					// seconds left, the ticks go 2 to 1, 1 to 0, then a stopping tick.
					if (coinAction.getRemainingSeconds() > 0l) {
						isCanceled = false;
						coinAction.setRemainingSeconds(coinAction.getRemainingSeconds() - 1);
					}

					gameUi.updateActionTime(coinAction.getRemainingSeconds());

					if (isCanceled) {
						stopActionCountdown();
					}
				}
			}
		};
		new Timer().schedule(actionTimer, 0, 1000);
	}

	public void stopActionCountdown() {
		if (actionTimer != null) {
			actionTimer.cancel();
			actionTimer = null;
		}
	}

	/**
	 * A next-ad time of 0 means none is scheduled, so no ad is due until scheduleFirstAd or
	 * onAdEnded sets one.
	 */
	private boolean isAdDue() {
		// 광고 보기 요청
		if (appState.nextWordSlideAdTime != 0l && appState.nextWordSlideAdTime < AppUtils.currentTimeMillis()) {
			Log.w("CrazyCountActivity", "AD::start request ad");
			return true;
		}
		return false;
	}

	private void scheduleFirstAd() {
		int wordslideClearCount = appState.prefs.getInt("wordslide_clear_cnt", 0);
		// After 20 recorded clears, the first stage-clear ad is set 60000 ms (one minute) ahead,
		// unless a time is already set; later times come from onAdEnded.
		if (wordslideClearCount >= 20) {
			if (appState.nextWordSlideAdTime == 0) {
				appState.nextWordSlideAdTime = AppUtils.currentTimeMillis() + 60000l;
				Log.w("WordSlideActivity", "AD::saved last_active_ad_time - " + AppUtils.formatTimestamp(appState.nextWordSlideAdTime));
			}
		}
	}

	/********************************************************************
	 * Handlers
	 ********************************************************************/
	/**
	 * REWARDED ADS CALLBACK
	 */
	private Handler adHandler = new Handler() {

		// Receives ad events from adManager as a result code and an ad name. Codes 0 (loaded) and
		// 2 (clicked) are only logged, -1 is a load failure, 1 means the ad filled, which hides
		// the loading dialog and logs it, and 3 means the ad ended.
		@Override
		public void handleMessage(Message msg) {
			int result = msg.getData().getInt("result");
			String adName = msg.getData().getString("adName");
			switch (result) {
				case 0:
					Log.w("PuzzleGameActivity", "ON_AD_LOADED");
					break;

				case -1: {
					Log.w("PuzzleGameActivity", "ON_AD_LOAD_FAILED");
					// A load failure tries the next ad slot through tryNextAdSlot().
					tryNextAdSlot();
					break;
				}

				case 1:
					appState.hideLoadingDialog();
					onAdFilled(adName);
					break;

				case 2: {
					Log.w("PuzzleGameActivity", "ON_AD_CLICKED");
					break;
				}

				case 3:
					// Case 3 marks the end of a shown ad. Only this case grants coins or advances
					// the stage, through onAdEnded.
					appState.showLoadingDialog(WordSlideActivity.this);
					// The impression is counted before onAdEnded continues the flow.
					adManager.countImpression();
					onAdEnded(adName);
					break;
			}
		}
	};
}
