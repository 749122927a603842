// Stand-in for the ad SDK (com.mngads), not the real SDK: hears a rewarded video's load and display.
package com.mngads.listener;

import com.mngads.models.MAdvertiseVideoReward;

public interface MAdvertiseRewardedVideoListener {
    void onRewardedVideoLoaded();

    void onRewardedVideoError(Exception exception);

    void onRewardedVideoClosed();

    void onRewardedVideoAppeared();

    void onUserRewardEarned(MAdvertiseVideoReward reward);

    void onRewardedVideoClicked();
}
