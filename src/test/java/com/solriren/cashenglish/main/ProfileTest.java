/*
 * Checks the profile screen opened from the main screen's menu. The test first seeds the server
 * account with known stats, then checks the texts that the screen renders from them. It then
 * drives the picture change through two activity results: the album pick, and a crop whose output
 * file the test writes itself. The activity is recreated between those two results. The test
 * finally checks that exactly one upload happened, that the new image URL reached both the server
 * and the app state, and that the crop file was removed.
 */
package com.solriren.cashenglish.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import com.solriren.cashenglish.AppTestBase;
import com.solriren.cashenglish.main.activity.MainActivity;
import com.solriren.cashenglish.main.activity.ProfileActivity;
import com.solriren.cashenglish.stub.User;
import com.solriren.cashenglish.util.AppState;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The profile job from the main screen's "Profile" menu: the stats, and a new picture from the album. */
public class ProfileTest extends AppTestBase {
	private static final String EMAIL = "profile@example.com";

	@Test
	public void profileShowsStatsAndUploadsAnAlbumPicture() throws IOException {
		// The account values are set before the main screen starts, so the user reply the app
		// receives already carries them.
		signedIn(EMAIL);
		User account = server.user(EMAIL);
		account.level = 7;
		account.xp = 30;
		account.currentTicket = 120;
		account.totalTicket = 6000;
		String oldImage = account.imgUrl;
		MainActivity main = startMain();
		waitUntil("user loaded", () -> AppState.getInstance().currentUser != null);
		// Drains every intent the main screen started while loading, so the next recorded intent
		// is the one the Profile tap starts.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		((View) findText(main.getWindow().getDecorView(), "Profile").getParent()).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, next).setup();
		ProfileActivity profile = controller.get();

		// Name, level, XP, boosts for level 7 (now and next) and the statistics.
		List<String> texts = screenTexts(profile);
		// containsAll ignores order and duplicates, so this only checks that each value is present
		// somewhere on the screen.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Tester", "LV", "XP", "5%", "1%", "10%", "2%",
				"Current tickets", "120", "Total tickets", "6000", "Rank", "1")));

		// Avatar -> "Choose from Album" -> the album's pick -> the crop -> one upload.
		ViewGroup header = (ViewGroup) findText(profile.getWindow().getDecorView(), "Tester").getParent().getParent();
		header.getChildAt(0).performClick();
		findText(profile.getWindow().getDecorView(), "Choose from Album").performClick();
		ShadowActivity shadow = shadowOf(profile);
		// The pick is a startActivityForResult. receiveResult hands back a content URI as the
		// chosen image.
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		// The crop request must target the same URI and name a file through EXTRA_OUTPUT. The test
		// writes a few bytes to that file, as a crop app would.
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.parse("content://media/external/images/media/7"), crop.intent.getData());
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] jpeg = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
		try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
			out.write(jpeg);
		}
		// The screen is rotated while the crop app is open; then a crop app answers with both data and extras.
		controller.recreate();
		// The reply carries both the output URI and a "data" extra, so the screen must upload once
		// even though it receives two possible sources.
		Intent cropped = new Intent().setData(output).putExtra("data", "thumbnail");
		// The toast count is taken before the result, so any second upload toast would show up as
		// a difference of 2.
		int toastsBefore = ShadowToast.shownToastCount();
		shadowOf(controller.get()).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, cropped);

		waitUntil("upload toast", () -> "Profile updated.".equals(ShadowToast.getTextOfLatestToast()));
		// Idles one more second after the first toast, giving a duplicate upload time to show a
		// second toast before the count is checked.
		long later = System.currentTimeMillis() + 1000;
		waitUntil("a second more", () -> System.currentTimeMillis() > later);
		assertEquals(1, ShadowToast.shownToastCount() - toastsBefore);
		assertNotEquals(oldImage, account.imgUrl);
		assertEquals(account.imgUrl, AppState.getInstance().currentUser.getProfileImageUrl());
		// The temporary crop file must be deleted once the upload is done.
		assertTrue(!new File(output.getPath()).exists());
	}
}
