/*
 * Converts a JSON string of targeting preferences into an MNGPreference for the ad SDK. The single
 * static method reads optional keys one at a time, skips each one that is absent or JSON null, and
 * sets the matching field. consentFlag is read only to pass along with the location. Any parse or
 * cast failure is logged and stops further reading, so the returned object keeps only the fields
 * set before that point.
 */
package com.cyveno.common;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.mngads.util.MNGGender;
import com.mngads.util.MNGPreference;

import org.json.JSONObject;

public class BluestackAdsCommon {

    private static final String TAG = "BluestackAdsCommon";

    /**
     * Never returns null: on malformed input it returns whatever was built so far, which may be an
     * empty preference. The context is passed to setLocation and getJson.
     */
    public static MNGPreference getMNGPreference(String jsonPreference, Context context)
    {
        //Create MNG preferences
        MNGPreference mMNGPreference= new MNGPreference();
        try
        {
            //Constructs a JSONObject from a json string.
            Log.d(TAG,"jsonPreference : "+jsonPreference);

            // A null or non-object string throws JSONException here, before any field is set, so
            // the catch block returns an empty preference.
            JSONObject preferencejsonObject = new JSONObject(jsonPreference);
            // Setting Age
            if (preferencejsonObject.has("age") && !preferencejsonObject.isNull("age")) { // If there is a key called age
                // The cast requires a JSON integer. A value such as 30.5 parses as Double and
                // throws ClassCastException, so the catch block skips gender and every later key.
                Integer age = (Integer) preferencejsonObject.get("age");
                Log.d(TAG,"preferencejsonObject age: "+ age);
                if (age != null) {
                    mMNGPreference.setAge(age);
                }
            }
            // Setting Gender
            if (preferencejsonObject.has("gender") && !preferencejsonObject.isNull("gender")) {
                String gender = (String) preferencejsonObject.get("gender");
                if (gender != null) {

                    // Matching is exact and case-sensitive: "Male" and "Female" map to their
                    // genders, while "male" or any other string becomes unknown.
                    switch (gender)
                    {
                        case "Female" : mMNGPreference.setGender(MNGGender.MNGGenderFemale);
                            break;
                        case "Male" : mMNGPreference.setGender(MNGGender.MNGGenderMale);
                            break;
                        default: mMNGPreference.setGender(MNGGender.MNGGenderUnknown);
                            break;
                    }
                }
            }

            // Setting Language
            if (preferencejsonObject.has("language") && !preferencejsonObject.isNull("language")) { // If there is a key called language
                String language = (String) preferencejsonObject.get("language");
                if (language != null) {
                    mMNGPreference.setLanguage(language);
                }
            }

            // Setting ContentUrl
            if (preferencejsonObject.has("contentUrl") && !preferencejsonObject.isNull("contentUrl")) {
                String contentUrl = (String) preferencejsonObject.get("contentUrl");
                if (contentUrl != null) {
                    mMNGPreference.setContentUrl(contentUrl);
                }
            }

            // Setting Keyword
            if (preferencejsonObject.has("keyword") && !preferencejsonObject.isNull("keyword")) {
                String keyword = (String) preferencejsonObject.get("keyword");
                if (keyword != null) {
                    mMNGPreference.setKeyword(keyword);
                    Log.d(TAG,"preferencejsonObject keyword: "+ keyword);
                }
            }

            // Defaults to 0 when the key is absent. It is used only by setLocation below, so it
            // has no effect unless a location is given.
            Integer consentFlag = 0;
            // Setting ConsentFlag
            if (preferencejsonObject.has("consentFlag") && !preferencejsonObject.isNull("consentFlag")) {
                consentFlag = (Integer) preferencejsonObject.get("consentFlag");
                Log.d(TAG,"preferencejsonObject consentFlag: "+ consentFlag);
            }

            // Setting Location
            if (preferencejsonObject.has("location") && !preferencejsonObject.isNull("location")) {

                //get the location object from the module preference
                JSONObject locationJsonObject = preferencejsonObject.getJSONObject("location");
                //Construct location from JSONObject location
                Location mLocation = new Location(locationJsonObject.get("provider").toString());
                // Casting to Number accepts both integer and decimal JSON values: whole numbers
                // such as 48 parse as Integer.
                mLocation.setLatitude(((Number) locationJsonObject.get("latitude")).doubleValue());
                mLocation.setLongitude(((Number) locationJsonObject.get("longitude")).doubleValue());
                Log.d(TAG,"Preference Location: "+ mLocation.getLatitude());

                // Reached only when provider, latitude and longitude are all present in the
                // location object. A missing key throws JSONException above and leaves the
                // location unset.
                mMNGPreference.setLocation(mLocation,consentFlag, context);
            }
        }
        catch (Exception e)
        {
            // The exception is swallowed so callers still get an object back, and fields set
            // before the failing key stay in it.
            Log.e(TAG,"Error saving json to preferencejsonObject: "+e.getMessage());
            e.printStackTrace();
        }

        if(mMNGPreference!=null)
        {
            // getJson is called here only to log the final state, and its result is discarded.
            String mMNGPreferenceJSON = mMNGPreference.getJson(context).toString();
            Log.d(TAG,"mMNGPreference.getJson : "+mMNGPreferenceJSON);
        }

        //Return preference
        return mMNGPreference;
    }

}
