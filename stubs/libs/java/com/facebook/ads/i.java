// Stand-in for Facebook Audience Network's InterstitialAdListener, which the app knows only as com.facebook.ads.i.
package com.facebook.ads;

public interface i {
    // onAdLoaded
    void a(a_2 ad);

    // onError
    void a(a_2 ad, b adError);

    // onAdClicked
    void b(a_2 ad);

    // onInterstitialDisplayed
    void c(a_2 ad);

    // onInterstitialDismissed
    void d(a_2 ad);
}
