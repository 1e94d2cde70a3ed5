package com.solriren.cashenglish.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.widget.ProgressBar;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.model.CoinEntry;
import com.solriren.cashenglish.main.model.Counter;
import com.solriren.cashenglish.main.model.GameScreen;
import com.solriren.cashenglish.main.model.HeartInfo;
import com.solriren.cashenglish.main.model.ItemInfo;
import com.solriren.cashenglish.main.model.Label;
import com.solriren.cashenglish.main.model.LocalizedJson;
import com.solriren.cashenglish.main.model.RankEntry2;
import com.solriren.cashenglish.main.model.TimeRecord;
import com.solriren.cashenglish.main.model.WordItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.TimerTask;

/** app-wide state: preferences, sounds, music, loading dialog and the logged-in user's data */

public class AppState {
	private static AppState INSTANCE = new AppState();

	public static AppState getInstance() {
		return INSTANCE;
	}

	public Typeface typeface;

	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;

	public SoundPool soundPool;
	public SoundPlayer soundPlayer;
	public MediaPlayer bgmPlayer;

	// sound ids of the SoundPool
	public int volumeLevelA; // stage clear / level up
	public int volumeLevelB; // stage start
	public int volumeLevelC; // wrong
	public int volumeLevelD; // button click
	public int countA; // item used
	public int countB; // correct word
	public int countC; // letter select / star
	public int countD; // refresh board
	public int countE; // bonus countdown 0
	public int countF; // bonus countdown 1
	public int countG; // bonus countdown 2
	public int readySoundId;
	public int newRoundSoundId;
	public int newRoundAltSoundId;
	public int correctSoundId;
	public int wrongSoundId;
	public int spinSound;
	public int spinResultSound;

	/** app version code */
	public int sessionCount;
	/** version name of the Play Store app */
	public String language;
	/** app version name, shown as "VERSION ..." */
	public String accessToken;

	public GameScreen currentScreen;
	public HeartInfo currentStage;
	/** coin price of one heart; 0 or less means unknown */
	public int stageIndex;
	public TimeRecord currentLevel;

	public ArrayList<WordItem> wordItems = new ArrayList<WordItem>();
	public ArrayList<Label> categoryItems = new ArrayList<Label>();
	public ArrayList<CoinEntry> coinEntries = new ArrayList<CoinEntry>();
	public ArrayList<RankEntry2> rankEntries = new ArrayList<RankEntry2>();
	public ArrayList<ItemInfo> itemInfos = new ArrayList<ItemInfo>();
	public ArrayList<Counter> dataItems = new ArrayList<Counter>();

	public LocalizedJson settings;
	public JSONObject pendingJson;

	/** seconds left until the lottery draw; -1 is unset */
	public long lastTime = -1;
	/** next time (ms) a word slide clear ad is due; 0 is none */
	public long startTime;
	/** next time (ms) a crazy count clear ad is due; 0 is none */
	public long endTime;

	public TimerTask timerTaskA;
	public TimerTask timerTaskB;

	/** one-shot signal to recreate MainActivity */
	public boolean sessionFlag;
	/** invite code */
	public String userState;

	private String identify;

	private Dialog loadingDialog;

	/** effect and music volumes, 0 to 1 */
	public static class SoundPlayer {
		private float bgmVolume;
		private float fxVolume;

		public SoundPlayer(float bgmVolume, float fxVolume) {
			this.bgmVolume = bgmVolume;
			this.fxVolume = fxVolume;
		}

		public float getBgmVolume() {
			return bgmVolume;
		}

		public void setBgmVolume(float bgmVolume) {
			this.bgmVolume = bgmVolume;
		}

		public float getFxVolume() {
			return fxVolume;
		}

		public void setFxVolume(float fxVolume) {
			this.fxVolume = fxVolume;
		}
	}

	/** sets up the preferences, sounds and version; called once from the Application */
	public void init(Context context) {
		prefs = context.getSharedPreferences("cash_english", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		soundPlayer = new SoundPlayer(prefs.getFloat("BgmVolume", 1f), prefs.getFloat("FxVolume", 1f));

		soundPool = new SoundPool.Builder()
				.setMaxStreams(5)
				.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build())
				.build();

		volumeLevelA = soundPool.load(context, R.raw.sfx_ws_clear, 1);
		volumeLevelB = soundPool.load(context, R.raw.sfx_ws_stage_start, 1);
		volumeLevelC = soundPool.load(context, R.raw.sfx_wrong, 1);
		volumeLevelD = soundPool.load(context, R.raw.sfx_button, 1);
		countA = soundPool.load(context, R.raw.sfx_ws_item, 1);
		countB = soundPool.load(context, R.raw.sfx_ws_correct, 1);
		countC = soundPool.load(context, R.raw.sfx_select, 1);
		countD = soundPool.load(context, R.raw.sfx_ws_refresh, 1);
		countE = soundPool.load(context, R.raw.sfx_ws_bonus_0, 1);
		countF = soundPool.load(context, R.raw.sfx_ws_bonus_1, 1);
		countG = soundPool.load(context, R.raw.sfx_ws_bonus_2, 1);
		readySoundId = soundPool.load(context, R.raw.sfx_cc_ready, 1);
		newRoundSoundId = soundPool.load(context, R.raw.sfx_cc_new_round, 1);
		newRoundAltSoundId = soundPool.load(context, R.raw.sfx_cc_new_round_alt, 1);
		correctSoundId = soundPool.load(context, R.raw.sfx_cc_correct, 1);
		wrongSoundId = soundPool.load(context, R.raw.sfx_cc_wrong, 1);
		spinSound = soundPool.load(context, R.raw.sfx_spin, 1);
		spinResultSound = soundPool.load(context, R.raw.sfx_spin_result, 1);

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sessionCount = info.versionCode;
			accessToken = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showLoadingDialog(Activity activity) {
		hideLoadingDialog();

		try {
			loadingDialog = new Dialog(activity, R.style.Theme_Dialog);
			loadingDialog.setContentView(new ProgressBar(activity));
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** safe to call when nothing is shown */
	public void hideLoadingDialog() {
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadingDialog = null;
		}
	}

	/** starts or resumes the app-wide music */
	public void playBgm(Activity activity) {
		try {
			if (bgmPlayer == null) {
				bgmPlayer = MediaPlayer.create(activity.getApplicationContext(), R.raw.sfx_main_bgm);
				if (bgmPlayer != null) bgmPlayer.setLooping(true);
			}
			if (bgmPlayer != null) {
				bgmPlayer.setVolume(soundPlayer.getBgmVolume(), soundPlayer.getBgmVolume());
				bgmPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playBgmWithVolume(Activity activity, float volume) {
		playBgm(activity);

		if (bgmPlayer != null) {
			bgmPlayer.setVolume(volume, volume);
		}
	}

	public void pauseBgm() {
		try {
			if (bgmPlayer != null && bgmPlayer.isPlaying()) {
				bgmPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopBgm() {
		try {
			if (bgmPlayer != null) {
				bgmPlayer.stop();
				bgmPlayer.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		bgmPlayer = null;
	}

	/** adds one heart, while below the maximum, when the refill countdown ends; returns whether hearts are now full */
	public boolean checkFlag() {
		if (!currentStage.isHeartFull())
			currentStage.setCount(currentStage.getCount() + 1);

		return currentStage.isHeartFull();
	}

	public boolean hasAccessToken() {
		return prefs.contains("access-token");
	}

	public String getAccessToken() {
		return prefs.getString("access-token", null);
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public String getIdentify() {
		return identify;
	}
}
