/*
 * Registers a React Native module under a name chosen by the caller and gives code that depends on
 * IContextManager access to the React, application and activity contexts. A static helper rejects
 * promises with a code and a message.
 */
package com.cyveno.common;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.cyveno.interfaces.IContextManager;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class ReactNativeModule  extends ReactContextBaseJavaModule implements IContextManager {

    private String moduleName;
    /**
     * The name passed here is the one getName reports, so JavaScript finds the module by that
     * name.
     */
    public ReactNativeModule(ReactApplicationContext reactContext, String moduleName)
    {
        super(reactContext);
        this.moduleName  = moduleName;
    }

    public static void rejectPromiseWithCodeAndMessage(Promise promise, String code, String message) {
        WritableMap userInfoMap = Arguments.createMap();
        userInfoMap.putString("code", code);
        userInfoMap.putString("message", message);
        // The rejection carries the code and message directly and again inside the userInfo map.
        promise.reject(code, message, userInfoMap);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public ReactContext getContext() {
        return getReactApplicationContext();
    }

    @Override
    public Context getApplicationContext() {
        return getReactApplicationContext().getApplicationContext();
    }

    @Override
    public Activity getActivity() {
        // Returns null when no activity is currently attached.
        return getCurrentActivity();
    }

    @Nonnull
    @Override
    public String getName() {
        return moduleName;
    }

    @Override
    public Map<String, Object> getConstants() {
        // No constants are exported, and each call returns a new empty map.
        return new HashMap<>();
    }
}
