// Stand-in for the ad SDK (com.mngads), not the real SDK: the adapters' start-up report.
package com.mngads.models;

import java.util.List;

public class BlueStackInitializationStatus {
    private final List<BlueStackAdapterStatus> adapterStatus;

    public BlueStackInitializationStatus(List<BlueStackAdapterStatus> adapterStatus) {
        this.adapterStatus = adapterStatus;
    }

    public List<BlueStackAdapterStatus> getAdapterStatus() {
        return adapterStatus;
    }
}
