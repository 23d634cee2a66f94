/*
 * Root of the mediation config JSON: the list of placements plus a version code string that
 * MediationManager hands to each loader and to config-update stats.
 */
package com.galrifen.ad.mediator.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlacementListEntity {

    @SerializedName("placements")
    private List<AdPlacement> adPlacements;

    /**
     * Passed on unchanged as versionCode to loaders and stats reports.
     */
    @SerializedName("versioncode")
    private String versioncode;


    //**********************get********************

    public List<AdPlacement> getAdPlacements() {
        return adPlacements;
    }

    public String getVersioncode() {
        return versioncode;
    }

    //**********************set********************

    public void setAdPlacements(List<AdPlacement> adPlacements) {
        this.adPlacements = adPlacements;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }
}
