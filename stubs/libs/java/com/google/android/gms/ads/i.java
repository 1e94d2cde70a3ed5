// Stand-in for Google Mobile Ads' MobileAds, which the app knows only as com.google.android.gms.ads.i.
package com.google.android.gms.ads;

import android.content.Context;

public class i {
    // initialize(Context, appId): the stand-in needs no set-up.
    public static void a(Context context, String appId) {
    }
}
