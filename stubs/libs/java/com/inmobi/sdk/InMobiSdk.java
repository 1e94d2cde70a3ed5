// Stand-in for the InMobi SDK's com.inmobi.sdk.InMobiSdk (only the members the app calls).
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {
    public enum LogLevel {
        NONE, ERROR, DEBUG
    }

    // The stand-in needs no set-up.
    public static void init(Context context, String accountId) {
    }

    /**
     * The level is ignored here; in the SDK it sets how much the SDK logs.
     */
    public static void setLogLevel(LogLevel logLevel) {
    }
}
