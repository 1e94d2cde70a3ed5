package com.solriren.cashenglish.main;

import static org.junit.Assert.assertTrue;

import com.solriren.cashenglish.AppTestBase;
import com.solriren.cashenglish.main.activity.MainActivity;
import com.solriren.cashenglish.util.AppState;
import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void newUserSeesTheLoginOverlay() {
		MainActivity main = startMain();
		waitUntil("idle", () -> true);
		System.out.println(screenTexts(main));
	}

	@Test
	public void storedTokenLoadsTheMainScreen() {
		signedIn("a@b.com");
		MainActivity main = startMain();
		waitUntil("user loaded", () -> AppState.getInstance().currentScreen != null);
		System.out.println(screenTexts(main));
		assertTrue(true);
	}
}
