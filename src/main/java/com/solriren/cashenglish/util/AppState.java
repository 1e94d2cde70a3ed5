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
import com.solriren.cashenglish.main.model.PackageGroup;
import com.solriren.cashenglish.main.model.LikedPrize;
import com.solriren.cashenglish.main.model.UserInfo;
import com.solriren.cashenglish.main.model.HeartInfo;
import com.solriren.cashenglish.main.model.VocabPackage;
import com.solriren.cashenglish.main.model.HomeCard;
import com.solriren.cashenglish.main.model.LocalizedJson;
import com.solriren.cashenglish.main.model.WithdrawOption;
import com.solriren.cashenglish.main.model.ActiveBooster;
import com.solriren.cashenglish.main.model.BoosterItem;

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
	public SoundVolumes volumes;
	public MediaPlayer bgmPlayer;

	// sound ids of the SoundPool
	public int stageClearSoundId; // stage clear / level up
	public int stageStartSoundId; // stage start
	public int wrongEffectSoundId; // wrong
	public int buttonSoundId; // button click
	public int itemSoundId; // item used
	public int wordCorrectSoundId; // correct word
	public int selectSoundId; // letter select / star
	public int refreshSoundId; // refresh board
	public int bonus0SoundId; // bonus countdown 0
	public int bonus1SoundId; // bonus countdown 1
	public int bonus2SoundId; // bonus countdown 2
	public int readySoundId;
	public int newRoundSoundId;
	public int newRoundAltSoundId;
	public int correctSoundId;
	public int wrongSoundId;
	public int spinSound;
	public int spinResultSound;

	/** app version code */
	public int appVersionCode;
	/** version name of the Play Store app */
	public String playStoreVersionName;
	/** app version name, shown as "VERSION ..." */
	public String appVersionName;

	public UserInfo currentUser;
	public HeartInfo hearts;
	/** coin price of one heart; 0 or less means unknown */
	public int heartPrice;
	public ActiveBooster activeBooster;

	public ArrayList<BoosterItem> boosterItems = new ArrayList<BoosterItem>();
	public ArrayList<HomeCard> homeCards = new ArrayList<HomeCard>();
	public ArrayList<PackageGroup> packageGroups = new ArrayList<PackageGroup>();
	public ArrayList<WithdrawOption> withdrawOptions = new ArrayList<WithdrawOption>();
	public ArrayList<VocabPackage> vocabPackages = new ArrayList<VocabPackage>();
	public ArrayList<LikedPrize> likedPrizes = new ArrayList<LikedPrize>();

	public LocalizedJson inHouseAds;
	public JSONObject lotteryInfo;

	/** seconds left until the lottery draw; -1 is unset */
	public long drawRemainingSeconds = -1;
	/** next time (ms) a word slide clear ad is due; 0 is none */
	public long nextWordSlideAdTime;
	/** next time (ms) a crazy count clear ad is due; 0 is none */
	public long nextCrazyCountAdTime;

	public TimerTask boosterCountdownTask;
	public TimerTask musicCheckTask;

	/** one-shot signal to recreate MainActivity */
	public boolean recreateMainPending;
	/** invite code */
	public String inviteCode;

	private String userKey;

	private Dialog loadingDialog;

	/** effect and music volumes, 0 to 1 */
	public static class SoundVolumes {
		private float bgmVolume;
		private float fxVolume;

		public SoundVolumes(float bgmVolume, float fxVolume) {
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

		volumes = new SoundVolumes(prefs.getFloat("BgmVolume", 1f), prefs.getFloat("FxVolume", 1f));

		soundPool = new SoundPool.Builder()
				.setMaxStreams(5)
				.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build())
				.build();

		stageClearSoundId = soundPool.load(context, R.raw.sfx_ws_clear, 1);
		stageStartSoundId = soundPool.load(context, R.raw.sfx_ws_stage_start, 1);
		wrongEffectSoundId = soundPool.load(context, R.raw.sfx_wrong, 1);
		buttonSoundId = soundPool.load(context, R.raw.sfx_button, 1);
		itemSoundId = soundPool.load(context, R.raw.sfx_ws_item, 1);
		wordCorrectSoundId = soundPool.load(context, R.raw.sfx_ws_correct, 1);
		selectSoundId = soundPool.load(context, R.raw.sfx_select, 1);
		refreshSoundId = soundPool.load(context, R.raw.sfx_ws_refresh, 1);
		bonus0SoundId = soundPool.load(context, R.raw.sfx_ws_bonus_0, 1);
		bonus1SoundId = soundPool.load(context, R.raw.sfx_ws_bonus_1, 1);
		bonus2SoundId = soundPool.load(context, R.raw.sfx_ws_bonus_2, 1);
		readySoundId = soundPool.load(context, R.raw.sfx_cc_ready, 1);
		newRoundSoundId = soundPool.load(context, R.raw.sfx_cc_new_round, 1);
		newRoundAltSoundId = soundPool.load(context, R.raw.sfx_cc_new_round_alt, 1);
		correctSoundId = soundPool.load(context, R.raw.sfx_cc_correct, 1);
		wrongSoundId = soundPool.load(context, R.raw.sfx_cc_wrong, 1);
		spinSound = soundPool.load(context, R.raw.sfx_spin, 1);
		spinResultSound = soundPool.load(context, R.raw.sfx_spin_result, 1);

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersionCode = info.versionCode;
			appVersionName = info.versionName;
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
				bgmPlayer.setVolume(volumes.getBgmVolume(), volumes.getBgmVolume());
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
	public boolean refillHeart() {
		if (!hearts.isHeartFull())
			hearts.setCount(hearts.getCount() + 1);

		return hearts.isHeartFull();
	}

	public boolean hasAccessToken() {
		return prefs.contains("access-token");
	}

	public String getAccessToken() {
		return prefs.getString("access-token", null);
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getUserKey() {
		return userKey;
	}
}
