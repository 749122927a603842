/*
 * Runs a demonstration rather than a check: it makes no assertions and prints everything through
 * host.print. It starts the SDK, sets the targeting given in system properties, and reads the
 * resulting preference JSON back. That JSON then drives a banner and its commands, an interstitial
 * and a rewarded ad, each loaded, displayed and acted on. Finally it destroys the host and calls
 * display once more, to print what the module reports then.
 */
package com.cyveno;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The example: drives every job from BluestackModulePackage as JavaScript would, with the input given
 * as system properties, and prints what JavaScript receives. Run it with
 * {@code mvn test -Dtest=HostExample -DappId=... -DplacementId=... -Dage=... -Dgender=... -Dlanguage=...
 * -Dkeyword=... -DcontentUrl=... -Dlocation='{"provider":"gps","latitude":48.85,"longitude":2.35}' -DconsentFlag=...}
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Rule
    public final ReactHost host = new ReactHost();

    @Test
    public void run() {
        // The defaults apply when a property is not given.
        String appId = System.getProperty("appId", "example-app");
        String placementId = System.getProperty("placementId", "/1234567/example");
        BluestackManager manager = host.module("BluestackManager");
        manager.initializeSDK(appId, true, host.promise("initializeSDK"));
        host.idle();

        BluestackPreference preferences = host.module("BluestackPreference");
        String value;
        // Only the properties given are set; a non-numeric age makes Integer.valueOf throw
        // NumberFormatException and ends the run.
        if ((value = System.getProperty("age")) != null) preferences.setAge(Integer.valueOf(value));
        if ((value = System.getProperty("gender")) != null) preferences.setGender(value);
        if ((value = System.getProperty("language")) != null) preferences.setLanguage(value);
        if ((value = System.getProperty("keyword")) != null) preferences.setKeyword(value);
        if ((value = System.getProperty("contentUrl")) != null) preferences.setContentUrl(value);
        if ((value = System.getProperty("location")) != null) {
            // consentFlag is read only together with location, and defaults to 0.
            preferences.setLocation(value, Integer.valueOf(System.getProperty("consentFlag", "0")));
        }
        // This JSON string is the preference passed to the banner and to both ad loads.
        String preference = preferences.getMNGPreferenceJSONObj();
        host.print("getMNGPreferenceJSONObj " + preference);
        preferences.getMNGPreference(host.promise("getMNGPreference"));

        BluestackModuleViewManager viewManager = host.module("BluestackModuleView");
        FrameLayout root = host.createBanner(11, JavaOnlyMap.of("placementId", placementId,
                "preference", preference, "width", 320, "height", 50, "shouldLoadWhenReady", true));
        host.idle();
        ViewGroup banner = (ViewGroup) root.getChildAt(0);
        // The density is printed so the pixel size can be compared with the 320 x 50 asked for.
        host.print("banner laid out at " + banner.getWidth() + " x " + banner.getHeight() + " px, at "
                + banner.getResources().getDisplayMetrics().density + " px a dp");
        // The banner has no child when no ad loaded, for example for an unknown placement.
        if (banner.getChildCount() > 0) {
            host.print("banner ad: " + banner.getChildAt(0).getContentDescription());
            banner.getChildAt(0).performClick();
        }
        viewManager.receiveCommand(root, "refresh", JavaOnlyArray.of(true));
        host.idle();
        viewManager.receiveCommand(root, "create", JavaOnlyArray.of(preference));
        host.idle();
        // The destroy command takes no arguments, so null is passed.
        viewManager.receiveCommand(root, "destroy", null);
        host.print("view events " + viewManager.getExportedCustomDirectEventTypeConstants().keySet()
                + ", commands " + viewManager.getCommandsMap());

        BluestackInterstitialAdManager interstitial = host.module("BluestackInterstitialAdManager");
        // The listener calls are made as JavaScript's event emitter makes them.
        interstitial.addListener("InterstitialAdEvent");
        interstitial.loadAd(placementId, false, preference);
        host.idle();
        interstitial.displayAd();
        host.idle();
        // Only the interstitial is clicked; the rewarded ad is just closed.
        actOnShownAd(true);
        interstitial.removeListeners(1);

        BluestackRewardedAdManager rewarded = host.module("BluestackRewardedAdManager");
        rewarded.addListener("RewardedAdEvent");
        rewarded.loadAd(placementId, false, preference);
        host.idle();
        rewarded.displayAd();
        host.idle();
        actOnShownAd(false);
        rewarded.removeListeners(1);

        host.print("host destroyed");
        host.reactContext.onHostDestroy();
        // Shows what a display reports after the host is gone.
        interstitial.displayAd();
    }

    /** What a user does with a full-screen ad that shows: a click on it if asked, then closing it. */
    private void actOnShownAd(boolean click) {
        // Null when no ad is showing, for example after a failed load, and then there is nothing
        // to click or close.
        View ad = host.shownAd();
        if (ad == null) {
            return;
        }
        host.print("shown ad: " + ad.getContentDescription());
        if (click) {
            ad.performClick();
        }
        // Closing the dialog and running one frame lets the dismissed event print.
        ShadowDialog.getLatestDialog().dismiss();
        host.idle();
    }
}
