// Stand-in for Facebook Audience Network's InterstitialAd, which the app knows only as com.facebook.ads.h: loads at once, and when shown reports displayed then dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h implements a_2 {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private i listener;
    private boolean loaded = false;

    public h(Context context, String placementId) {
    }

    // setAdListener
    public void a(i listener) {
        this.listener = listener;
    }

    // loadAd
    public void a() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null)
                    listener.a(h.this);
            }
        });
    }

    // isAdLoaded
    public boolean b() {
        return loaded;
    }

    // show: an interstitial is shown once.
    public boolean c() {
        if (!loaded)
            return false;
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.c(h.this);
                    listener.d(h.this);
                }
            }
        });
        return true;
    }
}
