// Stand-in for an ad service that no registry serves: it shows no ads. Every show call tells its
// listener at once that the ad is over, every ad container is left empty, and loads do nothing.
package com.pesonal.adsdk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AdManager {
    /** A native ad slot goes before every nativeAdInterval-th video; must parse to a positive int. */
    public static String nativeAdInterval = "3";
    public static String rewardedAdCount = "1";
    public static boolean isAdShowing = false;
    /** Shared by every caller; a caller clears it while its interstitial runs. */
    public static boolean canShowInterstitial = true;
    public static String interstitialAdId = "interstitial";
    public static String interstitialType = "interstitial";
    public static final String ACTION_AD_TYPE = "action";
    public static final String EXIT_AD_TYPE = "exit";

    private static final AdManager instance = new AdManager();

    public interface AdCompletionListener {
        void onAdCompleted();
    }

    public static AdManager getInstance(Context context) {
        return instance;
    }

    public void showInterstitial(Context context, AdCompletionListener listener, String adType) {
        listener.onAdCompleted();
    }

    public void showAd(Context context, AdCompletionListener listener, String adType) {
        listener.onAdCompleted();
    }

    public void showRewardedAd(Context context, AdCompletionListener listener, int count) {
        listener.onAdCompleted();
    }

    public void showNativeAd(ViewGroup container) {
    }

    public void showBannerAd(ViewGroup container) {
    }

    public void loadNativeAd(ViewGroup container) {
    }

    public void loadNativeAdImage(ImageView image) {
    }

    public void loadInterstitial() {
    }

    public void preloadInterstitial() {
    }

    public void preloadAd() {
    }
}
