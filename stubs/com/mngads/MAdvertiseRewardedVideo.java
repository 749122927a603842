// Stand-in for the ad SDK (com.mngads), not the real SDK: a rewarded video is a plain view in a dialog
// that earns its reward when the user closes it. It answers later on the main thread.
package com.mngads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.mngads.listener.MAdvertiseRewardedVideoListener;
import com.mngads.models.MAdvertiseVideoReward;
import com.mngads.util.MNGPreference;

public class MAdvertiseRewardedVideo extends AdRequests {
    /** What every video of this stand-in earns. */
    private static final String REWARD_TYPE = "coins";
    private static final double REWARD_AMOUNT = 10;

    private MAdvertiseRewardedVideoListener listener;
    private View video;

    public MAdvertiseRewardedVideo(Activity activity) {
        super(activity);
    }

    public void setRewardedVideoListener(MAdvertiseRewardedVideoListener listener) {
        this.listener = listener;
    }

    public void loadRewardedVideo(MNGPreference preference) {
        request(loadError(), () -> {
            video = adView(preference, Color.rgb(0xfb, 0x8c, 0x00), () -> listener.onRewardedVideoClicked());
            listener.onRewardedVideoLoaded();
        }, e -> listener.onRewardedVideoError(e));
    }

    /** True from the video's load until it is shown. */
    public boolean isRewardedVideoReady() {
        return video != null;
    }

    public void showRewardedVideo() {
        if (video != null) {
            show(video, () -> listener.onRewardedVideoAppeared(), () -> {
                listener.onUserRewardEarned(new MAdvertiseVideoReward(REWARD_TYPE, REWARD_AMOUNT));
                listener.onRewardedVideoClosed();
            });
            video = null;
        }
    }

    /** Drops the video and the listener, and what is still pending. */
    public void releaseMemory() {
        release();
        video = null;
        listener = null;
    }
}
