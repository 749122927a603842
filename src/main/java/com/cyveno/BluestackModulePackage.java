/*
 * Registers the bridge with React Native: each call builds fresh instances of four native modules
 * plus one view manager, BluestackModuleViewManager. Every module receives the same application
 * context.
 */
package com.cyveno;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BluestackModulePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(
            ReactApplicationContext reactContext) {
           List<NativeModule> modules = new ArrayList<>();

        modules.add(new BluestackManager(reactContext));
        modules.add(new BluestackInterstitialAdManager(reactContext));
        modules.add(new BluestackRewardedAdManager(reactContext));
        modules.add(new BluestackPreference(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new BluestackModuleViewManager());
    }
}
