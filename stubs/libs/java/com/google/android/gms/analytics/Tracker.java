// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (not served by Maven Central): send() keeps the hit here instead of sending it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    // A hit carries the tracker's id and current screen name ("&tid", "&cd") besides its own fields.
    public synchronized void send(Map<String, String> params) {
        // Hits sent by the library also carry the client id, protocol version and app fields; here
        // only the tracking id and screen name join the builder's fields.
        Map<String, String> hit = new HashMap<>();
        hit.put("&tid", trackingId);
        if (screenName != null)
            hit.put("&cd", screenName);
        hit.putAll(params);
        sentHits.add(hit);
    }

    /** Test hook: the hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<>(sentHits));
    }
}
