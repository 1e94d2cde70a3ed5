// Stand-in for the Facebook SDK's initialiser (FacebookSdk), which the app knows only as com.facebook.g_2.
package com.facebook;

import android.content.Context;

public final class g_2 {
    // sdkInitialize(Context): the stand-ins need no set-up.
    public static void a(Context context) {
    }
}
