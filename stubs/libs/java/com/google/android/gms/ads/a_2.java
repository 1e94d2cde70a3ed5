// Stand-in for Google Mobile Ads' AdListener, which the app knows only as com.google.android.gms.ads.a_2.
package com.google.android.gms.ads;

public abstract class a_2 {
    // onAdOpened
    public void a() {
    }

    // onAdFailedToLoad
    public void a(int errorCode) {
    }

    // onAdLoaded
    public void b() {
    }

    // onAdClosed
    public void c() {
    }
}
