/*
 * Checks how BluestackAdsCommon reads targeting from JSON: read() parses a string into the SDK's
 * preference and writes it back as JSON. The tests cover a field of the wrong type, the gender
 * spelling, whole-number coordinates and malformed input. They also check that the preference
 * module's JSON reaches a load, and that the host's destroy empties the preference.
 */
package com.cyveno;

import static org.junit.Assert.assertEquals;

import com.cyveno.common.BluestackAdsCommon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How targeting is read from JSON, and how the preference module's JSON comes back to a load. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {
    @Rule
    public final ReactHost host = new ReactHost();

    private String read(String json) {
        return BluestackAdsCommon.getMNGPreference(json, host.activity).getJson(host.activity).toString();
    }

    @Test
    public void aWrongTypedFieldKeepsTheFieldsBeforeItAndDropsThoseAfter() {
        // Reading stops at the numeric language: age and gender are kept, and keyword, which comes
        // after it, is lost.
        assertEquals("{\"age\":30,\"gender\":\"Male\"}",
                read("{\"age\":30,\"gender\":\"Male\",\"language\":7,\"keyword\":\"sport\"}"));
    }

    @Test
    public void genderMatchesFemaleAndMaleExactly() {
        assertEquals("{\"gender\":\"Female\"}", read("{\"gender\":\"Female\"}"));
        // Any other spelling, even lower case, becomes Unknown.
        assertEquals("{\"gender\":\"Unknown\"}", read("{\"gender\":\"female\"}"));
    }

    @Test
    public void wholeNumberCoordinatesKeepTheLocation() {
        // A location with no consentFlag gets a consentFlag of 0.
        assertEquals("{\"consentFlag\":0,\"location\":{\"provider\":\"gps\",\"latitude\":48,\"longitude\":2}}",
                read("{\"location\":{\"provider\":\"gps\",\"latitude\":48,\"longitude\":2}}"));
    }

    @Test
    public void malformedJsonStillGivesAPreference() {
        // Truncated JSON gives an empty preference instead of an exception.
        assertEquals("{}", read("{\"age\":"));
    }

    @Test
    public void thePreferenceModulesJsonReachesTheSdkWithALoad() {
        host.startSdk("app");
        BluestackPreference preferences = host.module("BluestackPreference");
        preferences.setAge(30);
        preferences.setLocation("{\"provider\":\"gps\",\"latitude\":48,\"longitude\":2}", 1);
        String json = preferences.getMNGPreferenceJSONObj();
        BluestackInterstitialAdManager ads = host.module("BluestackInterstitialAdManager");
        // With true the interstitial shows on load; the shown ad's description carries the
        // targeting JSON the SDK received.
        ads.loadAd(JobsTest.PLACEMENT, true, json);
        host.idle();
        assertEquals("Ad for " + JobsTest.PLACEMENT + " targeted at " + json, host.shownAd().getContentDescription());
    }

    @Test
    public void theHostsDestroyReleasesThePreference() {
        BluestackPreference preferences = host.module("BluestackPreference");
        preferences.setAge(30);
        host.reactContext.onHostDestroy();
        // After the destroy the module holds no preference, so it gives "{}".
        assertEquals("{}", preferences.getMNGPreferenceJSONObj());
    }
}
