// Stand-in for the ad SDK (com.mngads), not the real SDK: hears how initialisation ends.
package com.mngads.listener;

import com.mngads.models.BlueStackInitializationStatus;

public interface MNGAdsSDKFactoryListener {
    void onMNGAdsSDKFactoryDidFinishInitializing();

    void onMNGAdsSDKFactoryDidFailInitialization(Exception e);

    void onMNGAdsSDKFactoryAdapterInitializationStatus(BlueStackInitializationStatus initializationStatus);
}
