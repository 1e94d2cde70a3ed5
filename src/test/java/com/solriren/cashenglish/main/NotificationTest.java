/*
 * Checks the notification flow from the main screen to its list and popup. Starting the main
 * screen runs its badge request, which leaves the latest group id and per-group read flags in the
 * shared prefs. The notification button only records an intent, which the test then starts by
 * hand. Tapping a row opens a dialog with the row's content. The tap also records the read in
 * three places (the prefs, the server stub and the row's "new" mark), and the test checks all
 * three.
 */
package com.solriren.cashenglish.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solriren.cashenglish.AppTestBase;
import com.solriren.cashenglish.main.activity.MainActivity;
import com.solriren.cashenglish.main.activity.NotificationActivity;
import com.solriren.cashenglish.util.AppState;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NotificationTest extends AppTestBase {
	/**
	 * Reads a private field by reflection. getDeclaredField only searches the runtime class
	 * itself, so a field declared in a superclass is not found and getDeclaredField throws
	 * NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The "new" mark of the row showing this title. */
	private static View newMark(View root, String title) {
		// Depends on the layout: the mark is taken to be child 0 of the parent that holds the
		// title text.
		return ((ViewGroup) findText(root, title).getParent()).getChildAt(0);
	}

	/**
	 * Depth-first search that includes the root itself and stops at the first view of the given
	 * type.
	 */
	private static boolean has(View view, Class<?> type) {
		if (type.isInstance(view))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (has(((ViewGroup) view).getChildAt(i), type))
					return true;
		return false;
	}

	@Test
	public void listShowsNewMarksAndATappedNotificationIsReadInItsPopup() throws Exception {
		signedIn("n@b.com");
		AppState state = AppState.getInstance();
		MainActivity main = startMain();
		// The main screen's badge request stores the server's group indexes under the keys this screen reads.
		waitUntil("main screen", () -> state.currentUser != null && state.inHouseAds != null
				&& state.prefs.getInt("latest_noti_id", 0) == 2);
		// Before the list is opened, group 1 already has a stored flag and group 2 is stored as
		// false, not merely absent, because the default of true would fail the check.
		assertTrue(state.prefs.contains("checked_noti_1") && !state.prefs.getBoolean("checked_noti_2", true));

		((View) field(field(main, "mainView"), "notiButton")).performClick();
		// performClick only records the intent in the shadow, so the test builds the notification
		// screen from that intent itself.
		Intent next = shadowOf(main).getNextStartedActivity();
		NotificationActivity notis = Robolectric.buildActivity(NotificationActivity.class, next).setup().get();
		View root = notis.getWindow().getDecorView();
		waitUntil("list and banners", () -> findText(root, "Welcome to Cash English") != null && findText(root, "Cash Math") != null);
		List<String> shown = texts(root);
		// The group 2 row must come before the group 1 row. The failure message prints every text
		// in screen order.
		assertTrue(shown.toString(), shown.indexOf("Weekly lottery") < shown.indexOf("Welcome to Cash English"));
		assertTrue(shown.toString(), shown.contains("Play word games, collect tickets and win..."));
		// The text right after a title is its date, shaped like "[12-34-56]": three bracketed
		// pairs of digits joined by dashes.
		assertTrue(shown.get(shown.indexOf("Weekly lottery") + 1).matches("\\[\\d\\d-\\d\\d-\\d\\d\\]"));
		assertEquals(View.VISIBLE, newMark(root, "Weekly lottery").getVisibility());
		assertEquals(View.VISIBLE, newMark(root, "Welcome to Cash English").getVisibility());

		// Tapping a row opens its popup (title, body, image) and marks its group as read.
		View row = (View) findText(root, "Weekly lottery").getParent().getParent().getParent();
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
		waitUntil("popup", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Weekly lottery") != null);
		Dialog popup = ShadowDialog.getLatestDialog();
		View popupRoot = popup.getWindow().getDecorView();
		assertNotNull(findText(popupRoot, "Every ticket you earn this week is a chance in the next lottery draw."));
		assertTrue(has(popupRoot, SimpleDraweeView.class));

		// Only group 2 flips to true. Group 1 stays stored as false, since a missing key would
		// return the default true.
		assertTrue(state.prefs.getBoolean("checked_noti_2", false));
		assertFalse(state.prefs.getBoolean("checked_noti_1", true));
		// The server stub has recorded exactly one read, of group 2, which shows the "Weekly
		// lottery" row belongs to group 2.
		assertEquals("[2]", server.user("n@b.com").readNotifications.toString());
		// The mark hides asynchronously after the tap, so the test waits for it. The other row's
		// mark must stay visible.
		waitUntil("row marked read", () -> newMark(root, "Weekly lottery").getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, newMark(root, "Welcome to Cash English").getVisibility());
	}
}
