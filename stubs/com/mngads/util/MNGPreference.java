// Stand-in for the ad SDK (com.mngads), not the real SDK: the targeting sent with an ad request.
package com.mngads.util;

import android.content.Context;
import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

public class MNGPreference {
    private Integer age;
    private MNGGender gender;
    private String language;
    private String contentUrl;
    private String keyword;
    private Location location;
    private int consentFlag;

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(MNGGender gender) {
        this.gender = gender;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /** The consent flag says whether the user agreed to be targeted by location. */
    public void setLocation(Location location, int consentFlag, Context context) {
        this.location = location;
        this.consentFlag = consentFlag;
    }

    /** What was set, under the keys that a preference's JSON is read from. */
    public JSONObject getJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("age", age);
            if (gender != null) {
                json.put("gender", gender == MNGGender.MNGGenderFemale ? "Female"
                        : gender == MNGGender.MNGGenderMale ? "Male" : "Unknown");
            }
            json.putOpt("language", language);
            json.putOpt("contentUrl", contentUrl);
            json.putOpt("keyword", keyword);
            if (location != null) {
                json.put("consentFlag", consentFlag);
                json.put("location", new JSONObject().put("provider", location.getProvider())
                        .put("latitude", location.getLatitude()).put("longitude", location.getLongitude()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
