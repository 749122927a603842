// Stand-in for the ad SDK (com.mngads), not the real SDK: hears how a banner load ends.
package com.mngads.listener;

import android.view.View;

import com.mngads.util.MNGFrame;

public interface MNGBannerListener {
    void bannerDidLoad(View adView, int preferredHeight);

    void bannerDidFail(Exception e);

    void bannerResize(MNGFrame frame);
}
