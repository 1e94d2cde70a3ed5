// Stand-in for the banner listener of the ad SDK in sd.we.yu.normal (Youmi).
package sd.we.yu.normal.banner;

public interface BannerListener {
    void onAdLoaded();

    void onAdClosed();

    void onAdClicked();
}
