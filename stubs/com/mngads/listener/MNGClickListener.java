// Stand-in for the ad SDK (com.mngads), not the real SDK: hears clicks on an ad.
package com.mngads.listener;

public interface MNGClickListener {
    void onAdClicked();
}
