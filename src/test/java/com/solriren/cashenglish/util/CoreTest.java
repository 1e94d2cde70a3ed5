/*
 * Robolectric tests for shared utilities: ApiClient's asynchronous requests against the test
 * server, AppState.init, and AppUtils's screen scaling. reply hands a main-looper Handler to a
 * request call, waits until the one Message it receives is copied, and returns that copy; each
 * reply's JSON body is under "jsonString" in the message data. The first test stops the server to
 * force a failure, then starts a new one and assigns it back to server so a running server remains
 * afterwards.
 */
package com.solriren.cashenglish.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.solriren.cashenglish.AppTestBase;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CoreTest extends AppTestBase {

	/** Sends the request through the given call and waits for the one message ApiClient hands back. */
	private static Message reply(java.util.function.Consumer<Handler> call) {
		final AtomicReference<Message> got = new AtomicReference<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A second message for the same request fails the test.
				assertNull("one message per request", got.get());
				// The looper recycles a Message once handleMessage returns, so the fields are
				// copied into a fresh one that outlives the call.
				Message copy = new Message();
				copy.copyFrom(msg);
				got.set(copy);
			}
		};
		call.accept(handler);
		waitUntil("the reply", () -> got.get() != null);
		return got.get();
	}

	@Test
	public void apiClientPostsFormsSendsTheStoredTokenAndReportsFailures() throws Exception {
		server.signUp("core@example.com", "Core", "secret1");
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", "core@example.com");
		params.put("password", "secret1");
		// Signs in with the account made above; the last argument is the flag that decides whether
		// the stored token is sent, here off.
		JSONObject login = new JSONObject(reply(h -> ApiClient.postSecureJsonAsync(ApiEndpoints.authEmailSignIn, params, h, true, false))
				.getData().getString("jsonString"));
		assertEquals(0, login.getInt("result"));

		// the token goes only with the requests whose flag asks for it
		AppState state = AppState.getInstance();
		// commit() writes at once, so the next request finds the token under "access-token".
		state.prefsEditor.putString("access-token", login.getString("access-token")).commit();
		JSONObject withToken = new JSONObject(reply(h -> ApiClient.getSecureJsonAsync(ApiEndpoints.userTicket, h, true, true))
				.getData().getString("jsonString"));
		assertEquals(0, withToken.getInt("result"));
		JSONObject without = new JSONObject(reply(h -> ApiClient.getSecureJsonAsync(ApiEndpoints.userTicket, h, true, false))
				.getData().getString("jsonString"));
		// Same endpoint with the token flag off: the server answers -110 instead of 0.
		assertEquals(-110, without.getInt("result"));

		// a request that cannot reach the server still answers once, with no body
		server.stop();
		// With the server stopped the request still calls back once, and the data carries no
		// "jsonString".
		assertNull(reply(h -> ApiClient.getSecureJsonAsync(ApiEndpoints.userTicket, h, true, true)).getData().getString("jsonString"));
		server = com.solriren.cashenglish.stub.GameServer.start();
	}

	@Test
	public void initGivesPreferencesSoundsAndStoredVolumes() {
		AppState state = AppState.getInstance();
		// The volumes are stored first so that init reads them back.
		state.prefsEditor.putFloat("BgmVolume", 0.25f).putFloat("FxVolume", 0.5f).commit();
		state.init(RuntimeEnvironment.getApplication());
		assertEquals(0.25f, state.volumes.getBgmVolume(), 0f);
		assertEquals(0.5f, state.volumes.getFxVolume(), 0f);
		// The two effects are loaded with different, positive sound ids.
		assertTrue(state.buttonSoundId > 0);
		assertNotEquals(state.wrongEffectSoundId, state.buttonSoundId);
		assertEquals(-1, state.drawRemainingSeconds);
	}

	@Test
	public void scalingFollowsTheScreenSize() {
		// At 621 by 1104, scaleWidth(100) gives 50 and scaleHeight(2208) gives 1104, so both scale
		// by one half; a width of 1 still scales to 1.
		AppUtils.screenWidth = 621;
		AppUtils.screenHeight = 1104;
		assertEquals(50, AppUtils.scaleWidth(100));
		assertEquals(1, AppUtils.scaleWidth(1));
		assertEquals(1104, AppUtils.scaleHeight(2208));
	}
}
