/*
 * Hosts a banner ad from MNGAdsFactory inside a React Native view and reports its life cycle to
 * JavaScript. Props fill in the placement, preference and size, and createAdViewIfCan starts a
 * load once all of them are valid and no ad view is held. SDK callbacks for loading, refreshing
 * and clicks become events sent against the parent view's id. A successful load swaps in the ad
 * view and starts a per-frame callback that measures and lays the view out at the ad size. That
 * callback keeps going until onHostDestroy releases the factory.
 */
package com.cyveno;

import android.util.Log;
import android.view.Choreographer;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.mngads.MNGAdsFactory;
import com.mngads.exceptions.MAdvertiseException;
import com.mngads.listener.MNGBannerListener;
import com.mngads.listener.MNGClickListener;
import com.mngads.listener.MNGRefreshListener;
import com.mngads.util.MNGFrame;
import com.mngads.util.MNGPreference;
import com.cyveno.common.BluestackAdsCommon;

public class BluestackBannerView extends RelativeLayout
  implements LifecycleEventListener, MNGBannerListener, MNGRefreshListener, MNGClickListener {

  private static final String TAG = "BluestackBannerView Bridge";
  private final ReactContext mContext;
  /**
   * The currently shown ad view. Null means none is held, which is what lets createAdViewIfCan
   * start a load; bannerDidFail and onHostDestroy set it back to null.
   */
  private View myAdView;

  private String mPlacementId;

  /**
   * -1 marks a size that has not been set. createAdViewIfCan accepts a width of 0 or more but
   * needs a height above 0, and bannerDidLoad overwrites the height with the ad's preferred
   * height.
   */
  private int mWidthDP = -1;
  private int mHeightDP = -1;
  private boolean mShouldLoadNow;
  private boolean mShouldLoadWhenReady;
  private boolean propsChanged;
  private String mPreference;

  private final RCTEventEmitter mEventEmitter;
  /**
   * Not final because onHostDestroy nulls it, and isReleased treats that null as the release
   * marker.
   */
  private MNGAdsFactory mMNGAdsBannerAdsFactory;

  public BluestackBannerView(ThemedReactContext context) {
    super(context);
    mContext = context;
    // Registering here is what makes onHostDestroy run when the host is destroyed.
    mContext.addLifecycleEventListener(this);
    mEventEmitter = mContext.getJSModule(RCTEventEmitter.class);
    mMNGAdsBannerAdsFactory = new MNGAdsFactory(mContext);
  }

  /**
   * Events are addressed to the parent's id. The catch returns -1 when there is no parent or the
   * parent is not a View.
   */
  private int getParentId() {
    try {
      return ((View) getParent()).getId();
    } catch (Exception ex) {
      return -1;
    }
  }

  public void setPlacementId(String placementId) {
    mPlacementId = placementId;
    Log.d(TAG,"setPlacementId : "+ mPlacementId);
  }
  public String getPlacementId() {
    return mPlacementId;
  }

  public void setPreference(String preference) {
    mPreference = preference;
  }
  public String getPreference() {
    return mPreference;
  }

  public void setWidth(int width) {
    mWidthDP = width;
  }
  public void setHeight(int height) {
    mHeightDP = height;
  }
  public void setShouldLoadNow(boolean shouldLoadNow) {
    mShouldLoadNow = shouldLoadNow;
  }
  public boolean getShouldLoadNow() {
    return mShouldLoadNow;
  }
  public void setShouldLoadWhenReady(boolean shouldLoadWhenReady) {
    mShouldLoadWhenReady = shouldLoadWhenReady;
  }
  public boolean getShouldLoadWhenReady() {
    return mShouldLoadWhenReady;
  }

  public void onHostResume() {
  }

  public void onHostPause() {
  }

  /**
   * The null check makes a second call do nothing. Nulling the factory makes isReleased true,
   * which ends the frame loop started by setupLayout.
   */
  public void onHostDestroy() {
    Log.d(TAG, "onHostDestroy");
    if (mMNGAdsBannerAdsFactory != null) {
      removeAllViews();
      mMNGAdsBannerAdsFactory.releaseMemory();
      mMNGAdsBannerAdsFactory = null;
      myAdView = null;
    }
  }

  /**
   * True once onHostDestroy has released the factory; the layout callbacks stop then.
   */
  public boolean isReleased() {
    return mMNGAdsBannerAdsFactory == null;
  }

  public void createAdViewIfCan() {
    // For example, width 0 with height 50 starts a load, but width 320 with height 0 or -1 does
    // not, and neither does any call while an ad view is held.
    if (myAdView == null && mPlacementId != null && mPreference != null && mWidthDP > -1 && mHeightDP > 0) {
     loadBannerAd(mPreference);
    }
  }

  public void setPropsChanged(boolean changed) {
    propsChanged = changed;
  }
  public boolean getPropsChanged() {
    return propsChanged;
  }


  public void loadBannerAd(String preference) {
    // Sent before any check, so JavaScript sees onAdLoadCalled even when the load fails right away
    // below.
    mEventEmitter.receiveEvent(getParentId(), Events.EVENT_AD_LOAD_CALLED.toString(), null);
    if (!MNGAdsFactory.isInitialized()) {
      MAdvertiseException e = new MAdvertiseException("SDK is not initialized");
      bannerDidFail(e);
      return;
    }
    // A null factory (after onHostDestroy) and a busy factory both end in the busy failure below.
    if (mMNGAdsBannerAdsFactory != null && !mMNGAdsBannerAdsFactory.isBusy()) {

      mMNGAdsBannerAdsFactory.setPlacementId(mPlacementId);
      // The listeners are set again on every load so the SDK's callbacks reach this view.
      mMNGAdsBannerAdsFactory.setBannerListener(this);
      mMNGAdsBannerAdsFactory.setRefreshListener(this);
      mMNGAdsBannerAdsFactory.setClickListener(this);
      MNGPreference mMNGPreference = BluestackAdsCommon.getMNGPreference(preference, mContext);
      Log.d(TAG,"mMNGAdsBannerAdsFactory.loadBanner");
      // A null preference falls back to the overload without targeting data.
      if (mMNGPreference != null) {
        mMNGAdsBannerAdsFactory.loadBanner(new MNGFrame(mWidthDP, mHeightDP), mMNGPreference);
      } else {
        mMNGAdsBannerAdsFactory.loadBanner(new MNGFrame(mWidthDP, mHeightDP));
      }
      return;
    }
    MAdvertiseException adError = new MAdvertiseException("SDK is busy processing a request");
    bannerDidFail(adError);
  }

  @Override
  public void bannerDidLoad(View adView, int preferredHeight) {
    Log.d(TAG,"Banner did load preferred Height "+preferredHeight+"dp");
    removeAllViews();
    myAdView = adView;
    // The ad's own height replaces the requested one for layout. For example, a request for 50
    // with preferred height 90 is laid out 90dp tall and reports size 90.
    mHeightDP = preferredHeight;
    addView(myAdView);
    // Each successful load posts a frame callback through setupLayout.
    setupLayout(this);
    WritableMap event = Arguments.createMap();
    event.putInt("size", preferredHeight);
    mEventEmitter.receiveEvent(getParentId(), Events.EVENT_LOAD_BANNER.toString(), event);
  }

  /**
   * The callback re-posts itself, so measure and layout run again on every frame until the view is
   * released.
   */
  private void setupLayout(BluestackBannerView bluestackBannerView) {
    Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
      @Override
      public void doFrame(long frameTimeNanos) {
        manuallyLayoutChildren(bluestackBannerView);
        // Lets global-layout listeners react to the manual layout just done.
        bluestackBannerView.getViewTreeObserver().dispatchOnGlobalLayout();
        if (!bluestackBannerView.isReleased()) {
          Choreographer.getInstance().postFrameCallback(this);
        }
      }
    });
  }

  /**
   Layout all the children of a given view
   @param view - view we are trying to layout
   */
  public void manuallyLayoutChildren(BluestackBannerView view) {
    // Width and height are stored in dp and converted here. EXACTLY specs force that size whatever
    // the parent would offer.
    int width = BluestackModuleViewManager.dpToPx(view.getAdWidth(), view.getContext());
    int height = BluestackModuleViewManager.dpToPx(view.getAdHeight(), view.getContext());

    view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    view.layout(0, 0, width, height);
  }

  @Override
  public void bannerDidFail(Exception e) {
    WritableMap event = Arguments.createMap();
    MAdvertiseException adException = (MAdvertiseException) e;
    Log.e(TAG,"Banner did fail : "+adException.getMessage()+" error code = "+adException.getErrorCode());
    event.putString("message", adException.getMessage());
    event.putInt("code",adException.getErrorCode());
    mEventEmitter.receiveEvent(getParentId(), Events.EVENT_FAIL_TO_LOAD.toString(), event);
    myAdView = null;
  }

  @Override
  public void bannerResize(MNGFrame frame) {
  }

  @Override
  public void onRefreshSucceed() {
    Log.d(TAG,"on refresh succeed");
    mEventEmitter.receiveEvent(getParentId(), Events.EVENT_REFRESHED_BANNER.toString(), null);
  }

  @Override
  public void onRefreshFailed(Exception e) {
    WritableMap event = Arguments.createMap();
    MAdvertiseException adException = (MAdvertiseException) e;
    Log.e(TAG,"on refresh failed : "+adException.getMessage()+" error code = "+adException.getErrorCode());
    event.putString("message", adException.getMessage());
    event.putInt("code", adException.getErrorCode());
    mEventEmitter.receiveEvent(getParentId(), Events.EVENT_FAIL_TO_REFRESH.toString(), event);
  }

  @Override
  public void onAdClicked() {
    Log.d(TAG,"on Ad Clicked");
    mEventEmitter.receiveEvent(getParentId(), Events.EVENT_AD_CLICKED.toString(), null);
  }

  public void create(String preference) {
    Log.d(TAG,"create banner");
    // Skipped when there is no factory or it is busy, so no onAdLoadCalled event is sent in that
    // case.
    if (mMNGAdsBannerAdsFactory != null && !mMNGAdsBannerAdsFactory.isBusy()) {
      loadBannerAd(preference);
    }
  }

  public void destroy() {
    Log.d(TAG,"destroy banner");
    // Unlike onHostDestroy, this keeps the factory reference and the child views, so isReleased
    // stays false.
    if (mMNGAdsBannerAdsFactory != null && !mMNGAdsBannerAdsFactory.isBusy()) {
      mMNGAdsBannerAdsFactory.releaseMemory();
    }
  }

  /**
   * Turns the SDK's automatic refresh on or off. The call is ignored while there is no factory or
   * it is busy.
   */
  public void refresh(boolean allow) {
    Log.d(TAG,"refresh enable: "+ allow);
    if (mMNGAdsBannerAdsFactory != null && !mMNGAdsBannerAdsFactory.isBusy()) {
      mMNGAdsBannerAdsFactory.toggleRefresh(allow);
    }
  }

  public int getAdWidth(){
    return mWidthDP;
  }

  public int getAdHeight(){
    return mHeightDP;
  }

  /**
   * toString returns the JavaScript event name passed to receiveEvent, not the constant's name.
   */
  public enum Events {
    EVENT_LOAD_BANNER("onAdLoaded"),
    EVENT_FAIL_TO_LOAD("onAdFailedToLoad"),
    EVENT_REFRESHED_BANNER("onAdRefreshed"),
    EVENT_FAIL_TO_REFRESH("onAdFailedToRefresh"),
    EVENT_AD_CLICKED("onAdClicked"),
    EVENT_AD_LOAD_CALLED("onAdLoadCalled");

    private final String mName;

    Events(final String name) {
      mName = name;
    }

    @Override
    public String toString() {
      return mName;
    }
  }
}
