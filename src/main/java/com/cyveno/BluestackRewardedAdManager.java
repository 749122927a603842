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
import com.mngads.MAdvertiseRewardedVideo;
import com.mngads.exceptions.MAdvertiseException;
import com.mngads.listener.MAdvertiseRewardedVideoListener;
import com.mngads.models.MAdvertiseVideoReward;
import com.mngads.util.MNGPreference;
import com.cyveno.common.BluestackAdsCommon;
import com.cyveno.common.ReactNativeModule;

/**
 * Blue Stack Rewarded Ad Module
 * <p>
 * Communication Bridge between JavaScript and Native Code.
 * Activate this module if you intend to display a Rewarded Ad in your React Native app.
 * This is a Native Module (bridge) written in java.
 */

public class BluestackRewardedAdManager extends ReactNativeModule implements LifecycleEventListener,
        MAdvertiseRewardedVideoListener {

    private static final String TAG = "BluestackRewardedAdManager Bridge";
    private static final String REACT_CLASS = "BluestackRewardedAdManager";


    private static final String EVENT_LOADED_AD = "onAdLoaded";
    private static final String EVENT_DISAPPEAR_AD = "onAdDismissed";
    private static final String EVENT_DID_SHOWN_AD = "onAdDisplayed";
    private static final String EVENT_AD_CLICKED   = "onAdClicked";
    private static final String EVENT_REWARD_EARNED = "onRewardEarned";

    private static final String EVENT_REWARD_TYPE_KEY = "rewardType";
    private static final String EVENT_REWARD_AMOUNT_KEY = "rewardAmount";

    private static final String EVENT_AD_ERROR = "onAdFailedError";
    private static final String EVENT_AD_MESSAGE_ERROR_KEY = "errorMessage";

    /**
     * Every event is emitted under EVENT_NAME. This key tells JavaScript which callback fired.
     */
    private static final String EVENT_KEY = "rewardedEvent";
    private static final String EVENT_NAME = "RewardedAdEvent";

    private MAdvertiseRewardedVideo rewardedAdsFactory;
    private MNGPreference mMNGPreference;

    public BluestackRewardedAdManager(ReactApplicationContext reactContext) {
        super(reactContext, TAG);
        reactContext.addLifecycleEventListener(this);
    }

    /**
     * Load the ad according the specific placementId set by the developer and load
     * @param placementId Placement id to load the correspond ad.
     * @param autoDisplay Boolean value to inform if Ad should be automatically displayed after load completion.
     * @param jsonPreference Preference as JSON, passed to the ad request.
     */
    @ReactMethod
    public void loadAd(String placementId, boolean autoDisplay, String jsonPreference) {
        final Activity currentActivity = getActivity();
        if (currentActivity == null) {
            Log.d(TAG, "Load Rewarded attempted but the current Activity was null.");
            return;
        }

        // Built once and bound to the Activity current at first load. Later loads reuse it with
        // the new placement and listener until onHostDestroy releases it.
        if (rewardedAdsFactory == null) {
            rewardedAdsFactory = new MAdvertiseRewardedVideo(currentActivity);
        }
        rewardedAdsFactory.setPlacementId(placementId);
        rewardedAdsFactory.setRewardedVideoListener(this);

        // The preference is rebuilt from JSON on every load.
        mMNGPreference = BluestackAdsCommon.getMNGPreference(jsonPreference, this.getApplicationContext());
        try {
            // The SDK load is posted to the UI thread. The lambda reads mMNGPreference when it
            // runs, so two quick loads may both use the later preference.
            currentActivity.runOnUiThread(() -> rewardedAdsFactory.loadRewardedVideo(mMNGPreference));
        } catch (Exception e) {
            Log.d(TAG, "Load Rewarded failed with exception: " + e.toString());
        }
    }

    /**
     * Method to display the ad.
     * If it is not loaded, then it calls the callback Error.
     */
    @ReactMethod
    public void displayAd() {
        // Showing requires a ready video. Otherwise JavaScript receives onAdFailedError instead of
        // an exception.
        if(rewardedAdsFactory != null && rewardedAdsFactory.isRewardedVideoReady()){
            try {
                final Activity currentActivity = getActivity();
                if (currentActivity == null) {
                    Log.d(TAG, "display Rewarded attempted but the current Activity was null.");
                    return;
                }
                currentActivity.runOnUiThread(() -> rewardedAdsFactory.showRewardedVideo());
            } catch (Exception e) {
                Log.d(TAG, "display Rewarded failed with exception: " + e.toString());
            }
        }else{
            WritableMap params = Arguments.createMap();
            params.putString(EVENT_KEY, EVENT_AD_ERROR);
            params.putString(EVENT_AD_MESSAGE_ERROR_KEY,"Rewarded Ad is not loaded");
            sendEvent(getContext(), params);
        }
    }

    /**
     * Rewarded Event Callbacks
     * This is a Set of functions which implements the MAdvertiseRewardedVideoListener methods.
     * The purpose is to provide intermediate callback transparency to Javascript side.
     * Notice: These callbacks are not controlled by user, but the SDK. Their purpose is to inform what
     * is being executed.
     **/

    /**
     * This method is called, when Rewarded Ad is loaded and ready to be displayed.
     */
    @Override
    public void onRewardedVideoLoaded() {
        WritableMap params = Arguments.createMap();
        params.putString(EVENT_KEY, EVENT_LOADED_AD);

        sendEvent(getContext(), params);

    }

    /**
     * This method is called, when Rewarded Ad is unable to load.
     */
    @Override
    public void onRewardedVideoError(Exception exception) {
        Log.d(TAG, "RewardedVideoError: " + exception.getMessage());

       // Assumes the SDK always reports an MAdvertiseException. Any other type throws
       // ClassCastException here, and no event is sent.
       MAdvertiseException newException = (MAdvertiseException) exception;
        WritableMap params = Arguments.createMap();
        params.putString(EVENT_KEY, EVENT_AD_ERROR);
        params.putString(EVENT_AD_MESSAGE_ERROR_KEY,"onRewardedVideoError: error code = " + newException.getErrorCode() + ", message = " + newException.getMessage());

        sendEvent(getContext(), params);
    }

    /**
     * This method is called, when Rewarded Ad is closed.
     */
    @Override
    public void onRewardedVideoClosed() {
        WritableMap params = Arguments.createMap();
        params.putString(EVENT_KEY, EVENT_DISAPPEAR_AD);

        sendEvent(getContext(), params);
    }

    /**
     * This method is called, when Rewarded Ad is displayed in App's UI. It is triggered after
     * displayAd is called.
     */
    @Override
    public void onRewardedVideoAppeared() {
        WritableMap params = Arguments.createMap();
        params.putString(EVENT_KEY, EVENT_DID_SHOWN_AD);
        sendEvent(getContext(), params);
    }

    /**
     * This method is called, when the user has earned the reward.
     */
    @Override
    public void onUserRewardEarned(MAdvertiseVideoReward mAdvertiseVideoReward) {
        WritableMap params = Arguments.createMap();
        params.putString(EVENT_KEY, EVENT_REWARD_EARNED);
        // The reward type is passed as a string and the amount as a double.
        params.putString(EVENT_REWARD_TYPE_KEY,mAdvertiseVideoReward.getType());
        params.putDouble(EVENT_REWARD_AMOUNT_KEY, mAdvertiseVideoReward.getAmount());

        sendEvent(getContext(), params);
    }

    /**
     * This method is called, when Rewarded Ad is clicked.
     */
    @Override
    public void onRewardedVideoClicked() {
        WritableMap params = Arguments.createMap();
        params.putString(EVENT_KEY, EVENT_AD_CLICKED);
        sendEvent(getContext(), params);
    }


    @Override
    public @NonNull
    String getName() {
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
        // After release the field is cleared, so the next loadAd builds a fresh instance for the
        // then-current Activity.
        if (rewardedAdsFactory != null) {
            rewardedAdsFactory.releaseMemory();
            rewardedAdsFactory = null;
        }
    }

    // Method for sending JavaScript events to execute any Rewarded specific method.
    private void sendEvent(ReactContext reactContext, @Nullable WritableMap params) {
        // JavaScript subscribes to "RewardedAdEvent" through the device event emitter and switches
        // on the rewardedEvent value.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(EVENT_NAME, params);
    }

    @ReactMethod
    public void addListener(String eventName) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        // Keep: Required for RN built in Event Emitter Calls.
    }
}
