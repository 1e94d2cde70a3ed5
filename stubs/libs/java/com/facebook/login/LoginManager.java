// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: a login asked for succeeds at once with a locally made token (one per profile), no Facebook screen.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.internal.CallbackManagerImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;
    // The token made for each profile that logged in, by profile id: a returning profile gets its own token again.
    private static final Map<String, String> profileTokens = new HashMap<>();

    // The token of the login whose result is on its way to the activity.
    private AccessToken pendingAccessToken;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, callback);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        // Read and publish permissions are handled alike, with no check of which kind each one is.
        // The SDK throws when a publish permission is asked for through the read method.
        logIn(activity, permissions);
    }

    public void logOut() {
        // Only the token is cleared, while the SDK also clears the current Profile. profileTokens
        // is kept, so the same profile gets its old token back on its next login.
        AccessToken.setCurrentAccessToken(null);
    }

    // The user grants what is asked for, on top of what an earlier login granted. As with the SDK's
    // login screen, the result comes back through the activity's onActivityResult, which hands it
    // to its CallbackManager.
    private void logIn(final Activity activity, Collection<String> permissions) {
        Set<String> granted = new HashSet<>(permissions);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null)
            granted.addAll(current.getPermissions());
        String token = profileTokens.computeIfAbsent(GraphRequest.localProfileId(),
                id -> "EAA" + UUID.randomUUID().toString().replace("-", ""));
        pendingAccessToken = new AccessToken(token, granted);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    // No activity is started, so the caller is neither paused nor resumed before
                    // its result arrives, unlike the SDK, which opens its own login activity. The
                    // Intent passed is empty.
                    onActivityResult.invoke(activity, CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent());
                } catch (InvocationTargetException e) {
                    // What the activity's own code threw.
                    if (e.getCause() instanceof RuntimeException)
                        throw (RuntimeException) e.getCause();
                    throw new RuntimeException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private boolean onActivityResult(int resultCode, FacebookCallback<LoginResult> callback) {
        AccessToken accessToken = pendingAccessToken;
        pendingAccessToken = null;
        if (resultCode != Activity.RESULT_OK || accessToken == null) {
            callback.onCancel();
            return true;
        }
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
