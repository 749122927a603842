/*
 * Starts the SDK once and settles every JavaScript promise that asked for it. Each initializeSDK
 * call queues its promise, and only a call made while no initialization is running actually calls
 * MNGAdsFactory.initialize. The finish or fail callback settles every queued promise, clears the
 * queue and resets the in-progress flag, so a later call starts a new round. Adapter status is
 * only logged. Host destroy drops pending promises without settling them.
 */
package com.cyveno;

import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.mngads.MNGAdsFactory;
import com.mngads.listener.MNGAdsSDKFactoryListener;
import com.mngads.models.BlueStackAdapterStatus;
import com.mngads.models.BlueStackInitializationStatus;
import com.cyveno.common.ReactNativeModule;

import java.util.ArrayList;
import java.util.List;

class BluestackManager extends ReactNativeModule implements MNGAdsSDKFactoryListener, LifecycleEventListener {

    private static final String  TAG = "BluestackManager Bridge";
    private static final String CLASS_NAME = "BluestackManager";
    /**
     * The value each promise is resolved with on success.
     */
    private static final int EVENT_INIT_SUCCESS = 1;
    private static final String EVENT_INIT_FAILED = "SDK_FAILED_TO_INIT";

    private List<Promise> promiseList = new ArrayList<>();
    private boolean isInitInProgress = false;

    public BluestackManager(ReactApplicationContext reactContext) {
        super(reactContext,TAG);
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    @NonNull
    public String getName() {
        return CLASS_NAME;
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @ReactMethod
    public void initializeSDK(String appId, boolean EnableDebug, Promise p) {
       // Queued before the check so callers arriving mid-initialization share its outcome. For
       // example, two calls before completion start one initialization and both resolve with 1.
       // The app id and debug flag of the second call are ignored.
       promiseList.add(p);
        if (!isInitInProgress) {
            Log.d(TAG, "Native BluestackManager initializeSDK" );
            MNGAdsFactory.setDebugModeEnabled(EnableDebug);
            MNGAdsFactory.setMNGAdsSDKFactoryListener(this);
            MNGAdsFactory.initialize(getContext(), appId);
            isInitInProgress=true;
        }

    }

    @Override
    public void onMNGAdsSDKFactoryDidFinishInitializing() {
        Log.d(TAG,"onMNGAdsSDKFactoryDidFinishInitializing");
        isInitInProgress = false;
        for (Promise p : promiseList) {
            p.resolve(EVENT_INIT_SUCCESS);
        }
       promiseList.clear();
    }

    @Override
    public void onMNGAdsSDKFactoryDidFailInitialization(Exception e) {
        Log.d(TAG,"onMNGAdsSDKFactoryDidFailInitialization");
        isInitInProgress = false;
        for (Promise p : promiseList) {
            // Every waiting caller gets the same code, SDK_FAILED_TO_INIT, plus the SDK's message.
            p.reject(EVENT_INIT_FAILED, e.getMessage());
        }
        promiseList.clear();
    }

    @Override
    public void onMNGAdsSDKFactoryAdapterInitializationStatus(BlueStackInitializationStatus initializationStatus) {
        Log.d(TAG, "onMNGAdsSDKFactoryAdapterInitializationStatus");
        List<BlueStackAdapterStatus> adapterStatusList = initializationStatus.getAdapterStatus();
        Log.d(TAG, "BlueStack Adapters Initialization Status: ");
        for (BlueStackAdapterStatus adapterStatus : adapterStatusList) {
            Log.d(TAG, " Provider: " + adapterStatus.getProvider()
                    + ", Description: " + adapterStatus.getDescriptionStatus()
                    + ", State: " + adapterStatus.getState());
        }
    }

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
        // Pending promises are discarded here and never resolved or rejected.
        promiseList.clear();
    }
}
