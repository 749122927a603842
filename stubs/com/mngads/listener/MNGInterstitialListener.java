// Stand-in for the ad SDK (com.mngads), not the real SDK: hears an interstitial's load and display.
package com.mngads.listener;

public interface MNGInterstitialListener {
    void interstitialDidLoad();

    void interstitialDidFail(Exception e);

    void interstitialDisappear();

    void interstitialDidShown();
}
