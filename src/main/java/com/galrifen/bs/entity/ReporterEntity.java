/*
 * Serializable event record that pairs an event code with string parameters. put and putAll create
 * the map when it is null, which happens if the map-taking constructor receives null. toArray
 * flattens the parameters into alternating key and value slots.
 */
package com.galrifen.bs.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReporterEntity implements Serializable {
    private String mEventCode;
    private HashMap<String, String> mParams;

    public ReporterEntity() {
        this.mParams = new HashMap<>();
    }

    public ReporterEntity(String actionCode) {
        this.mEventCode = actionCode;
        this.mParams = new HashMap<>();
    }

    public ReporterEntity(String actionCode, HashMap<String, String> params) {
        this.mEventCode = actionCode;
        // Keeps the caller's map object itself, so later changes made through either reference are
        // shared.
        this.mParams = params;
    }

    public String getActionCode() {
        return mEventCode;
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }

    public String put(String key, String value) {
        if (mParams == null) {
            mParams = new HashMap<>();
        }
        // Returns the value this key held before, or null if the key was new.
        return mParams.put(key, value);
    }

    public void putAll(HashMap<String, String> params) {
        if (mParams == null) {
            mParams = new HashMap<>();
        }
        mParams.putAll(params);
    }

    public void setEventCode(String actionCode) {
        this.mEventCode = actionCode;
    }

    /**
     * A null map gives an empty array. For example, {a=1, b=2} gives length 4, such as [a, 1, b,
     * 2], with the pairs in HashMap iteration order rather than insertion order.
     */
    public String[] toArray() {
        String[] tempParam;
        if (mParams != null) {
            tempParam = new String[mParams.size() * 2];
        } else {
            return new String[0];
        }

        int index = 0;
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            tempParam[index] = entry.getKey();
            tempParam[index + 1] = entry.getValue();
            index += 2;
        }
        return tempParam;
    }

    @Override
    public String toString() {
        return "ReporterEntity{" +
                "mEventCode='" + mEventCode + '\'' +
                ", mParams=" + mParams.toString() +
                '}';
    }
}
