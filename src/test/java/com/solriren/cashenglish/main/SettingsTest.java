/*
 * Checks the rows of the settings screen, each reached through the gear on a signed-in main
 * screen. Every row tap records an intent, and start or next builds the target activity from the
 * latest recorded one, so taps and starts must alternate. The main-screen controller is kept in a
 * field so the language test can pause, resume and rebuild it. View lookups are depth-first walks
 * over the decor view: by text, by background drawable state, or by view class.
 */
package com.solriren.cashenglish.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import com.solriren.cashenglish.AppTestBase;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.AboutActivity;
import com.solriren.cashenglish.main.activity.HowToPlayActivity;
import com.solriren.cashenglish.main.activity.HowToWinRewardActivity;
import com.solriren.cashenglish.main.activity.LanguageActivity;
import com.solriren.cashenglish.main.activity.MainActivity;
import com.solriren.cashenglish.main.activity.SettingsActivity;
import com.solriren.cashenglish.main.activity.SoundActivity;
import com.solriren.cashenglish.util.AppState;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The rows of the settings screen reached from the main screen's gear. */
public class SettingsTest extends AppTestBase {
	/**
	 * Set by launchSignedIn and replaced in the language test when the main screen is built again.
	 */
	private ActivityController<MainActivity> main;

	// ---- helpers ----

	/** Signs in, starts MainActivity from the launcher intent and waits for the user and the cards (the attendance reply) to load. */
	private MainActivity launchSignedIn(String email) {
		signedIn(email);
		// Starts from the package's launcher intent rather than a bare intent, so the main screen
		// gets the same intent a real launch would give it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		main = Robolectric.buildActivity(MainActivity.class, launch).setup();
		// More than one card is required, not just a non-empty list.
		waitUntil("the user and the cards to load", () -> AppState.getInstance().currentUser != null && AppState.getInstance().homeCards.size() > 1);
		return main.get();
	}

	/** The settings gear on the main screen has no text: found by its picture. */
	private static MainActivity openGear(MainActivity activity) {
		// The match is by ConstantState identity: a drawable loaded again from the same resource
		// normally shares that state with the one on the button.
		View gear = withBackground(activity.getWindow().getDecorView(),
				activity.getDrawable(R.drawable.btn_main_settings).getConstantState());
		assertNotNull("settings button", gear);
		gear.performClick();
		return activity;
	}

	private static SettingsActivity openSettings(MainActivity activity) {
		return next(openGear(activity), SettingsActivity.class);
	}

	/**
	 * Pre-order search that returns the first view whose background has that exact ConstantState,
	 * or null when none matches.
	 */
	private static View withBackground(View root, Object state) {
		if (root.getBackground() != null && root.getBackground().getConstantState() == state)
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withBackground(((ViewGroup) root).getChildAt(i), state);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the row (or button) showing this text, as a user does. */
	private static void tap(View root, String text) {
		View view = findText(root, text);
		assertNotNull(text + " not in " + texts(root), view);
		// Climbs from the text to the nearest ancestor that has a click listener, because rows are
		// often clickable only on their container.
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
	}

	/** Starts the screen the activity's last startActivity asked for. */
	private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the recorded intent, so each started screen can be built
		// only once from it. The class check catches a tap that opened the wrong screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		return start(from, type).get();
	}

	private static <T extends Activity> T openRow(SettingsActivity settings, String row, Class<T> type) {
		tap(settings.getWindow().getDecorView(), row);
		return next(settings, type);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> out = new ArrayList<>();
		if (type.isInstance(root))
			out.add((T) root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(all(((ViewGroup) root).getChildAt(i), type));
		return out;
	}

	private static <T extends View> T only(Activity activity, Class<T> type) {
		List<T> found = all(activity.getWindow().getDecorView(), type);
		// Fails unless the screen holds exactly one view of the type.
		assertEquals(1, found.size());
		return found.get(0);
	}

	// ---- jobs ----

	@Test
	public void soundVolumesAreStoredUsedAndReadAgainOnTheNextStart() {
		// Gives every media source a 60000 ms duration and no preparation delay, so the shadow
		// player can prepare and the background music can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		SettingsActivity settings = openSettings(launchSignedIn("snd@example.com"));
		SoundActivity sound = openRow(settings, "Sound", SoundActivity.class);
		assertTrue(screenTexts(sound).containsAll(List.of("Music", "Sound effects")));
		List<SeekBar> bars = all(sound.getWindow().getDecorView(), SeekBar.class);
		assertEquals(2, bars.size());
		// The music bar starts at 100 before anything is stored. Progress maps to volume by
		// dividing by 100, so 40 is stored as 0.40 and 25 as 0.25.
		assertEquals(100, bars.get(0).getProgress());
		bars.get(0).setProgress(40);
		bars.get(1).setProgress(25);

		AppState state = AppState.getInstance();
		assertEquals(0.40f, state.prefs.getFloat("BgmVolume", -1), 1e-6);
		assertEquals(0.25f, state.prefs.getFloat("FxVolume", -1), 1e-6);
		assertNotNull("music plays", state.bgmPlayer);
		// The new music volume is applied to the running player right away, not only stored.
		assertEquals(0.40f, shadowOf(state.bgmPlayer).getLeftVolume(), 1e-6);
		// Clears earlier plays, so playback 0 of the button sound is the one the back tap makes.
		shadowOf(state.soundPool).clearPlayed();
		// The back control is child 0 of the parent that holds the "Sound" title.
		View back = ((ViewGroup) findText(sound.getWindow().getDecorView(), "Sound").getParent()).getChildAt(0);
		back.performClick();
		assertTrue(sound.isFinishing());
		// The button sound plays at the stored effects volume, 0.25.
		assertEquals(0.25f, shadowOf(state.soundPool).getResourcePlaybacks(R.raw.sfx_button).get(0).leftVolume, 1e-6);

		state.init(RuntimeEnvironment.getApplication()); // what the next start runs
		assertEquals(0.40f, state.volumes.getBgmVolume(), 1e-6);
		assertEquals(0.25f, state.volumes.getFxVolume(), 1e-6);
		// The same settings activity is reused: the intent it records on this tap is a new one, so
		// the screen opens again.
		SoundActivity again = openRow(settings, "Sound", SoundActivity.class);
		bars = all(again.getWindow().getDecorView(), SeekBar.class);
		assertEquals(40, bars.get(0).getProgress());
		assertEquals(25, bars.get(1).getProgress());
	}

	@Test
	public void chosenLanguageRecreatesMainAndGoesWithTheNotificationRequest() {
		MainActivity first = launchSignedIn("lang@example.com");
		// The server has no language for a new account until one is chosen.
		assertEquals("", server.user("lang@example.com").language);
		ActivityController<SettingsActivity> settings = start(openGear(first), SettingsActivity.class);
		LanguageActivity language = openRow(settings.get(), "Language", LanguageActivity.class);
		assertTrue(screenTexts(language).containsAll(List.of("English", "Spanish", "Hindi", "Korean",
				"Chinese (Simplified)", "Chinese (Traditional)", "Japanese")));
		tap(language.getWindow().getDecorView(), "English"); // the current one: nothing to confirm
		assertEquals(null, ShadowDialog.getLatestDialog());
		tap(language.getWindow().getDecorView(), "Spanish");
		all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).get(0).performClick(); // its close button
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(language.isFinishing());
		// Closing the Spanish dialog leaves the stored language unset and the Language screen
		// open.
		assertEquals("", AppState.getInstance().prefs.getString("language", ""));
		tap(language.getWindow().getDecorView(), "Korean");
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("Change the app language?"));
		tap(confirm.getWindow().getDecorView(), "OK");
		assertTrue(language.isFinishing());
		assertEquals("Language changed.", ShadowToast.getTextOfLatestToast());
		// OK stores the two-letter code, finishes the Language screen and shows the toast.
		assertEquals("ko", AppState.getInstance().prefs.getString("language", ""));

		settings.pause().resume(); // back on settings: it closes for the new language
		assertTrue(settings.get().isFinishing());
		main.pause().resume(); // back on the main screen: it rebuilds itself in the new language
		// The new language reaches the server stub only through a request made by the rebuilt main
		// screen.
		waitUntil("the notification request", () -> "ko".equals(server.user("lang@example.com").language));
		// Resuming has recreated the main screen, so the controller now holds a new instance whose
		// locale is Korean.
		assertNotSame(first, main.get());
		assertEquals("ko", main.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
		// Waits until the rebuilt screen shows the server's coin count as text.
		waitUntil("the coins shown", () -> screenTexts(main.get()).contains("" + server.user("lang@example.com").coin));

		// the next start comes up in the device's language and applies the stored one: the Language screen marks Korean
		Configuration device = new Configuration();
		device.setLocale(Locale.ENGLISH);
		RuntimeEnvironment.getApplication().getResources().updateConfiguration(device, null);
		// Running the application's onCreate again, after the device locale is reset to English,
		// stands for the next app start. A new main screen is then built from the old one's
		// intent.
		RuntimeEnvironment.getApplication().onCreate();
		main = Robolectric.buildActivity(MainActivity.class, main.get().getIntent()).setup();
		waitUntil("the user to load", () -> AppState.getInstance().currentUser != null);
		language = openRow(openSettings(main.get()), "Language", LanguageActivity.class);
		// The current language's row is told apart by the color of its ColorDrawable background.
		assertEquals(0xffffffff, ((ColorDrawable) ((View) findText(language.getWindow().getDecorView(), "Korean").getParent()).getBackground()).getColor());
	}

	@Test
	public void howToPlayPagesEndWithFinish() {
		SettingsActivity settings = openSettings(launchSignedIn("play@example.com"));
		HowToPlayActivity howTo = openRow(settings, "How to Play", HowToPlayActivity.class);
		ViewPager pager = only(howTo, ViewPager.class);
		// Six pages in total. "Finish" is not on screen at page 0.
		assertEquals(6, pager.getAdapter().getCount());
		assertTrue(screenTexts(howTo).containsAll(List.of("How to Play", "Slide across letters to make a word.")));
		assertFalse(screenTexts(howTo).contains("Finish"));
		// Steps page by page to the last one. The main looper is then idled so the pager lays out
		// the last page and "Finish" becomes tappable.
		for (int page = 1; page < 6; page++)
			pager.setCurrentItem(page);
		shadowOf(Looper.getMainLooper()).idle();
		tap(howTo.getWindow().getDecorView(), "Finish");
		assertTrue(howTo.isFinishing());
	}

	@Test
	public void howToWinRewardsPagesEndWithFinish() {
		SettingsActivity settings = openSettings(launchSignedIn("win@example.com"));
		HowToWinRewardActivity howTo = openRow(settings, "How to Win Rewards", HowToWinRewardActivity.class);
		ViewPager pager = only(howTo, ViewPager.class);
		// The same flow as How to Play, with seven pages, so the loop stops at 6.
		assertEquals(7, pager.getAdapter().getCount());
		assertTrue(screenTexts(howTo).contains("Play games"));
		assertFalse(screenTexts(howTo).contains("Finish"));
		for (int page = 1; page < 7; page++)
			pager.setCurrentItem(page);
		shadowOf(Looper.getMainLooper()).idle();
		tap(howTo.getWindow().getDecorView(), "Finish");
		assertTrue(howTo.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndContestRulesTheRulesPage() {
		SettingsActivity settings = openSettings(launchSignedIn("about@example.com"));
		AboutActivity about = openRow(settings, "About", AboutActivity.class);
		List<String> shown = screenTexts(about);
		assertEquals("About", shown.get(0));
		// The first text is the title and the second is the version block, which starts with
		// "VERSION 1.0" and a line break. About shows no WebView.
		assertTrue(shown.toString(), shown.get(1).startsWith("VERSION 1.0\n"));
		assertTrue(all(about.getWindow().getDecorView(), WebView.class).isEmpty());

		// Contest Rules opens the same activity class, this time with exactly one WebView that
		// loads the rules page.
		AboutActivity rules = openRow(settings, "Contest Rules", AboutActivity.class);
		assertTrue(screenTexts(rules).contains("Contest Rules"));
		assertEquals("http://app.example/rewards_policy/", shadowOf(only(rules, WebView.class)).getLastLoadedUrl());
		tap(rules.getWindow().getDecorView(), "Full Contest Rules");
		// "Full Contest Rules" starts an intent with the same URL the WebView loaded.
		assertEquals("http://app.example/rewards_policy/", shadowOf(rules).getNextStartedActivity().getDataString());
	}
}
