// Stand-in for the ad SDK (com.mngads), not the real SDK: how one ad network adapter started.
package com.mngads.models;

public class BlueStackAdapterStatus {
    private final String provider;
    private final String descriptionStatus;
    private final String state;

    public BlueStackAdapterStatus(String provider, String descriptionStatus, String state) {
        this.provider = provider;
        this.descriptionStatus = descriptionStatus;
        this.state = state;
    }

    public String getProvider() {
        return provider;
    }

    public String getDescriptionStatus() {
        return descriptionStatus;
    }

    public String getState() {
        return state;
    }
}
