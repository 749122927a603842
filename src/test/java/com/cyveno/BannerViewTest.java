/*
 * Creates banners through ReactHost.createBanner with a React tag and props. It checks the view
 * events printed as "view TAG NAME DATA": a load waits until all of the placement, preference,
 * width and height are set, a load fails before the SDK has started, and the create and refresh
 * commands work. It also checks that a banner's per-frame layout stops after the banner is dropped
 * or the host is destroyed.
 */
package com.cyveno;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** When the banner view loads, and its commands. */
@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {
    @Rule
    public final ReactHost host = new ReactHost();

    @Test
    public void noLoadUntilPlacementPreferenceWidthAndHeightAreSet() {
        host.startSdk("app");
        // The preference is missing, so nothing loads even though shouldLoadWhenReady is true.
        FrameLayout root = host.createBanner(3, JavaOnlyMap.of("placementId", JobsTest.PLACEMENT,
                "width", 320, "height", 50, "shouldLoadWhenReady", true));
        host.idle();
        assertEquals(List.of(), host.received);
        // Setting the missing preference through updateProperties completes the props and starts
        // the load.
        host.<BluestackModuleViewManager>module("BluestackModuleView")
                .updateProperties(root, new ReactStylesDiffMap(JavaOnlyMap.of("preference", "{}")));
        host.idle();
        // size is the 50 height, sent as a double.
        assertEquals(List.of("view 3 onAdLoadCalled null", "view 3 onAdLoaded {size=50.0}"), host.received);
    }

    @Test
    public void aLoadBeforeTheSdkStartedFails() {
        // The empty app id makes the start fail, so the banner's load reports code 0.
        host.startSdk("");
        host.createBanner(3, JavaOnlyMap.of("placementId", JobsTest.PLACEMENT, "preference", "{}",
                "width", 320, "height", 50, "shouldLoadNow", true));
        host.idle();
        assertEquals(List.of("view 3 onAdLoadCalled null",
                "view 3 onAdFailedToLoad {code=0.0, message=SDK is not initialized}"), host.received);
    }

    @Test
    public void theCreateCommandLoadsAndRefreshTrueRefreshes() {
        host.startSdk("app");
        FrameLayout root = host.createBanner(3, JavaOnlyMap.of("placementId", JobsTest.PLACEMENT,
                "width", 320, "height", 50));
        BluestackModuleViewManager manager = host.module("BluestackModuleView");
        // The create command carries the preference JSON as its only argument.
        manager.receiveCommand(root, "create", JavaOnlyArray.of("{}"));
        host.idle();
        // A refresh with true yields onAdRefreshed after the load events.
        manager.receiveCommand(root, "refresh", JavaOnlyArray.of(true));
        host.idle();
        assertEquals(List.of("view 3 onAdLoadCalled null", "view 3 onAdLoaded {size=50.0}",
                "view 3 onAdRefreshed null"), host.received);
    }

    @Test
    public void itsLayoutStopsWhenTheBannerIsUnmountedOrTheHostDestroyed() {
        host.startSdk("app");
        JavaOnlyMap props = JavaOnlyMap.of("placementId", JobsTest.PLACEMENT, "preference", "{}",
                "width", 320, "height", 50, "shouldLoadNow", true);
        FrameLayout unmounted = host.createBanner(3, props);
        FrameLayout kept = host.createBanner(4, props);
        host.idle();
        // One counter for each banner, counting the global layouts of its child view.
        int[] layouts = new int[2];
        unmounted.getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts[0]++);
        kept.getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts[1]++);
        // Only banner 3 is dropped; banner 4 stays mounted.
        host.<BluestackModuleViewManager>module("BluestackModuleView").onDropViewInstance(unmounted);
        host.idle();
        host.idle();
        // Over these two frames the kept banner counts 4 layouts while the dropped one stops at 2.
        assertEquals(List.of(2, 4), List.of(layouts[0], layouts[1]));
        host.reactContext.onHostDestroy();
        host.idle();
        host.idle();
        // After the destroy the kept banner gains only 2 more, as the dropped one did after its
        // drop, and then stops.
        assertEquals(List.of(2, 6), List.of(layouts[0], layouts[1]));
    }
}
