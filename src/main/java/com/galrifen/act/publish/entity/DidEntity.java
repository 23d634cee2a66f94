/*
 * Gson-mapped holder for a device id record, where each annotation gives the JSON key for one of
 * four public fields, exposed again through getters and setters. copy overwrites every field from
 * another instance, so one object can be refreshed in place and keep its identity for whoever
 * holds it.
 */
package com.galrifen.act.publish.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Did基础字段，SigninEntity继承此类
 */
public class DidEntity {

    @SerializedName("did")
    public String did;

    @SerializedName("gen_time")
    public long genTime;

    /**
     * Starts as an empty string rather than null, so a no-arg instance reports "" until it is set,
     * copied or filled by Gson.
     */
    @SerializedName("abslot")
    public String abslot = "";

    @SerializedName("install_time")
    public long installTime;

    public DidEntity() {
    }

    public DidEntity(String did, long genTime, String abslot, long installTime) {
        this.did = did;
        this.genTime = genTime;
        this.abslot = abslot;
        this.installTime = installTime;
    }

    /**
     * Copies all four fields from e, which must not be null; the subclass overload calls this
     * first.
     */
    public void copy(DidEntity e) {
        this.did = e.did;
        this.genTime = e.genTime;
        this.abslot = e.abslot;
        this.installTime = e.installTime;
    }

    public String getAbslot() {
        return abslot;
    }

    public String getDid() {
        return did;
    }

    public long getGenTime() {
        return genTime;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setAbslot(String abslot) {
        this.abslot = abslot;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setGenTime(long genTime) {
        this.genTime = genTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }
}
