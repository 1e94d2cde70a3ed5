/*
 * Robolectric tests drive the vocabulary screen from sign-in through the main menu, against the
 * test server's two word packages and their sound files. openVocab registers media info for every
 * word's sound URL so the screen's MediaPlayer can prepare it, starts MainActivity and waits until
 * AppState holds both packages, then clicks the Vocab entry and builds VocabActivity from the
 * intent that click started. Helpers reach a word's row through its text's grandparent, read the
 * player through reflection, and treat any showing dialog that contains a ProgressBar as the
 * loading dialog. Each test waits for that dialog to close before it checks the screen.
 */
package com.solriren.cashenglish.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.solriren.cashenglish.AppTestBase;
import com.solriren.cashenglish.main.activity.MainActivity;
import com.solriren.cashenglish.main.activity.VocabActivity;
import com.solriren.cashenglish.util.AppState;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class VocabTest extends AppTestBase {
	/** Signs in, opens Vocab from the main screen's menu and waits for the first package's words. */
	private VocabActivity openVocab() {
		signedIn("v@b.com");
		// ShadowMediaPlayer needs media info registered for a data source before it can prepare
		// it; each word gets a 100 ms length and no preparation delay, so any word's sound can be
		// prepared and started.
		for (String word : new String[] {"cat", "dog", "horse", "rabbit", "apple", "bread", "cheese"})
			ShadowMediaPlayer.addMediaInfo(sound(word), new ShadowMediaPlayer.MediaInfo(100, 0));
		MainActivity main = startMain();
		// The Vocab entry is clicked only after both packages, Animals and Food, are in AppState;
		// the tests later switch between them by name.
		waitUntil("packages loaded", () -> AppState.getInstance().vocabPackages.size() == 2);
		((View) findText(main.getWindow().getDecorView(), "Vocab").getParent()).performClick();
		// Robolectric does not launch started activities, so the intent is taken from
		// MainActivity's shadow and built by hand; setup() runs create, start and resume.
		Intent next = shadowOf(main).getNextStartedActivity();
		VocabActivity vocab = Robolectric.buildActivity(VocabActivity.class, next).setup().get();
		// "rabbit" is the last of the four Animals words (index 3 in the navigation test), so its
		// presence means the list is filled; the loading check keeps assertions from racing the
		// dialog.
		waitUntil("words", () -> findText(decor(vocab), "rabbit") != null && !loading());
		return vocab;
	}

	private DataSource sound(String word) {
		// Built from the same server base URL and word, so comparing it with the player's data
		// source tells which word's sound is loaded.
		return DataSource.toDataSource(server.baseUrl() + "/sound/" + word + ".wav");
	}

	private static View decor(VocabActivity vocab) {
		return vocab.getWindow().getDecorView();
	}

	/** Whether the loading dialog (a progress bar) is still up. */
	private static boolean loading() {
		// Dismissed dialogs stay in the shown list, so only those still showing count.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && containsProgress(d.getWindow().getDecorView()))
				return true;
		return false;
	}

	/**
	 * Depth-first search; returns true at the first ProgressBar found anywhere under the view.
	 */
	private static boolean containsProgress(View v) {
		if (v instanceof ProgressBar)
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (containsProgress(((ViewGroup) v).getChildAt(i)))
					return true;
		return false;
	}

	/** The list row (its click target) showing this word. */
	private static ViewGroup row(VocabActivity vocab, String word) {
		// The word's TextView sits two levels below the clickable row; child 1 of that row is the
		// heart used by the favourite test.
		return (ViewGroup) findText(decor(vocab), word).getParent().getParent();
	}

	/** The word player of the vocabulary screen. */
	private static ShadowMediaPlayer player(VocabActivity vocab) throws Exception {
		// Read by field name through reflection, so renaming the field in VocabActivity breaks
		// these tests.
		return shadowOf((MediaPlayer) field(vocab, "mediaPlayer"));
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, not its superclasses, so
		// the field must be declared there.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static String detailWord(Dialog detail) {
		// The word is the first text under the picture area.
		return texts(detail.getWindow().getDecorView()).get(0);
	}

	@Test
	public void choosePackageAndOpenAWordWithItsSound() throws Exception {
		VocabActivity vocab = openVocab();
		List<String> shown = screenTexts(vocab);
		// The tab title is in capitals, and "an animal that barks" is dog's meaning, so meanings
		// appear in the list and not only in the detail.
		assertTrue(shown.toString(), shown.contains("ANIMALS") && shown.contains("cat") && shown.contains("an animal that barks"));

		// The list button opens the package dialog; choosing "Food" loads its words and renames the tab.
		((View) field(field(vocab, "vocabView"), "listToggleButton")).performClick();
		Dialog packages = ShadowDialog.getLatestDialog();
		assertTrue(texts(packages.getWindow().getDecorView()).contains("Select Package"));
		((View) findText(packages.getWindow().getDecorView(), "Food").getParent()).performClick();
		// "cheese" appearing means the Food words replaced the Animals words; the package dialog
		// must also have closed by then.
		waitUntil("food words", () -> findText(decor(vocab), "cheese") != null && !loading());
		assertFalse(packages.isShowing());
		assertNotNull(findText(decor(vocab), "FOOD"));
		// Food has three words (apple, bread, cheese) against four in Animals.
		assertEquals(3, vocab.vocabList.size());

		// A word's detail: word, meaning, example sentences and picture; tapping the picture plays it.
		row(vocab, "bread").performClick();
		Dialog detail = ShadowDialog.getLatestDialog();
		List<String> texts = texts(detail.getWindow().getDecorView());
		// Texts come in order: word, meaning, the header, then each example prefixed with "- ".
		assertEquals("[bread, food made from flour and baked, Example sentences, - We buy bread every morning., - This bread is fresh.]",
				texts.toString());
		ViewGroup mainLayout = detail.findViewById(com.solriren.cashenglish.R.id.main_layout);
		// The picture is child 1 of main_layout; clicking it, not the word text, is what plays the
		// sound.
		View picture = mainLayout.getChildAt(1);
		ShadowMediaPlayer audio = player(vocab);
		// The click is made only once the player is PREPARED, so the STARTED check reflects the
		// click and not a still-loading source.
		waitUntil("sound prepared", () -> audio.getState() == ShadowMediaPlayer.State.PREPARED);
		picture.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, audio.getState());
		assertEquals(sound("bread"), audio.getDataSource());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void previousAndNextStayWithinTheList() throws Exception {
		VocabActivity vocab = openVocab();
		row(vocab, "cat").performClick();
		Dialog detail = ShadowDialog.getLatestDialog();
		View prev = detail.findViewById(0);
		View next = detail.findViewById(1);

		// Previous on the first word keeps the index at 0: moving is clamped at the ends, not
		// wrapped.
		prev.performClick();
		assertEquals(0, vocab.getCurrentWord());
		assertEquals("cat", detailWord(detail));
		// Each word shows its own examples, however many it has.
		next.performClick();
		assertEquals("[dog, an animal that barks, Example sentences, - The dog runs in the park., - My dog is very friendly., - Dogs like to play.]",
				texts(detail.getWindow().getDecorView()).toString());
		for (String word : new String[] {"horse", "rabbit"}) {
			next.performClick();
			assertEquals(word, detailWord(detail));
		}
		// Next on the last word (index 3, rabbit) stays at 3.
		next.performClick();
		assertEquals(3, vocab.getCurrentWord());
		assertEquals("rabbit", detailWord(detail));
		prev.performClick();
		assertEquals("[horse, a large animal people ride, Example sentences, - She rides a horse.]",
				texts(detail.getWindow().getDecorView()).toString());
		// Moving between words also loads that word's sound; after the last Previous the player
		// holds horse's.
		ShadowMediaPlayer audio = player(vocab);
		waitUntil("sound prepared", () -> audio.getState() == ShadowMediaPlayer.State.PREPARED);
		assertEquals(sound("horse"), audio.getDataSource());
	}

	@Test
	public void heartTogglesAFavouriteOnTheServer() throws Exception {
		VocabActivity vocab = openVocab();

		// No favourites yet: the FAVORITE tab shows the empty message.
		findText(decor(vocab), "FAVORITE").performClick();
		waitUntil("favourites", () -> findText(decor(vocab), "No favorites yet.") != null && !loading());

		findText(decor(vocab), "ANIMALS").performClick();
		waitUntil("words", () -> findText(decor(vocab), "dog") != null && !loading());
		// Child 1 of the row is the heart toggle.
		row(vocab, "dog").getChildAt(1).performClick();
		waitUntil("added", () -> "dog was added to favorites.".equals(ShadowToast.getTextOfLatestToast()) && !loading());
		// The server's favourites hold exactly one id after a single tap.
		assertEquals("[102]", server.user("v@b.com").favorites.toString());
		// Alpha 1.0 marks a favourite and 0.2 a word that is not one; compared exactly, with zero
		// delta.
		assertEquals(1.0f, row(vocab, "dog").getChildAt(1).getAlpha(), 0f);

		findText(decor(vocab), "FAVORITE").performClick();
		// The FAVORITE tab lists only favourites, so the list drops to the single word.
		waitUntil("favourites", () -> vocab.vocabList.size() == 1 && !loading());
		assertNotNull(findText(decor(vocab), "dog"));
		assertTrue(findText(decor(vocab), "cat") == null);

		// Tapping the heart on the FAVORITE tab removes the favourite while the row stays shown,
		// now dimmed.
		row(vocab, "dog").getChildAt(1).performClick();
		waitUntil("removed", () -> "dog was removed from favorites.".equals(ShadowToast.getTextOfLatestToast()) && !loading());
		assertTrue(server.user("v@b.com").favorites.isEmpty());
		assertEquals(0.2f, row(vocab, "dog").getChildAt(1).getAlpha(), 0f);
	}
}
