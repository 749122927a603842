/*
 * Exposes interstitial ads to JavaScript as a React Native module. loadAd lazily builds one
 * MNGAdsFactory from the current Activity and reuses it for later calls until onHostDestroy
 * releases it. SDK callbacks and local errors all go out as one device event,
 * "InterstitialAdEvent", whose map holds the kind under "interstitialEvent" and any error text
 * under "errorMessage". The usual flow is loadAd, wait for onAdLoaded, then displayAd, unless
 * willAutoDisplay lets the SDK show the ad itself.
 */
package com.cyveno;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.mngads.MNGAdsFactory;
import com.mngads.exceptions.MAdvertiseException;
import com.mngads.listener.MNGClickListener;
import com.mngads.listener.MNGInterstitialListener;
import com.mngads.util.MNGPreference;
import com.cyveno.common.BluestackAdsCommon;
import com.cyveno.common.ReactNativeModule;

public class BluestackInterstitialAdManager extends ReactNativeModule implements LifecycleEventListener, MNGInterstitialListener, MNGClickListener {
    private static final String TAG = "BluestackInterstitialAdManager Bridge";

    private static final String REACT_CLASS = "BluestackInterstitialAdManager";

    /**
     * These values go under EVENT_KEY so JavaScript can tell the kinds apart within one event
     * name.
     */
    private static final String EVENT_LOADED_AD = "onAdLoaded";
    private static final String EVENT_DISAPPEAR_AD = "onAdDismissed";
    private static final String EVENT_DID_SHOWN_AD = "onAdDisplayed";
    private static final String EVENT_AD_CLICKED = "onAdClicked";
    private static final String EVENT_AD_ERROR = "onAdFailedError";
    private static final String EVENT_AD_MESSAGE_ERROR_KEY = "errorMessage";

    private static final String EVENT_KEY = "interstitialEvent";
    private static final String EVENT_NAME = "InterstitialAdEvent";

    /**
     * Shared by all calls. It is null before the first load and again after onHostDestroy, when
     * the next loadAd builds a new one.
     */
    private MNGAdsFactory mMNGAdsInterstitialAdsFactory;
    private MNGPreference mMNGPreference;

    public BluestackInterstitialAdManager(ReactApplicationContext context) {
        super(context,TAG);
        context.addLifecycleEventListener(this);
    }

    @ReactMethod
    public void loadAd(String placementId, boolean willAutoDisplay,String preference) {
        Activity activity = getActivity();
        // With no Activity the call returns after logging, and no event reaches JavaScript.
        if (activity == null) {
            Log.d(TAG, "loadInterstitial attempted but the current Activity was null.");
            return;
        }

        if (mMNGAdsInterstitialAdsFactory == null) {
            mMNGAdsInterstitialAdsFactory = new MNGAdsFactory(activity);
        }
        // Placement and listeners are applied on every call, so a reused factory follows the
        // latest placement.
        mMNGAdsInterstitialAdsFactory.setPlacementId(placementId);
        mMNGAdsInterstitialAdsFactory.setClickListener(this);
        mMNGAdsInterstitialAdsFactory.setInterstitialListener(this);

        mMNGPreference=BluestackAdsCommon.getMNGPreference(preference,getApplicationContext());

        try {
            // When called off the UI thread, the load runs later on it, so this catch only sees
            // errors raised while posting it.
            activity.runOnUiThread(() -> mMNGAdsInterstitialAdsFactory.loadInterstitial(mMNGPreference,willAutoDisplay));

        } catch (Exception e) {
            Log.d(TAG, "loadInterstitial failed with exception: " + e.toString());
        }
    }

    @ReactMethod
    public void displayAd() {
        // A missing or not-ready ad becomes an error event. A missing Activity, by contrast, is
        // only logged.
        if (mMNGAdsInterstitialAdsFactory != null && mMNGAdsInterstitialAdsFactory.isInterstitialReady()) {
            try {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> mMNGAdsInterstitialAdsFactory.displayInterstitial());
                } else {
                    Log.d(TAG, "displayInterstitial attempted but the current Activity was null.");
                }
            } catch (Exception e) {
                Log.d(TAG, "displayInterstitial failed with exception: " + e.toString());
            }
        } else {
            WritableMap map = Arguments.createMap();
            map.putString(EVENT_KEY, EVENT_AD_ERROR);
            map.putString(EVENT_AD_MESSAGE_ERROR_KEY,"Interstitial Ad is not loaded");
            sendEvent(getContext(), map);
        }
    }

    @Override
    public void interstitialDidLoad() {
        WritableMap map = Arguments.createMap();
        map.putString(EVENT_KEY, EVENT_LOADED_AD);
        sendEvent(getContext(), map);
    }

    @Override
    public void interstitialDidFail(Exception e) {
        Log.d(TAG, "interstitialDidFail: " + e.getMessage());
        MAdvertiseException adException = (MAdvertiseException) e;
        WritableMap map = Arguments.createMap();
        map.putString(EVENT_KEY, EVENT_AD_ERROR);
        map.putString(EVENT_AD_MESSAGE_ERROR_KEY, "interstitialDidFail: error code= "+adException.getErrorCode()+" message= "+adException.getMessage());
        sendEvent(getContext(), map);
    }

    @Override
    public void interstitialDisappear() {
        WritableMap map = Arguments.createMap();
        map.putString(EVENT_KEY, EVENT_DISAPPEAR_AD);
        sendEvent(getContext(), map);
    }

    @Override
    public void interstitialDidShown() {
        WritableMap map = Arguments.createMap();
        map.putString(EVENT_KEY, EVENT_DID_SHOWN_AD);
        sendEvent(getContext(), map);
    }

    @Override
    public void onAdClicked() {
        WritableMap map = Arguments.createMap();
        map.putString(EVENT_KEY, EVENT_AD_CLICKED);
        sendEvent(getContext(), map);
    }

    @Override
    @NonNull
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
        if (mMNGAdsInterstitialAdsFactory != null) {
            mMNGAdsInterstitialAdsFactory.releaseMemory();
            mMNGAdsInterstitialAdsFactory = null;
        }
    }

    /**
     * Every event from this module leaves through here, always under EVENT_NAME, with the event
     * kind inside params.
     */
    private void sendEvent(ReactContext reactContext,
                           @Nullable WritableMap params) {

        DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter =
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);

        eventEmitter.emit(EVENT_NAME, params);
    }

    /**
     * Intentionally empty. JavaScript's NativeEventEmitter calls this and removeListeners, but
     * events are emitted whether or not listeners are registered.
     */
    @ReactMethod
    public void addListener(String eventName) {

    }

    @ReactMethod
    public void removeListeners(Integer count) {

    }
}
