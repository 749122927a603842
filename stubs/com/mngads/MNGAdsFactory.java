// Stand-in for the ad SDK (com.mngads), not the real SDK: it starts no ad network and serves plain
// views in place of ads. It answers later on the main thread, as a network SDK answers.
package com.mngads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mngads.exceptions.MAdvertiseException;
import com.mngads.listener.MNGAdsSDKFactoryListener;
import com.mngads.listener.MNGBannerListener;
import com.mngads.listener.MNGClickListener;
import com.mngads.listener.MNGInterstitialListener;
import com.mngads.listener.MNGRefreshListener;
import com.mngads.models.BlueStackAdapterStatus;
import com.mngads.models.BlueStackInitializationStatus;
import com.mngads.util.MNGFrame;
import com.mngads.util.MNGPreference;

import java.util.Collections;

public class MNGAdsFactory extends AdRequests {
    private static boolean debugModeEnabled;
    private static boolean initialized;
    private static MNGAdsSDKFactoryListener sdkListener;

    private MNGBannerListener bannerListener;
    private MNGRefreshListener refreshListener;
    private MNGClickListener clickListener;
    private MNGInterstitialListener interstitialListener;
    private View banner;
    private View interstitial;

    public MNGAdsFactory(Context context) {
        super(context);
    }

    public static void setDebugModeEnabled(boolean enabled) {
        debugModeEnabled = enabled;
    }

    static boolean isDebugModeEnabled() {
        return debugModeEnabled;
    }

    public static void setMNGAdsSDKFactoryListener(MNGAdsSDKFactoryListener listener) {
        sdkListener = listener;
    }

    /** Starts the SDK for an app: an empty app id fails; isInitialized tells how the last start ended. */
    public static void initialize(Context context, String appId) {
        MNGAdsSDKFactoryListener listener = sdkListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = appId != null && !appId.isEmpty();
            if (!initialized) {
                listener.onMNGAdsSDKFactoryDidFailInitialization(new MAdvertiseException("App id is empty"));
                return;
            }
            listener.onMNGAdsSDKFactoryAdapterInitializationStatus(new BlueStackInitializationStatus(
                    Collections.singletonList(new BlueStackAdapterStatus("Stand-in", "Ready for app " + appId, "READY"))));
            listener.onMNGAdsSDKFactoryDidFinishInitializing();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public void setBannerListener(MNGBannerListener listener) {
        bannerListener = listener;
    }

    public void setRefreshListener(MNGRefreshListener listener) {
        refreshListener = listener;
    }

    public void setClickListener(MNGClickListener listener) {
        clickListener = listener;
    }

    public void setInterstitialListener(MNGInterstitialListener listener) {
        interstitialListener = listener;
    }

    public void loadBanner(MNGFrame frame) {
        loadBanner(frame, null);
    }

    /** The banner, frame.getHeight() dp high, comes with that height as its preferred one. */
    public void loadBanner(MNGFrame frame, MNGPreference preference) {
        request(loadError(), () -> {
            banner = adView(preference, Color.rgb(0x1e, 0x88, 0xe5), () -> clickListener.onAdClicked());
            banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            bannerListener.bannerDidLoad(banner, frame.getHeight());
        }, e -> bannerListener.bannerDidFail(e));
    }

    /** Refreshing on asks for a new banner in place of the loaded one; refreshing off does nothing here. */
    public void toggleRefresh(boolean enabled) {
        if (enabled) {
            request(banner == null ? new MAdvertiseException("No banner is loaded", ERROR_NO_AD) : null,
                    () -> refreshListener.onRefreshSucceed(), e -> refreshListener.onRefreshFailed(e));
        }
    }

    public void loadInterstitial(MNGPreference preference, boolean autoDisplay) {
        request(loadError(), () -> {
            interstitial = adView(preference, Color.rgb(0x43, 0xa0, 0x47), () -> clickListener.onAdClicked());
            interstitialListener.interstitialDidLoad();
            if (autoDisplay) {
                displayInterstitial();
            }
        }, e -> interstitialListener.interstitialDidFail(e));
    }

    /** True from the interstitial's load until it is shown. */
    public boolean isInterstitialReady() {
        return interstitial != null;
    }

    public void displayInterstitial() {
        if (interstitial != null) {
            show(interstitial, () -> interstitialListener.interstitialDidShown(),
                    () -> interstitialListener.interstitialDisappear());
            interstitial = null;
        }
    }

    /** Drops the ads and the listeners, and what is still pending. */
    public void releaseMemory() {
        release();
        banner = null;
        interstitial = null;
        bannerListener = null;
        refreshListener = null;
        clickListener = null;
        interstitialListener = null;
    }
}
