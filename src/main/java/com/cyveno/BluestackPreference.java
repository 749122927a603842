/*
 * React Native module that holds one MNGPreference, which JavaScript fills through setters for
 * age, location, language, gender, keyword and content URL. JavaScript reads it back as a JSON
 * string, either synchronously or through a Promise. The module registers itself as a lifecycle
 * listener, and host destroy drops the preference reference.
 */
package com.cyveno;

import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.mngads.util.MNGGender;
import com.mngads.util.MNGPreference;

import org.json.JSONObject;

public class BluestackPreference extends ReactContextBaseJavaModule implements LifecycleEventListener {
    private static final String TAG = "BluestackPreference Bridge";
    private static final String REACT_CLASS = "BluestackPreference";
    /**
     * Shared by every setter and getter; it is created in the constructor.
     */
    private MNGPreference preference;

    private MNGGender mGender = MNGGender.MNGGenderUnknown;

    public BluestackPreference(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addLifecycleEventListener(this);
        if(preference == null){
            preference = new MNGPreference();
        }
    }

    @ReactMethod
    public void setAge(Integer age) {
        preference.setAge(age);
    }

    /**
     * The location argument is a JSON string with provider, latitude and longitude keys, for
     * example {"provider":"gps","latitude":1.5,"longitude":2}.
     */
    @ReactMethod
    public void setLocation(String location, Integer consentFlag) {
        try {
            JSONObject locationJsonObject = new JSONObject(location);
            Location mLocation = new Location(locationJsonObject.get("provider").toString());
            // The Number cast accepts either integer or decimal JSON values. A missing key or a
            // non-numeric value throws, and because that happens before preference.setLocation,
            // the preference keeps its earlier location.
            mLocation.setLatitude(((Number) locationJsonObject.get("latitude")).doubleValue());
            mLocation.setLongitude(((Number) locationJsonObject.get("longitude")).doubleValue());
            Log.d(TAG, "Preference Location: " + mLocation.getLatitude());
            ReactApplicationContext reactContext = this.getReactApplicationContext();
            preference.setLocation(mLocation,consentFlag,reactContext);
        }catch (Exception e){
            Log.d(TAG, "Error converting json to locationJsonObject: "+e.getMessage());
        }
    }

    @ReactMethod
    public void setLanguage(String language) {
        preference.setLanguage(language);
    }

    @ReactMethod
    public void setGender(String gender) {
        // Matching is exact and case-sensitive, so "female" or an empty string maps to
        // MNGGenderUnknown.
        switch (gender){
            case "Female":
                preference.setGender(MNGGender.MNGGenderFemale);
                break;
            case "Male":
                preference.setGender(MNGGender.MNGGenderMale);
                break;
            default:
                preference.setGender(MNGGender.MNGGenderUnknown);
                break;
        }
    }

    public void setGender(MNGGender gender) {
        this.mGender = gender;
    }

    @ReactMethod
    public void setKeyword(String keyword) {
        preference.setKeyword(keyword);
    }

    @ReactMethod
    public void setContentUrl(String contentUrl) {
        preference.setContentUrl(contentUrl);
    }

    /**
     * A blocking synchronous method that returns its string directly to the JavaScript caller. Any
     * exception yields "{}" instead of an error.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getMNGPreferenceJSONObj() {
        try {
            ReactApplicationContext reactContext = this.getReactApplicationContext();
            JSONObject prefJSONObj = preference.getJson(reactContext);
            Log.d(TAG, "Converting Preference to json: " + prefJSONObj.toString());
            return prefJSONObj.toString();
        }catch (Exception e){
            Log.d(TAG, "Error converting Preference to json: "+e.getMessage());
            return "{}";
        }
    }

    /**
     * Resolves with the preference's JSON, as the SDK object itself can't cross the bridge.
     */
    @ReactMethod
    public void getMNGPreference(Promise promise) {
        try {
            promise.resolve(preference.getJson(this.getReactApplicationContext()).toString());
        } catch (Exception e) {
            promise.reject("Error", e);
        }
    }

    @Override
    public @NonNull
    String getName() {
        return REACT_CLASS;
    }

    public void onDestroy() {
        // Only the reference is dropped; nothing else is released here.
        if(preference != null){
            preference = null;
        }
    }

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
        onDestroy();
    }
}
