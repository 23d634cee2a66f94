/*
 * Extends the device id record with a reinstall value and a country read from the JSON key country
 * into the ipcountry field. Its copy overload copies the four base fields through the parent and
 * then these two.
 */
package com.galrifen.act.publish.entity;

import com.google.gson.annotations.SerializedName;

public class SigninEntity extends DidEntity {

    @SerializedName("reinstall")
    public int reinstall;

    @SerializedName("country")
    public String ipcountry;

    public SigninEntity(String did, long genTime, String abslot, long installTime) {
        super(did, genTime, abslot, installTime);
    }

    public void copy(SigninEntity e) {
        super.copy(e);

        this.ipcountry = e.ipcountry;
        this.reinstall = e.reinstall;
    }

    public String getIpcountry() {
        return ipcountry;
    }

    public int getReinstall() {
        return reinstall;
    }

    public void setIpcountry(String ipcountry) {
        this.ipcountry = ipcountry;
    }

    public void setReinstall(int reinstall) {
        this.reinstall = reinstall;
    }
}
