/*
 * Bridges a React Native component to a native banner ad: each instance is a FrameLayout whose
 * only child, at index 0, is a BluestackBannerView, and every method reaches the banner through
 * getBannerView. Prop setters store values on the banner and most of them raise its propsChanged
 * flag. After each prop batch, onAfterUpdateTransaction decides whether to load or create the ad
 * and then clears that flag. A self-reposting Choreographer callback sizes and places the banner
 * on each frame. Commands arrive by name in receiveCommand, and banner events are exported as
 * direct events.
 */
package com.cyveno;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.annotations.ReactPropGroup;

import java.util.Map;

/**
 * This ViewManager renders native Banner ad views into React Components.
 * Each view is a {@link FrameLayout} holding one {@link BluestackBannerView}, configured
 * through the props placementId, preference, width, height, shouldLoadNow and shouldLoadWhenReady.
 */

public class BluestackModuleViewManager extends SimpleViewManager<FrameLayout> {

    private static final String TAG = "BluestackModuleViewManager Bridge";
    /**
     * Name under which JavaScript requires this component; getName returns it.
     */
    private static final String REACT_CLASS = "BluestackModuleView";

    public final int COMMAND_CREATE_ID = 1;
    /**
     * Although these fields are not static, each is final and initialized with a literal, so it is
     * a compile-time constant and can serve as a case label in receiveCommand; the integer IDs are
     * only published through getCommandsMap.
     */
    public final String COMMAND_CREATE_NAME = "create";

    public final int COMMAND_DESTROY_ID = 2;
    public final String COMMAND_DESTROY_NAME = "destroy";

    public final int COMMAND_REFRESH_ID = 3;
    public final String COMMAND_REFRESH_NAME = "refresh";

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }


    /**
     * Relies on the banner being child 0, as createViewInstance adds it first and nothing else is
     * added here; the cast fails if some other view sits there.
     */
    private BluestackBannerView getBannerView(FrameLayout frameLayout) {
      return  (BluestackBannerView)  frameLayout.getChildAt(0);
    }

    @NonNull
    @Override
    public FrameLayout createViewInstance(@NonNull ThemedReactContext reactContext) {
        FrameLayout frameLayout = new FrameLayout(reactContext);
        final BluestackBannerView view = new BluestackBannerView(reactContext);
        // MATCH_PARENT and CENTER are only initial parameters, because manuallyLayoutChildren
        // later imposes an exact pixel size and places the banner at the origin.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(view, layoutParams);
        // The frame loop starts at creation, before any width or height prop has reached the
        // banner.
        setupLayout(view);
        return frameLayout;
    }

    /**
     * An unmounted banner is released as at the host's destroy, which also ends its layout.
     */
    @Override
    public void onDropViewInstance(@NonNull FrameLayout view) {
        super.onDropViewInstance(view);
        getBannerView(view).onHostDestroy();
    }

    /**
     * Converts using the display density, and the cast drops any fraction; for example, 320 dp at
     * density 2.0 gives 640 px, and 50.3 px would become 50.
     */
    public static int dpToPx(float dp, Context context){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * <p>Properly handles layout of underlying native view on Android.</p>
     *
     * <p>
     * Without this, the application will throw errors during auto layout.
     * </p>
     *
     * @param view the {@link BluestackBannerView} that requires layout adjustment
     */
    private void setupLayout(final BluestackBannerView view) {
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                manuallyLayoutChildren(view);
                view.getViewTreeObserver().dispatchOnGlobalLayout();
                // The callback re-posts itself, so the measure and layout run on every frame, not
                // only once, until the banner is released.
                if (!view.isReleased()) {
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        });
    }


    public void manuallyLayoutChildren(BluestackBannerView mBanner) {

        // The ad size is read again on every call, so a new width or height prop takes effect on
        // the next frame.
        int width = dpToPx(mBanner.getAdWidth(), mBanner.getContext());
        int height = dpToPx(mBanner.getAdHeight(), mBanner.getContext());
        // EXACTLY specs force the ad size whatever the parent offers; for example, 320 by 50 dp at
        // density 3.0 measures to 960 by 150 px.
        mBanner.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

        // Placing the banner at (0, 0) within the FrameLayout bypasses the CENTER gravity set in
        // createViewInstance.
        mBanner.layout(0, 0, width, height);
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each event name maps to a registrationName equal to itself, so the JavaScript handler
        // prop carries the same string as the native event.
        return  MapBuilder.of(
                BluestackBannerView.Events.EVENT_LOAD_BANNER.toString(),
                MapBuilder.of("registrationName", BluestackBannerView.Events.EVENT_LOAD_BANNER.toString()),
                BluestackBannerView.Events.EVENT_FAIL_TO_LOAD.toString(),
                MapBuilder.of("registrationName", BluestackBannerView.Events.EVENT_FAIL_TO_LOAD.toString()),
                BluestackBannerView.Events.EVENT_REFRESHED_BANNER.toString(),
                MapBuilder.of("registrationName", BluestackBannerView.Events.EVENT_REFRESHED_BANNER.toString()),
                BluestackBannerView.Events.EVENT_FAIL_TO_REFRESH.toString(),
                MapBuilder.of("registrationName", BluestackBannerView.Events.EVENT_FAIL_TO_REFRESH.toString()),
                BluestackBannerView.Events.EVENT_AD_CLICKED.toString(),
                MapBuilder.of("registrationName", BluestackBannerView.Events.EVENT_AD_CLICKED.toString()),
                BluestackBannerView.Events.EVENT_AD_LOAD_CALLED.toString(),
                MapBuilder.of("registrationName", BluestackBannerView.Events.EVENT_AD_LOAD_CALLED.toString())
        );
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                COMMAND_CREATE_NAME,
                COMMAND_CREATE_ID,
                COMMAND_DESTROY_NAME,
                COMMAND_DESTROY_ID,
                COMMAND_REFRESH_NAME,
                COMMAND_REFRESH_ID
        );
    }

    @Override
    public void receiveCommand(@NonNull FrameLayout root, String commandId, @Nullable ReadableArray args) {
        // The base handler runs before the named cases below.
        super.receiveCommand(root, commandId, args);
        switch (commandId) {
            case COMMAND_CREATE_NAME:
                if (args != null) {
                    // "create" expects the preference string at index 0, stores it and loads the
                    // banner with it; with null args it is ignored.
                    String pref = args.getString(0);
                    Log.d(TAG, "BluestackModuleView Banner pref: " + pref);
                    getBannerView(root).setPreference(pref);
                    getBannerView(root).create(pref);
                }
                break;
            case COMMAND_DESTROY_NAME:
                // destroy ignores args, so it acts even when they are null.
                getBannerView(root).destroy();
                break;
            case COMMAND_REFRESH_NAME:
                if (args != null) {
                    // refresh reads a boolean at index 0 and is ignored when args are null.
                    boolean state = args.getBoolean(0);
                    getBannerView(root).refresh(state);
                }
                break;
        }
    }

    @Override
    public void onAfterUpdateTransaction(@NonNull FrameLayout root) {
        super.onAfterUpdateTransaction(root);
        // All three values are read before acting, so the decision uses the state left by the
        // whole batch of prop setters.
        boolean shouldLoadNow = getBannerView(root).getShouldLoadNow();
        boolean shouldLoadWhenReady = getBannerView(root).getShouldLoadWhenReady();
        boolean propsChanged = getBannerView(root).getPropsChanged();

        // Load right away when requested; otherwise create the ad view once props have changed.
        if (shouldLoadNow){
            String preference = getBannerView(root).getPreference();
            // shouldLoadNow wins even when both flags are true, and it ignores propsChanged.
            // Nothing here resets it, so every later prop batch loads again while it stays true.
            getBannerView(root).loadBannerAd(preference);

        } else if (shouldLoadWhenReady && propsChanged){
            // Runs only when shouldLoadWhenReady is true and a prop setter marked a change in this
            // batch.
            getBannerView(root).createAdViewIfCan();
        }



        // Cleared after every batch, so the next createAdViewIfCan call needs a fresh prop change.
        getBannerView(root).setPropsChanged(false);
    }


    /*********************************
     * Setters * Exposure to JavaScript
     **********************************/

    @ReactProp(name = "placementId")
    public void setPlacementId(FrameLayout frameLayout, String placementId) {
        Log.d(TAG, "BluestackModuleViewManager.setPlacementId : " + placementId);
        getBannerView(frameLayout).setPlacementId( placementId);
        // Marking the change lets onAfterUpdateTransaction call createAdViewIfCan when
        // shouldLoadWhenReady is set.
        getBannerView(frameLayout).setPropsChanged(true);

    }

    @ReactProp(name = "preference")
    public void setPreference(FrameLayout frameLayout, String preference) {
        Log.d(TAG, "BluestackModuleViewManager.setPreference : " + preference);
        getBannerView(frameLayout).setPreference( preference);
        getBannerView(frameLayout).setPropsChanged(true);
    }


    @ReactPropGroup(names = {"width", "height"}, customType = "Style")
    public void setStyle(FrameLayout frameLayout, int index, Integer value) {
        // The index follows the order of names: 0 is width and 1 is height. The value is boxed and
        // is passed on unchanged.
        if (index == 0) {
            Log.d(TAG, "setStyle Width DP: " + value);
            getBannerView(frameLayout).setWidth(value);
            getBannerView(frameLayout).setPropsChanged(true);
        }
        if (index == 1) {
            Log.d(TAG, "setStyle Height DP: " + value);
            getBannerView(frameLayout).setHeight(value);
            getBannerView(frameLayout).setPropsChanged(true);
        }
    }

    @ReactProp(name = "shouldLoadNow")
    public void setShouldLoadNow(FrameLayout frameLayout, boolean shouldLoadNow) {
        Log.d(TAG, "BluestackModuleViewManager.setShouldLoadNow : " + shouldLoadNow);
        // Unlike the other setters, this one leaves propsChanged untouched, because its branch in
        // onAfterUpdateTransaction does not consult the flag.
        getBannerView(frameLayout).setShouldLoadNow( shouldLoadNow);
    }

    @ReactProp(name = "shouldLoadWhenReady")
    public void setShouldLoadWhenReady(FrameLayout frameLayout, boolean shouldLoadWhenReady) {
        Log.d(TAG, "BluestackModuleViewManager.setShouldLoadWhenReady : " + shouldLoadWhenReady);
        getBannerView(frameLayout).setShouldLoadWhenReady( shouldLoadWhenReady);
        // Also marks a change, so turning this on with no other prop change still creates the ad
        // in the same batch.
        getBannerView(frameLayout).setPropsChanged(true);
    }

}
