/*
 * API response type that adds a server_time field filled by Gson; equals, hashCode and toString
 * use only that time and ignore everything inherited from ApiResponse.
 */
package com.galrifen.player.common.net.bean;

import com.google.gson.annotations.SerializedName;
import com.galrifen.nw.publish.response.ApiResponse;

public final class ResponseWithTime<T> extends ApiResponse<T> {

    @SerializedName(value = "server_time")
    private long serverTime;

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ResponseWithTime) {
                ResponseWithTime other = (ResponseWithTime) obj;
                // Two responses with the same server time count as equal even when their payloads
                // differ, which stays consistent with hashCode hashing that same long.
                if (this.serverTime == other.serverTime) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.serverTime);
    }

    @Override
    public String toString() {
        return "ResponseWithTime(time=" + this.serverTime + ')';
    }
}
