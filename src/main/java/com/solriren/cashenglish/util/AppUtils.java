/*
 * Static helpers shared across the app: pixel scaling from a 1242 x 2208 reference screen,
 * parsing, formatting and differencing of yyyy-MM-dd'T'HH:mm:ss time strings, click and error
 * feedback through the shared AppState sound pool, session logout, locale switching, permission
 * and intent helpers, a salted SHA-256 hash and a RenderScript blur. Several helpers read or write
 * AppState and its preferences editor. The parsing helpers catch their exceptions and return 0, an
 * empty string or null instead of throwing.
 */
package com.solriren.cashenglish.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.solriren.cashenglish.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** app supporting functions */

public class AppUtils {
	/**
	 * Screen size in pixels, 0 until assigned; until then scaleWidth returns its input unchanged
	 * and scaleHeight returns 0.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	/**
	 * Indexed by level 0 to 5 and by boost kind 0 to 3; an index past the end throws.
	 */
	public static final int[] levelIcons = new int[] { R.drawable.icon_level_0, R.drawable.icon_level_1, R.drawable.icon_level_2, R.drawable.icon_level_3, R.drawable.icon_level_4, R.drawable.icon_level_5 };
	public static final int[] boostIcons = new int[] { R.drawable.boost_icon_0, R.drawable.boost_icon_1, R.drawable.boost_icon_2, R.drawable.boost_icon_3 };
	
	public static final Locale[] locales = new Locale[] {
		  Locale.ENGLISH
		, new Locale("es")
		, new Locale("hi")
		, Locale.KOREA
		, new Locale("zh")
		, new Locale("tw")
		, Locale.JAPAN
	};
	
	/** scales a width given for a 1242 px wide reference screen; falls back to the input when the result is 0 */
	public static int scaleWidth(int width) {
		int res = width;
		
		// Example: screenWidth 1080 and width 168 give 181440 / 1242 = 146; multiplying first
		// means integer division loses only the final fraction.
		if (screenWidth * width / 1242 != 0)
			res = screenWidth * width / 1242;

		return res;
	}
	
	public static int scaleHeight(int height) {
		// No zero fallback here: 1920 * 100 / 2208 = 86, but the result is 0 while screenHeight is
		// unset.
		return screenHeight * height / 2208;
	}
	
	/**
	 * Parses both strings in the default time zone and returns whole seconds from dateA to dateB;
	 * B 90 s after A gives 90, while B before A or an unparsable string gives 0.
	 */
	public static long secondsBetween(String dateA, String dateB) {
		long res = 0;
		
		try {
			SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date tempDateA = dtFormat.parse(dateA);
			Date tempDateB = dtFormat.parse(dateB);
		
			long interval = tempDateB.getTime() - tempDateA.getTime();
			
			interval /= 1000;
			res = interval < 0 ? 0 : interval;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * Same clamping as secondsBetween but in milliseconds; a null argument throws
	 * NullPointerException inside the try and yields 0.
	 */
	public static long millisBetween(Date dateA, Date dateB) {
		long res = 0;
		
		try {
			long interval = dateB.getTime() - dateA.getTime();
			
			res = interval < 0 ? 0 : interval;
		} catch(Exception e) {
			// do nothing
		}
		
		return res;
	}
	
	/**
	 * Reformats a server timestamp for display; both formats use the default time zone, so the
	 * clock fields come out unchanged. An unparsable string yields an empty string.
	 */
	public static String formatServerTime(String target) {
		String res = "";
		
		try {
			SimpleDateFormat dtServFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			SimpleDateFormat dtLocalFormat = new SimpleDateFormat("HH:mm:ss - MM/dd/yyyy");
			
			Date rewardDate = dtServFormat.parse(target);
			res = dtLocalFormat.format(rewardDate);
		} catch (Exception e) {
			
		}
		
		return res;
	}
	
	/** input : seconds
	 * output : {days, remainder hours, remainder minutes, remainder seconds} */
	public static long[] splitDuration(long seconds) {
		long parts[] = null;

		// Zero returns early; negative input gives negative parts because Java's % keeps the
		// dividend's sign, so -61 gives {0, 0, -1, -1}.
		if (seconds == 0) {
			return new long[] { 0, 0, 0, 0 };
			
		} else {
			long remainder, s, h, m, hourOfDay;
			
			// Example: 90061 s gives h = 25, remainder = 61, so m = 1, s = 1 and the result is
			// {1, 1, 1, 1}.
			h = seconds / 3600;
			remainder = seconds % 3600;

			s = remainder % 60;
			m = remainder / 60;
			
			hourOfDay = h % 24;
			parts = new long[] {
					  h / 24
					, hourOfDay
					, m
					, s };
		}
		
		return parts;
	}
	
	/**
	 * Plays the click animation on v and the button sound at the shared effects volume on both
	 * channels, priority 1, no loop, normal rate; AppState's sound pool and sound id must be
	 * loaded first.
	 */
	public static void playButtonEffect(Context context, View v) {
		// effective button
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.default_btn_click);
		v.startAnimation(anim);
		
		// play sound
		AppState appState = AppState.getInstance();
		appState.soundPool.play(appState.buttonSoundId, appState.volumes.getFxVolume(), appState.volumes.getFxVolume(), 1, 0, 1f);
	}
	
	/**
	 * Same as playButtonEffect, with the failure animation and the wrong-answer sound.
	 */
	public static void playWrongEffect(Context context, View v) {
		// effective button
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.game_fail_word);
		v.startAnimation(anim);
		
		// play sound
		AppState appState = AppState.getInstance();
		appState.soundPool.play(appState.wrongEffectSoundId, appState.volumes.getFxVolume(), appState.volumes.getFxVolume(), 1, 0, 1f);
	}

	/**
	 * Ends the session: drops the current user, blanks the stored access token (commit writes
	 * synchronously), logs out of Facebook and empties the booster list.
	 */
	public static void logout() {
		AppState appState = AppState.getInstance();
		appState.currentUser = null;
		appState.prefsEditor.putString("access-token", null);
		appState.prefsEditor.commit();
		
		com.facebook.login.LoginManager.getInstance().logOut();
		if(null != appState.boosterItems)
			appState.boosterItems.clear();
		// Leaves an active item one second, so its timers expire it on their next tick; nothing is
		// created otherwise.
		if(null != appState.activeBooster) appState.activeBooster.setRemainingSeconds(1l);
	}
	
	/**
	 * Null or empty input is rejected before the regex runs; otherwise the whole string must match
	 * Android's email pattern.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	public static void changeLanguage(Context context, Locale loc) {
		Locale engLoc = new Locale("en");
		Configuration config = new Configuration();
		// Only the resources of the given context are updated; the chosen language code is stored
		// so CashEnglishApplication applies it again at the next start.
		config.locale = loc;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		
		AppState appState = AppState.getInstance();
		// Stores only the language part of the locale, so Locale.KOREA is saved as "ko".
		appState.prefsEditor.putString("language", loc.getLanguage());
		appState.prefsEditor.commit();
	}
	
	private static String[] storagePermissions = {
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	
	/**
	 * Checks only the write permission but requests both storage permissions; the answer reaches
	 * the activity's onRequestPermissionsResult with request code 1. Nothing is requested when
	 * write access is already granted.
	 */
	public static void requestStoragePermission(Activity activity) {
		int permissionCheck = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, storagePermissions, 1);
		}
	}
	
	/**
	 * Any exception from creating or showing the long toast is logged, not thrown.
	 */
	public static void showToast(Context context, String msg) {
		try {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Example: "1234567" becomes "1,234,567", with the grouping sign taken from the default
	 * locale; an empty or non-numeric string yields "", and a parse error is logged.
	 */
	public static String formatNumberWithCommas(String number) {
		String res = "";

		try {
			if(number.length() == 0 || number == null) return res;

			long l = Long.parseLong(number);
			
		    DecimalFormat formatter = new DecimalFormat("###,###");
		    res = formatter.format(l);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	    return res;
	}
	
	public static void applyImmersiveMode(Context context) {
		if(Build.DEVICE.equals("SHW-M250S")) return;
		
		// Hides the navigation and status bars; IMMERSIVE_STICKY lets a swipe reveal them briefly
		// before they hide again. The context must be an Activity for the cast below.
		int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		((Activity)context).getWindow().getDecorView().setSystemUiVisibility(flag);
	}
	
	/**
	 * Parses in the default zone, adds that zone's offset at the parsed instant and formats with
	 * the same pattern, so 03:00 in a +09:00 zone becomes 12:00, rolling the date past midnight
	 * when needed. Unparsable input yields an empty string.
	 */
	public static String toLocalTime(String target) {
		String res = "";
		
		SimpleDateFormat dtLocFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		try {
			long local_millis = dtLocFormat.parse(target).getTime();
			TimeZone tz = TimeZone.getDefault();
			local_millis = local_millis + tz.getOffset(local_millis);
			
			Date locDate = new Date();
			locDate.setTime(local_millis);
			res = dtLocFormat.format(locDate);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}

	/**
	 * Returns {count, seconds until the next increment}, with count capped at max, or null if
	 * either string fails to parse or interval is 0, since the division by zero is caught.
	 */
	public static long[] calculateRemainingTime(String serverTime, String lastUseTime, int max, int interval, int currentCount) {
		long res[] = null;
		
		try {
			SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");			
			
			res = new long[2];
			Date serverDate = dtFormat.parse(serverTime);
			Calendar serverCal = Calendar.getInstance();
			serverCal.setTime(serverDate);
			
			Date lastUseDate = dtFormat.parse(lastUseTime);
			Calendar lastUseCal = Calendar.getInstance();
			lastUseCal.setTime(lastUseDate);
			
			// Example: 250 s apart with interval 60, currentCount 1 and max 5 gives min(5, 1 + 4) = 5.
			long count = Math.min(max, currentCount + (serverCal.getTime().getTime() - lastUseCal.getTime().getTime())/1000 / interval);
			// Seconds already spent in the current interval are subtracted from interval: the 250
			// s example leaves 60 - 10 = 50, and an exact multiple such as 240 gives a full 60,
			// never 0.
			long remains = interval - (serverCal.getTime().getTime() - lastUseCal.getTime().getTime())/1000 % interval;
			res[0] = count;
			res[1] = remains;
		} catch(Exception e) {
			e.printStackTrace();
			res = null;
		}
		
		return res;
	}

	/**
	 * Compares only the default locale's country with China's, so any language paired with country
	 * CN counts and other Chinese-speaking regions do not.
	 */
	public static boolean isChineseLocale() {
		if(Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry()))
			return true;
		
		return false;
	}

	/**
	 * Opens url in whichever app handles ACTION_VIEW; with no handler the
	 * ActivityNotFoundException is logged and nothing opens.
	 */
	public static void openUrl(Context context, String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			context.startActivity(i);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Nicknames of 9 characters or fewer give an empty string. Otherwise the seven characters at
	 * indexes 2 to 8, then salt, then a fixed suffix are hashed with SHA-256 in the default
	 * charset and returned as 64 lowercase hex digits.
	 */
	public static String hashWithSalt(String nickName, String salt) {
		String hash = "";
		
		try {
			if(nickName.length() <= 9) return "";
			
	        MessageDigest md = MessageDigest.getInstance("SHA-256");
	        String word = nickName.substring(2, 9) + salt + "<HASH_SECRET>";
	        
	        md.update(word.getBytes());

	        byte byteData[] = md.digest();
 
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < byteData.length; i++) { // to text(Hex)
	            // Adding 0x100 forces three hex digits so substring(1) keeps a leading zero: byte
	            // 0x0A becomes 266, "10a", then "0a".
	            sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
	        }
 
	        hash = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
				
		return hash;
	}
	
	/**
	 * Returns null below API 17; otherwise a new ARGB_8888 bitmap blurred by radius, which
	 * ScriptIntrinsicBlur accepts only in the range above 0 up to 25.
	 */
	@SuppressLint("NewApi")
	public static Bitmap blurBitmap(Context context, Bitmap bmp, float radius) {
		Bitmap outputBitmap = null;

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			Bitmap blurTemplate = bmp;
			
			// The U8_4 allocation expects 4-byte pixels, so a bitmap without a known config is
			// brought to ARGB_8888 first.
			if (blurTemplate.getConfig() == null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					blurTemplate.setConfig(Bitmap.Config.ARGB_8888);
				} else {
					blurTemplate = Bitmap.createBitmap(bmp.getWidth(),
							bmp.getHeight(), Bitmap.Config.ARGB_8888);
				}
			}

			outputBitmap = Bitmap.createBitmap(blurTemplate.getWidth(),
					blurTemplate.getHeight(), Bitmap.Config.ARGB_8888);
			RenderScript renderScript = RenderScript.create(context);
			ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(
					renderScript, Element.U8_4(renderScript));
			Allocation tmpIn = Allocation.createFromBitmap(renderScript,
					blurTemplate);  
			Allocation tmpOut = Allocation.createFromBitmap(renderScript,
					outputBitmap);

			theIntrinsic.setRadius(radius);
			theIntrinsic.setInput(tmpIn);
			theIntrinsic.forEach(tmpOut);
			tmpOut.copyTo(outputBitmap);
			// Recycles the source, which is the caller's bmp unless it was replaced above, so
			// callers must not draw bmp afterwards.
			blurTemplate.recycle();

			// Each call creates and releases its own RenderScript context.
			renderScript.destroy();
		}

		return outputBitmap;
	}

	/** current system time (unit:ms) */
	public static long currentTimeMillis() {
		// Epoch milliseconds, the same value System.currentTimeMillis gives.
		Date currentTime = Calendar.getInstance().getTime();

		return currentTime.getTime();
	}
	
	/**
	 * Formats epoch millis in the server pattern and default zone, so the result parses back in
	 * secondsBetween and calculateRemainingTime.
	 */
	public static String formatTimestamp(long timeStamp) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date targetTime = Calendar.getInstance().getTime();
		targetTime.setTime(timeStamp);
		return df.format(targetTime);
	}

	/**
	 * Starts this app's launch activity with CLEAR_TOP, which removes the activities above it if
	 * it is already in the task; the calling activity is not finished here.
	 */
	public static void restartApp(Activity activity) {
		Intent i = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
	}
}
