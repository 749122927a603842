/*
 * Checks that initializeSDK calls made while a start is pending wait for that start and settle
 * with its result. A successful start resolves every waiting call, even one whose own app id is
 * invalid. A failed start rejects every waiting call and leaves the SDK free for a later call to
 * start it again.
 */
package com.cyveno;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** How the calls to initializeSDK settle. */
@RunWith(RobolectricTestRunner.class)
public class BluestackManagerTest {
    @Rule
    public final ReactHost host = new ReactHost();

    @Test
    public void callsDuringAStartSettleTogetherFromThatStart() {
        BluestackManager manager = host.module("BluestackManager");
        manager.initializeSDK("app", false, host.promise("first"));
        // Its empty app id would fail a start of its own, and the SDK would not be started.
        manager.initializeSDK("", false, host.promise("second"));
        host.idle();
        // The interstitial load succeeds, which shows that the first call's start is the one that
        // ran.
        host.<BluestackInterstitialAdManager>module("BluestackInterstitialAdManager")
                .loadAd(JobsTest.PLACEMENT, false, "{}");
        host.idle();
        assertEquals(List.of("first resolve [1]", "second resolve [1]",
                "event InterstitialAdEvent {interstitialEvent=onAdLoaded}"), host.received);
    }

    @Test
    public void aFailedStartRejectsEveryCallAndALaterCallStartsAgain() {
        BluestackManager manager = host.module("BluestackManager");
        // The empty id makes this start fail; the second call, with a valid id, is rejected with
        // the same error instead of starting on its own.
        manager.initializeSDK("", false, host.promise("first"));
        manager.initializeSDK("app", false, host.promise("second"));
        host.idle();
        // After the failure, a new call starts the SDK and resolves.
        manager.initializeSDK("app", false, host.promise("third"));
        host.idle();
        assertEquals(List.of("first reject [SDK_FAILED_TO_INIT, App id is empty]",
                "second reject [SDK_FAILED_TO_INIT, App id is empty]", "third resolve [1]"), host.received);
    }
}
