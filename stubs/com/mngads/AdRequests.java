// Stand-in for the ad SDK (com.mngads), not the real SDK: what its banner, interstitial and rewarded
// ad objects share. No ad server is asked: a request is answered later on the main thread, as a
// network SDK answers, from what it was given.
package com.mngads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.mngads.exceptions.MAdvertiseException;
import com.mngads.util.MNGPreference;

import java.util.function.Consumer;

abstract class AdRequests {
    static final int ERROR_NOT_INITIALIZED = 1;
    static final int ERROR_NO_PLACEMENT = 2;
    static final int ERROR_NO_AD = 3;

    final Context context;
    String placementId;
    private boolean busy;
    /** Raised by release: what was asked before it is never answered. */
    private int generation;

    AdRequests(Context context) {
        this.context = context;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /** True while a request waits for its answer. */
    public boolean isBusy() {
        return busy;
    }

    MAdvertiseException loadError() {
        if (!MNGAdsFactory.isInitialized()) {
            return new MAdvertiseException("SDK is not initialized", ERROR_NOT_INITIALIZED);
        }
        if (placementId == null || placementId.isEmpty()) {
            return new MAdvertiseException("Placement id is empty", ERROR_NO_PLACEMENT);
        }
        return null;
    }

    /** Answers on the main thread: served, or failed with the error when there is one. */
    void request(MAdvertiseException error, Runnable served, Consumer<MAdvertiseException> failed) {
        busy = true;
        Runnable answer = current(() -> {
            busy = false;
            if (MNGAdsFactory.isDebugModeEnabled()) {
                Log.d("MNGAdsFactory", placementId + ": " + (error == null ? "served" : error.getMessage()));
            }
            if (error == null) {
                served.run();
            } else {
                failed.accept(error);
            }
        });
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** The ad that a placement serves for this targeting: a plain view in one colour. */
    View adView(MNGPreference preference, int color, Runnable clicked) {
        View ad = new View(context);
        ad.setBackgroundColor(color);
        ad.setContentDescription("Ad for " + placementId + " targeted at "
                + (preference == null ? "{}" : preference.getJson(context)));
        ad.setOnClickListener(v -> clicked.run());
        return ad;
    }

    /** Shows a full-screen ad in a dialog on the Activity that this object was made with. */
    void show(View ad, Runnable shown, Runnable dismissed) {
        Dialog dialog = new Dialog(context);
        dialog.setOwnerActivity((Activity) context);
        dialog.setContentView(ad);
        Runnable onShown = current(shown);
        Runnable onDismissed = current(dismissed);
        dialog.setOnShowListener(d -> onShown.run());
        dialog.setOnDismissListener(d -> onDismissed.run());
        dialog.show();
    }

    /** Drops what is pending: no answer reaches the listeners that release clears. */
    void release() {
        generation++;
        busy = false;
    }

    private Runnable current(Runnable callback) {
        int sent = generation;
        return () -> {
            if (sent == generation) {
                callback.run();
            }
        };
    }
}
