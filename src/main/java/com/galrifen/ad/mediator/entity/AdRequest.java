/*
 * Describes one mediation source inside a placement: platform, unit id, priority, count and an ext
 * string. Requests sort so the highest priority comes first, and worth is read lazily out of ext
 * when ext holds a JSON object.
 */
package com.galrifen.ad.mediator.entity;

import android.util.Log;
import com.didiglobal.booster.instrument.sharedpreferences.io.b;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class AdRequest implements Comparable<AdRequest> {
    @SerializedName("count")
    private int count;
    @SerializedName("ext")
    private String ext;
    @SerializedName("platform")
    private String platform;
    @SerializedName("priority")
    private int priority;
    @SerializedName("unitid")
    private String unitid;
    /**
     * Not filled from ext up front; getWorth computes it on first call and caches it.
     */
    private String worth;


    /**
     * Sorts by descending priority. For priorities 1 and 5, comparing the 1 against the 5 returns
     * 5 - 1 = 4, so the 5 goes first.
     */
    @Override
    public int compareTo(AdRequest o) {
        return o.priority - priority;
    }

    //**********************get********************

    public int getCount() {
        return count;
    }

    public String getExt() {
        return ext;
    }

    public String getPlatform() {
        return platform;
    }

    public int getPriority() {
        return priority;
    }

    public String getUnitid() {
        return unitid;
    }

    /**
     * Parses ext only when it starts with '{'. optString gives an empty string for a missing key,
     * and a parse failure leaves worth null, which then becomes an empty string. The result is
     * cached, so a later setExt does not change it.
     */
    public String getWorth() {
        if (worth == null) {
            if (ext != null && ext.startsWith("{")) {
                try {
                    JSONObject jsonObject = new JSONObject(ext);
                    worth = jsonObject.optString("worth");
                    b.logDebug("worth: " + worth);
                } catch (Exception e) {
                    Log.w("AdRequest", "setExt: " + e.getLocalizedMessage());
                }
            }
            if (worth == null) {
                worth = "";
            }
        }
        return worth;
    }

    //**********************set********************

    public void setCount(int count) {
        this.count = count;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }
}
