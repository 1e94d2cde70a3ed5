package com.solriren.cashenglish;

import com.solriren.cashenglish.main.activity.MainActivity;
import org.junit.Test;

/** The start: runs the app from its launcher activity against the stand-ins and prints what the screen
 *  shows. Not named like a test, so `mvn test` skips it; the README's start command runs it by name.
 *  -Dstart.email=... starts with that account signed in (a new account on the stand-in server). */
public class StartApp extends AppTestBase {
	@Test
	public void start() {
		String email = System.getProperty("start.email", "");
		if (!email.isEmpty()) {
			signedIn(email);
		}
		MainActivity main = startMain();
		waitUntil("the screen to settle", () -> email.isEmpty() || com.solriren.cashenglish.util.AppState.getInstance().currentUser != null);
		System.out.println("=== Cash English: the screen shows, top to bottom ===");
		for (String text : screenTexts(main)) {
			System.out.println(text);
		}
	}
}
