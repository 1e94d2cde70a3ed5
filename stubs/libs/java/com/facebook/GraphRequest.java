// Stand-in for the Facebook SDK's com.facebook.GraphRequest: "me" and friends requests answer from a small local profile, no network.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    // The signed-in user's profile and friends as the Graph API would give them.
    private static JSONObject localProfile;
    private static JSONArray localFriends;
    private static int uploadedPhotos = 0;

    static {
        setLocalProfile(null, null);
    }

    /**
     * Test hook: sets the profile the "me" request answers with and the friends (objects with
     * "id" and "name") the friends request answers with. Null restores the defaults.
     */
    public static synchronized void setLocalProfile(JSONObject me, JSONArray friends) {
        try {
            if (me == null) {
                me = new JSONObject();
                me.put("id", "100000000000001");
                me.put("first_name", "Test");
                me.put("last_name", "User");
                me.put("email", "test.user@example.com");
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        localProfile = me;
        localFriends = friends != null ? friends : new JSONArray();
    }

    /** The id of the local profile: the Facebook user who logs in. */
    public static synchronized String localProfileId() {
        return localProfile.optString("id");
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters = new Bundle();
    private final Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject().optJSONArray("data"), response);
            }
        });
    }

    public static GraphRequest newUploadPhotoRequest(AccessToken accessToken, String graphPath, Bitmap image,
                                                     String caption, Bundle params, Callback callback) {
        GraphRequest request = new GraphRequest(accessToken, graphPath, callback);
        if (params != null)
            request.parameters = new Bundle(params);
        // The bitmap is never stored, while the SDK sends it as the "picture" parameter. A null
        // caption is put in too.
        request.parameters.putString("caption", caption);
        return request;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread, as the SDK does for a request made there. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(answer()));
            }
        });
    }

    /**
     * The access token is never read, so a null or logged-out token still gets the local profile,
     * where the Graph API answers such a request with an error.
     */
    private JSONObject answer() {
        try {
            synchronized (GraphRequest.class) {
                JSONObject reply = new JSONObject();
                if (graphPath.equals("me")) {
                    reply = onlyFields(localProfile);
                } else if (graphPath.equals("me/friends")) {
                    JSONArray friends = new JSONArray();
                    for (int i = 0; i < localFriends.length(); i++)
                        friends.put(onlyFields(localFriends.getJSONObject(i)));
                    reply.put("data", friends);
                } else {
                    // A photo upload: the new photo's id.
                    uploadedPhotos++;
                    reply.put("id", String.valueOf(uploadedPhotos));
                }
                return reply;
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // The Graph API gives the "fields" asked for (and always "id"), or every field if none were asked.
    private JSONObject onlyFields(JSONObject object) throws JSONException {
        // A requested field that the object lacks is just left out, where the Graph API rejects a
        // field that does not exist.
        String fields = parameters == null ? null : parameters.getString("fields");
        if (fields == null)
            return new JSONObject(object.toString());
        JSONObject result = new JSONObject();
        for (String field : ("id," + fields).split(",")) {
            field = field.trim();
            if (object.has(field))
                result.put(field, object.get(field));
        }
        return result;
    }
}
