/*
 * Gson-mapped user record. The JSON keys u_id, lasttime and u_type fill the fields, which keep
 * null or 0 when a key is absent.
 */
package com.galrifen.bwsr.pojo;

import com.google.gson.annotations.SerializedName;

public final class UserInfo {

    @SerializedName("u_id")
    private String uId;

    @SerializedName("lasttime")
    private long lastTime;

    /**
     * 用户类型
     */
    @SerializedName("u_type")
    private String uType;

    public String getUId() {
        return uId;
    }

    public long getLastTime() {
        return lastTime;
    }

    public String getUType() {
        return uType;
    }
}
