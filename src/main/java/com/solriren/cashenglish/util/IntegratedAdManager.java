/*
 * Shared helper that initializes several ad SDKs and loads interstitials from them. For the
 * Facebook, AdMob, AdColony and InMobi interstitials, a successful load immediately triggers
 * showing the ad. The callbacks of every network funnel into sendAdResult, which posts a Message
 * to the caller's Handler with an integer result code and a network name. One Handler can
 * therefore follow any network's ad through load, display, click and close. Each load call
 * replaces the stored interstitial for that network, and the show methods act only on the latest
 * one.
 */
package com.solriren.cashenglish.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.facebook.ads.Ad;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class IntegratedAdManager {
    /**
     * Created eagerly; the stored ad objects below are shared by every caller of getInstance.
     */
    private static IntegratedAdManager instance = new IntegratedAdManager();

    public static IntegratedAdManager getInstance() {
        return instance;
    }

    private com.facebook.ads.InterstitialAd facebookInterstitial = null;
    private AdColonyInterstitial adColonyInterstitial = null;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial = null;
    private InMobiInterstitial inMobiInterstitial = null;
    private com.facebook.ads.AdView facebookBannerAd = null;
    private com.facebook.ads.NativeAd facebookNativeAd = null;

    // result: -1 실패, 0 로드됨, 1 노출됨, 3 닫힘
    void sendAdResult(int resultCode, String adName, Handler handler) {
        Message result = handler.obtainMessage();

        Bundle bundle = new Bundle();
        bundle.putInt("result", resultCode);
        bundle.putString("adName", adName);

        result.setData(bundle);

        handler.sendMessage(result);
    }

    /**
     * Clears the four interstitial references, so showFacebookInterstitial and
     * showInMobiInterstitial return early until the next load. The Facebook banner and native
     * fields are left as they are.
     */
    public void destroyAds(Context context) {
        sd.we.yu.normal.b.b.a(context).b();
        facebookInterstitial = null;
        adColonyInterstitial = null;
        admobInterstitial = null;
        inMobiInterstitial = null;
    }
    public void pauseAds(Context context) {

    }

    public void resumeAds() {

    }

    /**
     * Returns the negation of the youmi a() result: true exactly when that call returns false.
     */
    public boolean isAdsBlocked(Context context) {
        if(sd.we.yu.normal.b.b.a(context).a()) return false;
        else return true;
    }


    /**
     * A null array returns before FacebookSdk.sdkInitialize, so the SDK is not initialized at all
     * in that case. An empty array initializes it and registers no test devices.
     */
    public void initFacebookSdk(Context context, String[] testDeviceIds) {
        if (testDeviceIds == null) {
            Log.w(IntegratedAdManager.class.getSimpleName(), "initFacebookSDK: testDeviceIds is null.");
            return;
        }

        FacebookSdk.sdkInitialize(context);
        Collection<String> ids = new ArrayList<>();
        for (int i = 0; i < testDeviceIds.length; i++)
            ids.add(testDeviceIds[i]);
        com.facebook.ads.AdSettings.addTestDevices(ids);
    }

    public void loadFacebookAd(final Context context, final String adId, final Handler handler) {
        facebookInterstitial = new com.facebook.ads.InterstitialAd(context, adId);

        facebookInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                sendAdResult(0, "facebook", handler);
                // Shown as soon as it loads, so the handler sees 0, then 1 on display and 3 on
                // dismiss.
                showFacebookInterstitial();
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                sendAdResult(-1, "facebook", handler);
            }

            @Override
            public void onAdClicked(Ad ad) {
                sendAdResult(2, "facebook", handler);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                sendAdResult(1, "facebook", handler);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                sendAdResult(3, "facebook", handler);
            }

        });

        facebookInterstitial.loadAd();
    }

    /**
     * Acts on the most recently created Facebook interstitial. If it is missing or not loaded, it
     * only logs and sends no result.
     */
    public void showFacebookInterstitial() {
        if(facebookInterstitial == null || facebookInterstitial.isAdLoaded() == false) {
            Log.w(IntegratedAdManager.class.getSimpleName(), "showFbInterstitialAD: Facebook Interstitial AD is not ready.");
            return;
        }

        facebookInterstitial.show();
    }

    public void initAdmobSdk(Context context, String appId) {
        com.google.android.gms.ads.MobileAds.initialize(context, appId);
    }

    public void loadAdmobInterstitial(Context context, String adUnitId, final AdRequest request, final Handler handler) {
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        admobInterstitial.setAdUnitId(adUnitId);

        admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                sendAdResult(-1, "admob", handler);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                sendAdResult(0, "admob", handler);
                // The same request and handler are passed along so that a reload from
                // showAdmobInterstitial can reuse them.
                showAdmobInterstitial(request, "admob", handler);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                sendAdResult(1, "admob", handler);
            }

            @Override
            public void onAdClosed() {
                sendAdResult(3, "admob", handler);
            }
        });
        admobInterstitial.loadAd(request);

    }

    /**
     * If the ad is not loaded yet, another load is requested with the same request. That load's
     * onAdLoaded calls back here, so showing is retried on each successful load.
     */
    private void showAdmobInterstitial(AdRequest request, String adName, Handler handler) {
        if(admobInterstitial == null) {
            Log.w(IntegratedAdManager.class.getSimpleName(), "showAdmobInterstitialAD: Admob Interstitial AD is not ready.");
            sendAdResult(-1, adName, handler);
            return;
        }

        if (admobInterstitial.isLoaded()) {
            admobInterstitial.show();
        } else {
            admobInterstitial.loadAd(request);
        }
    }

    /**
     * Sets the volume, then registers a listener whose callbacks map to result codes: b() sends
     * -1, a() sends 0 and then 1 back to back, c() sends 3, and a(boolean) sends 2 whatever its
     * argument.
     */
    public void initYoumiAds(Context context, int volume, Handler handler) {
        sd.we.yu.normal.b.b.a(context).a(volume);
        sd.we.yu.normal.b.b.a(context).a(context, new sd.we.yu.normal.b.a() {
            @Override
            public void b() {
                sendAdResult(-1, "youmi", handler);
            }

            @Override
            public void a() {
                sendAdResult(0, "youmi", handler);
                sendAdResult(1, "youmi", handler);
            }

            @Override
            public void c() {
                sendAdResult(3, "youmi", handler);
            }

            @Override
            public void a(boolean isPlaying) {
                sendAdResult(2, "youmi", handler);
            }
        });
    }

    public void initAdColony(Activity activity, String videoZone, String interstitialZone, String appId, String... zoneIds) {
        // videoZone is not used. The interstitialZone and the zoneIds passed here are
        // configured, so any zone requested later must be among them.
        ArrayList<String> zones = new ArrayList<>();
        if (interstitialZone != null) zones.add(interstitialZone);
        // With no zoneIds the loop does nothing. A null interstitialZone is left out, so configure
        // then gets only the zoneIds.
        for (String id : zoneIds) zones.add(id);
        AdColony.configure(
                activity,  /* Activity context */
                appId, /* App ID */
                zones.toArray(new String[0]));
    }

    public void loadAdColonyInterstitial(String interstitialZone, final Handler handler) {
        AdColony.requestInterstitial(interstitialZone, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                adColonyInterstitial = ad;
                // The ad is stored and shown inside the fill callback, so result 0 is posted only
                // after show() has been called. onOpened then posts 1 and onClosed posts 3.
                adColonyInterstitial.show();

                sendAdResult(0, "adcolony", handler);
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                // A no-fill is reported as -1, the same code the other networks use for a load
                // error.
                Log.w("AdColony", "Not filled");
                sendAdResult(-1, "adcolony", handler);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                sendAdResult(1, "adcolony", handler);
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                sendAdResult(3, "adcolony", handler);
            }
        });
    }

    public void initInMobi(Context context, String accountId, InMobiSdk.LogLevel logLevel) {
        InMobiSdk.init(context, accountId);
        InMobiSdk.setLogLevel(logLevel);
    }

    public void loadInMobiInterstitial(Context context, long placementId, final Handler handler) {
        inMobiInterstitial = new InMobiInterstitial(context, placementId, new InMobiInterstitial.InterstitialAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                sendAdResult(0, "inmobi", handler);
                // Shown right after a successful load. The interaction, leave-application and
                // reward callbacks below send nothing, so InMobi never produces code 2.
                showInMobiInterstitial();
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                sendAdResult(-1, "inmobi", handler);
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                sendAdResult(1, "inmobi", handler);
            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                sendAdResult(3, "inmobi", handler);
            }

            @Override
            public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map map) {
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            }

            @Override
            public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map map) {

            }
        });
        inMobiInterstitial.load();
    }

    /**
     * Called from the load callback and also callable directly. A missing or not-ready
     * interstitial only logs and sends no result.
     */
    public void showInMobiInterstitial() {
        if (inMobiInterstitial == null || !inMobiInterstitial.isReady()) {
            Log.w(IntegratedAdManager.class.getSimpleName(), "showInmobiInterstitialAD: Inmobi Interstitial AD is not ready.");
            return;
        }

        inMobiInterstitial.show();
    }
}
