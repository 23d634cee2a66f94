// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, an outside service): events and user data are kept in memory and logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public final List<String> events = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();
    public String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(name);
        Log.i(TAG, "event " + name + " " + params);
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }
}
