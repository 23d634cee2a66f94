/*
 * Gson root model; the JSON key "Ad" maps onto the ad wrapper field.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class VastStruct {
    @SerializedName("Ad") public AdWrapper ad = new AdWrapper();
}
