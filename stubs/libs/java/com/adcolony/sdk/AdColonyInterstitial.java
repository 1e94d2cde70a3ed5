// Stand-in for the AdColony SDK's com.adcolony.sdk.AdColonyInterstitial: when shown, reports opened then closed.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;
    private boolean shown = false;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    // An interstitial is shown once.
    public boolean show() {
        if (shown)
            return false;
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // onClosed follows at once, while the SDK calls it only after the user dismisses
                // the ad.
                listener.onOpened(AdColonyInterstitial.this);
                listener.onClosed(AdColonyInterstitial.this);
            }
        });
        return true;
    }
}
