/*
 * Checks how the interstitial and rewarded modules report errors as events: a display with nothing
 * loaded, a load that the SDK refuses for an empty placement, and loads made just before the
 * host's destroy. For the last case it also checks that loads made after the destroy show their
 * ads on the newly resumed Activity. The ReactHost rule records each printed event in
 * host.received, in order.
 */
package com.cyveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The interstitial and rewarded modules' error paths and host destroy. */
@RunWith(RobolectricTestRunner.class)
public class AdManagersTest {
    @Rule
    public final ReactHost host = new ReactHost();

    @Test
    public void displayWithNothingLoadedReportsAnError() {
        // The SDK is never started here; the display alone must produce the error event.
        host.<BluestackInterstitialAdManager>module("BluestackInterstitialAdManager").displayAd();
        host.<BluestackRewardedAdManager>module("BluestackRewardedAdManager").displayAd();
        // The expected strings fix the exact key order that each module's event map prints.
        assertEquals(List.of(
                "event InterstitialAdEvent {errorMessage=Interstitial Ad is not loaded, interstitialEvent=onAdFailedError}",
                "event RewardedAdEvent {rewardedEvent=onAdFailedError, errorMessage=Rewarded Ad is not loaded}"),
                host.received);
    }

    @Test
    public void aFailedLoadReportsCodeAndMessage() {
        // startSdk clears what the start printed, so only the load events are compared.
        host.startSdk("app");
        // The empty placement id gives the SDK's error code 2.
        host.<BluestackInterstitialAdManager>module("BluestackInterstitialAdManager").loadAd("", false, "{}");
        host.<BluestackRewardedAdManager>module("BluestackRewardedAdManager").loadAd("", false, "{}");
        // One frame lets the SDK's posted failure answers run.
        host.idle();
        assertEquals(List.of("event InterstitialAdEvent {errorMessage=interstitialDidFail: error code= 2 "
                        + "message= Placement id is empty, interstitialEvent=onAdFailedError}",
                "event RewardedAdEvent {rewardedEvent=onAdFailedError, errorMessage=onRewardedVideoError: "
                        + "error code = 2, message = Placement id is empty}"), host.received);
    }

    @Test
    public void afterTheHostsDestroyTheNextLoadWorksOnANewSdkObject() {
        host.startSdk("app");
        BluestackInterstitialAdManager interstitial = host.module("BluestackInterstitialAdManager");
        BluestackRewardedAdManager rewarded = host.module("BluestackRewardedAdManager");
        interstitial.loadAd(JobsTest.PLACEMENT, true, "{}");
        rewarded.loadAd(JobsTest.PLACEMENT, false, "{}");
        // Before the SDK answers: the released objects' answers never come.
        host.reactContext.onHostDestroy();
        host.idle();
        // Ads loaded from here on must be owned by this Activity, not the destroyed one.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        host.reactContext.onHostResume(next);

        // With true as the second argument the interstitial shows as soon as it loads, without a
        // call to displayAd.
        interstitial.loadAd(JobsTest.PLACEMENT, true, "{}");
        host.idle();
        assertSame(next, ShadowDialog.getLatestDialog().getOwnerActivity());
        // Closing the dialog gives the onAdDismissed event.
        ShadowDialog.getLatestDialog().dismiss();
        rewarded.loadAd(JobsTest.PLACEMENT, false, "{}");
        host.idle();
        rewarded.displayAd();
        assertSame(next, ShadowDialog.getLatestDialog().getOwnerActivity());
        // The rewarded ad is never closed, so its events end at onAdDisplayed.
        host.idle();
        assertEquals(List.of("event InterstitialAdEvent {interstitialEvent=onAdLoaded}",
                "event InterstitialAdEvent {interstitialEvent=onAdDisplayed}",
                "event InterstitialAdEvent {interstitialEvent=onAdDismissed}",
                "event RewardedAdEvent {rewardedEvent=onAdLoaded}",
                "event RewardedAdEvent {rewardedEvent=onAdDisplayed}"), host.received);
    }
}
