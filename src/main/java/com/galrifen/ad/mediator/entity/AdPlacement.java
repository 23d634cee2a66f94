/*
 * Holds one placement's settings parsed from the config JSON: its format, id, parallel count, wait
 * time and the ad requests to try in order. clone gives a sequential loader its own copy of the
 * request list.
 */
package com.galrifen.ad.mediator.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdPlacement {
    @SerializedName("ad_requests")
    private List<AdRequest> adRequests;
    @SerializedName("format")
    private String format;
    @SerializedName("id")
    private String id;
    @SerializedName("parallel_count")
    private int parallelCount;
    @SerializedName("wait_time")
    private long waitTime = 2000;

    /**
     * Copies every field and the request list, but the AdRequest objects inside are shared with
     * the original. A null or empty list becomes a new empty ArrayList, so the copy's list is
     * never null.
     */
    @Override
    public AdPlacement clone() {
        AdPlacement p = new AdPlacement();
        p.id = id;
        p.format = format;
        p.parallelCount = parallelCount;
        p.waitTime = waitTime;
        p.adRequests = adRequests == null || adRequests.isEmpty() ? new ArrayList<>() : new ArrayList<>(adRequests);
        return p;
    }

    //**********************get********************
    public List<AdRequest> getAdRequests() {
        return adRequests;
    }

    public String getFormat() {
        return format;
    }

    public String getId() {
        return id;
    }

    public int getParallelCount() {
        return parallelCount;
    }

    public long getWaitTime() {
        return waitTime;
    }


    //**********************set********************

    public void setAdRequests(List<AdRequest> adRequests) {
        this.adRequests = adRequests;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParallelCount(int parallelCount) {
        this.parallelCount = parallelCount;
    }


    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }
}
