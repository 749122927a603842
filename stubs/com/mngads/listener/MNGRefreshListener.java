// Stand-in for the ad SDK (com.mngads), not the real SDK: hears how a banner refresh ends.
package com.mngads.listener;

public interface MNGRefreshListener {
    void onRefreshSucceed();

    void onRefreshFailed(Exception e);
}
