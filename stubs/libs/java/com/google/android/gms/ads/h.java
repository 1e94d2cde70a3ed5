// Stand-in for Google Mobile Ads' InterstitialAd, which the app knows only as com.google.android.gms.ads.h: loads at once, and when shown reports opened then closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private a_2 listener;
    private boolean loaded = false;

    public h(Context context) {
    }

    // setAdUnitId
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // setAdListener
    public void a(a_2 listener) {
        this.listener = listener;
    }

    // loadAd
    public void a(c_2 request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null)
                    listener.b();
            }
        });
    }

    // isLoaded
    public boolean a() {
        return loaded;
    }

    // show: an interstitial is shown once.
    public void b() {
        if (!loaded)
            return;
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a();
                    listener.c();
                }
            }
        });
    }
}
