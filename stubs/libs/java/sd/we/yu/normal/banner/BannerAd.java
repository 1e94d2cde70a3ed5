// Stand-in for the banner of the ad SDK in sd.we.yu.normal (Youmi): each view asked for is an empty banner that reports loaded.
package sd.we.yu.normal.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BannerAd {
    private static BannerAd instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BannerListener listener;

    public static synchronized BannerAd getInstance(Context context) {
        if (instance == null)
            instance = new BannerAd();
        return instance;
    }

    public View createView(Context context) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdLoaded();
            }
        });
        return new View(context);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }
}
