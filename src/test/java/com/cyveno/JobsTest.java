/*
 * One test for each job, each driven the way JavaScript drives it: starting the SDK, the full
 * interstitial and rewarded flows, a banner's size and click, reading targeting JSON into the
 * SDK's preference, and the preference module's JSON round trip. The expected event lists fix both
 * the order and the content of what JavaScript receives.
 */
package com.cyveno;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyveno.common.BluestackAdsCommon;
import com.facebook.react.bridge.JavaOnlyMap;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** One test a job, driven as JavaScript drives it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * This placement is also used by the other test classes.
     */
    static final String PLACEMENT = "/1234567/home";

    @Rule
    public final ReactHost host = new ReactHost();

    @Test
    public void startsTheSdk() {
        BluestackManager manager = host.module("BluestackManager");
        // The promise resolves with 1 once the SDK answers, which needs one frame.
        manager.initializeSDK("app", true, host.promise("start"));
        host.idle();
        assertEquals(List.of("start resolve [1]"), host.received);
    }

    /** Starts the SDK, loads and displays an ad, then clicks it and closes it, as a user would. */
    private void loadShowClickAndClose(Runnable load, Runnable display) {
        host.startSdk("app");
        load.run();
        // Each step is followed by a frame, because the SDK's answers are posted to the main
        // looper.
        host.idle();
        display.run();
        host.idle();
        // The ad must be showing here; if the load or display failed, shownAd returns null and
        // this throws.
        host.shownAd().performClick();
        ShadowDialog.getLatestDialog().dismiss();
        host.idle();
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        BluestackInterstitialAdManager ads = host.module("BluestackInterstitialAdManager");
        // With false the ad does not show on load, so displayAd is what shows it.
        loadShowClickAndClose(() -> ads.loadAd(PLACEMENT, false, "{}"), ads::displayAd);
        assertEquals(List.of("event InterstitialAdEvent {interstitialEvent=onAdLoaded}",
                "event InterstitialAdEvent {interstitialEvent=onAdDisplayed}",
                "event InterstitialAdEvent {interstitialEvent=onAdClicked}",
                "event InterstitialAdEvent {interstitialEvent=onAdDismissed}"), host.received);
    }

    @Test
    public void rewardedLoadsShowsAndEarnsItsReward() {
        BluestackRewardedAdManager ads = host.module("BluestackRewardedAdManager");
        loadShowClickAndClose(() -> ads.loadAd(PLACEMENT, false, "{}"), ads::displayAd);
        assertEquals(List.of("event RewardedAdEvent {rewardedEvent=onAdLoaded}",
                "event RewardedAdEvent {rewardedEvent=onAdDisplayed}",
                "event RewardedAdEvent {rewardedEvent=onAdClicked}",
                "event RewardedAdEvent {rewardedEvent=onRewardEarned, rewardType=coins, rewardAmount=10.0}",
                "event RewardedAdEvent {rewardedEvent=onAdDismissed}"), host.received);
    }

    @Test
    public void bannerLoadsAtItsSizeAndReportsClicks() {
        host.startSdk("app");
        FrameLayout root = host.createBanner(5, JavaOnlyMap.of("placementId", PLACEMENT, "preference", "{}",
                "width", 320, "height", 50, "shouldLoadWhenReady", true));
        host.idle();
        ViewGroup banner = (ViewGroup) root.getChildAt(0);
        // The click goes to the ad view inside the banner, not to the banner itself.
        banner.getChildAt(0).performClick();
        assertEquals(List.of("view 5 onAdLoadCalled null", "view 5 onAdLoaded {size=50.0}",
                "view 5 onAdClicked null"), host.received);
        // At Robolectric's density of one pixel a dp.
        assertEquals(List.of(320, 50), List.of(banner.getWidth(), banner.getHeight()));
    }

    @Test
    public void targetingFromJsonReachesTheSdksPreference() throws Exception {
        String json = "{\"age\":30,\"gender\":\"Male\",\"language\":\"fr\",\"contentUrl\":\"https://a.fr/b\","
                + "\"keyword\":\"sport\",\"consentFlag\":1,"
                + "\"location\":{\"provider\":\"gps\",\"latitude\":48.5,\"longitude\":2.25}}";
        // The parsed preference written back as JSON must equal the input, field for field and in
        // the same order.
        assertEquals(new JSONObject(json).toString(),
                BluestackAdsCommon.getMNGPreference(json, host.activity).getJson(host.activity).toString());
    }

    @Test
    public void preferenceModuleGivesWhatWasSet() {
        BluestackPreference preferences = host.module("BluestackPreference");
        preferences.setAge(30);
        preferences.setGender("Female");
        preferences.setLanguage("fr");
        preferences.setKeyword("sport");
        preferences.setContentUrl("https://a.fr/b");
        preferences.setLocation("{\"provider\":\"gps\",\"latitude\":48.5,\"longitude\":2}", 1);
        // Android's org.json writes "/" as "\/", so the URL appears escaped in the module's
        // output.
        String json = "{\"age\":30,\"gender\":\"Female\",\"language\":\"fr\",\"contentUrl\":\"https:\\/\\/a.fr\\/b\","
                + "\"keyword\":\"sport\",\"consentFlag\":1,"
                + "\"location\":{\"provider\":\"gps\",\"latitude\":48.5,\"longitude\":2}}";
        assertEquals(json, preferences.getMNGPreferenceJSONObj());
        // The promise resolves with the same string that the getter returns.
        preferences.getMNGPreference(host.promise("preference"));
        assertEquals(List.of("preference resolve [" + json + "]"), host.received);
    }
}
