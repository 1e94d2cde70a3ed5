// Stand-in for the Facebook SDK's initialiser, FacebookSdk.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    // The stand-ins need no set-up.
    public static void sdkInitialize(Context context) {
    }
}
